/*
 * Starts the app's offline file-list service and an external account service from a background
 * thread, then binds to the offline service so its connection callback can store the binder
 * interface in a static field shared across the app. If enabled, a progress dialog appears through
 * the progress channel. It is dismissed when a connection arrives, on cancel, or when
 * onPostExecute publishes 100. A result of -1 shows an alert that finishes the hosting Activity,
 * while 0 or 2 calls successExecute, an empty hook for subclasses.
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
import android.util.Log;

import com.teltario.service.AccountAuthenticator.ASUSAccountInterface;
import com.zallenor.asuswebstorage.ASUSWebstorage;
import com.zallenor.asuswebstorage.AWSBaseBaseAsynTask;
import com.zallenor.asuswebstorage.OfflineFileListService;
import com.zallenor.asuswebstorage.OfflineServiceInterface;
import com.zallenor.asuswebstorage.R;

import java.util.List;

public class BindOfflineServiceTask extends AWSBaseBaseAsynTask {
	AsyncTask task = this;
	ProgressDialog _mdialog;
	boolean bBind = false;
	/**
	 * When false, onProgressUpdate does nothing, so no dialog is ever created or dismissed there.
	 */
	boolean isShaowDialod = true;
	private ServiceConnection offlineConnection = new ServiceConnection() {
		public void onServiceConnected(ComponentName className,
				android.os.IBinder service) {
			ASUSWebstorage.offlineInterface = OfflineServiceInterface.Stub
					.asInterface(service);

			// _mdialog stays null when no dialog was shown, and any exception from dismiss is
			// swallowed.
			if (_mdialog != null)
				try {
					_mdialog.dismiss();
				} catch (Exception e) {
				}

		};

		public void onServiceDisconnected(ComponentName className) {
		};
	};
	private ServiceConnection asusConnection = new ServiceConnection() {
		public void onServiceConnected(ComponentName className,
				android.os.IBinder service) {
			ASUSWebstorage.asusAccountInterface =
					ASUSAccountInterface.Stub.asInterface(service);
			if (_mdialog != null)
				try {
					_mdialog.dismiss();
				} catch (Exception e) {
				}

		};

		public void onServiceDisconnected(ComponentName className) {
		};
	};
	Context ctx;

	public BindOfflineServiceTask(Context ctx, boolean isShaowDialod) {
		this.ctx = ctx;
		this.task = this;
		this.isShaowDialod = isShaowDialod;
	}

	@Override
	protected Integer doInBackground(Void... arg0) {
		try {
			// Value 0 asks the UI thread to show the progress dialog before any service is
			// started.
			publishProgress(new Integer[]{0});
			Intent intent = new Intent(ctx.getApplicationContext(),
					OfflineFileListService.class);
			// The explicit package limits the intent to this application.
			intent.setPackage(ctx.getApplicationContext().getPackageName());
			Intent asusaccountintent = new Intent();
			asusaccountintent
					.setClassName("com.teltario.service.AccountAuthenticator",
							"com.teltario.service.AccountAuthenticator.ASUSAccountService");
			asusaccountintent.setPackage("com.teltario.service.AccountAuthenticator");
			asusaccountintent.setAction("com.teltario.accounts.loginasus");
			// A started service keeps running after an unbind, unlike one created only by
			// BIND_AUTO_CREATE.
			ctx.getApplicationContext().startService(intent);
			ctx.getApplicationContext().startService(asusaccountintent);

			try {
                this.checkAccountServiceExit();
				// bBind records only whether the bind request was accepted. The binder itself
				// arrives later in offlineConnection.onServiceConnected on the main thread.
				bBind = ctx.getApplicationContext().bindService(intent,
						offlineConnection, Context.BIND_AUTO_CREATE);

			} catch (Exception e) {
				// Any failure maps to -1, which onPostExecute turns into the server alert.
				return -1;
			}
			return 0;
		} catch (Exception e) {
			return -1;
		}
	}

	@Override
	protected void onCancelled() {
		super.onCancelled();
		if (_mdialog != null)
			try {
				_mdialog.dismiss();
			} catch (Exception e) {
			}
	}

	@Override
	protected void onProgressUpdate(Integer... values) {
		super.onProgressUpdate(values);
		if (isShaowDialod) {
			// Value 0 opens a cancelable dialog whose cancel listener is empty, so cancelling
			// closes it but leaves the task running. Any other value, for example 100 from
			// onPostExecute, dismisses it.
			if (values[0] == 0) {
				try {
					_mdialog = ProgressDialog.show(ctx,
							ctx.getString(R.string.app_name),
							ctx.getString(R.string.dialog_conn_svr), true,
							true, new DialogInterface.OnCancelListener() {

								@Override
								public void onCancel(DialogInterface dialog) {
								}
							});
				} catch (Exception e) {
				}
			} else {
				if (_mdialog != null)
					try {
						_mdialog.dismiss();
					} catch (Exception e) {
					}
			}
		}
	}

	@Override
	protected void onPostExecute(Integer result) {
		this.publishProgress(100);
		if (result == -1) {

			// The button casts ctx to Activity, so this path needs the task to be built with an
			// Activity context.
			new AlertDialog.Builder(ctx)
					.setMessage(R.string.dialog_na_server)
					.setPositiveButton(R.string.app_continue,
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									((Activity) ctx).finish();
								}
							}).show();

		} else if (result == 0 || result == 2) {
			successExecute();
		}
	}

	/**
	 * Empty by default. It runs on the UI thread after a result of 0 or 2.
	 */
	protected void successExecute() {
		
	}
	
	// Returns true if the AWS service is running and has been started.
	private boolean checkAWSServiceExit()
    { 
        boolean mReturn=false;
        ActivityManager mActivityManager = (ActivityManager) ctx.getSystemService(Context.ACTIVITY_SERVICE); 
        List<ActivityManager.RunningServiceInfo> mServiceList = 
        mActivityManager.getRunningServices(Integer.MAX_VALUE); 
        for (ActivityManager.RunningServiceInfo mInfo:mServiceList)
        { 
            // The name is built from servicePackageName. The loop stops at the first matching
            // class, and the result is true only if that service was started, not just bound.
            if (mInfo.service.getClassName().compareTo(ASUSWebstorage.servicePackageName+".AWSService")==0)
            { 
                if(mInfo.started)
                {
                	mReturn=true;                	
                }
                break;
            }
        } 
        return mReturn;
    }
	
	private boolean checkAccountServiceExit()
    { 
        boolean mReturn=false;
        ActivityManager mActivityManager = (ActivityManager) ctx.getSystemService(Context.ACTIVITY_SERVICE); 
        List<ActivityManager.RunningServiceInfo> mServiceList = 
        mActivityManager.getRunningServices(Integer.MAX_VALUE); 
        for (ActivityManager.RunningServiceInfo mInfo:mServiceList)
        { 
            // Matches the account service by its fully qualified class name. As above, a match
            // that was not started still ends the loop with false.
            if (mInfo.service.getClassName().compareTo("com.teltario.service.AccountAuthenticator.ASUSAccountService")==0)
            { 
                if(mInfo.started)
                {
                	mReturn=true;                	
                }
                break;
            }else{
            	// Logs each non-matching class name seen before the match.
            	Log.e("xxx", mInfo.service.getClassName());
            }
        } 
        return mReturn;
    }
}
