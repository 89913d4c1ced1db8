/*
 * Resends the registration email in the background and then either sends the user to the login
 * screen or shows an alert. doInBackground opens a progress dialog, clears the stored account and
 * API config, and calls RegisterHandler only when there is an internet connection. onPostExecute
 * acts on the returned status, then publishes 100 so that onProgressUpdate dismisses the dialog.
 */
package com.zallenor.asuswebstorage.ansytask;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.util.Log;

import com.zallenor.asuswebstorage.ASUSWebstorage;
import com.zallenor.asuswebstorage.AWSBaseBaseAsynTask4;
import com.zallenor.asuswebstorage.Res;
import com.zallenor.asuswebstorage.handler.RegisterHandler;

public class ResendRegistrationEmailTask extends AWSBaseBaseAsynTask4 {

	ProgressDialog _mdialog;
	String TAG = "ResendRegistrationEmailTask";
	
	Context ctx;
	

	
	AsyncTask task = this;
	String email;
	String hashpwd;
	
	
	public ResendRegistrationEmailTask(Context context,String email,String hashpwd){
		ctx = context;
		task = this;
		this.email=email;
		this.hashpwd=hashpwd;
	};
	

	protected RegisterHandler.Status doInBackground(Void... arg0) {	
		publishProgress(0);
		// The stored account and config are cleared before the connection check, so they are
		// cleared even when no request is sent.
		ASUSWebstorage.clearAccountAndApiCfg();
		// Err is returned unchanged when there is no connection or the call throws.
		RegisterHandler.Status rtn = RegisterHandler.Status.Err;
		try{
			if(ASUSWebstorage.haveInternet()){
				rtn = RegisterHandler.doResendRegistrationEmail(ctx, email, hashpwd);
			}
			
		}catch(Exception e){
			if (ASUSWebstorage.DEBUG)
				Log.d(TAG,e.toString());
		}
		
		return rtn;

	}

	protected void onCancelled() {
		super.onCancelled();
		if(_mdialog!=null){			
			if(_mdialog!=null){
				try {				
					_mdialog.dismiss();
				} catch (Exception e2) {
				}
			}
		}
	}

	/**
	 * Value 0 shows a cancelable dialog whose cancel listener adds no action; any other value
	 * dismisses it.
	 */
	protected void onProgressUpdate(Integer... values) {
		super.onProgressUpdate(values);		
		if(values[0]==0){
			try {
				_mdialog = ProgressDialog.show(
					ctx, ctx.getString(Res.string.app_name),
					ctx.getString(Res.string.dialog_conn_svr),
					true, true, new DialogInterface.OnCancelListener() {
						
						public void onCancel(DialogInterface dialog) {
							
						}
					}
				);
			} catch (Exception e2) {
			}
			
		}else{			
			if(_mdialog!=null){
				try {
					_mdialog.dismiss();
				} catch (Exception e2) {
				}				
			}				
		}		
	}

	protected void onPostExecute(RegisterHandler.Status result) {
		try{
			switch(result){
			case OK:
				//success
				sendSuccess();
				break;
			// Any status other than OK shows the server alert, and its continue button calls
			// connectFail.
			default:
				//Unknow Error
				new AlertDialog.Builder(ctx)
						.setMessage(Res.string.dialog_na_server)
						.setPositiveButton(
								Res.string.app_continue,
								new DialogInterface.OnClickListener() {

									public void onClick(DialogInterface dialog,
											int which) {
										connectFail();
									}
								}).show();
			}
			publishProgress(100);			
		}catch(Exception e){}		
	
		
	}


	

	/**
	 * Runs on an OK status and opens the login screen with the task's context.
	 */
	protected void sendSuccess() {

		ASUSWebstorage.goLogin(ctx);
	}
	
	

	/**
	 * Hook run from the alert's continue button; it does nothing here, and subclasses may override
	 * it.
	 */
	protected void connectFail() {

	}

}
