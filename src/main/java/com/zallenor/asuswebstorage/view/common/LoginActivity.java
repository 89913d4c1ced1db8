/*
 * Runs the sign-in screen. It collects an account and password, and later a captcha answer or
 * one-time code, then hands them to a background LoginTask whose callbacks decide which block or
 * dialog is shown next. onCreate reads the API config, clears the account settings, builds the
 * views, then handles any account passed in the launching intent, which may start a login at once.
 * Demo builds then register and log in the device on their own. The fields orgPwd, hashedPwd,
 * captcha, validateId and captchaUri are shared by the entry points, loginProcess, doLogin and the
 * dialogs that retry login after a captcha or a consent. showFlag records the visible state so a
 * configuration change can redraw it.
 */
package com.zallenor.asuswebstorage.view.common;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.bumptech.glide.Glide;
import com.zallenor.asuswebstorage.ASUSWebstorage;
import com.zallenor.asuswebstorage.R;
import com.zallenor.asuswebstorage.ansytask.DemoRegisterTask;
import com.zallenor.asuswebstorage.ansytask.LoginTask;
import com.zallenor.asuswebstorage.ansytask.UpdateConsentTermsTask;
import com.zallenor.asuswebstorage.handler.RegisterHandler;
import com.zallenor.asuswebstorage.utility.AccessLogUtility;
import com.zallenor.asuswebstorage.utility.ConfigUtility;
import com.zallenor.asuswebstorage.view.util.GoPageUtil;
import com.zallenor.asuswebstorage.utility.SharedPreferencesUtility;
import com.zallenor.asuswebstorage.utility.StringUtility;
import com.zallenor.asuswebstorage.view.component.AlertDialogComponent;
import com.zallenor.asuswebstorage.view.component.MaterialDialog;
import com.zallenor.asuswebstorage.view.component.MaterialDialogComponent;
import com.zallenor.utils.codec.Base64;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.UUID;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import net.obmevia.aws.api.ApiConfig;
import net.obmevia.aws.api.entity.ApiCookies;
import net.obmevia.utility.MD5;

public class LoginActivity extends AppCompatActivity implements TextView.OnEditorActionListener {
    private static final String TAG = "LoginDialog";
    /**
     * API configuration for slot "0", read in onCreate; demoLogin compares its stored userid with
     * the derived demo account to decide whether to reset the upload flag.
     */
    public ApiConfig _apicfg;
    /**
     * Static, so the project-mode replacement made in forgetPwdClick stays in place for every
     * later instance in the same process.
     */
    private static String forget_pwd_urlStr = "https://service.asuswebstorage.com/recovery/";
    /**
     * Written as-is into the signature header; with the hyphen removed it also names the Mac
     * algorithm in getSignature.
     */
    private static final String SIGNATURE_METHOD = "HMAC-SHA1";
    /**
     * Password exactly as typed, untrimmed. It comes from the "orgPwd" intent extra or from
     * loginProcess.
     */
    private String orgPwd;
    /**
     * MD5 of the trimmed, lower-cased password, or the "hashedPwd" intent extra. When set,
     * loginFunction accepts an empty password field, and the consent dialogs send it.
     */
    private String hashedPwd;
    /**
     * Last captcha answer from the dialog. doLogin replaces it with the one-time code while the
     * OTP block is visible, and uses "" when it is null or empty.
     */
    private String captcha;
    /**
     * Challenge id delivered with the captcha; doLogin sends it as the second captcha parameter,
     * or null when it is empty.
     */
    private String validateId;
    /**
     * Captcha image address with a millisecond timestamp appended. refreshCaptcha reuses it, and a
     * configuration change passes it back into showCaptchalLogin.
     */
    private String captchaUri;
    /**
     * Visible state: 0 general login, 1 captcha, 2 OTP entry, 3 OTP rejected, 4 OTP locked.
     * onConfigurationChanged switches on it.
     */
    private int showFlag = 0;
    private PopupWindow popMsg;
    private View popMsgContentView;
    private LoginTask loginTask;
    /**
     * Account to keep. Accounts of the app's type with any other name are removed in initAccount;
     * when no account extra is given it is replaced by the "googleAccount" extra.
     */
    private String loginAcc;
    private EditText edtUserID = null, edtUserPwd = null, edtServiceUrl = null, edtCaptcha = null, edtOTP = null;
    /**
     * Whether this block is visible decides, in doLogin, if the one-time code is sent in place of
     * the captcha answer.
     */
    private ScrollView otpBlock = null;
    private LinearLayout cpBlock = null;
    private LinearLayout ssoBlock = null;
    /**
     * When true, the back key finishes the activity instead of going to the intro page; onCreate
     * resets it to false.
     */
    private boolean isFinish = false;
    private CheckBox cbServiceUrlMemory;
    private TextView btnNewRegister;
    /**
     * Tracks whether the password is currently shown in plain text; viewPassword flips it together
     * with the icon.
     */
    private boolean isOpenEye = false;

