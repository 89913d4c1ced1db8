/*
 * Shows one share detail setting page, chosen by the "statusType" int in the launching intent's
 * extras. onCreate builds a ShareDetailSettingLayout, then uses the status to pick a view from it,
 * an action bar title and a matching ShareBaseAction subclass, and keeps that action.
 * clickBtnFunction forwards each button click to the stored action, so every page's buttons are
 * handled by the action made for that page. The other overridden button handlers start background
 * tasks or open the collaboration browse screen.
 */
package net.obmevia.aws.view.sharefrom.setting;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;

import com.zallenor.asuswebstorage.ASUSWebstorage;
import com.zallenor.asuswebstorage.AWSBaseSherlockActivity;
import com.zallenor.asuswebstorage.Res;

import net.obmevia.aws.ansytask.GoAllSharesTask;
import net.obmevia.aws.ansytask.GoMySyncTask;
import net.obmevia.aws.ansytask.GoRecentChangesTask;
import net.obmevia.aws.view.sharefrom.action.ShareBaseAction;
import net.obmevia.aws.view.sharefrom.action.ShareChangeAction;
import net.obmevia.aws.view.sharefrom.action.ShareCollaborationAction;
import net.obmevia.aws.view.sharefrom.action.ShareDateAction;
import net.obmevia.aws.view.sharefrom.action.SharePwdAction;
import net.obmevia.aws.view.sharefrom.action.ShareQuotaAction;
import net.obmevia.aws.view.sharefrom.layout.ShareDetailSettingLayout;
import net.obmevia.aws.vo.ShareStatusVo;

public class ShareDetailSettingActivity extends AWSBaseSherlockActivity{

	private ShareDetailSettingLayout layout ;
	private ShareBaseAction action ;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Extras can be null; in that case no content view is set and action stays null, so
		// clickBtnFunction ignores every click.
		Bundle b	= getIntent().getExtras();
		
		layout	= new ShareDetailSettingLayout(this);
		if(b != null){
			int statusType	= b.getInt("statusType");
			switch (statusType) {
			//將這兩種Status都給到Change來處理
			case ShareStatusVo.SHARE_STATUS_PUBLIC:
			case ShareStatusVo.SHARE_STATUS_COLL:
				setContentView(layout.getShareChangeView());
				getSupportActionBar().setTitle(Res.string.title_sharing_type);
				// ShareChangeAction alone receives statusType, the only value telling apart the
				// public and collaboration statuses that share this branch.
				action	= new ShareChangeAction(this, layout, b, statusType);
				break;
			case ShareStatusVo.PWD_ENABLE:
			case ShareStatusVo.PWD_DISABLE:
				// getSharePwdView is the only view getter given statusType, so the page knows
				// whether the password setting is currently enabled or disabled.
				setContentView(layout.getSharePwdView(statusType));
				getSupportActionBar().setTitle(Res.string.common_login_pwd);
				action	= new SharePwdAction(this, layout, b);
				break;
			case ShareStatusVo.QUOTA_ENABLE:
			case ShareStatusVo.QUOTA_DISABLE:
				setContentView(layout.getShareQuotaView());
				getSupportActionBar().setTitle(Res.string.sharing_setting_quota_page_title);
				action	= new ShareQuotaAction(this, layout, b);
				break;
			case ShareStatusVo.TIME_ENABLE:
			case ShareStatusVo.TIME_DISABLE:
				setContentView(layout.getShareDateView());
				getSupportActionBar().setTitle(Res.string.sharing_setting_expiration_page_title);		
				action	= new ShareDateAction(this, layout, b);
				break;
			case ShareStatusVo.USER_ENABLE:
				setContentView(layout.getShareCollaborationView());
				getSupportActionBar().setTitle(Res.string.sharing_setting_collaborator_page_title);
				action	= new ShareCollaborationAction(this, layout, b);
				break;
			// USER_DISABLE has no case of its own, so it and any unknown value end here, with no
			// content view set and action left null.
			default:
				break;
			}
		}
	}
	
	/**
	 * 統一按鈕點擊的控制
	 * @param v
	 */
	public void clickBtnFunction(View v){
		// The null check covers the missing-extras and unmatched-status paths of onCreate.
		if(action != null){
			action.actionPerform(v);
		}
	}
	
	@Override
	protected void setMenuResource() {
		menuResource = -1;
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if(keyCode == KeyEvent.KEYCODE_BACK){
			// The back key finishes the activity, and the event is still passed on to the
			// superclass afterwards.
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}
	
	private void autoCreateInMSyncFunction(View view){
		// Each task is created and executed at once and not kept, so nothing here can cancel it
		// later.
		new GoMySyncTask(this, ASUSWebstorage.getApiCfg("0"), true, true).execute();
	}
	
	@Override
	public void recentChangedBtFunction(View view) {
		new GoRecentChangesTask(this, ASUSWebstorage.getApiCfg("0"), true).execute();
	}

	@Override
	public void allSharesBtFunction(View view) {
		new GoAllSharesTask(this, ASUSWebstorage.getApiCfg("0"), true).execute();
	}

	@Override
	public void shareCollaborationBtFunction(View view) {
		startActivity(new Intent().setClass(this, CollaborationBrowseActivity.class));
	}

	@Override
	protected void setOrgMenuResource() {
		orgMenuRes = -1;
	}
}
