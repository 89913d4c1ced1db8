/*
 * Checks the stored login configuration in the background and, if it is valid, opens the read-only
 * backup root in BrowseActivity; otherwise it shows a dialog chosen by the error code.
 * doInBackground calls validateApicfg, which reports through errMsg. It builds the intent only on
 * success, returning 1 in that case and 0 otherwise. onProgressUpdate shows a cancelable progress
 * dialog for value 0 and dismisses it for other values. onPostExecute starts the intent or shows
 * the error dialog, then posts 100 to close the progress dialog.
 */
package net.obmevia.aws.ansytask;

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
import com.zallenor.asuswebstorage.R;

import net.obmevia.aws.api.ApiConfig;
import net.obmevia.aws.handler.LoginHandler;
import net.obmevia.aws.view.navigate.BrowseActivity;

public class GoMyBackupTask extends AWSBaseBaseAsynTask
{
	/**
	 * Must be an Activity when isCloseSource is true, because onPostExecute casts it in order to
	 * finish it.
	 */
	Context ctx;
	ApiConfig apicfg;
	/**
	 * Stays null until doInBackground succeeds; onPostExecute starts it only for result 1, which
	 * is set in that same branch.
	 */
	Intent intent;
	
	/**
	 * Empty for OK; otherwise err.login.freeze, err.login.fail or err.connect, as set by
	 * validateApicfg.
	 */
	String errMsg;
	boolean isDialog;
	ProgressDialog _mdialog;
	/**
	 * The progress dialog's cancel listener uses this to cancel the task.
	 */
	AsyncTask task = this;
	boolean isCloseSource = false;
	
	public GoMyBackupTask(Context cx, ApiConfig apiCfg, boolean isCloseSurce, boolean dialog)
	{
		this.apicfg = apiCfg;
		this.ctx = cx;
		task = this;
		this.isCloseSource = isCloseSurce;
		this.isDialog = dialog;
	}
	
	@Override
	protected Integer doInBackground(Void... arg0) {
		int ret = 0;
		try
		{
			// 0 opens the progress dialog
			this.publishProgress(new Integer[]{0});
			
			this.validateApicfg(ctx, apicfg,0);
	    	// FREEZE gives a non-empty errMsg, so a frozen account never reaches the backup root.
	    	if(errMsg == null || errMsg.length() <= 0)
			{			   
	    		boolean isReadOnly = true;
	    		
	        	// REORDER_TO_FRONT reuses an existing browser instance; the extras mark the root
	        	// as a backup (fi.isbackup 1), read-only, with browse type -512.
	        	intent = new Intent().setClass(ctx, BrowseActivity.class);
    			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
	            intent.putExtra("fi.id", "system.backup.root");
	            intent.putExtra("fi.display",  ctx.getString(R.string.navigate_root_my_backups));
	            intent.putExtra("fi.isbackup", "1");
	            intent.putExtra("fi.isReadOnly", isReadOnly);
	            intent.putExtra("now_browse_type", -512);
	    		intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
			    ret = 1;
			}			
		}
		catch(Exception ex)
		{
			// Any exception returns 0, so onPostExecute shows an error dialog instead of
			// navigating.
			ret = 0;
		}
			
		return ret;
	}

	@Override
	protected void onCancelled() 
	{
		// Runs instead of onPostExecute after a cancel, so the progress dialog has to be closed
		// here too.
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
			// Cancelling this dialog cancels the task, which routes completion to onCancelled.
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
				// Any other value, here the 100 from onPostExecute, dismisses the dialog; a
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
				ctx.startActivity(intent);			
				// Closes the launching screen after navigation when the caller asked for it.
				if(isCloseSource)
				{
					((Activity)ctx).finish();
				}
			}
			else
			{
				// A frozen account leads to a logout and a new login, a login failure to a login
				// screen, and a connection error to a message only.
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
	 * On Err the count is raised before it is tested, so the three attempts go 0 to 1 (retry), 1
	 * to 2 (retry), then 3, which sets err.connect.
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
