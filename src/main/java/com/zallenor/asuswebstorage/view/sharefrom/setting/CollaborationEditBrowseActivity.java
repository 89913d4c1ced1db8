/*
 * Browses a shared collaboration folder on top of BrowseActivity, rooted at the folder id passed
 * as "fi.id". It marks the browse as groupware with search enabled, sets the browse layout, and
 * treats the share root as the top. Back from the root closes the screen, and the home button acts
 * as back only below the root. File and folder context menus are disabled, list adapters are
 * always bound, and the drawer shortcuts start background tasks with API config "0".
 */
package com.zallenor.asuswebstorage.view.sharefrom.setting;

import android.os.Bundle;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.ListView;

import com.zallenor.asuswebstorage.ASUSWebstorage;
import com.zallenor.asuswebstorage.R;
import com.zallenor.asuswebstorage.ansytask.GoAllSharesTask;
import com.zallenor.asuswebstorage.ansytask.GoMyBackupTask;
import com.zallenor.asuswebstorage.ansytask.GoMyCollectionTask;
import com.zallenor.asuswebstorage.ansytask.GoMySyncTask;
import com.zallenor.asuswebstorage.ansytask.GoRecentChangesTask;
import com.zallenor.asuswebstorage.ansytask.GoRecentUploadFilesTask;
import com.zallenor.asuswebstorage.view.navigate.BrowseActivity;
import com.zallenor.asuswebstorage.view.navigate.FsInfoArrayAdapter;
import com.zallenor.asuswebstorage.vo.BrowseVo;

public class CollaborationEditBrowseActivity extends BrowseActivity {
	private static final String TAG = "CollEditBrowseActivity";
	private String shareRootId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The intent extras are read and the flags set only after super.onCreate has returned.
		shareRootId = getIntent().getStringExtra("fi.id");
		isCircle = getIntent().getBooleanExtra("is_circle", false);

		isGroupware = 1;
		useSearch = true;

		// If a privilege check object exists and forbids creation, the empty list uses the
		// s_browse_empty_txt view.
		if (browseCp != null && !browseCp.canCreate)
			super.setEmptyViewResource(R.id.s_browse_empty_txt);

		isBulletin = getIntent().getBooleanExtra("is_bulletin", false);
	}

	@Override
	protected void setInitContentView() {
		setContentView(R.layout.activity_main_browse_page);
		super.mSwipeRefreshLayout = (SwipeRefreshLayout) this
				.findViewById(R.id.swipe_refresh_layout);
		listView = (ListView) findViewById(R.id.s_browse_list);
		// The all-shares shortcut is hidden when public share creation is off. The null check
		// covers layouts that lack that button.
		if (apicfg.enableCreatePublicShare == 0) {
			if (findViewById(R.id.allSharesBt) != null) {
				findViewById(R.id.allSharesBt).setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Moving up is handed to BrowseActivity only while the current folder id is non-null and
	 * differs from shareRootId. A missing browse state or folder id also finishes the activity.
	 */
	@Override
	protected void backProcess(View view) {
		// Leaving the shared root closes this screen
		if (this.bv != null
				&& this.bv.getBrowseFolderId() != null
				&& !this.bv.getBrowseFolderId()
						.equals(shareRootId)) {
			super.backProcess(view);
		} else
			finish();
	}

	@Override
	protected void enableSelectMode(boolean enable) {
		super.enableSelectMode(enable);
	}

	@Override
	public void mSyncBtFunction(View v) {
		// The sync, backup and collection shortcuts call goToNextPageFunction before starting
		// their task, while the recent and all-shares shortcuts do not.
		super.goToNextPageFunction();
		new GoMySyncTask(CollaborationEditBrowseActivity.this,ASUSWebstorage.getApiCfg("0"), true,false).execute();
	}

	@Override
	public void mBackupBtFunction(View v) {
		super.goToNextPageFunction();
		new GoMyBackupTask(CollaborationEditBrowseActivity.this,ASUSWebstorage.getApiCfg("0"), true,false).execute();
	}

	@Override
	public void mCollectionBtFunction(View v) {
		super.goToNextPageFunction();
		new GoMyCollectionTask(CollaborationEditBrowseActivity.this,ASUSWebstorage.getApiCfg("0"), true,false).execute();
	}

	@Override
	public void recentChangedBtFunction(View v) {
		new GoRecentChangesTask(CollaborationEditBrowseActivity.this,ASUSWebstorage.getApiCfg("0"), true).execute();
	}

	@Override
	public void recentUploadBtFunction(View v) {
		new GoRecentUploadFilesTask(CollaborationEditBrowseActivity.this,ASUSWebstorage.getApiCfg("0"), true).execute();
	}

	@Override
	public void allSharesBtFunction(View v) {
		new GoAllSharesTask(CollaborationEditBrowseActivity.this,ASUSWebstorage.getApiCfg("0"), true).execute();
	}

	@Override
	public void multiSelectFunction() {
		super.multiSelectFunction();
	}

	@Override
	protected void setListAdapter(ListView lv, FsInfoArrayAdapter ba,
			View emptyView, boolean isBinding) {
		// The caller's isBinding value is ignored, and true is always passed.
		super.setListAdapter(lv, ba, emptyView, true);
	}

	/**
	 * Both context-menu hooks return at once, so no file or folder menu is shown from them.
	 */
	@Override
	protected void showFolderContextMenu(int position) {
		return;
	}

	@Override
	protected void showFileContextMenu(int position) {
		return;
	}

	@Override
	protected void successBrowseDisplay(BrowseVo browseResult, boolean recycle) {
		// The home-button state is set after the superclass has displayed the result, using the
		// same root test as backProcess.
		super.successBrowseDisplay(browseResult, recycle);
		if (this.bv != null
				&& this.bv.getBrowseFolderId() != null
				&& !this.bv.getBrowseFolderId()
						.equals(shareRootId)) {
			super.setHomeIsBack(true);
		} else
			super.setHomeIsBack(false);
	}
	
	@Override
	public void circleBtFunction(View v) {
		// When the screen was opened from a circle, the circle shortcut does nothing.
		if(isCircle)
			return;
		super.circleBtFunction(v);
	}
}
