/*
 * Checks the stored login configuration in the background, then either opens the root of the
 * user's collection browser (or a clear-task switch screen) or shows a dialog for the validation
 * error. The constructor picks the target activity and its flags. doInBackground runs
 * validateApicfg, which reports only through errMsg, and on success fills the intent extras and,
 * in clear-task mode, restarts pending uploads. onProgressUpdate shows a progress dialog for value
 * 0 and dismisses it for any other value. onPostExecute then reads the errMsg and intent written
 * on the worker thread to navigate or explain the failure.
 */
package com.zallenor.asuswebstorage.ansytask;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;

import com.teltario.service.AccountAuthenticator.ASUSExtLoginActivity;
import com.brireria.webstorage.console.ClearTaskSwitchServiceActivity;
import com.brireria.webstorage.util.PrefUtil;
import com.zallenor.asuswebstorage.ASUSWebstorage;
import com.zallenor.asuswebstorage.AWSBaseBaseAsynTask;
import com.zallenor.asuswebstorage.AWSUploader;
import com.zallenor.asuswebstorage.R;
import com.zallenor.asuswebstorage.Res;

import net.obmevia.aws.api.ApiConfig;
import com.zallenor.asuswebstorage.handler.LoginHandler;
import com.zallenor.asuswebstorage.sqlite.entity.UploadItem;
import com.zallenor.asuswebstorage.sqlite.helper.UploadQueueHelper;
import com.zallenor.asuswebstorage.view.navigate.BrowseActivity;

public class GoMyCollectionTask extends AWSBaseBaseAsynTask
{
	/**
	 * Must be an Activity when isCloseSource is true, because onPostExecute casts it in order to
	 * finish it.
	 */
	Context ctx;
	ApiConfig apicfg;
	Intent intent;
	
	/**
	 * Set by validateApicfg: an empty string for OK, otherwise err.login.freeze, err.login.fail or
	 * err.connect; onPostExecute picks its error dialog from this value.
	 */
	String errMsg;
	boolean isDialog;
	ProgressDialog _mdialog;
	/**
	 * The progress dialog's cancel listener uses this to cancel the task.
	 */
	AsyncTask task = this;
	/**
	 * When true, onPostExecute finishes ctx after starting the target activity.
	 */
	boolean isCloseSource = false;
	/**
	 * Selects the ClearTaskSwitchServiceActivity target, Bundle-based extras with switchType, and
	 * the upload restart in doInBackground.
	 */
	boolean isClearTask = false;
	
