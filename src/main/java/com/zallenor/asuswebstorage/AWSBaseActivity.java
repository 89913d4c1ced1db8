/*
 * Base activity that may ask for a password after the app returns from the background. onStop
 * records whether the app went to the background, and onResume then opens the password view if one
 * is required. Otherwise onResume runs afterResumeAct. A password view result of 2 sends the user
 * home. The back key goes through backFunction.
 */
package com.zallenor.asuswebstorage;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;

import com.brireria.webstorage.util.AppUtil;
import com.brireria.webstorage.util.AsusUtil;
import com.brireria.webstorage.util.IntentUtil;

public abstract class AWSBaseActivity extends Activity {

	/**
	 * Set in onStop and consumed and cleared in the next onResume.
	 */
	private boolean preIsBackground = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The global flag cancels one pending password prompt and is then reset for the next
		// activity.
		if (ASUSWebstorage.clearBackgroundState) {
			preIsBackground = false;
			ASUSWebstorage.clearBackgroundState = false;
		}
		boolean nowIsBackGround = preIsBackground;
		if (AsusUtil.isNeedPassword(this) && nowIsBackGround)
			IntentUtil.goPasswordViewForResult(this);
		else
			afterResumeAct();
		// Cleared so a resume without a background stop never prompts.
		preIsBackground = false;
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onStop() {
		super.onStop();
		// A second stop with no resume in between clears the flag instead of checking again.
		if (preIsBackground) {
			preIsBackground = false;
		} else {
			boolean nowIsBackGround = AppUtil.isApplicationBroughtToBackground(this);
			Log.i("nowIsBackGround-", "" + nowIsBackGround);
			preIsBackground = nowIsBackGround;
		}
	}

	// to be the last in onResume
	protected void afterResumeAct() {
		// Subclasses that override this keep the exit check only by calling super.
		if (ASUSWebstorage.isNeed2ReGetApiconfig(ASUSWebstorage.getApiCfg("0"))) {
			ASUSWebstorage.exitAp(this);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// result of the password view
		switch (requestCode) {
		case 9999:
			switch (resultCode) {
			// Result 2 from the password view goes home; every other result is ignored.
			case 2:
				IntentUtil.goHome(this);
				break;
			default:
				break;
			}
			break;
		default:
			break;
		}
	}

	public void clickBtnFunction(View view) {

	}

	protected void backFunction() {
		this.finish();
	}

	public void activityBackFunction(View view) {
		this.finish();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// After backFunction finishes the activity, the event still goes to super, so the default
		// back handling also runs.
		if(keyCode == KeyEvent.KEYCODE_BACK){
			backFunction();
		}

		return super.onKeyDown(keyCode, event);
	}
	
	protected void switchMenuSpaceDisplay() {
		// Nothing changes until local settings are loaded; either button may be absent from the
		// layout, hence the null checks.
		if(ASUSWebstorage.getLocalSetting() != null) {
			Button mBackupBt = (Button) findViewById(R.id.mBackupBt);
			
			Button mCollectionBt = (Button) findViewById(R.id.mCollectionBt);
			
			if (mBackupBt != null) {
				// Backup is hidden when it is switched off or the device is a home box.
				if (ASUSWebstorage.getLocalSetting().showmybackup == 0 || Res.isHomeBox(ASUSWebstorage.applicationContext)) {
					mBackupBt.setVisibility(View.GONE);
				} else {
					mBackupBt.setVisibility(View.VISIBLE);
				}
			}
			
			if (mCollectionBt != null) {
				if (ASUSWebstorage.getLocalSetting().showmycollection == 0) {
					mCollectionBt.setVisibility(View.GONE);
				} else {
					mCollectionBt.setVisibility(View.VISIBLE);
				}
			}
		}
	}
}
