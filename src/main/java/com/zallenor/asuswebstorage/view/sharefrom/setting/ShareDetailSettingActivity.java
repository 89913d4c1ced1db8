/*
 * Hosts one sharing detail page, chosen once in onCreate from the statusType extra, and forwards
 * button clicks to the action object built for that page. Each positive code and its negative twin
 * share a page: ±1 share type, ±2 password, ±3 expiry and ±4 quota, with 5 for collaborators. The
 * chosen action receives the layout and the full extras bundle. The remaining public handlers
 * start navigation tasks or open the collaboration browser, independent of the chosen page.
 */
package com.zallenor.asuswebstorage.view.sharefrom.setting;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;

import com.zallenor.asuswebstorage.ASUSWebstorage;
import com.zallenor.asuswebstorage.AWSBaseSherlockActivity;
import com.zallenor.asuswebstorage.R;
import com.zallenor.asuswebstorage.ansytask.GoAllSharesTask;
import com.zallenor.asuswebstorage.ansytask.GoMySyncTask;
import com.zallenor.asuswebstorage.ansytask.GoRecentChangesTask;
import com.zallenor.asuswebstorage.view.sharefrom.action.ShareBaseAction;
import com.zallenor.asuswebstorage.view.sharefrom.action.ShareChangeAction;
import com.zallenor.asuswebstorage.view.sharefrom.action.ShareCollaborationAction;
import com.zallenor.asuswebstorage.view.sharefrom.action.ShareDateAction;
import com.zallenor.asuswebstorage.view.sharefrom.action.SharePwdAction;
import com.zallenor.asuswebstorage.view.sharefrom.action.ShareQuotaAction;
import com.zallenor.asuswebstorage.view.sharefrom.layout.ShareDetailSettingLayout;

public class ShareDetailSettingActivity extends AWSBaseSherlockActivity {
	/**
	 * Stays null when the extras are missing or statusType matches no case, which turns
	 * clickBtnFunction into a no-op.
	 */
	private ShareBaseAction action;
	private ShareDetailSettingLayout layout;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle bundle = getIntent().getExtras();

		layout = new ShareDetailSettingLayout(this);
		if (bundle != null) {
			// getInt returns 0 when the key is absent; 0 matches no case, so no content view or
			// action is set.
			int statusType = bundle.getInt("statusType");
			switch (statusType) {
			// Change share type
			case -1:
			// ShareChangeAction is the only action also given statusType, so it can tell -1 from
			// 1.
			case 1:
				setContentView(layout.getShareChangeView());
				getSupportActionBar().setTitle(R.string.title_sharing_type);
				action = new ShareChangeAction(this, layout, bundle, statusType);
				break;
			// Password
			case -2:
			case 2:
				// getSharePwdView receives the signed code, unlike the other view getters.
				setContentView(layout.getSharePwdView(statusType));
				getSupportActionBar().setTitle(R.string.common_login_pwd);
				action = new SharePwdAction(this, layout, bundle);
				break;
			// expiration date
			case -3:
			case 3:
				setContentView(layout.getShareDateView());
				getSupportActionBar().setTitle(R.string.sharing_setting_expiration_page_title);
				action = new ShareDateAction(this, layout, bundle);
				break;
			// Quota
			case -4:
			case 4:
				setContentView(layout.getShareQuotaView());
				getSupportActionBar().setTitle(R.string.sharing_setting_quota_page_title);
				action = new ShareQuotaAction(this, layout, bundle);
				break;
			// Collaborator
			case 5:
				setContentView(layout.getShareCollaborationView());
				getSupportActionBar().setTitle(R.string.sharing_setting_collaborator_page_title);
				action = new ShareCollaborationAction(this, layout, bundle);
				break;
			}
			// Only reached when extras are present; without them the home button keeps the base
			// class setting.
			setHomeIsBack(true);
		}
	}

	/**
	 * Passes the clicked view to the current action; nothing happens when no page was chosen.
	 */
	public void clickBtnFunction(View bt) {
		if (action != null)
			action.actionPerform(bt);
	}

	@Override
	protected void setMenuResource() {
		menuResource = -1;
	}

	@Override
	protected void setOrgMenuResource() {
		orgMenuRes = -1;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back finishes the activity and still passes the key on to super, so the base class sees
		// it too.
		if (keyCode == KeyEvent.KEYCODE_BACK)
			finish();
		return super.onKeyDown(keyCode, event);
	}

	private void autoCreateInMSyncFunction(View bt) {
		GoMySyncTask task = new GoMySyncTask(this, ASUSWebstorage.getApiCfg("0"), true, true);
		task.execute(null, (Void[]) null);
	}

	/**
	 * These navigation handlers build their task with the same api configuration that
	 * CustomSettingActivityCustom uses for its ACL fetch, and run it asynchronously.
	 */
	@Override
	public void recentChangedBtFunction(View bt) {
		GoRecentChangesTask task = new GoRecentChangesTask(this, ASUSWebstorage.getApiCfg("0"), true);
		task.execute(null, (Void[]) null);
	}

	@Override
	public void allSharesBtFunction(View bt) {
		GoAllSharesTask task = new GoAllSharesTask(this, ASUSWebstorage.getApiCfg("0"), true);
		task.execute(null, (Void[]) null);
	}

	@Override
	public void shareCollaborationBtFunction(View bt) {
		// The intent is empty, so none of this page's extras reach the collaboration browser.
		Intent i = new Intent().setClass(this, CollaborationBrowseActivity.class);
		startActivity(i);
	}
}
