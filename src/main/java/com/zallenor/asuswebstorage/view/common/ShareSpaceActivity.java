/*
 * Shows the shared-space menu, with buttons that open the share collection, open collaboration
 * browsing, or run GoAllSharesTask for all shares. The all-shares button is hidden when the
 * account config disables public share creation. Back finishes the screen, and each resume
 * refreshes the menu display through the base class.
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
import net.obmevia.aws.api.ApiConfig;
import com.zallenor.asuswebstorage.view.sharefrom.ShareCollectionActivity;
import com.zallenor.asuswebstorage.view.sharefrom.setting.CollaborationBrowseActivity;

/**
 * 
 * This class is used to choose which part of the menu is shown shared space.
 * 
 * 
 */
public class ShareSpaceActivity extends AWSBaseActivity {

	private static final String TAG = "ShareSpaceActivity";
	/**
	 * Static and overwritten on each onCreate; the button handlers use it as their Context.
	 */
	static Context ctx = null;
	private ApiConfig apicfg;

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {

		case KeyEvent.KEYCODE_BACK:
			// Back is handled by finishing here instead of by the default key handling.
			backFunction(null);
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
		setContentView(R.layout.m_share);
		apicfg = ASUSWebstorage.getApiCfg("0");
		// A value of 0 hides the all-shares entry.
		if (apicfg.enableCreatePublicShare == 0) {
			findViewById(R.id.allSharesBt).setVisibility(View.GONE);
		}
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

	public void shareCollectionBtFunction(View v) {
		// Reloads the local setting into the shared static field before the collection screen
		// opens.
		ASUSWebstorage.localSetting = ASUSWebstorage.getLocalSetting();

		startActivity(new Intent().setClass(ctx, ShareCollectionActivity.class));
	}

	public void shareCollaborationBtFunction(View v) {
		startActivity(new Intent().setClass(ctx, CollaborationBrowseActivity.class));
	}

	public void allSharesBtFunction(View v) {
		// Fetches a fresh config for account key "0" each time instead of using apicfg.
		new GoAllSharesTask(ctx, ASUSWebstorage.getApiCfg("0"), false).execute((Void) null, (Void) null);
	}

}
