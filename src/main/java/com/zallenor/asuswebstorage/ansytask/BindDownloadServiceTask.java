/*
 * Makes sure the download service is running and bound, keeping its binder in a static download
 * interface. doInBackground returns 2 when that interface is already set and the activity manager
 * lists the service as started; otherwise it starts the service and binds it with
 * BIND_AUTO_CREATE. The connection callbacks arrive later on the main thread, set or clear the
 * interface, and close the progress dialog. onPostExecute shows a server-unavailable dialog for -1
 * and does nothing for 0 or 2.
 */
package com.zallenor.asuswebstorage.ansytask;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.AsyncTask;
import android.os.IBinder;

import com.zallenor.asuswebstorage.ASUSWebstorage;
import com.zallenor.asuswebstorage.AWSBaseBaseAsynTask;
import com.zallenor.asuswebstorage.DownloadService;
import com.zallenor.asuswebstorage.DownloadServiceInterface;
import com.zallenor.asuswebstorage.R;

import java.util.List;

public class BindDownloadServiceTask extends AWSBaseBaseAsynTask {
	
	AsyncTask task = this;
	Context ctx = null;
	ProgressDialog _mdialog = null;
	boolean bBind = false;
	boolean isShaowDialod = true;
	/**
	 * Bound through the application context, so the binding does not belong to the Activity held
	 * in ctx.
	 */
	private ServiceConnection downloadConnection = new ServiceConnection() {
		public void onServiceConnected(ComponentName className, IBinder service) {
			ASUSWebstorage.downloadInterface = DownloadServiceInterface.Stub.asInterface(service);
			if (_mdialog != null)
				try {
					_mdialog.dismiss();
				} catch (Exception ex) {
				}
		}

		public void onServiceDisconnected(ComponentName className) {
			ASUSWebstorage.downloadInterface = null;
		}
	};
	
	public BindDownloadServiceTask(Context ctx,boolean isShaowDialod) {
		this.ctx = ctx;
		task = this;
		this.isShaowDialod = isShaowDialod;
	}

	@Override
	protected Integer doInBackground(Void... arg0) {
		// 0 means a bind was attempted, 2 that the service was already up, and -1 that bindService
		// threw.
		int status = 0;
		try {
			publishProgress(0);

			Intent intent = new Intent(ctx.getApplicationContext(),
					DownloadService.class);
			intent.setPackage(ctx.getApplicationContext().getPackageName());

			// Both checks are needed: an interface left over from a service that has since stopped
			// fails the second check and causes a fresh start and bind.
			if (ASUSWebstorage.downloadInterface != null && checkDownloadServiceExit()) {
				status = 2;
			} else {
				// Started as well as bound, so the service keeps running after the binding goes
				// away.
				ctx.getApplicationContext().startService(intent);
				try {
				   bBind = ctx.getApplicationContext().bindService(intent, downloadConnection,
					Context.BIND_AUTO_CREATE);
					
				} catch (Exception ex) {
					// bBind is still false when bindService throws, so a thrown bind always yields
					// -1.
					if (!bBind)
						status = -1;
				}
			}

		} catch (Exception ex) {
		}
		return status;
	}

	@Override
	protected void onCancelled() {
	  try
	  {	
		super.onCancelled();
		if(_mdialog!=null)
		  if (_mdialog != null) {
			_mdialog.dismiss();
		}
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
		  if ( values[0] == 0){
			_mdialog = ProgressDialog.show(ctx,
					ctx.getString(R.string.app_name),
					ctx.getString(R.string.dialog_conn_svr), true, true,
					new DialogInterface.OnCancelListener() {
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
	protected void onPostExecute(Integer result) {
	 try
	 {		
		// Closes the connecting dialog through onProgressUpdate before any error dialog appears; a
		// quick bind may already have closed it in onServiceConnected.
		publishProgress(100);
		if (result.intValue() == -1) {
			new AlertDialog.Builder(ctx)
					.setMessage(R.string.dialog_na_server)
					.setPositiveButton(R.string.app_continue,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {
									((Activity) ctx).finish();
								}
							}).show();
		} else if (result.intValue() == 2) {
			// service already running
		} 
	 }catch(Exception ex){
			
	 }		
	}
	
	/**
	 * Compares each running service's class name with servicePackageName plus ".DownloadService"
	 * and stops at the first match, returning true only if that entry is marked started; with no
	 * match the result is false.
	 */
	private boolean checkDownloadServiceExit() {
        ActivityManager mActivityManager = (ActivityManager) ctx.getApplicationContext()
                .getSystemService(Context.ACTIVITY_SERVICE);
        boolean mReturn = false;
 
        List<ActivityManager.RunningServiceInfo> mServiceList = mActivityManager
                .getRunningServices(Integer.MAX_VALUE);
 
        for (ActivityManager.RunningServiceInfo mInfo : mServiceList) {
        	if (mInfo.service.getClassName().compareTo(ASUSWebstorage.servicePackageName + ".DownloadService") == 0) {
                if (mInfo.started == true) {
                    mReturn = true;
                }
                break;
            }
        }
         
        return mReturn;
    }
}