    // Stores or clears the remembered service URL when the checkbox is toggled
    private CompoundButton.OnCheckedChangeListener checkChangeListener = (buttonView, isChecked) -> new SharedPreferencesUtility(this,
            "login_input").setStringValue("uservice_url", isChecked ? edtServiceUrl.getText().toString().trim() : null);

    /**
     * Order matters: initUi must assign the edit fields before initAccount and demoLogin write
     * into them or trigger a login.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login_page);

        _apicfg = ASUSWebstorage.getApiCfg("0");

        isFinish = false;
        // Clears the current account settings so nothing from an earlier session survives into
        // this login.
        ASUSWebstorage.setAccSetting(null);

        initUi();
        initAccount();
        demoLogin();
    }

    /**
     * Runs only in the demo build. It derives an account from the Wi-Fi MAC address, registers it
     * with a fixed password, then fills in the fields and logs in. If no MAC is reported, nothing
     * happens apart from setting the title.
     */
    private void demoLogin() {
        if (ConfigUtility.isDemoApp(this)) {
            WifiManager wifiManager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            WifiInfo wInfo = wifiManager.getConnectionInfo();
            String mac = wInfo.getMacAddress();
            if (!StringUtility.isEmpty(mac)) {
                // For example, a MAC of aa:bb:cc:dd:ee:ff becomes "aabbccddeeff" followed by the
                // fixed demo domain.
                final String account = mac.replaceAll(":", "") + "@asusdemo.com";
                // A different stored user means the upload-done flag belongs to another account,
                // so it is reset to false.
                if (!StringUtility.isEmpty(_apicfg.userid) && !_apicfg.userid.equals(account)) {
                    new SharedPreferencesUtility(this, "aws").setBooleanValue("has_upload", false);
                }
                new DemoRegisterTask(this, account, "12345678", mac) {
                    @Override
                    public void registerCallback() {
                        edtUserID.setText(account);
                        edtUserPwd.setText("12345678");
                        // The login starts 1.5 s after registration reports back, through a
                        // Handler on the calling thread's looper, and goes through the same
                        // validation as a button press.
                        new Handler().postDelayed(() -> loginFunction(null), 1500);
                    }
                }.execute(null, (String) null);
            }
        }
        // Runs for every build, not only demo ones.
        setTitle(R.string.aty_login_title);
    }

    /**
     * Binds the views and chooses the starting layout: general login, OpenID only, SAML button,
     * and project mode without registration.
     */
    private void initUi() {
        edtUserID = findViewById(R.id.username_edit);
        edtUserPwd = findViewById(R.id.password_edit);
        edtServiceUrl = findViewById(R.id.service_url_edit);
        edtCaptcha = findViewById(R.id.captcha_edit);
        edtOTP = findViewById(R.id.otp_edit);

        cpBlock = findViewById(R.id.captcha_block);
        ssoBlock = findViewById(R.id.sso_block);

        otpBlock = findViewById(R.id.otp_block);

        cbServiceUrlMemory = findViewById(R.id.service_url_memory);               // 記憶服務網址

        btnNewRegister = findViewById(R.id.registered_btn);

        // The security build blocks special characters in the account and password fields and
        // shows its own password hint.
        if (ConfigUtility.isSecurityApp(this)) {
            ASUSWebstorage.setEditTextInhibitInputSpeChat(edtUserID);
            ASUSWebstorage.setEditTextInhibitInputSpeChat(edtUserPwd);
            edtUserPwd.setHint(R.string.gov_password);
        }

        // Fills the fields from the temporary values kept in shared preferences; initAccount may
        // overwrite them afterwards.
        edtUserID.setText(SharedPreferencesUtility.getTempUserId(this));
        edtUserPwd.setText(SharedPreferencesUtility.getTempPassword(this));

        // With these listeners, the IME "go" action on the captcha or OTP field runs loginFunction
        // through onEditorAction.
        edtCaptcha.setOnEditorActionListener(this);
        edtOTP.setOnEditorActionListener(this);

        btnNewRegister.setOnClickListener(v -> {
            startActivity(new Intent(LoginActivity.this, RegisterPage1Activity.class));
        });

        defaultImeSearch();

        // The service URL input, its message and its remember checkbox start hidden;
        // switchServiceURL shows or hides only the input and the message.
        edtServiceUrl.setVisibility(View.GONE);
        findViewById(R.id.service_url_msg).setVisibility(View.GONE);
        findViewById(R.id.service_url_memory).setVisibility(View.GONE);
        findViewById(R.id.register_area).setVisibility(View.VISIBLE);
        ((Button) findViewById(R.id.forget_password_btn)).setText(getString(R.string.login_cannot_sign_in));

        // The SSO block appears only when the config enables the SAML login button.
        if (ConfigUtility.usedSAMLLoginButton(this)) {
            ssoBlock.setVisibility(View.VISIBLE);
        } else {
            ssoBlock.setVisibility(View.GONE);
        }

        //OpenID登入
        if (ConfigUtility.usedOpenIdLogin(this) && !ConfigUtility.usedOriginalLogin(this)) {
            // OpenID without the original login hides the whole credentials block and shows only
            // the OpenID block.
            findViewById(R.id.login_block).setVisibility(View.GONE);
            findViewById(R.id.openid_block).setVisibility(View.VISIBLE);
        } else {
            // Any other combination sets up the general block and sets showFlag to 0.
            showGeneralLogin();
        }

        //客製化版
        if (ConfigUtility.isProjectMode(this)) {
            ((TextView) findViewById(R.id.registered)).setVisibility(View.GONE);
            // Project-mode builds hide both the registration label and its button.
            btnNewRegister.setVisibility(View.GONE);
        }
    }


