/*
 * Checks login state and connectivity in the background and, when both allow, opens ResultActivity
 * with the search text and the optional owner and privilege filters. validateApicfg writes a
 * result code into errorMessage, using an empty string for a valid login, and doInBackground reads
 * that code to pick status. Status is -1 with no internet, 0 when the code is non-empty or
 * anything throws, and 1 once the intent is built. onPostExecute starts the intent on 1, shows a
 * no-server dialog on -1, and on 0 maps the three known codes to dialogs.
 */
package com.zallenor.asuswebstorage.ansytask;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;

import com.teltario.service.AccountAuthenticator.ASUSExtLoginActivity;
import com.zallenor.asuswebstorage.ASUSWebstorage;
import com.zallenor.asuswebstorage.R;
import com.zallenor.asuswebstorage.handler.LoginHandler;
import com.zallenor.asuswebstorage.handler.LoginHandler.AAAStatus;
import com.zallenor.asuswebstorage.view.component.AlertDialogComponent;
import com.zallenor.asuswebstorage.view.search.ResultActivity;
import com.zallenor.asuswebstorage.view.util.GoPageUtil;

import net.obmevia.aws.api.ApiConfig;

public class MenuSearchTask extends BaseAsyncTask{
	public static final String TAG = MenuSearchTask.class.getSimpleName();
	
	private Intent intent;
	private String searchStr;
	private String owner;
	private String privilege;
	
	public MenuSearchTask(Context context, ApiConfig cfg, String searchStr, String owner, String privilege) {
		this.context = context;
		this.apiConfig = cfg;
		this.searchStr = searchStr;
		this.owner = owner;
		this.privilege = privilege;
	}

	@Override
	protected Void doInBackground(Void... arg0) {
		status = 0;
		try {
			// Validation runs before the internet check, so it is attempted even offline; the -1
			// from the next check then takes priority.
			validateApicfg(0);
			if(!ASUSWebstorage.haveInternet() ) {
				status = -1;
			} else if(this.errorMessage!=null && errorMessage.length()>0){
				status = 0;
			} else {
				// Only built here; it is started from the UI thread in onPostExecute.
				intent = new Intent(context, ResultActivity.class);
				intent.putExtra("skey", searchStr);
				intent.putExtra("saved", "0");
				if(owner!=null)
					intent.putExtra("ownerId", owner);
				if(privilege!=null)
					intent.putExtra("privilege", privilege);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
				status = 1;
			}
		} catch(Exception e) {
			status = 0;
		}
		return null;
	}

	@Override
	protected void onPostExecute(Void v) {
		super.onPostExecute(v);
		try {
			if(status == -1) {
				AlertDialogComponent.showMessage(context, null, context.getString(R.string.dialog_na_server), context.getString(R.string.app_continue), null);
			} else if(status == 1) {
				context.startActivity(intent);
			} else	if(errorMessage!=null) {
				switch(errorMessage){
					case "err.login.fail":
						AlertDialogComponent.showMessage(context, null, context.getString(R.string.dialog_login_fail_authen), context.getString(R.string.app_continue), new DialogInterface.OnClickListener() {
	                		public void onClick(DialogInterface dialog, int whichButton) {
	                			// Failed authentication sends the user to the external login
	                			// activity when that service is present, and to the app's own
	                			// login page otherwise.
	                			if (ASUSWebstorage.isAsusServiceExist(context))
	            				{
	                    			Intent intent = new Intent(context,
	                                        ASUSExtLoginActivity.class);
	                    			context.startActivity(intent);
	                    		}
	                            else{
	                            	GoPageUtil.goLoginPage(context);
	                            }
	                		}
	                	});
						break;
					case "err.connect":
						AlertDialogComponent.showMessage(context, null, context.getString(R.string.dialog_na_server), context.getString(R.string.app_continue), null);
						break;
					case "err.login.freeze":
						AlertDialogComponent.showMessage(context, context.getString(R.string.dialog_warning), context.getString(R.string.dialog_acc_freeze), context.getString(R.string.app_continue), new DialogInterface.OnClickListener() {
	                		public void onClick(DialogInterface dialog, int whichButton) {
								ASUSWebstorage.logoutAndThenLogin(context);
	                		}
	                	});
						break;
				}
			}
		} catch(Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * OK clears errorMessage and FREEZE stores the freeze code; both then reload the slot "0"
	 * config. NG stores the login-fail code. Err retries recursively: starting from 0, num becomes
	 * 1 and 2 on the retries and 3 on the third failure, which stores the connect code, so three
	 * attempts are made in total. Any other status leaves errorMessage unchanged.
	 */
	public void validateApicfg(int num) {
		AAAStatus status = LoginHandler.validateApiCfg(apiConfig);
		if( status == AAAStatus.OK || status == AAAStatus.FREEZE ) {
			if(status == AAAStatus.FREEZE)
				toNotLogin("err.login.freeze");
			else
				errorMessage = "";
			this.apiConfig = ASUSWebstorage.getApiCfg("0");
		} else if( status == AAAStatus.NG ) {
			toNotLogin("err.login.fail");
		} else if( status == AAAStatus.Err ) {
			num++;
			if(num >= 3){
				toNotLogin("err.connect");
			}else{
				validateApicfg(num);
			}
		}
	}

	/**
	 * Only stores the code; doInBackground and onPostExecute act on it later.
	 */
	private void toNotLogin(String srec){
		errorMessage = srec	;
	}
}
