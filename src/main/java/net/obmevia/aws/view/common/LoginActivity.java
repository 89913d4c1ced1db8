/*
 * Drives the sign-in screen: it collects an account and password, checks them locally, and hands
 * them to a LoginTask whose callbacks switch the screen between plain, captcha, one-time-code and
 * locked states. The current state is kept in showFlag (and captchaUri), so a rotation can redraw
 * the same state. Typed values are mirrored into the "login_input" preferences and the instance
 * Bundle, and the preferences are blanked in onPause. Login can also start without user input:
 * from intent extras, or after a demo registration. A separate path builds a signed OpenID URL
 * from ApiCookies and opens it in a browser.
 */
package net.obmevia.aws.view.common;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.Log;
import android.view.AWSToast;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.teltario.service.AccountAuthenticator.ASUSLoginFunction;
import com.brireria.webstorage.util.AsusUtil;
import com.brireria.webstorage.util.StringUtil;
import com.aws.account.service.AccountServiceInterface;
import com.zallenor.asuswebstorage.ASUSWebstorage;
import com.zallenor.asuswebstorage.R;
import com.zallenor.asuswebstorage.Res;
import com.zallenor.utils.codec.Base64;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.UUID;

import javax.crypto.Mac;
import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

import net.obmevia.aws.ansytask.DemoRegisterTask;
import net.obmevia.aws.ansytask.LoginTask;
import net.obmevia.aws.api.ApiConfig;
import net.obmevia.aws.api.entity.ApiCookies;
import net.obmevia.aws.handler.RegisterHandler;
import net.obmevia.utility.MD5;

public class LoginActivity extends Activity implements TextView.OnEditorActionListener{
	private static final String TAG = "LoginDialog";
	private static final String SIGNATURE_METHOD = "HMAC-SHA1";
	private final int ASUS_LOGIN_REQUEST = 9921;
	private static final String ACCINFO = "AccountInfo";
    private static final String forget_pwd_urlStr = "https://service.cloudstore.example/recovery/";