    //自動登入
    private void initAccount() {

        // Reads the account and password extras. It removes every account of this app's type whose
        // name differs, ignoring case, from the account extra. It then logs in at once when an
        // account and either password form are present, and otherwise only pre-fills a matching
        // Google account.
        this.loginAcc = getIntent().getStringExtra("account");
        this.orgPwd = getIntent().getStringExtra("orgPwd");
        this.hashedPwd = getIntent().getStringExtra("hashedPwd");

        AccountManager am = AccountManager.get(getApplicationContext());
        Account[] accounts = am.getAccountsByType(ConfigUtility.getAccountType(ASUSWebstorage.applicationContext));
        // Walks the array from the end. When loginAcc is null, every account of this type is
        // removed.
        for (int i = accounts.length; i > 0; i--) {
            if (loginAcc == null || !loginAcc.equalsIgnoreCase(accounts[i - 1].name))
                am.removeAccount(accounts[i - 1], null, null);
        }

        // Blank strings count as missing: an account plus a non-blank plain or hashed password
        // triggers the automatic login.
        if (this.loginAcc!=null && this.loginAcc.trim().length()>0 && (
                (this.orgPwd!=null && this.orgPwd.trim().length()>0)
                        || (this.hashedPwd!=null && this.hashedPwd.trim().length()>0))){
            edtUserID.setText(this.loginAcc);
            // With only hashedPwd the password field stays empty. loginFunction still proceeds
            // because hashedPwd is non-blank, and loginProcess keeps the given hash.
            if (this.orgPwd!=null && this.orgPwd.trim().length()>0) {
                edtUserPwd.setText(this.orgPwd);
            }
            loginFunction(null);
        }else{
            // loginAcc now holds the Google account name, or null when that extra is absent.
            this.loginAcc = getIntent().getStringExtra("googleAccount");

            String _googleAcc = getIntent().getStringExtra("googleAccount");
            if (_googleAcc!=null) {
                AccountManager googlemanager =
                        AccountManager.get(this);
                // The user field is filled only when a Google account on the device matches the
                // extra exactly, case included.
                Account[] gaccounts = googlemanager.getAccountsByType("com.google");
                for (Account account : gaccounts) {
                    if(account.name.equals(_googleAcc)){
                        edtUserID.setText(account.name);
                        break;
                    }
                }
            }
        }
    }

