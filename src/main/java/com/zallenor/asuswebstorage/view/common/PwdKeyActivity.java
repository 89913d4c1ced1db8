/*
 * Implements a four-digit PIN pad whose mode is a negative status code: -1 takes the first entry
 * of a new PIN, -3 confirms it, -2 unlocks and -4 removes the stored PIN. Digit buttons call
 * pwdKeyAction, which fills inputPwd or confirmPwd. refreshImgStatus redraws the dots and, at four
 * digits, passes the joined entry to afterKeyInputAction, which compares it with pwdKey and
 * finishes with a result code. Partial progress is written to the private "pwdkey" preferences in
 * onPause, restored in onCreate and wiped by finish. A separate clear view checks the account
 * password through ServiceGatewayApi to drop a forgotten PIN.
 */
package com.zallenor.asuswebstorage.view.common;

import android.accounts.Account;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.zallenor.asuswebstorage.view.component.AlertDialogComponent;
import com.brireria.webstorage.util.AsusUtil;
import com.brireria.webstorage.util.StringUtil;
import com.zallenor.asuswebstorage.ASUSWebstorage;
import com.zallenor.asuswebstorage.R;
import com.zallenor.asuswebstorage.Res;
import com.zallenor.asuswebstorage.view.entity.PwdConst;

import net.obmevia.aws.api.ApiConfig;
import net.obmevia.aws.api.ServiceGatewayApi;
import net.obmevia.aws.api.entity.ApiResponse;
import net.obmevia.aws.api.entity.RequestTokenRequest;
import net.obmevia.utility.MD5;

public class PwdKeyActivity extends Activity implements PwdConst{
	/**
	 * Action of the broadcast sent when the user backs out of the keypad; its bundle carries the
	 * current status.
	 */
	public static final String PWDKEY_BACK_KEY_ACTION = "PwdKeyActivity";
	/**
	 * 0 means no mode was given, and then none of the prompts in onCreate is set.
	 */
	private int status;
	/**
	 * Count of digits entered in the current round, from 0 to 4; it also indexes the next free
	 * slot of inputPwd or confirmPwd.
	 */
	private int index;
	private String[] inputPwd;
	private String[] confirmPwd;
	private TextView statusTxt;
	private ImageView[] enters;
	private SharedPreferences sp;
	/**
	 * PIN stored for the account, loaded at the end of onCreate and compared against in modes -2
	 * and -4.
	 */
	public String pwdKey = "";
	/**
	 * Set before every deliberate finish, because finish wipes the saved progress and onPause runs
	 * afterwards; without the flag onPause would save it again.
	 */
	private boolean isFinishMode;
	/**
	 * 100 makes a successful unlock go to SplashActivity instead of returning a result.
	 */
	private int incomingAct;
	private ApiConfig apicfg;
	
	 @Override
    protected void onCreate(Bundle savedInstanceState) {
	 	if(getRequestedOrientation()!=ActivityInfo.SCREEN_ORIENTATION_PORTRAIT)
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.key_pwd_main);
		apicfg = ASUSWebstorage.getApiCfg("0");
		isFinishMode = false;
		sp = getSharedPreferences("pwdkey",Activity.MODE_PRIVATE);
		// savePwdSettingStatus writes at most four characters, so each restored string fits the
		// four-slot arrays.
		index = sp.getInt("index", 0);
		String inputKey = sp.getString("input",null);
		String confirmKey = sp.getString("confirm",null);
		inputPwd = new String[4];
		confirmPwd  = new String[4];
		// Each saved character becomes one slot, e.g. a saved "12" restores {"1","2",null,null}
		// alongside a saved index of 2.
		if(inputKey != null) {
			char[] cc = inputKey.toCharArray();
			for(int i=0;i<cc.length;i++) {
				inputPwd[i] = Character.toString(cc[i]);
			}
		}
		if(confirmKey != null) {
			char[] cc = confirmKey.toCharArray();
			for(int i=0;i<cc.length;i++) {
				confirmPwd[i] = Character.toString(cc[i]);
			}
		}
		enters = new ImageView[4];
		enters[0] = (ImageView)findViewById(R.id.key_pwd_ref_input01);
		enters[1] = (ImageView)findViewById(R.id.key_pwd_ref_input02);
		enters[2] = (ImageView)findViewById(R.id.key_pwd_ref_input03);
		enters[3] = (ImageView)findViewById(R.id.key_pwd_ref_input04);
		statusTxt	= (TextView)findViewById(R.id.key_pwd_ref_command_txt);
		
