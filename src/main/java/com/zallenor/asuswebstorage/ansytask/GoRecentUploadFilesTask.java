/*
 * Checks the account's login state without a progress dialog and then opens BrowseActivity in
 * recent-upload mode. doInBackground calls validateApicfg, which records an error key in
 * errorMessage, and then checks for an internet connection. Status -1 means no network, 0 means a
 * login or connection problem named by errorMessage, and 1 means ready. onPostExecute turns each
 * outcome into either a dialog or navigation, and it can also finish the calling activity.
 */
package com.zallenor.asuswebstorage.ansytask;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;

import com.teltario.service.AccountAuthenticator.ASUSExtLoginActivity;
import com.zallenor.asuswebstorage.ASUSWebstorage;
import com.zallenor.asuswebstorage.R;
import com.zallenor.asuswebstorage.dto.BrowseToObject;
import com.zallenor.asuswebstorage.handler.LoginHandler;
import com.zallenor.asuswebstorage.view.component.AlertDialogComponent;
import com.zallenor.asuswebstorage.view.navigate.BrowseActivity;
import com.zallenor.asuswebstorage.view.util.GoPageUtil;

import net.obmevia.aws.api.ApiConfig;

/**
 * Validates the login and opens the recently uploaded files page.
 */
public class GoRecentUploadFilesTask extends BaseAsyncTask {
	public static final String TAG = GoRecentUploadFilesTask.class.getSimpleName();
	boolean isCloseSource = false;
	public GoRecentUploadFilesTask(Context context,ApiConfig apiConfig, boolean isCloseSource) {
		this.context=context;
		this.apiConfig=apiConfig;
		usedDialog=false;
		this.isCloseSource = isCloseSource;
	}

	@Override
	protected Void doInBackground(Void... params) {
		// Starting at 0 means any exception thrown during validation ends as a plain failure.
		status=0;
		try{
			validateApicfg(0);
			if(!ASUSWebstorage.haveInternet()){
				status=-1;
				return null;
			}
			// An empty errorMessage means the account validated OK; any error key stops the task
			// here with status 0.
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
				Intent i = new Intent(context, BrowseActivity.class);
		        // FLAG_ACTIVITY_NEW_TASK lets the activity start from a non-Activity context, but
		        // isCloseSource still needs context to be an Activity, because otherwise the cast
		        // throws and the outer catch swallows it.
		        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		        i.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
		        i.putExtra("browseType", BrowseToObject.BrowseType.RecentUpload.getInt());
				context.startActivity(i);
				if(isCloseSource)
					((Activity)context).finish();
				return;
			}else{
				// A frozen account is warned about, and pressing the button logs out and goes back
				// to login.
				if(errorMessage.equals("err.login.freeze")){
					AlertDialogComponent.showMessage(context, context.getString(R.string.dialog_warning), context.getString(R.string.dialog_acc_freeze),context.getString(R.string.app_continue), new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							ASUSWebstorage.logoutAndThenLogin(context);
						}
						
					});
					return;
				}
				if(errorMessage.equals("err.login.fail")){
					
					AlertDialogComponent.showMessage(context, null, context.getString(R.string.dialog_login_fail_authen),context.getString(R.string.app_continue), new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							
							// Failed authentication goes to the external account login when that
							// service is installed, and to the app's own login page otherwise.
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
		// Each call validates once; Err retries by recursion, so the counts go 0→1→2→3 and after
		// the third failed call errorMessage becomes "err.connect". NG sets "err.login.fail" with
		// no retry.
		LoginHandler.AAAStatus aaaStatus=LoginHandler.validateApiCfg(apiConfig);
		if(aaaStatus==LoginHandler.AAAStatus.OK||aaaStatus==LoginHandler.AAAStatus.FREEZE){
			if(aaaStatus==LoginHandler.AAAStatus.FREEZE)
				errorMessage="err.login.freeze";
			else
				errorMessage="";
			// Only after OK or FREEZE is the task's config replaced with the one returned by
			// getApiCfg("0").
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