    /**
     * Makes the keyboard's action key on the password field show "go" and log in through
     * onEditorAction; showOtpBlock and showOtpNg later detach this listener.
     */
    private void defaultImeSearch() {
        edtUserPwd.setImeOptions(EditorInfo.IME_ACTION_GO);
        edtUserPwd.setOnEditorActionListener(this);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Keys missing from the bundle leave the fields as onCreate filled them; the keys match
        // those written in onSaveInstanceState.
        if (savedInstanceState.get("tvUid") != null) {
            edtUserID.setText(savedInstanceState.getString("tvUid"));
        }
        if (savedInstanceState.get("tvPw") != null) {
            edtUserPwd.setText(savedInstanceState.getString("tvPw"));
        }
        if (savedInstanceState.get("tvUsg") != null) {
            edtUserPwd.setText(savedInstanceState.getString("tvUsg"));
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Guards against a save before initUi has bound the fields. The values are stored trimmed.
        if (edtUserID != null && edtUserPwd != null) {
            outState.putString("tvUid", edtUserID.getText().toString().trim());
            outState.putString("tvPw", edtUserPwd.getText().toString().trim());
            outState.putString("tvUsg", edtUserPwd.getText().toString().trim());
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Only applies when the credentials block is in use, that is, not OpenID-only. The current
        // state is rebuilt from showFlag, so for example 1 reopens the captcha dialog with the
        // stored captchaUri and validateId.
        if ((!ConfigUtility.usedOpenIdLogin(this) || ConfigUtility.usedOriginalLogin(this))
                && (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT || newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE)) {

            switch (showFlag) {
                case 0:
                    showGeneralLogin();
                    break;
                case 1:
                    showCaptchalLogin(this.captchaUri, this.validateId);
                    break;
                case 2:
                    showOtpBlock();
                    break;
                case 3:
                    showOtpNg();
                    break;
                case 4:
                    showOtpLuck();
                    break;
            }

            // Keeps the soft keyboard hidden after the layout is redrawn.
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();

        AccessLogUtility.showInfoMessage(true, TAG, "onPause: Cloud Info Saved to AWSPrefs", null);

        //Memory userService URL----S
        SharedPreferencesUtility spu = new SharedPreferencesUtility(this, "login_input");
        // Runs on every pause: it writes the trimmed URL when the checkbox is ticked and null
        // otherwise, matching the checkbox listener.
        spu.setStringValue("uservice_url", cbServiceUrlMemory.isChecked() ? edtServiceUrl.getText().toString().trim() : null);
        //Memory userService URL----E
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back finishes the activity when isFinish is set or in the demo build, and otherwise goes
        // to the intro page. It returns false in both cases.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (isFinish || ConfigUtility.isDemoApp(this)) {
                finish();
            } else {
                backFunction(null);
            }
            return false;
        } else if (keyCode == KeyEvent.KEYCODE_HOME) {
            // Home is handled like back-to-intro and reported as consumed.
            backFunction(null);
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // Returns true for every action, so any other action from these fields is swallowed
        // without effect.
        if (actionId == EditorInfo.IME_ACTION_GO) {
            loginFunction(v);
        }
        return true;
    }

    /**
     * Back fun.
     *
     * @param v the v
     */
    public void backFunction(View v) {
        // The view argument is not read; the key handler passes null.
        GoPageUtil.goIntroPage(this);
    }

    /**
     * Login fun.
     *
     * @param v the v
     */
    public void loginFunction(View v) {

        // Checks for a non-blank user id and some password, either typed or already hashed. It
        // completes the domain when the config sets an account rule, then calls loginProcess.
        // Every failure shows a message dialog and sends nothing.
        String uid = edtUserID.getText().toString().trim();

        if (uid.length() == 0) {
            AlertDialogComponent.showMessage(this, null, getString(R.string.dialog_login_fail_empty_msg));
        } else {
            // An empty field is accepted only when a hashed password is already held, as after an
            // intent-driven login.
            if (edtUserPwd.getText().toString().trim().length() == 0 && (hashedPwd == null || hashedPwd.trim().length() == 0)) {
                AlertDialogComponent.showMessage(this, null, getString(R.string.dialog_login_fail_empty_msg));
            } else {
                if (ConfigUtility.getAccountRegular(this) != null) {
                    String regular = ConfigUtility.getAccountRegular(this);

                    if (!edtUserID.getText().toString().contains("@"))
                        edtUserID.setText(edtUserID.getText().toString()+"@"+regular);

                    // The lower-cased id must end with the rule string as configured and be at
                    // most 255 characters after trimming; otherwise the login-failure title is
                    // shown.
                    if (edtUserID.getText().toString().toLowerCase().endsWith(regular) && edtUserID.getText().toString().trim().length() <= 255) {
                        loginProcess();
                    } else {
                        AlertDialogComponent.showMessage(this, null, getString(R.string.dialog_login_fail_empty_title));
                    }
                } else {
                    loginProcess();
                }
            }
        }
    }

    /**
     * Show OTP help popup.
     *
     * @param v the v
     */
    public void otpHelperFunction(View v) {
        // Shows a 250-pixel-wide help popup below the tapped view, explaining the security code.
        LayoutInflater inflater = (LayoutInflater) this.getSystemService(LAYOUT_INFLATER_SERVICE);
        popMsgContentView = inflater.inflate(R.layout.popup_help, null);
        TextView helpMsg = popMsgContentView.findViewById(R.id.popTxt);
        helpMsg.setText(R.string.dialogue_login_with_OTP_what_is_security_code);
        popMsg = new PopupWindow(popMsgContentView, 250, LayoutParams.WRAP_CONTENT);
        popMsg.setAnimationStyle(android.R.style.Animation_Toast);
        ColorDrawable dw = new ColorDrawable(0x00000000);
        // A transparent background is set along with outside touch, so a tap outside the popup
        // closes it.
        popMsg.setBackgroundDrawable(dw);
        popMsg.setOutsideTouchable(true);
        popMsg.showAsDropDown(v);
    }

    /**
     * Open password recovery page.
     *
     * @param v the v
     */
    public void forgetPwdClick(View v) {

        // In project mode the static recovery URL is replaced before it is opened.
        if (ConfigUtility.isProjectMode(this)) {
            forget_pwd_urlStr = "https://twmservice.twmcloudstorage.com.tw/recovery/";
        }

        Uri uri = Uri.parse(forget_pwd_urlStr);
        Intent it = new Intent(Intent.ACTION_VIEW, uri);
        // A device with no app for the URL gets an error dialog instead of a crash.
        try {
            startActivity(it);
        } catch (ActivityNotFoundException e) {
            AlertDialogComponent.showMessage(this, getString(R.string.dialog_error), getString(R.string.cannot_open_file_format_message));
        }
    }


    /**
     * Open openID login fun.
     *
     * @param v the v
     */
    public void openIDLoginFunction(View v) {
        // Opens the signed OpenID URL from conbimeOpenIDURL in an external app; the activity
        // finishes only if the launch succeeds.
        Uri uri = Uri.parse(conbimeOpenIDURL());
        Intent it = new Intent(Intent.ACTION_VIEW, uri);
        try {
            startActivity(it);

            finish();
        } catch (ActivityNotFoundException e) {
            AlertDialogComponent.showMessage(this, getString(R.string.dialog_error), getString(R.string.cannot_open_file_format_message));
        }
    }

    /**
     * Open SSO login page.
     *
     * @param v the v
     */
    public void SSOLoginFunction(View v) {
        // Hands off to the SSO login page through GoPageUtil.
        GoPageUtil.goSSOLoginPage(this);
    }

    /**
     * 刷新驗證碼
     *
     * @param v
     */
    public void refreshCaptcha(View v) {
        // 清檔案
        new Thread(() -> {
            // Glide's disk cache clear must not run on the main thread, so it gets its own thread;
            // the memory cache clear below must run on the main thread.
            Glide.get(LoginActivity.this).clearDiskCache();
        }).start();

        // 清記憶
        Glide.get(LoginActivity.this).clearMemory();

        // 讀取驗證碼
        if (ASUSWebstorage.haveInternet()) {
            try {
                // Appending the current time gives every load a new address, so no cached image is
                // shown. The result is URL-decoded before loading.
                String uri = URLDecoder.decode(captchaUri + System.currentTimeMillis(), "UTF-8");
                ImageView imageView = findViewById(R.id.captcha_img);
                Glide.with(this).load(uri).into(imageView);
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        } else {
            // Offline, the image is replaced with a plain white drawable instead of a new
            // challenge.
            ImageView imageView = findViewById(R.id.captcha_img);
            imageView.setImageDrawable(ContextCompat.getDrawable(this, R.color.materialdesign_white));
        }
    }

    /***
     * 看密碼
     * @param view
     */
    public void viewPassword(View view) {
        // Switches between plain and masked password display and swaps the button icon to match.
        if (!isOpenEye) {
            isOpenEye = true;
            edtUserPwd.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
            //修改按鈕圖示
            ((ImageButton) findViewById(R.id.ivBtn_view_password)).setImageResource(R.drawable.icon_login_password_unpreview);
        } else {
            isOpenEye = false;
            edtUserPwd.setTransformationMethod(PasswordTransformationMethod.getInstance());
            //修改按鈕圖示
            ((ImageButton) findViewById(R.id.ivBtn_view_password)).setImageResource(R.drawable.icon_login_password_preview);
        }
        // Moves the cursor to the end of the password after the transformation change.
        edtUserPwd.setSelection(edtUserPwd.getText().length());
    }

    /***
     * 清除帳號
     * @param view
     */
    public void clearAccount(View view) {
        // Empties only the user id; the password field is left as it is.
        edtUserID.setText("");
    }

    /***
     * 服務位置開關
     * @param view
     */
    public void switchServiceURL(View view) {
        // Toggles the service URL input and its message together; the remember checkbox is not
        // touched.
        if (edtServiceUrl.getVisibility() == View.GONE) {
            edtServiceUrl.setVisibility(View.VISIBLE);
            findViewById(R.id.service_url_msg).setVisibility(View.VISIBLE);
        } else {
            edtServiceUrl.setVisibility(View.GONE);
            findViewById(R.id.service_url_msg).setVisibility(View.GONE);
        }
    }

    /**
     * Login fun.
     */
    private void loginProcess() {
        // Builds the credentials and passes them to doLogin. The hash is recomputed only when the
        // password field is non-blank; otherwise the hash from the intent or from an earlier
        // attempt is reused.
        String uid = edtUserID.getText().toString().trim();
        if (edtUserPwd.getText().toString().trim().length() > 0) {
            this.orgPwd = edtUserPwd.getText().toString();
            // Trimmed and lower-cased before MD5, so " Secret1" and "secret1" hash the same, while
            // orgPwd keeps the raw text.
            this.hashedPwd = MD5.encode(edtUserPwd.getText().toString().trim().toLowerCase());
        }
        String otp = edtOTP.getText().toString().trim();

        // ServiceURL Memory
        if (cbServiceUrlMemory.isChecked()) {
            SharedPreferencesUtility spu = new SharedPreferencesUtility(this, "login_input");
            spu.setStringValue("uservice_url", edtServiceUrl.getText().toString().trim());
        }
        // The captcha field may still be null here; doLogin turns it into "".
        doLogin(uid, orgPwd, hashedPwd, captcha, otp);
    }

    /**
     * Hides the keyboard, packs the captcha or one-time code and validateId into captchaParams,
     * and builds a LoginTask whose callbacks switch the screen. It applies the service gateway and
     * starts the task.
     */
    private void doLogin(String uid, String orgPwd, String hashedPwd, String captcha, String otp) {
        //Hide keyboard
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // Both checks are needed: hideSoftInputFromWindow needs the token of a focused view, and
        // there may be none.
        if (imm != null && getCurrentFocus() != null)
            imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);

        // The plain password is re-read trimmed from the field; with an intent-only hash it is
        // empty and the hash carries the credentials.
        String pwd = edtUserPwd.getText().toString().trim();
        String[] captchaParams = new String[2];
        // The OTP entry and the captcha share the first parameter slot, chosen by which block is
        // visible.
        if (otpBlock.getVisibility() == View.VISIBLE)
            captcha = otp;
        else
            captcha = (captcha != null && !captcha.equals("")) ? captcha : "";
        captchaParams[0] = captcha;

        // captchaParams[0] is never null, while captchaParams[1] is null unless a challenge id was
        // received.
        captchaParams[1] = (validateId != null && !validateId.equals("")) ? validateId : null;

        loginTask = new LoginTask(this, uid, pwd, hashedPwd, captchaParams) {
            @Override
            protected void successLogin() {
                super.successLogin();
            }

            @Override
            protected void connectFail() {
            }

            @Override
            protected void loginFail() {
                // A plain failure returns to the general block, which hides the captcha block and
                // clears showFlag to 0.
                showGeneralLogin();
            }

            @Override
            protected void goCaptcha(String captchaUri, String validateId) {
                // A visible captcha block means the previous answer was just rejected, so a notice
                // is shown before the new challenge.
                if (cpBlock != null && cpBlock.getVisibility() == View.VISIBLE) {
                    MaterialDialogComponent materialDialogComponent = new MaterialDialogComponent(LoginActivity.this);
                    materialDialogComponent.showMessage(null, LoginActivity.this.getString(R.string.dialog_login_fail_empty_title), LoginActivity.this.getString(R.string.app_continue));
                    materialDialogComponent.show();
                }
                showCaptchalLogin(captchaUri, validateId);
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
                // Resends the confirmation mail with the trimmed, lower-cased password. Only on an
                // OK status does it show a toast and clear the password field.
                RegisterHandler.Status status = RegisterHandler.doResendRegistrationEmail(
                        LoginActivity.this,
                        edtUserID.getText().toString().trim(),
                        edtUserPwd.getText().toString().trim().toLowerCase());
                if (status == RegisterHandler.Status.OK) {
                    Toast.makeText(LoginActivity.this, LoginActivity.this.getString(R.string.msg_verification_email_has_sent_again), Toast.LENGTH_LONG).show();
                    edtUserPwd.setText("");
                }
            }

            @Override
            protected void onTermOfServiceFail() {
                // Logs out first, then asks for consent; agreeing records it and calls
                // loginProcess again.
                ASUSWebstorage.logoutFunction(LoginActivity.this);
                showTermsOfServiceDialog();
            }

            @Override
            protected void onPrivacyPolicyFail() {
                ASUSWebstorage.logoutFunction(LoginActivity.this);
                showPrivacyPolicyDialog();
            }
        };
        // A gateway in the config wins and is also written to the local settings. Otherwise a
        // non-blank gateway already in the local settings is used, and if neither exists the task
        // keeps its own default.
        if (ConfigUtility.getConfigServiceGateway(this) != null) {
            loginTask.userDefineServiceGateway = ConfigUtility.getConfigServiceGateway(this);
            ASUSWebstorage.getLocalSetting().userDefineServiceGateway = loginTask.userDefineServiceGateway;
        } else if (ASUSWebstorage.getLocalSetting().userDefineServiceGateway != null &&
                ASUSWebstorage.getLocalSetting().userDefineServiceGateway.trim().length() > 0) {
            loginTask.userDefineServiceGateway = ASUSWebstorage.getLocalSetting().userDefineServiceGateway;
        }
        loginTask.execute(null, (Void[]) null);
    }

    /**
     * Returns to the plain account and password state: it hides the OTP and captcha blocks and the
     * login message, shows registration, and sets showFlag to 0.
     */
    private void showGeneralLogin() {
        showFlag = 0;

        showLoginBlock();
        findViewById(R.id.login_msg).setVisibility(View.GONE);
        findViewById(R.id.reg_block).setVisibility(View.VISIBLE);
        cpBlock.setVisibility(View.GONE);

        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
    }

    /**
     * Show captchal login dialog.
     *
     * @param captchaUri the captcha uri
     */
    private void showCaptchalLogin(String captchaUri, String validateId) {
        // Records showFlag 1, the challenge address with a timestamp, and the challenge id.
        // refreshCaptcha and a configuration change use them, and doLogin sends the id.
        showFlag = 1;
        this.captchaUri = captchaUri + System.currentTimeMillis();
        this.validateId = validateId;

        showLoginBlock();

        MaterialDialogComponent materialDialogComponent = new MaterialDialogComponent(this);

        View captchaView = getLayoutInflater().inflate(R.layout.dialog_captcha, null);

        ImageView ivCaptcha = captchaView.findViewById(R.id.iv_captcha);
        this.captchaUri = captchaUri + System.currentTimeMillis();
        try {
            // The image is loaded from the decoded address as received, without the timestamp.
            if (captchaUri != null && captchaUri.trim().length() > 0) {
                Glide
                        .with(this)
                        .load(URLDecoder.decode(captchaUri, "UTF-8"))
                        .into(ivCaptcha);
            }
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        // This dialog's own EditText shadows the field of the same name; the answer is read from
        // it.
        final EditText edtCaptcha = captchaView.findViewById(R.id.edt_captcha);

        ImageButton btnCaptchaRefresh = captchaView.findViewById(R.id.ivBtn_captcha_refresh);
        // Each refresh tap appends a fresh timestamp so Glide fetches a new image instead of a
        // cached one.
        btnCaptchaRefresh.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    if (captchaUri != null && captchaUri.trim().length() > 0) {
                        Glide
                                .with(LoginActivity.this)
                                .load(URLDecoder.decode(captchaUri + System.currentTimeMillis(), "UTF-8"))
                                .into(ivCaptcha);
                    }
                } catch (UnsupportedEncodingException e1) {
                    e1.printStackTrace();
                }
            }
        });

