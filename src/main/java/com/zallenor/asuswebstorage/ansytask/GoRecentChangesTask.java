/*
 * Opens the Recent Changes view in BrowseActivity, checking the login first only when offline use
 * is not allowed. doInBackground shows a cancelable progress dialog through publishProgress(0),
 * calls validateApicfg, and returns 1 to open the view or 0 when errMsg holds an error.
 * onPostExecute starts BrowseActivity for 1 and, for any other code, shows the alert that matches
 * errMsg, then dismisses the dialog. Unlike GoMySyncTask, the dialog is always shown and there is
 * no splash-screen fallback.
 */
package com.zallenor.asuswebstorage.ansytask;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;

import com.teltario.service.AccountAuthenticator.ASUSExtLoginActivity;
import com.zallenor.asuswebstorage.ASUSWebstorage;
import com.zallenor.asuswebstorage.AWSBaseBaseAsynTask;
import com.zallenor.asuswebstorage.Res;

import net.obmevia.aws.api.ApiConfig;
import com.zallenor.asuswebstorage.dto.BrowseToObject;
import com.zallenor.asuswebstorage.handler.LoginHandler;
import com.zallenor.asuswebstorage.view.navigate.BrowseActivity;

public class GoRecentChangesTask extends AWSBaseBaseAsynTask {

	AsyncTask<Void, Integer, Integer>	task = this;
	Context			ctx;
	ApiConfig 		apicfg;
	ProgressDialog 	_mdialog;
	String 			errMsg;
	/**
	 * When true, onPostExecute finishes ctx after starting BrowseActivity, so ctx must then be an
	 * Activity.
	 */
	boolean			isCloseSource = false;

	public GoRecentChangesTask(Context context, ApiConfig apicfg, boolean isCloseSource) {

		this.apicfg = apicfg;
		this.ctx = context;
		this.task = this;
		this.isCloseSource = isCloseSource;
	}

	@Override
	protected Integer doInBackground(Void... arg0) {
		int ret;
		try{
			 publishProgress(0);
			 // With offline use allowed, the login is not checked and the task always returns 1.
			 if(!ASUSWebstorage.offlineObj.canOffline)
				 validateApicfg(this.ctx, this.apicfg, 0);

			// The canOffline test is repeated so a stale errMsg cannot block the offline case.
			if(!ASUSWebstorage.offlineObj.canOffline && errMsg != null && errMsg.length() > 0)
				ret = 0;
			else
				ret = 1;
		}catch(Exception e){
			ret = 0;
		}

		return ret;
	}

	@Override
	protected void onCancelled() {
		super.onCancelled();
		if (_mdialog != null)
			if (_mdialog != null)
				try{
					_mdialog.dismiss();
				}catch(Exception e2){}
	}

	@Override
	protected void onProgressUpdate(Integer... values) {
		super.onProgressUpdate(values);
		// 0 shows the dialog; any other value dismisses it.
		final int _val = values[0];
		if(_val == 0){
			try{
				// Cancelling the dialog cancels the task through the task field; onCancelled then
				// dismisses the dialog.
				_mdialog = ProgressDialog.show(ctx, ctx.getString(Res.string.app_name), ctx.getString(Res.string.dialog_conn_svr), true, true,
						new DialogInterface.OnCancelListener() {
			              public void onCancel(DialogInterface dialog) {
			              	task.cancel(true);
			              }
			            });
			}catch(Exception e){}
		}else{
			if(_mdialog != null)
				try{
					_mdialog.dismiss();
				}catch(Exception e2){}
		}
	}

	@Override
	protected void onPostExecute(Integer result) {
		try{
			if(result == -1){
				(new AlertDialog.Builder(ctx)).setMessage(Res.string.dialog_na_server)
					.setPositiveButton(Res.string.app_continue, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {
						}
					})
					.show();
			}
			else if(result == 1){
				
				Intent intent = new Intent();
				intent.setClass(ctx, BrowseActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
				// The browse type extra selects the Recent Changes listing in BrowseActivity.
				intent.putExtra("browseType", BrowseToObject.BrowseType.RecentChanges.getInt());
				intent.putExtra("now_browse_type",-514);
				ctx.startActivity(intent);
				// The cast fails if ctx is not an Activity; the outer catch swallows that
				// exception.
				if(isCloseSource) ((Activity)ctx).finish();
			}
			else{
				// For code 0, an errMsg that matches none of the three codes shows nothing.
				if(errMsg.equals("err.login.freeze")){
					(new AlertDialog.Builder(ctx)).setTitle(Res.string.dialog_warning).setMessage(Res.string.dialog_acc_freeze).setPositiveButton(Res.string.app_continue, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							ASUSWebstorage.logoutAndThenLogin(ctx);
						}
					}).show();
				}
				else if(errMsg.equals("err.login.fail")){
					(new AlertDialog.Builder(ctx)).setMessage(Res.string.dialog_login_fail_authen).setPositiveButton(Res.string.app_continue, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							if(ASUSWebstorage.isAsusServiceExist(ctx)){
								Intent intent = new Intent(ctx, ASUSExtLoginActivity.class);
								ctx.startActivity(intent);
							}
							else{
								ASUSWebstorage.goLogin(ctx);
							}
						}
					}).show();
				}
				else if(errMsg.equals("err.connect")){
					(new AlertDialog.Builder(ctx)).setMessage(Res.string.dialog_na_server)
						.setPositiveButton(Res.string.app_continue, new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int whichButton) {
							}
						})
						.show();
				}

			}

			// A non-zero value reaches the dismiss branch of onProgressUpdate.
			publishProgress(100);
		}catch(Exception ex){}
	}

	/**
	 * Same retry rule as in GoMySyncTask: an Err status recurses until the count reaches 3, so the
	 * server is tried up to three times before errMsg becomes "err.connect".
	 */
	public void validateApicfg(Context ctx, ApiConfig apicfg, int rtyCnt){
		LoginHandler.AAAStatus aaastat = LoginHandler.validateApiCfg(apicfg);
		if(aaastat == LoginHandler.AAAStatus.OK || aaastat == LoginHandler.AAAStatus.FREEZE){
			if(aaastat == LoginHandler.AAAStatus.FREEZE){
				errMsg = "err.login.freeze";
			}else{
				errMsg = "";
			}
			this.apicfg = ASUSWebstorage.getApiCfg("0");
		}else if(aaastat == LoginHandler.AAAStatus.NG){
			errMsg = "err.login.fail";
		}else if(aaastat == LoginHandler.AAAStatus.Err){
			rtyCnt++;
			if(rtyCnt >= 3){
				errMsg ="err.connect";
			}else{
				validateApicfg(ctx, apicfg, rtyCnt);
			}

		}
	}
}