		if(getIntent().getExtras()!=null) {
			Bundle b = getIntent().getExtras();	
			// Saved values win over the intent extras so a half-finished entry keeps its mode; the
			// extra is read only when the saved value is 0.
			incomingAct  = sp.getInt("incoming_act",0) ;
			if (incomingAct == 0) {
				incomingAct = b.getInt("incoming_act",0);	
			}
			status 	= sp.getInt("status", 0);
			if(status ==0)
				status = b.getInt("status",0);	
			if(status == -2) {
				statusTxt.setText(R.string.pincode_enter);
				if (!Res.isPrivateCloud(this))
					findViewById(R.id.clear_password_hint).setVisibility(View.VISIBLE);
			} else if(status == -1) {
				statusTxt.setText(R.string.pincode_setup);
			} else if(status == -3) {
				statusTxt.setText(R.string.pincode_enter_again);
			} else if(status == -4) {
				statusTxt.setText(R.string.pincode_enter);
			}
		}
		// If the restored index is already 4, this evaluates the restored entry at once.
		refreshImgStatus();
		
		pwdKey =AsusUtil.getAccountData(this, apicfg.userid, SETTING_PWD_KEY);
    }

	@Override
	protected void onResume() {
		super.onResume();
		if(getRequestedOrientation()!=ActivityInfo.SCREEN_ORIENTATION_PORTRAIT)
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
	}

	@Override
	protected void onPause() {
		super.onPause();
		if(!isFinishMode)
			savePwdSettingStatus();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Back first leaves the account-password view; only from the keypad does it broadcast,
			// return result 2 and close.
			if (findViewById(R.id.clear_layout).getVisibility() == View.VISIBLE) {
				findViewById(R.id.password_layout).setVisibility(View.VISIBLE);
				findViewById(R.id.clear_layout).setVisibility(View.GONE);
			} else {
				Intent intent = new Intent(PWDKEY_BACK_KEY_ACTION);
				Bundle bundle = new Bundle();
				bundle.putInt("status", status);
				intent.putExtras(bundle);
				sendBroadcast(intent);	
				isFinishMode = true;
				setResult(2);
				finish();
			}
		}
		// Every key, not only Back, is reported as handled.
		return true;
	}

	@Override
	public void finish() {
		// Any way of leaving through finish resets the saved progress to its empty state.
		clearSettingStatus();
		super.finish();
	}
	
	private void showDefaultDialog(String title,String errorMessage) {
		AlertDialog.Builder dialog = new AlertDialog.Builder(this);
		dialog.setTitle(title);
		dialog.setMessage(errorMessage);
		dialog.setPositiveButton(R.string.Btn_confirm, new DialogInterface.OnClickListener(){
			public void onClick(DialogInterface dialog, int which) {
				// Confirming the error starts a fresh round; old digits in inputPwd are
				// overwritten as new ones arrive.
				clearImgStatus();
			}
		});
		dialog.create().show();
	}

	public void refreshImgStatus() {
		int i;
		for(i=0;i<enters.length;i++) {
			if(i<index)
				enters[i].setImageResource(R.drawable.key_pwd_enter);
			else
				enters[i].setImageResource(R.drawable.key_pwd_unenter);
		}
		
		if(index==4) {
			String key = "";
			// Joins inputPwd even in mode -3, where afterKeyInputAction ignores this key and
			// compares the two arrays itself.
			for(i=0;i<inputPwd.length;i++) {
				key +=inputPwd[i];
			}
			afterKeyInputAction(status,key);
		}
	}
	
	private void clearImgStatus() {
		index = 0;
		// Only confirmPwd is reset, so after mode -1 the first entry survives in inputPwd for the
		// comparison in -3.
		confirmPwd  = new String[4];
		for(int i=0;i<enters.length;i++){
			enters[i].setImageResource(R.drawable.key_pwd_unenter);
		}
	}

	private void resettingMode() {
		clearImgStatus();	
		statusTxt.setText(R.string.pincode_enter_again);
	}
	
	private void afterKeyInputAction(int status,String key) {
		switch(status) {
			// entering the current pin to remove it
			case -4:		
				if(pwdKey.equals(key)) {
					isFinishMode = true;
					clearSettingStatus();
					AsusUtil.savaAccountData(this, apicfg.userid, SETTING_PWD_KEY, null);
					setResult(5);
					finish();
				} else {
					showDefaultDialog(getString(R.string.dialog_error), getString(R.string.msg_password_not_match));
				}
				break;
			// first entry of a new pin, ask for it again
			case -1:		
				// Sets the field, not the parameter, so later presses fill confirmPwd.
				this.status = -3;
				resettingMode();
				break;	
			// second entry of a new pin, compare with the first
			case -3:
				String inputKey = "";
				String confirmKey = "";
				// E.g. first "1234", second "1243" do not match; resettingMode clears only the
				// confirmation and keeps mode -3, so the user retypes just the second entry.
				for(int i=0;i<inputPwd.length;i++) {
					inputKey +=inputPwd[i];
					confirmKey +=confirmPwd[i];
				}
				if(inputKey.equals(confirmKey)) {
					AsusUtil.savaAccountData(this, apicfg.userid, SETTING_PWD_KEY, inputKey);
					isFinishMode = true;
					setResult(4);
					finish();
				} else {
					resettingMode();
				}
				break;
			// unlocking with the current pin
			case -2:
				if(pwdKey.equals(key)) {
					isFinishMode = true;
					clearSettingStatus();
					// Unlock with incomingAct 100 goes to SplashActivity with result 1 in its
					// extras; any other caller gets result 1 through setResult.
					if(incomingAct == 100){
						Intent it = new Intent(this, SplashActivity.class);
						it.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		
						Bundle b = new Bundle();
						b.putInt("result", 1);
						it.putExtras(b);
						
						startActivity(it);
					}else{
						setResult(1);
					} 
					
					finish();
				} else {
					showDefaultDialog(getString(R.string.dialog_error), getString(R.string.msg_password_not_match));
				}
				break;
		}
	}

	/**
	 * Keypad handler whose digit is the button label; casting a non-Button view throws, and the
	 * catch treats that press as delete. Presses after the fourth digit are ignored.
	 */
	public void pwdKeyAction(View v) {
		String input;
		try {
			input = ((Button)v).getText().toString();
			if(index<4) {
				if(status == -3)
					confirmPwd[index] = input;
				else
					inputPwd[index] = input;
				index++;
			}
		} catch (Exception e) {
			// a non-button key removes the last entered digit
			if(index>0) {
				index -=1;
				if(status == -3)
					confirmPwd[index] = null;
				else
					inputPwd[index] = null;
			}
		}
		refreshImgStatus();
	}
	
	protected void savePwdSettingStatus() {
		if(sp==null)
			sp = getSharedPreferences("pwdkey",Activity.MODE_PRIVATE);
	
		// Each value goes through its own editor and commit.
		sp.edit().putInt("index", index).commit();
		sp.edit().putInt("status", status).commit();
		
		int i;
		String inputKey = "";
		// Collects digits up to the first empty slot, e.g. {"1","2",null,null} gives "12", which
		// onCreate splits back into slots.
		for(i=0;i<inputPwd.length;i++) {
			if(inputPwd[i] !=null)
				inputKey +=inputPwd[i];
			else
				break;
		}
		sp.edit().putString("input", inputKey).commit();
		
		String confirmKey = "";
		for(i=0;i<confirmPwd.length;i++) {
			if(confirmPwd[i] !=null)
				confirmKey +=confirmPwd[i];
			else
				break;
		}
		sp.edit().putString("confirm", confirmKey).commit();
		sp.edit().putInt("incoming_act", incomingAct).commit();
	}
	
	/**
	 * Writes the empty state: index and status 0, no input, no confirmation, and incomingAct 0.
	 */
	protected void clearSettingStatus() {
		if(sp==null)
			sp = getSharedPreferences("pwdkey",Activity.MODE_PRIVATE);
		sp.edit().putInt("index", 0).commit();
		sp.edit().putInt("status",0).commit();
		sp.edit().putString("input", null).commit();
		sp.edit().putString("confirm", null).commit();
		sp.edit().putInt("incoming_act",0).commit();
	}
	
	public void pwdKeyClear(View view){
		// Swaps the keypad for the account-password view, showing apicfg.userid or, failing that,
		// the device account name.
		findViewById(R.id.password_layout).setVisibility(View.GONE);
		findViewById(R.id.clear_layout).setVisibility(View.VISIBLE);
		TextView tvAccount = (TextView)findViewById(R.id.account);
		String account = "";
		Account asusAccount = AsusUtil.getAsusAccount(this);
		if (apicfg != null && !StringUtil.isEmpty(apicfg.userid))
			account = apicfg.userid;
		else if (asusAccount != null)
			account = asusAccount.name;
		
		tvAccount.setText(account);
	}
	public void clearPasswordFunction(View view){	
		final View clearBtn = view;
		// Disabled while the request runs and enabled again in onPostExecute whatever the outcome.
		clearBtn.setEnabled(false);
		final TextView tvAccount = (TextView)findViewById(R.id.account);
		EditText etPassword = (EditText)findViewById(R.id.password);
		final String account = tvAccount.getText().toString();
		// The password is trimmed and lowercased before MD5.encode, and only that digest is sent
		// with the account name.
		final String hashedPwd = MD5.encode(etPassword.getText().toString().trim().toLowerCase());
		new AsyncTask<Void, Integer, Integer> () {
			@Override
			protected Integer doInBackground(Void... params) {
				// Stays -1 if the request throws, which leads to the failure dialog.
				Integer returnCode = -1;
				RequestTokenRequest request = new RequestTokenRequest(account, hashedPwd, "", "");
				ServiceGatewayApi sgw = new ServiceGatewayApi(apicfg.ServiceGateway, "https://proxy.cloudstore.example/api/", apicfg.isPrivate);					
				try {									
					ApiResponse response = sgw.requestToken(request);
					returnCode = response.getStatus();
				} catch (Exception e) {
					e.printStackTrace();					
				} 
				return returnCode;
			}
			@Override
			protected void onPostExecute(Integer result) {
				// Status 0 counts as success: the PIN is removed as in mode -4, then the screen is
				// left as after an unlock.
				switch (result) {
				case 0:
					isFinishMode = true;
					clearSettingStatus();
					AsusUtil.savaAccountData(PwdKeyActivity.this, apicfg.userid, SETTING_PWD_KEY, null);
					if(incomingAct == 100){
						Intent it = new Intent(PwdKeyActivity.this, SplashActivity.class);
						it.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						Bundle b = new Bundle();
						b.putInt("result", 1);
						it.putExtras(b);
						startActivity(it);
					}else{
						setResult(1);
					}
					finish();
				break;

				default:
					AlertDialogComponent.showMessage(PwdKeyActivity.this, getString(R.string.dialog_digitallock_aaa_failed_title), getString(R.string.dialog_digitallock_aaa_failed_mesg));
				break;
				}
				clearBtn.setEnabled(true);
			}
		}.execute();
	}
}