        materialDialogComponent.showView(captchaView,
                getString(R.string.captcha_title),
                getString(R.string.button_confirm),
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // An empty answer keeps the dialog open with a toast. Otherwise the dialog
                        // closes, the answer goes into captcha, and loginProcess retries the
                        // login.
                        String value = edtCaptcha.getText().toString();
                        if (value.equals("")) {
                            Toast.makeText(LoginActivity.this, getString(R.string.captcha_title), Toast.LENGTH_SHORT).show();
                        } else {
                            materialDialogComponent.dismiss();
                            captcha = value;
                            loginProcess();
                        }
                    }
                });
        materialDialogComponent.show();
    }

    /**
     * Shows the credentials block and hides OTP; shared by the general and captcha states.
     */
    private void showLoginBlock() {
        findViewById(R.id.login_block).setVisibility(View.VISIBLE);
        otpBlock.setVisibility(View.GONE);
    }

    /**
     * Show otp block.
     */
    private void showOtpBlock() {
        // Sets showFlag 2, hides the OTP error line, and detaches the password field's listener,
        // so only the OTP and captcha fields start a login from the keyboard.
        showFlag = 2;

        findViewById(R.id.otp_login_msg).setVisibility(View.GONE);
        findViewById(R.id.login_block).setVisibility(View.GONE);
        otpBlock.setVisibility(View.VISIBLE);

        edtOTP.setSelected(true);
        edtUserPwd.setOnEditorActionListener(null);
    }

    /**
     * Show otp ng.
     */
    private void showOtpNg() {
        // Same layout as showOtpBlock with showFlag 3, but the OTP error line is shown for a
        // rejected code.
        showFlag = 3;

        findViewById(R.id.otp_login_msg).setVisibility(View.VISIBLE);

        findViewById(R.id.login_block).setVisibility(View.GONE);
        otpBlock.setVisibility(View.VISIBLE);

        edtOTP.setSelected(true);
        edtUserPwd.setOnEditorActionListener(null);
    }

    /**
     * Show otp luck.
     */
    private void showOtpLuck() {
        // Sets showFlag 4 and shows a dialog without changing the blocks. Its button opens the OTP
        // unlock page and finishes the activity if that launch succeeds.
        showFlag = 4;
        AlertDialogComponent.showMessage(this, getString(R.string.otp_lockedup), getString(R.string.otp_unlock), getString(R.string.otp_unlock_btn), (dialog, which) -> {
            Uri uri = Uri.parse("https://service.asuswebstorage.com/otp/");
            Intent it = new Intent(Intent.ACTION_VIEW, uri);
            it.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            try {
                startActivity(it);
                finish();
            } catch (ActivityNotFoundException e) {
                AlertDialogComponent.showMessage(this, getString(R.string.dialog_error), getString(R.string.cannot_open_file_format_message));
            }
        });
    }

    /**
     * Show terms of service dialog.
     */
    private void showTermsOfServiceDialog() {
        // Consent dialog for the terms. The negative button only opens the terms page. The
        // positive one sends consent type 0 with the current user id and hashed password, and on
        // success stores the agreement flag and logs in again.
        final MaterialDialog mMaterialDialog = new MaterialDialog(this);
        mMaterialDialog.setTitle(R.string.terms_of_service);
        mMaterialDialog.setMessage(R.string.agree_to_use);
        mMaterialDialog.setNegativeButtonWithColor(R.string.view_terms, R.color.md_blue_700, view -> {
            mMaterialDialog.dismiss();
            Intent it = new Intent("android.intent.action.VIEW");
            it.setData(Uri.parse("https://service.asuswebstorage.com/eula/"));
            try {
                startActivity(it);
            } catch (ActivityNotFoundException e) {
                AlertDialogComponent.showMessage(this, getString(R.string.dialog_error), getString(R.string.cannot_open_file_format_message));
            }
        });
        mMaterialDialog.setPositiveButton(R.string.agree_with_terms, R.color.md_red_A700, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mMaterialDialog.dismiss();
                String uid = edtUserID.getText().toString().trim();
                // The hash, not the typed password, is sent; it is set by loginProcess or the
                // intent before any login reaches this dialog.
                String pw = LoginActivity.this.hashedPwd;

                UpdateConsentTermsTask updateConsentTermsTask = new UpdateConsentTermsTask(LoginActivity.this, uid, pw, 0) {
                    @Override
                    protected void onSuccessUpdate() {
                        super.onSuccessUpdate();
                        SharedPreferencesUtility spu = new SharedPreferencesUtility(LoginActivity.this, "aws");
                        spu.setBooleanValue("is_service_agreement", true);
                        loginProcess();
                    }
                };

                updateConsentTermsTask.execute();
            }
        });
        mMaterialDialog.show();
    }

    /**
     * Show privacy policy dialog.
     */
    private void showPrivacyPolicyDialog() {
        // Works like the terms dialog but sends consent type 1 and stores the privacy agreement
        // flag.
        final MaterialDialog mMaterialDialog = new MaterialDialog(this);
        mMaterialDialog.setTitle(R.string.agree_with_privacy_policy);
        mMaterialDialog.setMessage(R.string.agree_privacy_to_use);
        mMaterialDialog.setNegativeButtonWithColor(R.string.view_terms, R.color.md_blue_700, view -> {
            mMaterialDialog.dismiss();
            Intent it = new Intent("android.intent.action.VIEW");
            it.setData(Uri.parse("https://service.asuswebstorage.com/privacy/"));
            try {
                startActivity(it);
            } catch (ActivityNotFoundException e) {
                AlertDialogComponent.showMessage(this, getString(R.string.dialog_error), getString(R.string.cannot_open_file_format_message));
            }
        });
        mMaterialDialog.setPositiveButton(R.string.agree_with_terms, R.color.md_red_A700, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mMaterialDialog.dismiss();
                String uid = edtUserID.getText().toString().trim();
                String pw = LoginActivity.this.hashedPwd;

                UpdateConsentTermsTask updateConsentTermsTask = new UpdateConsentTermsTask(LoginActivity.this, uid, pw, 1) {
                    @Override
                    protected void onSuccessUpdate() {
                        super.onSuccessUpdate();
                        SharedPreferencesUtility spu = new SharedPreferencesUtility(LoginActivity.this, "aws");
                        spu.setBooleanValue("is_privacy_agreement", true);
                        loginProcess();
                    }
                };
                updateConsentTermsTask.execute();
            }
        });
        mMaterialDialog.show();
    }

    // 合併OPENID 網址與驗證用參數
    private String conbimeOpenIDURL() {
        // Joins the configured OpenID host with a URL-encoded return address, the session id from
        // ApiCookies and the signature. A failed signature leaves auth as "", and an encoding
        // failure makes the method return null.
        String auth = "";
        try {
            auth = getSignature();
        } catch (Exception e) {
            e.printStackTrace();
        }

        String openIDUrl = null;
        try {
            openIDUrl = "https://" + ConfigUtility.getOpenIDLink(this) + "?proxyreturn=" + URLEncoder.encode("aws://openidauth/#s", "UTF-8") + "&sid=" + ApiCookies.sid + "&auth=" + auth;
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return openIDUrl;
    }

    /**
     * Get signature string.  產生簽章
     *
     * @return the string
     * @throws NoSuchAlgorithmException the no such algorithm exception
     * @throws UnsupportedEncodingException the unsupported encoding exception
     * @throws InvalidKeyException the invalid key exception
     */
    public String getSignature() throws Exception {
        // Signs a nonce and a timestamp with HMAC using progKey, giving a URL-encoded header
        // string of the form signature_method, timestamp, nonce, signature. It returns null when
        // no key is held.
        String progKey = ApiCookies.progKey;
        if (progKey == null || progKey.trim().length() == 0) {
            return null;
        } else {
            // A random UUID without hyphens gives a 32-character hexadecimal nonce.
            String nonce = UUID.randomUUID().toString().replaceAll("-", "");
            String timestamp = String.valueOf(System.currentTimeMillis());
            String baseString = "nonce=" + nonce + "&signature_method=" + "HMAC-SHA1" + "&timestamp=" + timestamp;
            // The whole base string is URL-encoded once before signing, so the verifier must sign
            // the same encoded form.
            String encodedBaseString = URLEncoder.encode(baseString, "UTF-8");
            // "HMAC-SHA1" becomes "HMACSHA1"; JCA algorithm names are matched without regard to
            // case.
            String algorithm = SIGNATURE_METHOD.replaceAll("-", "");
            SecretKeySpec signingKey = new SecretKeySpec(progKey.getBytes("UTF-8"), algorithm);
            Mac mac = Mac.getInstance(algorithm);
            mac.init(signingKey);
            byte[] rawSignature = mac.doFinal(encodedBaseString.getBytes("UTF-8"));
            String encodedSignature = new String(Base64.encodeToByte(rawSignature), "UTF-8");
            // The Base64 signature is URL-encoded inside the quoted list, and the whole list is
            // encoded again below because it travels as one query value.
            String content = "signature_method=\"" + SIGNATURE_METHOD + "\"," + "timestamp=\"" + timestamp + "\"," + "nonce=\"" + nonce + "\"," + "signature=\"" + URLEncoder.encode(encodedSignature, "UTF-8") + "\"";
            String auth = URLEncoder.encode(content, "UTF-8");
            return auth;
        }
    }

    /**
     * Empty override; pointer capture changes are ignored.
     */
    @Override
    public void onPointerCaptureChanged(boolean hasCapture) {
    }
}