	private String loginAcc;
	private String orgPwd; //Password as typed
	/**
	 * Either comes from the "hashedPwd" intent extra or is rebuilt in loginProcess; a non-empty
	 * value lets loginFunction proceed with an empty password field.
	 */
	private String hashedPwd; //Password in digest form
	private EditText tvUID=null,tvUPW=null,tvCP=null,tvOTP=null;
	private RelativeLayout cpImgContaner=null;
	private ImageView  cpImage = null;
	private ScrollView otpBlock=null;
	private LinearLayout cpBlock=null;
	private View popMsgContentView;
	private PopupWindow popMsg;
	private Context ctx;
	public ApiConfig _apicfg;
	private boolean isFinish;
	private int ort = 0;
	/**
	 * Screen state replayed by onConfigurationChanged: 0 plain login, 1 captcha, 2 one-time code,
	 * 3 one-time code rejected, 4 one-time code locked.
	 */
	private int showFlag=0;
	/**
	 * Last captcha URI received, kept so state 1 can be redrawn with the same image after
	 * rotation.
	 */
	private String captchaUri;
	/**
	 * A new task is built for every attempt in doLogin, so a retry never reuses an earlier
	 * instance.
	 */
	private LoginTask loginTask;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// initUi must run before demoLogin, because the demo callback writes into tvUID and tvUPW,
		// which initUi assigns.
		super.onCreate(savedInstanceState);
		_apicfg = ASUSWebstorage.getApiCfg("0");
		isFinish = false;
		// Resets the static account setting to null so nothing left from an earlier session
		// carries into this login.
		ASUSWebstorage.accSetting = null;
		initUi();
		demoLogin();
	}

	private BroadcastReceiver _lcb;
	AccountServiceInterface myService;
	SharedPreferences mPrefs;
	private ASUSLoginFunction loginFunction;
	private AlertDialog homeAlert;

	/**
	 * Runs only for the demo build and only when the Wi-Fi MAC is non-empty; it builds an account
	 * name from the MAC with its colons removed.
	 */
	private void demoLogin() {
        if (Res.isDemoApp(this)) {
			WifiManager wifiMan = (WifiManager) getSystemService(WIFI_SERVICE);
			String mac = wifiMan.getConnectionInfo().getMacAddress();

	        if (!StringUtil.isEmpty(mac)) {
	        	final String account = mac.replaceAll(":", "") + "@demo.example";
	        	// When a different user id is already stored, "has_upload" in the "aws"
	        	// preferences is set to false, so that flag does not carry over to the new demo
	        	// account.
	        	if(!StringUtil.isEmpty(_apicfg.userid) && !_apicfg.userid.equals(account)) {
	        		SharedPreferences sp = getSharedPreferences("aws", 0);
	        		sp.edit().putBoolean("has_upload", false).commit();
	        	}
	        	DemoRegisterTask demoRegisterTask = new DemoRegisterTask(this, account, "12345678", mac) {
					@Override
					public void registerCallback() {
						tvUID.setText(account);
						tvUPW.setText("12345678");
						// After registration completes, the credentials are filled in and login
						// fires 1.5 seconds later with a null view, going through the same checks
						// as a button press.
						new Handler().postDelayed(new Runnable() {
							@Override
							public void run() {
								loginFunction((View) null);
							}
						}, 1500);
					}
				};
				demoRegisterTask.execute();
	        }

        }

	}

	private void initUi() {
		setContentView(R.layout.login);

		// Runs before the rest of setup so the save button's taller height applies from the first
		// layout.
		customButtonChg(findViewById(R.id.login_rulesave_btn));

        setTitle(R.string.aty_login_title);

		ctx = this;

		// Hides the register switch (when present) and the forget-password area when registration
		// is turned off.
		if(ASUSWebstorage.showRegisterSwitch == false){
			if (((LinearLayout)findViewById(R.id.registerSwitch))!=null)
				((LinearLayout)findViewById(R.id.registerSwitch)).setVisibility(View.GONE);
			((LinearLayout)findViewById(R.id.aws_forget_pwd_area)).setVisibility(View.GONE);
		}

		tvUID = (EditText) findViewById(R.id.username_edit);
		// Writes every edit of the user id to the "uid" preference. Because the listener is
		// attached before the setText calls below, filling the field from the intent also stores
		// that account.
		tvUID.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            	getLoginInputSP().edit().putString("uid", s.toString().trim()).commit();
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

		tvUPW =  (EditText) findViewById(R.id.password_edit);
		// Any edit of the password drops the "upw" preference, so a value restored there never
		// outlives a change the user makes.
		tvUPW.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            	getLoginInputSP().edit().remove("upw").commit();
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

		tvCP =  (EditText) findViewById(R.id.captcha_edit);
		tvOTP =  (EditText) findViewById(R.id.otp_edit);

		cpImgContaner = (RelativeLayout)findViewById(R.id.captcha_img_contaner);
		cpBlock = (LinearLayout)findViewById(R.id.captcha_block);
		otpBlock = (ScrollView)findViewById(R.id.otp_block);

		loginAcc =  getIntent().getStringExtra("account");
		orgPwd = getIntent().getStringExtra("orgPwd");
		hashedPwd = getIntent().getStringExtra("hashedPwd");

		AccountManager mAccountManager = AccountManager.get(ctx.getApplicationContext());

        Account[] accounts = mAccountManager.getAccountsByType(ASUSWebstorage.applicationContext.getString(R.string.account_type));

        // Walks backwards over this app's account type and removes every account whose name
        // differs (ignoring case) from the intent's account. When there is no intent account, all
        // of them are removed.
        for(int i = accounts.length; i > 0; i--) {
        	if((loginAcc == null || !loginAcc.equalsIgnoreCase(accounts[i-1].name))){
        		mAccountManager.removeAccount(accounts[i-1], null, null);
        	}
        }

		// Auto-login runs only when an account and either a raw or a hashed password came in the
		// intent. With only a hashed password, the password field stays empty and loginFunction
		// relies on hashedPwd.
		if(loginAcc!=null && loginAcc.trim().length()>0 &&
				( (orgPwd!=null && orgPwd.trim().length()>0) || (hashedPwd!=null && hashedPwd.trim().length()>0)) ) {
			tvUID.setText(loginAcc);

			if(orgPwd!=null && orgPwd.trim().length()>0){
				tvUPW.setText(orgPwd);
			}

			Intent g = new Intent();
			g.setClass(ctx, RegisterAfterActivity.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			loginFunction((View) null);
		} else {

			// Otherwise the "googleAccount" extra is used, and the id field is filled only when a
			// device Google account with exactly that name exists.
			loginAcc = getIntent().getStringExtra("googleAccount");

			String accountName = getIntent().getStringExtra("googleAccount");
			if (accountName != null) {
			    accounts = AccountManager.get(ctx).getAccountsByType("com.google");
			    for (Account account : accounts) {
			        if(account.name.equals(accountName)){
			        	tvUID.setText(account.name);
			        	break;
			        }
			    }
			}
		}

		// The constant forget-password URL passes this length check, so the area is made visible
		// whenever the view exists.
		if(forget_pwd_urlStr!=null && forget_pwd_urlStr.trim().length()>4 && (findViewById(R.id.aws_forget_pwd_area)!=null)){
			findViewById(R.id.aws_forget_pwd_area).setVisibility(View.VISIBLE);
		}

		tvCP.setOnEditorActionListener(this);
		tvOTP.setOnEditorActionListener(this);

		ort = getRequestedOrientation();

		// Shows the password form unless the resources enable OpenID alone, in which case only the
		// OpenID block is shown.
		if(getResources().getBoolean(R.bool.use_open_id)&& getResources().getBoolean(R.bool.use_origin_login) ) {
			showGeneralLogin();
		}else if(getResources().getBoolean(R.bool.use_open_id)){
			findViewById(R.id.login_block).setVisibility(View.GONE);
			findViewById(R.id.openid_block).setVisibility(View.VISIBLE);
		}else{
			showGeneralLogin();
		}
		// Restores from preferences at the end of setup; the uid value already equals any account
		// set above, because the watcher stored it.
		tvUID.setText(getLoginInputSP().getString("uid", ""));
		tvUPW.setText(getLoginInputSP().getString("upw", ""));
	}

	@Override
	protected void onResume() {
		super.onResume();
		if(ctx==null){
			ctx = this;
		}
	}

	@Override
	protected void onRestoreInstanceState(Bundle outState) {
		super.onRestoreInstanceState(outState);

		// Values are read back only if onSaveInstanceState stored them; both are stored trimmed.
		if(outState.get("tvUid")!=null)
			tvUID.setText(outState.getString("tvUid"));
		if(outState.get("tvPw")!=null)
			tvUPW.setText(outState.getString("tvPw"));
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

		if(tvUID!=null && tvUPW!=null){
			outState.putString("tvUid", tvUID.getText().toString().trim());
			outState.putString("tvPw", tvUPW.getText().toString().trim());
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// In OpenID-only mode there is no login form to redraw, so nothing is done.
		if(getResources().getBoolean(R.bool.use_open_id)&& !getResources().getBoolean(R.bool.use_origin_login) ) {
			return;
		}

		// Only portrait (1) and landscape (2) redraw the current state. For example, a rotation
		// during a captcha prompt (showFlag 1) calls showCaptchalLogin with the saved captchaUri.
		if(newConfig.orientation == 1 || newConfig.orientation == 2){
			switch(showFlag){
				case 0: showGeneralLogin();
						break;
				case 1: showCaptchalLogin(captchaUri);
						break;
				case 2: showOtpBlock();
						break;
				case 3: showOtpNg();
						break;
				case 4: showOtpLuck();
						break;
				default:
			}
			getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		}

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (ASUSWebstorage.DEBUG){
			Log.d(TAG,"onPause: Cloud Info Saved to AWSPrefs");
		}
		// Blanks the mirrored id and password whenever the screen leaves the foreground.
		getLoginInputSP().edit().putString("uid", "").commit();
		getLoginInputSP().edit().putString("upw", "").commit();
	}


	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean isReturn = false;
		switch (keyCode) {
		// Home is consumed (returns true) after routing through backFunction.
		case KeyEvent.KEYCODE_HOME:
			isReturn = true;
			backFunction(null);
		break;
		// Back returns false after handling. In the demo build it simply finishes, otherwise it
		// goes through backFunction.
		case KeyEvent.KEYCODE_BACK:
			if(!isFinish && !Res.isDemoApp(this))
				backFunction(null);
			else
				finish();
			return false;
		}
		if(isReturn){
			return true;
		}else{
			return super.onKeyDown(keyCode, event);
		}
	}

	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		// Only the Go key submits; every editor action is reported as handled, so the keyboard's
		// default action never runs.
		switch(actionId){
		case EditorInfo.IME_ACTION_GO:
			loginFunction(v);
			break;
		}
		return true;
	}

	public void backFunction(View v) {
		// A login flag of "1" just closes this screen; any other value hands control to
		// goLoginSwitch.
		if(AsusUtil.getAsusLogingFlag().equals("1")){
			finish();
		}else{
			ASUSWebstorage.goLoginSwitch(ctx);
		}
	}

	public void loginFunction(View v) {

		if(ASUSWebstorage.DEBUG){
			if(tvUID.getText().length() <=1){
				if(Res.isHomeBox(this)){
					if(tvUID.getText().length() ==0 || !tvUID.getText().toString().equals("r")){
					}
				}else if(!Res.isPrivateCloud(this)){
		        }
			}
		}

		// Stops with a dialog when the id is empty, when the password is empty and there is no
		// hashed password, or when a visible captcha or one-time-code field is empty.
		if ((tvUID.getText().toString().trim().length() == 0)
				|| ((tvUPW.getText().toString().trim().length() == 0)
						&& (hashedPwd==null || hashedPwd.trim().length() == 0))
						|| (cpBlock.getVisibility() == View.VISIBLE && tvCP.getText().toString().trim().length() == 0)
						|| (otpBlock.getVisibility() == View.VISIBLE && tvOTP.getText().toString().trim().length() == 0)) {

				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setMessage(R.string.dialog_login_fail_empty_title)
					.setIcon(1)
					.setPositiveButton(R.string.app_ok,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
						}
					}).show();
				return;
		}

		// When account_regular is non-empty, ids without "@" get it appended. For example, "bob"
		// with suffix "corp" becomes "bob@corp". The id must then end with the suffix in lower
		// case and be at most 255 characters, or a dialog appears and no login is attempted.
		if(getString(R.string.account_regular)!=null && getString(R.string.account_regular).trim().length()>0){
			if(getString(R.string.account_regular).trim().length()>0){
				if(tvUID.getText().toString().indexOf("@")<=-1){
					tvUID.setText(tvUID.getText().toString()+"@"+getString(R.string.account_regular).trim());
				}
			}

			if (!(getString(R.string.account_regular).trim().length() > 0
					&& tvUID.getText().toString().toLowerCase().endsWith(getString(R.string.account_regular)))
					|| tvUID.getText().toString().trim().length() > 255){

				AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
				builder.setMessage(R.string.dialog_login_fail_empty_title)
					.setPositiveButton(R.string.app_continue, new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {

							}
						}).show();
			} else {
				loginProcess();
			}
		}else{
			loginProcess();
		}
	}

	/**
	 * A typed password replaces both stored forms: orgPwd keeps the raw text, and hashedPwd is the
	 * MD5 of the trimmed, lower-cased text. With an empty field, the hashed value from the intent
	 * is kept.
	 */
	private void loginProcess() {
		String uid = tvUID.getText().toString().trim();
		if(tvUPW.getText().toString().trim().length()>0){
			orgPwd=tvUPW.getText().toString();
			hashedPwd= (MD5.encode(tvUPW.getText().toString().trim().toLowerCase()));
		}

		String captcha = tvCP.getText().toString().trim();

		String otp = tvOTP.getText().toString().trim();

		doLogin(uid, orgPwd, hashedPwd, captcha, otp);
	}


	private void doLogin(String uid, String orgPwd, String hashedPwd, String captcha, String otp) {
		// Hides the keyboard before the network call so it does not cover the state the callbacks
		// show next.
		InputMethodManager imm = (InputMethodManager) getSystemService("input_method");
    	if(getCurrentFocus()!=null){
    		imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
    	}
    	// The last argument is the one-time code when that block is visible, otherwise the captcha
    	// when that block is visible, otherwise null. The password argument is always the trimmed
    	// field text.
    	loginTask = new LoginTask(ctx, uid, tvUPW.getText().toString().trim(), hashedPwd, (otpBlock.getVisibility() == View.VISIBLE ?otp:(cpBlock.getVisibility() ==View.VISIBLE ?captcha:null ))) {

			@Override
			protected void successLogin() {
		        // Polls getApiCfg("0") every 500 ms until it is non-null, then stores the trimmed
		        // password on it before the base success handling runs.
		        ApiConfig apicfg = ASUSWebstorage.getApiCfg("0");
		        while (apicfg == null) {
		            try {
		                Thread.sleep(500);
		            }
		            catch (InterruptedException e1) {
		                e1.printStackTrace();
		            }
		            apicfg = ASUSWebstorage.getApiCfg("0");
		        }
		        apicfg.orgPwd = LoginActivity.this.tvUPW.getText().toString().trim();
				super.successLogin();
			}

			@Override
			protected void loginFail() {
				showGeneralLogin();
			}

			@Override
			protected void connectFail() {
			}

			@Override
			protected void goCaptcha(String captchaUri) {
				showCaptchalLogin(captchaUri);
			}

			@Override
			protected void otpLock() {
				showOtpLuck();
			}

			@Override
			protected void goOtp() {
				showOtpBlock();
			}

			@Override
			protected void otpNg() {
				showOtpNg();
			}

			@Override
			protected void onResendConfirmMail() {
				super.onResendConfirmMail();
				 // The confirmation mail is sent again with the trimmed, lower-cased password. The
				 // field is cleared only when the send reports OK.
				 if (RegisterHandler.doResendRegistrationEmail(ctx,tvUID.getText().toString().trim(), tvUPW.getText().toString().trim().toLowerCase()) == RegisterHandler.Status.OK) {
					 AWSToast.makeText(ctx,ctx.getString(R.string.msg_verification_email_has_sent_again), Toast.LENGTH_LONG).show();
					 tvUPW.setText("");
				 }
			}
    	};

		//ask user for the service gateway address when none is set yet
		if (Res.showSGInput(this) && (ASUSWebstorage.getLocalSetting().userDefineServiceGateway == null || ASUSWebstorage.getLocalSetting().userDefineServiceGateway.trim().length() < 1)) {
			// Asks for the gateway when the build wants one and none is stored. The task runs only
			// if the dialog's login button is pressed with non-empty text.
			final EditText editName = new EditText(this);
			editName.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
			editName.setHint(R.string.input_hint_service_url);
			editName.setInputType(InputType.TYPE_TEXT_VARIATION_URI);
			editName.setSingleLine();

	       AlertDialog.Builder builder = new AlertDialog.Builder(this);
	       builder.setPositiveButton(R.string.common_login_butt, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				if (editName != null
						&& editName.getText().toString().trim().length() > 0) {
					// All whitespace is removed and "/sg/" appended; for example, " gw " becomes
					// "gw/sg/". This value is set only on the task, not stored in the local
					// settings.
					loginTask.userDefineServiceGateway = editName.getText().toString().trim().replaceAll("\\s+", "") + "/sg/";
					loginTask.execute((Void[]) null);
				}
			}
		});
		builder.setCancelable(true);

		builder.setView(editName);
		builder.create().show();

	} else {
			// A gateway from resources wins and is also saved to the local settings. Otherwise a
			// non-empty stored gateway is used. If neither exists, the task runs without setting
			// one.
			if (Res.getResServiceGateway(this) != null) {
				loginTask.userDefineServiceGateway = Res.getResServiceGateway(this);
				ASUSWebstorage.getLocalSetting().userDefineServiceGateway = loginTask.userDefineServiceGateway;
			} else if (ASUSWebstorage.getLocalSetting().userDefineServiceGateway != null && ASUSWebstorage.getLocalSetting().userDefineServiceGateway.trim().length() > 0){
				loginTask.userDefineServiceGateway = ASUSWebstorage.getLocalSetting().userDefineServiceGateway;
			}
			loginTask.execute((Void[]) null);
		}
	}

	public void otpHelperFunction(View v) {
		LayoutInflater mLayoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		popMsgContentView = mLayoutInflater.inflate(R.layout.pop_help, null);
		((TextView)popMsgContentView.findViewById(R.id.popTxt)).setText(R.string.dialogue_login_with_OTP_what_is_security_code);
		// Shows a help bubble 250 px wide under the tapped view; the transparent background
		// drawable lets touches outside close it.
		popMsg = new PopupWindow(popMsgContentView,250, ViewGroup.LayoutParams.WRAP_CONTENT);
		popMsg.setAnimationStyle(android.R.style.Animation_Toast);
		ColorDrawable dw = new ColorDrawable(0);
		popMsg.setBackgroundDrawable(dw);
		popMsg.setOutsideTouchable(true);
		popMsg.showAsDropDown(v);
	}

	public void captchaHelperFunction(View v) {
		LayoutInflater mLayoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		popMsgContentView = mLayoutInflater.inflate(R.layout.pop_help, null);
		((TextView)popMsgContentView.findViewById(R.id.popTxt)).setText(R.string.bubble_msg_verification_image);
		popMsg = new PopupWindow(popMsgContentView,250, ViewGroup.LayoutParams.WRAP_CONTENT);
		popMsg.setAnimationStyle(android.R.style.Animation_Toast);
		ColorDrawable dw = new ColorDrawable(0);
		popMsg.setBackgroundDrawable(dw);
		popMsg.setOutsideTouchable(true);
		popMsg.showAsDropDown(v);
	}

	public void goReg(View v) {
		ASUSWebstorage.goRegister(ctx);
	}

	 public void forgetAccountFunction(View view) {
	    	ASUSWebstorage.goRegister(ctx);
	 }

	public void forgetPwdClick(View view) {
		Uri uri = Uri.parse(forget_pwd_urlStr);
		Intent intent = new Intent(Intent.ACTION_VIEW, uri);
		startActivity(intent);
	}

	/**
	 * Starts the OpenID flow in an external viewer and closes this screen, so the result must
	 * return through another entry point.
	 */
	public void openIDLoginFunction(View v) {
		Uri uri = Uri.parse(conbimeOpenIDURL());
		Intent it = new Intent(Intent.ACTION_VIEW, uri);
		startActivity(it);
		finish();
	}

	/**
	 * Plain state: hides the captcha block and message, shows registration, and re-enables Go on
	 * the password field.
	 */
	private void showGeneralLogin(){
		showFlag = 0;
		showLoginBlock();
		((TextView)findViewById(R.id.login_msg)).setVisibility(View.GONE);
		((LinearLayout) findViewById(R.id.reg_block)).setVisibility(View.VISIBLE);
		cpBlock.setVisibility(View.GONE);
		tvUPW.setOnEditorActionListener(this);
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
	}

	private void showCaptchalLogin(String captchaUri){
		showFlag = 1;
		this.captchaUri = captchaUri;
		showLoginBlock();
		((LinearLayout)findViewById(R.id.captcha_block)).setVisibility(View.VISIBLE);
		((TextView)findViewById(R.id.login_msg)).setVisibility(View.VISIBLE);
		if(captchaUri!=null && captchaUri.trim().length()>0){
			((LinearLayout) findViewById(R.id.reg_block)).setVisibility(View.GONE);

			// Each captcha swaps in a fresh ImageView at index 0 of the container, so an image
			// still loading for the old view cannot land on the new one.
			if(cpImage !=null && cpImage.getParent()!=null){
				cpImgContaner.removeView(cpImage);
			}
			cpImage = null;
			cpImage = new ImageView(cpImgContaner.getContext());
			cpImage.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
			cpImgContaner.addView(cpImage, 0);
			// The URI arrives encoded and is decoded before loading.
			ImageLoader.getInstance().displayImage(URLDecoder.decode(captchaUri), cpImage);
			// Disables Go on the password field, so a submit from there cannot skip the captcha
			// entry.
			tvUPW.setOnEditorActionListener(null);
		}

	}

	private void showLoginBlock(){
		((ScrollView)findViewById(R.id.login_block)).setVisibility(View.VISIBLE);
		otpBlock.setVisibility(View.GONE);
	}

	/**
	 * States 2 and 3 differ only in whether otp_login_msg is shown; both hide the login block and
	 * stop Go on the password field.
	 */
	private void showOtpBlock(){
		showFlag = 2;
		((TextView)findViewById(R.id.otp_login_msg)).setVisibility(View.GONE);
		((ScrollView)findViewById(R.id.login_block)).setVisibility(View.GONE);
		otpBlock.setVisibility(View.VISIBLE);
		tvOTP.setSelected(true);
		tvUPW.setOnEditorActionListener(null);
	}

	private void showOtpNg(){
		showFlag = 3;
		((TextView)findViewById(R.id.otp_login_msg)).setVisibility(View.VISIBLE);
		((ScrollView)findViewById(R.id.login_block)).setVisibility(View.GONE);
		otpBlock.setVisibility(View.VISIBLE);
		tvOTP.setSelected(true);
		tvUPW.setOnEditorActionListener(null);
	}

	/**
	 * A non-cancelable dialog. Its only button opens the unlock page and finishes this screen, so
	 * there is no way back into the form.
	 */
	private void showOtpLuck(){
		showFlag = 4;
		(new AlertDialog.Builder(this))
		.setTitle(R.string.otp_lockedup)
		.setMessage(R.string.otp_unlock)
		.setPositiveButton(R.string.otp_unlock_btn,
				new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				String urlStr = "https://service.cloudstore.example/otp/";
				Uri uri = Uri.parse(urlStr);
				Intent intent = new Intent(Intent.ACTION_VIEW, uri);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				ctx.startActivity(intent);
				((Activity)ctx).finish();

			}
		})
		.setCancelable(false)
		.show();
	}

	private  final static String AWS_ACCOUNT_BROADCAST = "com.teltario.webstorage.id";
	/**
	 * Sends the given account bytes under the "AccountInfo" extra with the fixed action string.
	 */
	private void broadcastAccInfo(byte[] accinfo){
	    Intent intent = new Intent().
	        setAction(AWS_ACCOUNT_BROADCAST).
	        putExtra(ACCINFO, accinfo);
	     sendBroadcast(intent);
	}

	/**
	 * measure(0, 0) measures with unspecified bounds, giving the view's natural height, to which
	 * 12 px is added. For example, 40 becomes 52. The view's layout params must be LinearLayout
	 * params.
	 */
	private void customButtonChg(View v){
		if(v!=null){
			v.measure(0, 0);
			LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) v.getLayoutParams();
			params.height = v.getMeasuredHeight()+12;
			v.setLayoutParams(params);
		}
	}

	/**
	 * If signing throws, auth is sent as an empty string. The return target is URL-encoded, while
	 * sid is appended as it is.
	 */
	private String conbimeOpenIDURL() {
		String authorization = "";
		try {
			authorization = getSignature();
		} catch (Exception e) {
			e.printStackTrace();
		}
		String result = "https://" + getString(R.string.open_id_url)
				 + "?proxyreturn=" + URLEncoder.encode("aws://openidauth/#s")
				 + "&sid=" + ApiCookies.sid + "&auth=" + authorization;
		return result;
	}

	private SharedPreferences getLoginInputSP(){
		return getSharedPreferences("login_input", Context.MODE_PRIVATE);
	}

	/**
	 * Returns null when ApiCookies.progKey is null or blank; otherwise it returns an OAuth-style
	 * signature header, URL-encoded.
	 */
	public String getSignature() throws Exception {
		String result = null;
		if (ApiCookies.progKey == null || ApiCookies.progKey.trim().length() == 0) {

		} else {

			StringBuilder authorization = new StringBuilder();

			// A random UUID without its four hyphens, so 32 hex characters.
			String nonce = UUID.randomUUID().toString().replaceAll("-", "");

			String timestamp = String.valueOf(System.currentTimeMillis());

			StringBuilder signaturePre = new StringBuilder();
			signaturePre.append("nonce=").append(nonce)
				.append("&signature_method=").append(SIGNATURE_METHOD)
				.append("&timestamp=").append(timestamp);

			// The whole parameter string is URL-encoded once before signing, so the '=' and '&'
			// separators are part of the signed bytes in encoded form.
			String signatureURLEn = URLEncoder.encode(signaturePre.toString(),	"UTF-8");

			// The Java Mac API names the algorithm "HmacSHA1"; removing the hyphen gives
			// "HMACSHA1", which the same lookup accepts because algorithm names are not
			// case-sensitive.
			String signMethod = SIGNATURE_METHOD.replaceAll("-", "");

			SecretKey sk = new SecretKeySpec(ApiCookies.progKey.getBytes("UTF-8"), signMethod);

			Mac m = Mac.getInstance(signMethod);
			m.init(sk);

			byte[] mac = m.doFinal(signatureURLEn.getBytes("UTF-8"));

			// The 20-byte HMAC-SHA1 result becomes 28 Base64 characters, then is URL-encoded so
			// its '+', '/' and '=' survive inside the header.
			String signature = URLEncoder.encode(new String(Base64.encodeToByte(mac), "UTF-8"), "UTF-8");

			// 组装
			authorization.append("signature_method=\"").append(SIGNATURE_METHOD)
				.append("\",").append("timestamp=\"").append(timestamp)
				.append("\",").append("nonce=\"").append(nonce).append("\",")
				.append("signature=\"").append(signature).append("\"");

			// The assembled header is URL-encoded again as a whole, because it travels as a query
			// parameter value in conbimeOpenIDURL.
			result = URLEncoder.encode(authorization.toString());

		}
		return result;
	}
}
