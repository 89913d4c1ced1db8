/*
 * Validates the saved login config in the background. If it passes, it prepares an intent that
 * opens BrowseActivity on the default share folder; on the UI thread it launches that intent or
 * shows a dialog matched to the failure. validateApicfg reports through errorMessage: empty means
 * success, and fixed keys such as err.login.fail select the dialog. There is no network check
 * here, and any failure not matched by a key sends the user to the splash page.
 */
package com.zallenor.asuswebstorage.ansytask;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;

import com.teltario.service.AccountAuthenticator.ASUSExtLoginActivity;
import com.brireria.webstorage.util.AWSUtil;
import com.zallenor.asuswebstorage.ASUSWebstorage;
import com.zallenor.asuswebstorage.R;
import com.zallenor.asuswebstorage.handler.LoginHandler;
import com.zallenor.asuswebstorage.view.component.AlertDialogComponent;
import com.zallenor.asuswebstorage.view.navigate.BrowseActivity;
import com.zallenor.asuswebstorage.view.util.GoPageUtil;

import net.obmevia.aws.api.ApiConfig;

public class GoDefaultShareTask extends BaseAsyncTask {

	public static final String TAG = GoDefaultShareTask.class.getSimpleName();
	
	private boolean isCloseSource = false;
	private String defaultShareFolder = null;
	
	/**
	 * Built in the background and launched on the UI thread. It is set only on the path that makes
	 * status 1.
	 */
	private Intent intent;

	
	public GoDefaultShareTask(Context context,ApiConfig apiCfg,boolean isCloseSource){
		this.context = context;
		this.apiConfig = apiCfg;
		this.isCloseSource = isCloseSource;
	}
	
	
	@Override
	protected Void doInBackground(Void... params) {
		status = 0;
		try{
			// Validation must run first, because the folder id is looked up only after
			// errorMessage comes back empty.
			validateApicfg(0);
			if(errorMessage != null && errorMessage.length() > 0){
				status = 0;
			}else{
				// The folder id comes from AWSUtil.getDefaultSharefolder. It is passed as fi.id
				// with a fixed display label, marked as not a backup and not read-only.
				defaultShareFolder = AWSUtil.getDefaultSharefolder(context);
				intent = new Intent(context,BrowseActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
				intent.putExtra("fi.id", defaultShareFolder);
				intent.putExtra("fi.display", "分享給朋友");
				intent.putExtra("fi.isbackup", "0");
				intent.putExtra("fi.isReadOnly", false);
				status = 1;
			}
			
		}catch(Exception e){
			status = 0;
		}
		return null;
	}

	
	@Override
	protected void onPostExecute(Void result) {
		super.onPostExecute(result);
		try{
			if(status == -1){
				AlertDialogComponent.showMessage(context, null, context.getString(R.string.dialog_na_server), context.getString(R.string.app_continue), null);
			}else if(status == 1){
				context.startActivity(intent);
				if(isCloseSource){
					((Activity)context).finish();
				}
			}else if(errorMessage.equals("err.login.freeze")){
				AlertDialogComponent.showMessage(context, context.getString(R.string.dialog_warning), context.getString(R.string.dialog_acc_freeze), context.getString(R.string.app_continue), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						ASUSWebstorage.logoutAndThenLogin(context);
					}
				});
			}else if(errorMessage.equals("err.login.fail")){
				AlertDialogComponent.showMessage(context, null, context.getString(R.string.dialog_login_fail_authen), context.getString(R.string.app_continue), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {

						if(ASUSWebstorage.isAsusServiceExist(context)){
							context.startActivity(new Intent(context,ASUSExtLoginActivity.class));
						}else{
							GoPageUtil.goLoginPage(context);
						}
					}
				});
			}else if(errorMessage.equals("err.connect")){
				AlertDialogComponent.showMessage(context, null, context.getString(R.string.dialog_na_server), context.getString(R.string.app_continue), null);
			}else{
				// Reached for any other errorMessage value, such as the empty string left when
				// validation passed but a later background step threw.
				GoPageUtil.goSplashPage(context);
			}
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	
	/**
	 * Uses the same retry rule as GoAllSharesTask: Err recurses until nRetry reaches 3, giving
	 * three checks in all, and then sets err.connect. It validates the apiConfig field and, on OK
	 * or FREEZE, replaces it with the stored config "0".
	 */
	public void validateApicfg(int nRetry){
		LoginHandler.AAAStatus status = LoginHandler.validateApiCfg(apiConfig);
	
		if(status==LoginHandler.AAAStatus.OK || status==LoginHandler.AAAStatus.FREEZE) {
			if(status == LoginHandler.AAAStatus.FREEZE){
				errorMessage = "err.login.freeze";
			}else{
				errorMessage = "";
			}
			apiConfig = ASUSWebstorage.getApiCfg("0");
		}
		else if(status==LoginHandler.AAAStatus.NG){//login fail
			errorMessage = "err.login.fail";
		}else if(status==LoginHandler.AAAStatus.Err){//ERR
			nRetry ++;
			if(nRetry >= 3){
				errorMessage = "err.connect";
		    }else{
		    	validateApicfg(nRetry);
		    }
		}
	}

	

}
