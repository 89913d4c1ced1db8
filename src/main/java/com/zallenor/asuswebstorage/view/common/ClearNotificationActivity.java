/*
 * Asks the bound service to clear its notification, then closes itself without showing a layout.
 */
package com.zallenor.asuswebstorage.view.common;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.RemoteException;

import com.zallenor.asuswebstorage.ASUSWebstorage;

public class ClearNotificationActivity extends Activity {
	static Context ctx = null;
	
	
	private Handler handler = new Handler();
	
	private Runnable runnable = new Runnable() {
		        public void run() {
			        	finish();
			        }
		};
	
	
	@Override
	protected void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		ctx = this;
		try{
			// Skipped when no service interface is stored; a RemoteException is ignored.
			if(ASUSWebstorage.awsInterface!=null) ASUSWebstorage.awsInterface.clearNotification();
		}catch(RemoteException e) {
			
		}
		// A zero delay still defers finish until onCreate has returned and the main looper runs
		// the posted task.
		handler.postDelayed(runnable, 0);
	}
	

}
