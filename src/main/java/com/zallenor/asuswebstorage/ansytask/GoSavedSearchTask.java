/*
 * Checks the account's login state without a progress dialog and then opens SavedActivity, the
 * saved search screen. validateApicfg sets errorMessage before the internet check. Together they
 * give status -1 (no network), 0 (an error key is present or an exception occurred) or 1 (ready).
 * onPostExecute uses the status, and then the error key, to choose between a dialog and
 * navigation.
 */
package com.zallenor.asuswebstorage.ansytask;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;

import com.teltario.service.AccountAuthenticator.ASUSExtLoginActivity;
import com.zallenor.asuswebstorage.ASUSWebstorage;
import com.zallenor.asuswebstorage.R;
import com.zallenor.asuswebstorage.handler.LoginHandler;
import com.zallenor.asuswebstorage.view.component.AlertDialogComponent;
import com.zallenor.asuswebstorage.view.search.SavedActivity;
import com.zallenor.asuswebstorage.view.util.GoPageUtil;

import net.obmevia.aws.api.ApiConfig;

public class GoSavedSearchTask extends BaseAsyncTask {
	public static final String TAG = GoMarkedTask.class.getSimpleName();
	boolean isCloseSource = false;
	public GoSavedSearchTask(Context context,ApiConfig apiConfig, boolean isCloseSource) {
		this.context=context;
		this.apiConfig=apiConfig;
		this.usedDialog=false;
		this.isCloseSource = isCloseSource;
	}
	@Override
	protected Void doInBackground(Void... params) {
		// Failure is the default, so an exception during validation leaves status 0.
		status=0;
		try{
			validateApicfg(0);
			if(!ASUSWebstorage.haveInternet()){
				status=-1;
				return null;
			}
			// A non-empty key such as "err.login.fail" stops the task here, and onPostExecute
			// chooses the matching dialog.
			if(errorMessage!=null&&errorMessage.length()>0){
				status=0;
				return null;
			}
			status=1;
		}catch(Exception e){
			status=0;
		}
		return null;
	}
	
	@Override
	protected void onPostExecute(Void result) {
		super.onPostExecute(result);
		try{
		
			if(status==-1){
				AlertDialogComponent.showMessage(context, null, context.getString(R.string.dialog_na_server), context.getString(R.string.app_continue), null);
				return;
			}
			if(status==1){
				// REORDER_TO_FRONT brings an existing SavedActivity forward instead of stacking a
				// new one; NEW_TASK allows starting from a non-Activity context.
				context.startActivity(new Intent(context,SavedActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_REORDER_TO_FRONT|Intent.FLAG_ACTIVITY_NO_ANIMATION));
				// Finishing the source requires an Activity context, because the cast otherwise
				// throws and is only logged.
				if(isCloseSource)
					((Activity)context).finish();
				return;
			}else{
				if(errorMessage.equals("err.login.freeze")){
					AlertDialogComponent.showMessage(context, context.getString(R.string.dialog_warning), context.getString(R.string.dialog_acc_freeze),context.getString(R.string.app_continue), new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// After the freeze warning, the button logs the user out and leads
							// back into login.
							ASUSWebstorage.logoutAndThenLogin(context);
						}
						
					});
					return;
				}
				if(errorMessage.equals("err.login.fail")){
					AlertDialogComponent.showMessage(context, null, context.getString(R.string.dialog_login_fail_authen),context.getString(R.string.app_continue), new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// The login route depends on whether the external account service is
							// installed on the device.
							if(ASUSWebstorage.isAsusServiceExist(context))
								context.startActivity(new Intent(context,ASUSExtLoginActivity.class));
							else
								GoPageUtil.goLoginPage(context);
						}
					});
					return;
				}
				if(errorMessage.equals("err.connect")){
					AlertDialogComponent.showMessage(context, null, context.getString(R.string.dialog_na_server), context.getString(R.string.app_continue), null);
					return;
				}
			}
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	
	/**
	 * check the retry count;
	 * get the current API cfg;
	 * set error index
	 * @param _errRetryCount
	 */
	
	public void validateApicfg(int _errRetryCount) {
		// Recursion retries only on Err: the third failed call sets "err.connect". OK clears the
		// error, FREEZE sets "err.login.freeze", and NG sets "err.login.fail".
		LoginHandler.AAAStatus aaaStatus=LoginHandler.validateApiCfg(apiConfig);
		if(aaaStatus==LoginHandler.AAAStatus.OK||aaaStatus==LoginHandler.AAAStatus.FREEZE){
			if(aaaStatus==LoginHandler.AAAStatus.FREEZE)
				errorMessage="err.login.freeze";
			else
				errorMessage="";
			// The task's config is refreshed from getApiCfg("0") only when validation returns OK
			// or FREEZE.
			apiConfig=ASUSWebstorage.getApiCfg("0");
			return;
		}
		
		if(aaaStatus==LoginHandler.AAAStatus.NG)
			errorMessage="err.login.fail";
		else if(aaaStatus==LoginHandler.AAAStatus.Err){
			int errRetryCount=_errRetryCount+1;
			if(errRetryCount>=3)
				errorMessage="err.connect";
			else
				this.validateApicfg(errRetryCount);
		}
	}

}
