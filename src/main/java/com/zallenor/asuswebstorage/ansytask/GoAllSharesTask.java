/*
 * Validates the saved login config in the background, retrying on connection errors. It then
 * either opens BrowseActivity in all-shares mode or shows a dialog that matches the failure.
 * validateApicfg reports through errorMessage: an empty string means success, and fixed keys such
 * as err.login.freeze select the dialog. Status -1 means no network, 1 means open the browser, and
 * 0 means onPostExecute reads errorMessage.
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

public class GoAllSharesTask extends BaseAsyncTask{

	public static final String TAG = GoAllSharesTask.class.getSimpleName();
	
	/**
	 * When true, the starting context is finished after the launch, so it must then be an
	 * Activity.
	 */
	boolean isCloseSource = false;
	
	public GoAllSharesTask(Context context,ApiConfig apiCfg,boolean isCloseSource){
		this.context = context;
		this.apiConfig = apiCfg;
		this.usedDialog = false;
		this.isCloseSource = isCloseSource;
	}
	
	
	@Override
	protected Void doInBackground(Void... params) {
		status = 0;
		try{
			// Validation runs before the network check, but no network still overrides its result
			// with status -1.
			validateApicfg(context, apiConfig, 0);
			if(!ASUSWebstorage.haveInternet()){
				status = -1;
			}else if(errorMessage != null && errorMessage.length() > 0){
				status = 0;
			}else{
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
				Intent mIntent = new Intent(context,BrowseActivity.class);
				// NEW_TASK lets a non-Activity context start the screen. REORDER_TO_FRONT brings
				// an existing BrowseActivity forward instead of stacking a new one.
				mIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
				mIntent.putExtra("browseType", BrowseToObject.BrowseType.AllShares.getInt());
				context.startActivity(mIntent);
				if(isCloseSource){
					((Activity)context).finish();
				}
			}else if(errorMessage.equals("err.login.freeze")){
				// For a frozen account, the dialog button logs out and starts a new login.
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

						// After a failed login, the external login screen is used when
						// isAsusServiceExist reports it; otherwise the app's own login page opens.
						if(ASUSWebstorage.isAsusServiceExist(context)){
							context.startActivity(new Intent(context,ASUSExtLoginActivity.class));
						}else{
							GoPageUtil.goLoginPage(context);
						}
					}
				});
			}else if(errorMessage.equals("err.connect")){
				AlertDialogComponent.showMessage(context, null, context.getString(R.string.dialog_na_server), context.getString(R.string.app_continue), null);
			}
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	
	/**
	 * On Err it recurses with nRetry counting the checks, so a call with 0 checks three times in
	 * all (nRetry 0, 1, 2) before setting err.connect. OK or FREEZE also reloads apiConfig from
	 * the stored config "0". Any other status leaves errorMessage unchanged.
	 */
	public void validateApicfg(Context ctx, ApiConfig apicfg, int nRetry){
		LoginHandler.AAAStatus status = LoginHandler.validateApiCfg(apicfg);
	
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
		    	validateApicfg(ctx, apicfg, nRetry);
		    }
		}
	}

}
