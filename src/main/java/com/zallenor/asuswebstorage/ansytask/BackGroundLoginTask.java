/*
 * Runs a background login off the UI thread and turns its outcome into the next screen or a
 * dialog. doInBackground sends progress 0 so a connecting dialog opens, asks
 * LoginHandler.doBackgroundLogin for an AAAStatus, and turns a thrown exception into NG or
 * EXCEPTION depending on Res.isHomeBox. onPostExecute then sets up the upload receiver and the
 * offline and download service bindings and navigates on OK; other statuses show a dialog or go
 * back to the login switch. Several branches cast ctx to Activity to finish it.
 */
package com.zallenor.asuswebstorage.ansytask;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.util.Log;

import com.brireria.webstorage.util.AWSUtil;
import com.zallenor.asuswebstorage.ASUSWebstorage;
import com.zallenor.asuswebstorage.AWSBaseBaseAsynTask2;
import com.zallenor.asuswebstorage.R;
import com.zallenor.asuswebstorage.Res;

import com.zallenor.asuswebstorage.handler.LoginHandler;
import com.zallenor.asuswebstorage.handler.LoginHandler.AAAStatus;

public class BackGroundLoginTask
		extends AWSBaseBaseAsynTask2 {
	String TAG = BackGroundLoginTask.class.getSimpleName();
	/**
	 * Created on the UI thread by onProgressUpdate(0) and dismissed on any other progress value or
	 * on cancellation; stays null when isShaowDialod is false.
	 */
	ProgressDialog _mdialog;
	Context ctx;
	/**
	 * Screen opened after a successful login in place of the default next page; null when the
	 * two-argument constructor is used.
	 */
	Intent startIntent;
	/**
	 * When false, no progress dialog is created, so the task runs without UI until its result; the
	 * flag is also handed on to BindDownloadServiceTask.
	 */
	boolean isShaowDialod = true;

	/**
	 * Delegates with a null startIntent, so success leads to AWSUtil.goNextPage.
	 */
	public BackGroundLoginTask(Context ctx, boolean isShaowDialod) {
		this(ctx, null, isShaowDialod);
	}

	public BackGroundLoginTask(Context ctx, Intent startIntent,boolean isShaowDialod) {
		this.ctx = ctx;
		this.startIntent = startIntent;
		this.isShaowDialod = isShaowDialod;
	}

	@Override
	protected AAAStatus doInBackground(Void... arg0) {

		AAAStatus status = AAAStatus.Err;
		// Progress 0 is the signal onProgressUpdate uses to open the connecting dialog; that
		// callback runs later on the UI thread.
		publishProgress(0);
		try {
			AAAStatus _status = AAAStatus.Err;
			_status = LoginHandler.doBackgroundLogin(ctx);

			// Each of the six known statuses is copied through unchanged; anything else becomes
			// EXCEPTION, which onPostExecute answers with the server-unavailable dialog and then
			// the login switch.
			switch (_status) {
			case OK:
				status = AAAStatus.OK;
				break;
			case NG:
				status = AAAStatus.NG;
				break;
			case Err:
				status = AAAStatus.Err;
				break;
			case FREEZE:
				status = AAAStatus.FREEZE;
				break;
			case SHOW_OTP:
				status = AAAStatus.SHOW_OTP;
				break;
			case OTP_LOCK:
				status = AAAStatus.OTP_LOCK;
				break;
			default:
				status = AAAStatus.EXCEPTION;
				break;
			}
		} catch (Exception ex) {
			if (ASUSWebstorage.DEBUG)
				Log.d(TAG, ex.toString());
			// On a home-box device a thrown login counts as NG, which goes straight to the login
			// switch with no dialog; elsewhere it counts as EXCEPTION, which shows a dialog first.
			status = Res.isHomeBox(ctx) ? AAAStatus.NG
					: AAAStatus.EXCEPTION;
		}
		return status;
	}

	@Override
	protected void onCancelled() {
		super.onCancelled();
		if(_mdialog!=null)
		  if(_mdialog!=null)
		  try{
		    _mdialog.dismiss();
		  }catch(Exception ex){
			 
		  }
	}

	@Override
	protected void onProgressUpdate(Integer... values) {
	  try
	  {		
		super.onProgressUpdate(values);
		if(isShaowDialod)
		{
		  if (values[0] == 0){
			// Cancelable with an empty cancel listener: pressing back closes the dialog but leaves
			// the task running.
			_mdialog = ProgressDialog.show(ctx,
					ctx.getString(R.string.app_name),
					ctx.getString(R.string.dialog_conn_svr), true, true,
					new DialogInterface.OnCancelListener() {
						@Override
						public void onCancel(DialogInterface dialog) {
						}
					});			
		  }
		  else if (_mdialog != null)
			_mdialog.dismiss();
		 }		  	  	  
       }catch(Exception ex){
 			
       }			
	}

	@Override
	protected void onPostExecute(AAAStatus result) {
	 try
	 {	
		switch (result) {
		case OK:
			// Setup runs before navigation, and the download binding task gets the same dialog
			// flag as this task.
			ASUSWebstorage.setPhotoAutoUploadReceiver();
			ASUSWebstorage.setBindOfflineServiceTask();
			new BindDownloadServiceTask(ctx,isShaowDialod).execute();
			// the screen the caller asked for (a share link's browse screen), else the usual next page
			if (startIntent != null)
				ctx.startActivity(startIntent);
			else
				AWSUtil.goNextPage(ctx);
			break;
		case NG:
			// NG opens the login switch and closes the current Activity without any dialog.
			ASUSWebstorage.goLoginSwitch(ctx);
			((Activity) ctx).finish();
			break;
		case Err:
			new AlertDialog.Builder(ctx)
					.setMessage(R.string.dialog_na_server)
					.setPositiveButton(R.string.app_continue,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {
									((Activity) ctx).finish();
								}
							}).show();
			break;
		// After the warning is acknowledged, logoutAndThenLogin is called and the Activity is
		// finished.
		case FREEZE:
			new AlertDialog.Builder(ctx)
					.setTitle(R.string.dialog_warning)
					.setMessage(R.string.dialog_acc_freeze)
					.setPositiveButton(R.string.app_continue,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {
									ASUSWebstorage.logoutAndThenLogin(ctx);
									((Activity) ctx).finish();
								}
							}).show();
			break;
		// SHOW_OTP and OTP_LOCK show the same warning, and its button only closes the dialog, so
		// the current Activity stays open.
		case SHOW_OTP:
			new AlertDialog.Builder(ctx)
					.setTitle(R.string.dialog_warning)
					.setMessage(R.string.OTP_nomobilesupport)
					.setPositiveButton(R.string.app_continue,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {
								}
							}).show();
			break;
		case OTP_LOCK:
			new AlertDialog.Builder(ctx)
					.setTitle(R.string.dialog_warning)
					.setMessage(R.string.OTP_nomobilesupport)
					.setPositiveButton(R.string.app_continue,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {
								}
							}).show();
			break;

		case EXCEPTION:
			new AlertDialog.Builder(ctx)
					.setMessage(R.string.dialog_na_server)
					.setPositiveButton(R.string.app_continue,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {
									ASUSWebstorage.goLoginSwitch(ctx);
									((Activity) ctx).finish();
								}
							}).show();
			break;
		}	
		// Any value other than 0 makes onProgressUpdate dismiss the connecting dialog; this is
		// reached only if the branch above did not throw.
		publishProgress(100);	  
	  }catch(Exception ex){
			
	  }
	}
}
