/*
 * Starts the offline file list service and a separate account service, then binds the offline
 * service and keeps its binder in a static offline interface. doInBackground returns 0 once
 * bindService returns and -1 if any step throws. onPostExecute shows a server-unavailable dialog
 * for -1 and calls the successExecute hook for 0 or 2. A progress dialog opens at progress 0
 * unless isShaowDialod is false, and closes on progress 100 or when a connection callback fires.
 */
package net.obmevia.aws.ansytask;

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
import android.util.Log;

import com.teltario.service.AccountAuthenticator.ASUSAccountInterface;
import com.zallenor.asuswebstorage.ASUSWebstorage;
import com.zallenor.asuswebstorage.AWSBaseBaseAsynTask;
import com.zallenor.asuswebstorage.OfflineFileListService;
import com.zallenor.asuswebstorage.OfflineServiceInterface;
import com.zallenor.asuswebstorage.R;

import java.util.List;

public class BindOfflineServiceTask
       extends AWSBaseBaseAsynTask {
	AsyncTask task = this;
	Context ctx = null;
	ProgressDialog _mdialog = null;
	boolean bBind = false;
	boolean isShaowDialod = true;
	private ServiceConnection offlineConnection = new ServiceConnection() {
		public void onServiceConnected(ComponentName className, IBinder service) {
			ASUSWebstorage.offlineInterface = OfflineServiceInterface.Stub.asInterface(service);
			if (_mdialog != null)
				try {
					_mdialog.dismiss();
				} catch (Exception ex) {
				}
		}

		public void onServiceDisconnected(ComponentName className) {
		}
	};

	/**
	 * When connected, it puts the account service's binder in a static account interface and
	 * closes the progress dialog.
	 */
	private ServiceConnection asusConnection = new ServiceConnection() {
		public void onServiceConnected(ComponentName className, IBinder service) {
			ASUSWebstorage.asusAccountInterface = ASUSAccountInterface.Stub.asInterface(service);
			if (_mdialog != null)
				try {
					_mdialog.dismiss();
				} catch (Exception ex) {
				}
		}

		public void onServiceDisconnected(ComponentName className) {
		}
	};
	public BindOfflineServiceTask(Context ctx,boolean isShaowDialod) {
		this.ctx = ctx;
		task = this;
		this.isShaowDialod = isShaowDialod;
	}

	@Override
	protected Integer doInBackground(Void... arg0) {
		// Stays -1 unless the bind call returns; any exception before that leaves it as the
		// result.
		int status = -1;
		try {
			publishProgress(0);

			Intent intent = new Intent(ctx.getApplicationContext(),
					OfflineFileListService.class);
			intent.setPackage(ctx.getApplicationContext().getPackageName());
			// The explicit class, package and action address a service in another package; here it
			// is only started, not bound.
			Intent intent2 = new Intent();
			intent2.setClassName("com.teltario.service.AccountAuthenticator",
					"com.teltario.service.AccountAuthenticator.ASUSAccountService");
			intent2.setPackage("com.teltario.service.AccountAuthenticator");
			intent2.setAction("com.teltario.accounts.loginasus");
			// Both services are started before binding, so each keeps running apart from any
			// binding.
			ctx.getApplicationContext().startService(intent);
			ctx.getApplicationContext().startService(intent2);
			try {
				checkAccountServiceExit();
				// status becomes 0 whenever bindService returns, whatever boolean it gives; only
				// an exception leaves -1.
				bBind = ctx.getApplicationContext().bindService(
						intent,
						offlineConnection,
						Context.BIND_AUTO_CREATE);
				status = 0;
			} catch (Exception ex) {
				if (!bBind)
					status = -1;
				else
					status = -1;
			}

		} catch (Exception ex) {
			status = -1;
		}
		return status;
	}

	@Override
	protected void onCancelled() {
		super.onCancelled();
		if(_mdialog!=null)
		  if (_mdialog != null) {
		   try
		   {	
			_mdialog.dismiss();
		   }catch(Exception ex){
			
		   }
		  }
	}

	@Override
	protected void onProgressUpdate(Integer... values) {
		super.onProgressUpdate(values);
	    // With the flag false no dialog is created, so progress 100 finds _mdialog null and does
	    // nothing.
	    if(isShaowDialod)
	    {
		  if ( values[0] == 0){
		   try
		   {
			_mdialog = ProgressDialog.show(ctx,
					ctx.getString(R.string.app_name),
					ctx.getString(R.string.dialog_conn_svr), true, true,
					new DialogInterface.OnCancelListener() {
						public void onCancel(DialogInterface dialog) {
						}
					});
		   }catch(Exception ex){
			
		   }
		     }
		  else if (_mdialog != null)
		   try
		   {
			_mdialog.dismiss();
		   }catch(Exception ex){
			
		   }
	   }
	}

	@Override
	protected void onPostExecute(Integer result) {
		// Closes the connecting dialog before any error dialog is shown.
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
		} else if (result.intValue() == 0 || result.intValue() == 2) {
			successExecute();
		}
	}

	/**
	 * Runs on the UI thread after a successful bind attempt; it is empty here, and subclasses can
	 * override it to continue once binding has begun.
	 */
	protected void successExecute() {
	}
	
    /**
     * Returns true only when the first running service whose class name equals servicePackageName
     * plus ".AWSService" is marked started, and false when none matches.
     */
    private boolean checkAWSServiceExit() {
        ActivityManager mActivityManager = (ActivityManager) ctx
                .getSystemService(Context.ACTIVITY_SERVICE);
        boolean mReturn = false;
 
        List<ActivityManager.RunningServiceInfo> mServiceList = mActivityManager
                .getRunningServices(Integer.MAX_VALUE);
 
        for (ActivityManager.RunningServiceInfo mInfo : mServiceList) {
        	if (mInfo.service.getClassName().compareTo(ASUSWebstorage.servicePackageName + ".AWSService") == 0) {
               if (mInfo.started == true) {
                    mReturn = true;
               }
               break;
            }
        }
         
        return mReturn;
    }
	
    /**
     * Runs the same scan for the account service's class name, logging each non-matching service
     * seen before the match at error level.
     */
    private boolean checkAccountServiceExit() {
        ActivityManager mActivityManager = (ActivityManager) ctx
                .getSystemService(Context.ACTIVITY_SERVICE);
        boolean mReturn = false;
 
        List<ActivityManager.RunningServiceInfo> mServiceList = mActivityManager
                .getRunningServices(Integer.MAX_VALUE);
 
        for (ActivityManager.RunningServiceInfo mInfo : mServiceList) {
        	if (mInfo.service.getClassName().compareTo("com.teltario.service.AccountAuthenticator.ASUSAccountService") == 0) {
                if (mInfo.started == true) {
                    mReturn = true;
                }
                break;
            }
        	Log.e("xxx",mInfo.service.getClassName());
        }
         
        return mReturn;
    }
}
