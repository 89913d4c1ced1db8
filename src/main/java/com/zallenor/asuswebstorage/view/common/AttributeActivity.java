/*
 * Shows the attribute menu screen. Its buttons start list-loading tasks with the API config for
 * key "0" or open collaboration browsing. The static ctx is reset in onCreate and onResume, so
 * handlers use the instance last created or resumed. The back key finishes the screen, and a long
 * back press is left unhandled.
 */
package com.zallenor.asuswebstorage.view.common;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;

import com.zallenor.asuswebstorage.ASUSWebstorage;
import com.zallenor.asuswebstorage.AWSBaseActivity;
import com.zallenor.asuswebstorage.R;

import com.zallenor.asuswebstorage.ansytask.GoAllSharesTask;
import com.zallenor.asuswebstorage.ansytask.GoRecentChangesTask;
import com.zallenor.asuswebstorage.ansytask.GoRecentUploadFilesTask;
import com.zallenor.asuswebstorage.ansytask.GoSavedSearchTask;
import net.obmevia.aws.api.ApiConfig;
import com.zallenor.asuswebstorage.view.sharefrom.setting.CollaborationBrowseActivity;

public class AttributeActivity  extends AWSBaseActivity {
	@SuppressWarnings("unused")
	private static final String TAG = "AttributeActivity";
	/**
	 * Static, so it outlives the instance until another onCreate or onResume overwrites it.
	 */
	static Context ctx = null;
	
	private ApiConfig apicfg;
	
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event){
		// Back returns false after finishing the screen; other keys pass through the superclass
		// result.
		boolean mReturn=false;
		
		switch (keyCode) {
			case KeyEvent.KEYCODE_BACK:
				backFunction(null);
				break;
			default:
				mReturn = super.onKeyDown(keyCode, event);
				break;
		}

		return mReturn;
	}
	

	@Override
	public boolean onKeyLongPress(int keyCode, KeyEvent event){
		boolean mReturn=false;
		switch (keyCode) {
			// A long back press does nothing and returns false, so only the short press in
			// onKeyDown closes the screen.
			case KeyEvent.KEYCODE_BACK:
				break;
			default:
				mReturn = super.onKeyLongPress(keyCode, event);
				break;
		}
		return mReturn;
	}

	@Override
	protected void onCreate(Bundle icicle) {
		super.onCreate(icicle);

        setContentView(R.layout.m_attr);
        ctx = this;

	}
	
	@Override
	protected void onResume(){
		super.onResume();
		ctx = this;
		// Refreshes the side-menu space entries each time the screen comes back to the front.
		super.switchMenuSpaceDisplay();
	}
	
    
	public void backFunction(View v){
		finish();
	}
	
	public void goHomeFunction(View v){
		ASUSWebstorage.goHome(ctx);
	}

	

	public void recentChangedBtFunction(View v){
		// Re-read on each tap, so the task gets the current config rather than one cached at
		// creation.
		apicfg = ASUSWebstorage.getApiCfg("0");
		
		GoRecentChangesTask task = new GoRecentChangesTask(ctx ,apicfg,false);
		task.execute(null,null);
	}
	
	public void recentUploadBtFunction(View v){
		apicfg = ASUSWebstorage.getApiCfg("0");
		
		GoRecentUploadFilesTask task = new GoRecentUploadFilesTask(ctx ,apicfg,false);
		task.execute(null,null);
	}

	
	public void shareCollaborationBtFunction(View v){
		Intent it = new Intent().setClass(ctx, CollaborationBrowseActivity.class);
		startActivity(it);
	}
	
	public void allSharesBtFunction(View v){
		apicfg = ASUSWebstorage.getApiCfg("0");
		
		GoAllSharesTask task = new GoAllSharesTask(ctx ,apicfg,false);
		task.execute(null,null);
	}
	
	public void saveSearchBtFunction(View v){
		GoSavedSearchTask task = new GoSavedSearchTask(ctx ,ASUSWebstorage.getApiCfg("0"),false);
		task.execute(null,null);
	}
	
	
	
	
}
