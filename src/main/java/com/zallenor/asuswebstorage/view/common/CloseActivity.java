/*
 * Shows the splash layout and kills the process whose id is stored in ASUSWebstorage.closePid. It
 * then finishes itself 100 ms later.
 */
package com.zallenor.asuswebstorage.view.common;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;

import com.zallenor.asuswebstorage.ASUSWebstorage;
import com.zallenor.asuswebstorage.R;

public class CloseActivity extends Activity {
	static Context ctx = null;
	private int pid = ASUSWebstorage.closePid;
	private Handler handler = new Handler();
	private Runnable runnable = new Runnable() {
        public void run() {
        	finish();
        }
	};
	
	@Override
	protected void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		setContentView(R.layout.splash_design);
		
		// Re-read here because the field initializer captured the value when the instance was
		// constructed.
		pid = ASUSWebstorage.closePid;
		android.os.Process.killProcess(pid);
		
		handler.postDelayed(runnable, 100);
	}
 
}
