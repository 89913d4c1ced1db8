/*
 * Shows the spaces menu, where the My Sync Folder button runs GoMySyncTask for account key "0".
 * Back finishes the screen, and each resume refreshes the menu display through the base class.
 */
package com.zallenor.asuswebstorage.view.common;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;

import com.zallenor.asuswebstorage.ASUSWebstorage;
import com.zallenor.asuswebstorage.AWSBaseActivity;
import com.zallenor.asuswebstorage.R;

import com.zallenor.asuswebstorage.ansytask.GoMySyncTask;
import net.obmevia.aws.api.ApiConfig;

public class SpaceActivity extends AWSBaseActivity {

	private static final String TAG = "SpaceActivity";
	/**
	 * Static and overwritten on each onCreate; goHomeFunction and mSyncBtFunction use it as their
	 * Context.
	 */
	static Context ctx = null;
	private ApiConfig apicfg;

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {

		case KeyEvent.KEYCODE_BACK:
			backFunction(null);
			// Back is handled by finishing here instead of by the default key handling.
			return false;

		default:
			return super.onKeyDown(keyCode, event);
		}
	}

	@Override
	public boolean onKeyLongPress(int keyCode, KeyEvent event) {
		switch (keyCode) {

		case KeyEvent.KEYCODE_BACK:
			return false;

		default:
			return super.onKeyLongPress(keyCode, event);
		}
	}

	@Override
	protected void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		setContentView(R.layout.m_space);
		apicfg = ASUSWebstorage.getApiCfg("0");
		ctx = this;

	}

	@Override
	protected void onResume() {
		super.onResume();
		super.switchMenuSpaceDisplay();
	}

	public void backFunction(View v) {
		finish();
	}

	public void goHomeFunction(View v) {
		ASUSWebstorage.goHome(ctx);
	}

	public void mSyncBtFunction(View v) {

		if (ASUSWebstorage.DEBUG)
			Log.d(TAG, ">>  My Sync Folder is pressed");
		// Re-reads the config so the task gets the current account settings.
		apicfg = ASUSWebstorage.getApiCfg("0");
		new GoMySyncTask(ctx, apicfg, false, true).execute((Void) null, (Void) null);
	}

}