	/**
	 * Always targets BrowseActivity; REORDER_TO_FRONT brings an existing browse instance forward
	 * instead of stacking another one.
	 */
	public GoMyCollectionTask(Context cx, ApiConfig apiCfg, boolean isCloseSurce, boolean dialog)
	{
		this.apicfg = apiCfg;
		this.ctx = cx;
		task = this;
		
		intent = new Intent().setClass(ctx, BrowseActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
		this.isCloseSource = isCloseSurce;
		this.isDialog = dialog;
	}
	/**
	 * With isClearTask, NEW_TASK together with CLEAR_TASK starts the target as the root of a
	 * cleared task; without it, no flags are set here and doInBackground adds only NO_ANIMATION.
	 */
	public GoMyCollectionTask(Context cx, ApiConfig apiCfg, boolean isCloseSurce, boolean isClearTask, boolean dialog)
	{
		this.apicfg = apiCfg;
		this.ctx = cx;
		task = this;
		this.isCloseSource = isCloseSurce;
		this.isClearTask = isClearTask;
		this.isDialog = dialog;
		if(isClearTask){
			intent = new Intent().setClass(ctx, ClearTaskSwitchServiceActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
					| Intent.FLAG_ACTIVITY_CLEAR_TOP
					| Intent.FLAG_ACTIVITY_SINGLE_TOP
					| Intent.FLAG_ACTIVITY_CLEAR_TASK);
		}else{
			intent = new Intent().setClass(ctx, BrowseActivity.class);
		}	
	}
	
	@Override
	protected Integer doInBackground(Void... arg0) {
		int ret = 0;
		try
		{
			// 0 opens the progress dialog
			this.publishProgress(new Integer[]{0});
						
			// The outcome arrives through errMsg and a refreshed apicfg, not through a return
			// value.
			validateApicfg(ctx,apicfg,0);
	    	// FREEZE leaves errMsg non-empty, so only an OK status or an errMsg never set reaches
	    	// the navigation code.
	    	if(errMsg == null || errMsg.length() <= 0)
			{			   
	    		// The configuration is reloaded so the root id uses the stored account's
	    		// packageDisplay; for example, a packageDisplay of X gives the id
	    		// system.X.home.root.
	    		this.apicfg = ASUSWebstorage.getApiCfg("0");	    		
	    		String sysRoot = "system." + apicfg.packageDisplay + ".home.root";
	    		String rootTitle = ctx.getString(R.string.navigate_root_my_collections);
	    		boolean isReadOnly = false;	   
	    		String isbackup = "0";
	    		int now_browse_type = -513;
	    		// Home-box devices get a different root title, but the folder id stays the same.
	    		if(Res.isHomeBox(ctx))
	    		{
	    			rootTitle = ctx.getString(R.string.navigate_root_homecloud_myfolder);
	    		}
	    		
	    		Bundle bundle = new Bundle();
	    		String switchType = "2";
	    		// Clear-task mode sends every extra in one Bundle and adds switchType; the other
	    		// mode sets the same extras one by one and turns off the transition animation.
	    		if(isClearTask){
	    			bundle.putString("fi.id", sysRoot);
		    		bundle.putString("fi.display", rootTitle);
		    		bundle.putString("fi.isbackup", isbackup);
		    		bundle.putBoolean("fi.isReadOnly", isReadOnly);
		    		bundle.putInt("now_browse_type", now_browse_type);
		    		bundle.putString("switchType", switchType);		    		
		    		intent.putExtras(bundle);	    			
	    		}else{
	    			intent.putExtra("fi.id", sysRoot);
		    		intent.putExtra("fi.display", rootTitle);
		    		intent.putExtra("fi.isbackup", isbackup);
		    		intent.putExtra("fi.isReadOnly", isReadOnly);
		    		intent.putExtra("now_browse_type", now_browse_type);			        
		    		intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
	    		}
	    		
	    		// Failed uploads are requeued, and the uploader starts only when a user id exists
	    		// and the queue has a top item under the current Wi-Fi limit setting. Exceptions
	    		// are printed and ignored, so navigation still gets ret 1.
	    		if(isClearTask){
					try{
						UploadQueueHelper.resumeAllFailItems(ctx.getApplicationContext(), apicfg.userid, apicfg.deviceId);
						ASUSWebstorage manager = (ASUSWebstorage)ctx.getApplicationContext();
						ApiConfig apicfg = ASUSWebstorage.getApiCfg("0");
						UploadItem uit = UploadQueueHelper.getTopUploadQueueItem(ctx.getApplicationContext(), apicfg.userid, apicfg.deviceId, PrefUtil.isUseWifiLimit(ctx));
						if(apicfg != null && apicfg.userid != null && uit != null){							
							AWSUploader.startUploadTask(ctx, false);
						}
					}
					catch(Exception ex){
						ex.printStackTrace();
					}
	    		}
	    		
			    ret = 1;
			}
			
		}
		catch(Exception ex)
		{
			// Any exception returns 0, so onPostExecute falls through to the errMsg-based dialogs
			// instead of navigating.
			ret = 0;
		}
			
		return ret;
	}

	@Override
	protected void onCancelled() 
	{
		// Runs instead of onPostExecute after a cancel, so the progress dialog has to be closed
		// here as well.
		super.onCancelled();
		if(_mdialog != null && _mdialog != null)
		{
			try{ _mdialog.dismiss();}catch(Exception exx){}
		}

	}

	@Override
	protected void onProgressUpdate(Integer... values) 
	{
		super.onProgressUpdate(values);
		if(isDialog)
		{		
			// Shows an indeterminate, cancelable dialog. Cancelling it cancels the task, which
			// sends completion to onCancelled.
			if(values[0]==0)
			{	
				try
				{
					this._mdialog = ProgressDialog.show(ctx, ctx.getString(R.string.app_name), ctx.getString(R.string.dialog_conn_svr), true, true,new DialogInterface.OnCancelListener() 
					{					
						@Override
						public void onCancel(DialogInterface dialog) 
						{
							task.cancel(true);
						}
					});	
					
				}catch(Exception ex){}
			}
			else
			{
				// Any other value, here the 100 posted from onPostExecute, dismisses the dialog; a
				// failing dismiss is ignored.
				if(_mdialog != null && _mdialog != null)
				{
					try{ _mdialog.dismiss();}catch(Exception exx){}
				}
								
			}
		}
	}

	@Override
	protected void onPostExecute(Integer result) 
	{

		try
		{
			
			if(result == -1)
			{
		    	new AlertDialog.Builder(ctx)
		        .setMessage(R.string.dialog_na_server)
		        .setPositiveButton(R.string.app_continue, new DialogInterface.OnClickListener() {             
		            public void onClick(DialogInterface dialog, int which) {
		                                   
		            }
		        })
		        .show();
			}
			else if(result == 1)
			{		
				// Only result 1 navigates, and the intent already carries the extras set in
				// doInBackground.
				ctx.startActivity(intent);		
				if(isCloseSource)
				{
					((Activity)ctx).finish();
				}
			}
			else
			{
				// A frozen account offers a logout followed by a new login. A login failure sends
				// the user to the login screen. A connection error only shows a message.
				if(errMsg.equals("err.login.freeze"))
				{
			    	new AlertDialog.Builder(ctx)
			        .setTitle(R.string.dialog_warning)
			        .setMessage(R.string.dialog_acc_freeze)
			        .setPositiveButton(R.string.app_continue, new DialogInterface.OnClickListener() {             
			            public void onClick(DialogInterface dialog, int which) {
			            	ASUSWebstorage.logoutAndThenLogin(ctx);			            	
			            }
			        })
			        .show();
				}
				else if(errMsg.equals("err.login.fail"))
				{
			    	new AlertDialog.Builder(ctx)
			        .setMessage(R.string.dialog_login_fail_authen)
			        .setPositiveButton(R.string.app_continue, new DialogInterface.OnClickListener() {             
			            public void onClick(DialogInterface dialog, int which) {
			            	// Uses the external account login activity when isAsusServiceExist
			            	// reports it present, and the app's own login otherwise.
			            	if(ASUSWebstorage.isAsusServiceExist(ctx))
							{
								Intent it = new Intent(ctx,ASUSExtLoginActivity.class);							
								ctx.startActivity(it);	
							}
							else
							{
								ASUSWebstorage.goLogin(ctx);
							}   
			            }
			        })
			        .show();
				}
				else if(errMsg.equals("err.connect"))
				{
			    	new AlertDialog.Builder(ctx)
			        .setMessage(R.string.dialog_na_server)
			        .setPositiveButton(R.string.app_continue, new DialogInterface.OnClickListener() {             
			            public void onClick(DialogInterface dialog, int which) {
			                                   
			            }
			        })
			        .show();			    
				}
			}
			// 100 closes the progress dialog
			this.publishProgress(new Integer[]{100});
		}		
		catch(Exception ee)
		{
			
		}	
	}
	
	/**
	 * Recursion retries on Err. Called with 0, the first Err raises retryCount to 1 and retries,
	 * the second raises it to 2 and retries, and the third reaches 3 and sets err.connect, so
	 * validation runs at most three times. OK and FREEZE both refresh apicfg.
	 */
	public void validateApicfg(Context ctx,ApiConfig apiConfig,int retryCount)
	{
		LoginHandler.AAAStatus aaastat = LoginHandler.validateApiCfg(apiConfig);
		if(aaastat == LoginHandler.AAAStatus.OK || aaastat == LoginHandler.AAAStatus.FREEZE)
		{
			if(aaastat == LoginHandler.AAAStatus.FREEZE)		
				errMsg = "err.login.freeze";		
			else
				errMsg = "";
			this.apicfg = ASUSWebstorage.getApiCfg("0");
		}
		else if(aaastat == LoginHandler.AAAStatus.NG)			
		{			
			errMsg = "err.login.fail";
		}
		else if(aaastat == LoginHandler.AAAStatus.Err)			
		{
			if(++retryCount >= 3)
			{
				errMsg = "err.connect";		
			}
			else
			{
				validateApicfg(ctx,apiConfig,retryCount);
			}
		}
	}
	
	
}
