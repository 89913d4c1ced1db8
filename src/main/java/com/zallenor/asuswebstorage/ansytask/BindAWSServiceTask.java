/*
 * Binds the app to AWSService off the main thread, then chains a BindDownloadServiceTask. A static
 * lock and the serviceBinding flag in ASUSWebstorage let only one binding task run at a time.
 * doInBackground waits for the flag to clear and then sets it; onPostExecute clears it and wakes
 * one waiter. The download task is started once per instance, by onPostExecute or by the
 * connection callback, whichever runs first.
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
import com.zallenor.asuswebstorage.AWSService;
import com.zallenor.asuswebstorage.AWSServiceInterface;
import com.zallenor.asuswebstorage.R;

import java.util.List;

public class BindAWSServiceTask extends AWSBaseBaseAsynTask {

	AsyncTask task = this;
	Context ctx;
	/**
	 * Created only when isShaowDialod is true. It is dismissed from onProgressUpdate, onCancelled
	 * or the service callback.
	 */
	ProgressDialog _mdialog;

	public BindAWSServiceTask(Context ctx,boolean shaow) {
		super();
		this.task = this;
		this.ctx = ctx;
		isShaowDialod = shaow;
	}
	
	boolean bBind = false;
	boolean isShaowDialod = true;
	/**
	 * Stops onPostExecute and onServiceConnected from both starting the download bind.
	 */
	boolean hasBindDownload = false;
	
	
	@Override
	protected Integer doInBackground(Void... arg0) {
		Integer mReturn = 0;
		publishProgress(0);
		
		
		// The lock is held across the check and set of serviceBinding. wait() releases it, so a
		// finishing task can enter onPostExecute and notify.
		synchronized (ASUSWebstorage.serviceLock) {
			// Loops rather than waiting once, because a wakeup or interrupt does not by itself
			// mean the flag was cleared.
			while(ASUSWebstorage.serviceBinding) {
				//this is a simple mutex implementation, with wait() this task is blocked until lock is freed.
				try {ASUSWebstorage.serviceLock.wait();
				} catch (InterruptedException e) {}
			}
			ASUSWebstorage.serviceBinding = true;
			Intent intent = new Intent(ctx.getApplicationContext(),AWSService.class);
			intent.setPackage(ctx.getApplicationContext().getPackageName());
			// Binds only when no interface is stored yet or the service is not found started;
			// otherwise the result is 2 and no bind happens.
			if(ASUSWebstorage.awsInterface==null || !checkAWSServiceExit()) {
				try{
					// With BIND_AUTO_CREATE the service is created if needed. awsConnection is
					// called back later, usually after this method has returned.
					bBind = ctx.getApplicationContext().bindService(intent, awsConnection,Context.BIND_AUTO_CREATE);
				}catch(Exception ex){
					// The result is -1 only when bindService threw. A plain false return leaves
					// the result at 0.
					if(!bBind) {
						mReturn = -1;
					}
				}
			}else{
				// the service is already bound and running
				mReturn = 2;
			}
		}
		return mReturn;
	}
	
	
	@Override
	protected void onCancelled() {
		super.onCancelled();
		if(_mdialog!=null && _mdialog!=null)
			try{_mdialog.dismiss();}catch(Exception ex){}
	}
	
	@Override
	protected void onProgressUpdate(Integer... values) {
		super.onProgressUpdate(values);
		if(this.isShaowDialod){
			if(values[0] == 0){
				try{
					_mdialog = ProgressDialog.show(ctx,ctx.getString(R.string.app_name),
							ctx.getString(R.string.dialog_conn_svr), true,true,new DialogInterface.OnCancelListener() {
			        					public void onCancel(DialogInterface arg0) {}
							});
				}catch(Exception ex){}
			}else{
				if(_mdialog!=null) {
					try{_mdialog.dismiss();}catch(Exception ex){}
				}
			}
		}
	}
	
	@Override
	protected void onPostExecute(Integer result) {
		// Any value other than 0 takes the dismiss branch of onProgressUpdate.
		publishProgress(100);
		
		synchronized (ASUSWebstorage.serviceLock) {
			ASUSWebstorage.serviceBinding = false;
            ASUSWebstorage.serviceLock.notify();
        }
		
		// The dialog button finishes ctx, so ctx must be an Activity here.
		if(result == -1){
			new AlertDialog.Builder(ctx)  
			.setMessage(R.string.dialog_na_server)  
			.setPositiveButton(R.string.app_continue,new DialogInterface.OnClickListener() {
		        public void onClick(DialogInterface dialog, int which) {
		        	((Activity)ctx).finish();
		        }})
		        .show();
		}
		else{
			// Results 0 and 2 both reach here, so an already-running service still gets its
			// download service bound.
			if(!hasBindDownload){
				hasBindDownload = true;
				BindDownloadServiceTask task = new BindDownloadServiceTask(ctx,isShaowDialod);
        		task.execute(null,null);
			}
			
		}
	}
	
	
	private ServiceConnection awsConnection = new ServiceConnection() {
		  
	      @Override
	      public void onServiceDisconnected(ComponentName className) {
	      }
	  
	      @Override
	      public void onServiceConnected(ComponentName className, IBinder service) {
	    	  // Stored globally, so later tasks see a non-null interface and can skip rebinding.
	    	  ASUSWebstorage.awsInterface = AWSServiceInterface.Stub.asInterface(service);
	    	  
	    	  if(_mdialog != null){
	    		  if(_mdialog!=null) try{_mdialog.dismiss();}catch(Exception ex){}
	    	  }
	    	  if(!hasBindDownload){
	    		  hasBindDownload = true;
	    		  BindDownloadServiceTask start = new BindDownloadServiceTask(ctx,isShaowDialod);
	    		  start.execute(null,null);
	    	  }

	      }
	};
	
	/**
	 * Scans running services for the class servicePackageName + ".AWSService". It returns true
	 * only if that entry is started, stops at the first match, and returns false when nothing
	 * matches.
	 */
	private boolean checkAWSServiceExit(){
		boolean mReturn=false;
		ActivityManager mActivityManager = (ActivityManager) ctx.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningServiceInfo> mServiceList=null;
		mServiceList=mActivityManager.getRunningServices(Integer.MAX_VALUE);
		
		for (ActivityManager.RunningServiceInfo mInfo : mServiceList) {
			if(mInfo.service.getClassName().compareTo(ASUSWebstorage.servicePackageName+".AWSService") == 0) {
				if(mInfo.started)mReturn=true;
				break;
			}
		}
		
		return mReturn;
	}
	
}
