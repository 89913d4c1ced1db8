/*
 * Browses a folder shared by another user on top of BrowseActivity, rooted at the "fi.id" extra.
 * onCreate reads the owner and privilege extras and builds a CheckPrivilege from them for the
 * current user, which decides whether the empty-list text is set. The owner id is also given to
 * each list adapter. Back from the share root closes the screen, context menus are disabled, and
 * each drawer shortcut closes the drawer before starting its task with API config "0".
 * createFolderFunction opens the create-folder dialog only for writable, non-backup, plain browse
 * views.
 */
package com.zallenor.asuswebstorage.view.sharefrom.setting;

import android.os.Bundle;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import android.util.Log;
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
import com.zallenor.asuswebstorage.dto.BrowseToObject;
import com.zallenor.asuswebstorage.handler.entity.CheckPrivilege;
import com.zallenor.asuswebstorage.view.navigate.BrowseActivity;
import com.zallenor.asuswebstorage.view.navigate.BrowseAdapter;
import com.zallenor.asuswebstorage.view.navigate.FsInfoArrayAdapter;

public class CollaborationEditByOthersBrowseActivity extends BrowseActivity {

	private final static String TAG = CollaborationEditByOthersBrowseActivity.class
			.getSimpleName();

	private String shareRootId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		shareRootId = getIntent().getStringExtra("fi.id");
		// ownerId, privilege and nonmemberprivilege are inherited fields filled from the intent,
		// and each is null if its extra is absent.
		ownerId = getIntent().getStringExtra("owner_id");
		privilege = getIntent().getStringExtra("fi.privilege");
		nonmemberprivilege = getIntent().getStringExtra("fi.nonmemberprivilege");
		Log.e(TAG, "privilege:" + privilege);
		isCircle = getIntent().getBooleanExtra("is_circle", false);

		this.isGroupware = 1;
		// The check is built here from the owner and privilege extras and the current user's id,
		// with null as the second argument.
		browseCp = new CheckPrivilege(ASUSWebstorage.getApiCfg("0").userid, null,
				ownerId, privilege);
		useSearch = true;

		// browseCp was just assigned, so only canCreate decides this.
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
		// The all-shares button is hidden when public share creation is disabled, and only if the
		// layout has that button.
		if (apicfg.enableCreatePublicShare == 0) {
			if (findViewById(R.id.allSharesBt) != null) {
				findViewById(R.id.allSharesBt).setVisibility(View.GONE);
			}
		}
	}

	@Override
	protected void enableSelectMode(boolean enable) {
		super.enableSelectMode(enable);
	}

	/**
	 * Moving up is handed to BrowseActivity only below the share root. With no browse state or
	 * folder id, the activity finishes as well.
	 */
	@Override
	protected void backProcess(View view) {
		// Leaving the shared root closes this screen
		if (this.bv != null
				&& this.bv.getBrowseFolderId() != null
				&& !this.bv.getBrowseFolderId().equals(shareRootId)) {
			super.backProcess(view);
		} else
			finish();
	}

	@Override
	public void mSyncBtFunction(View v) {
		// The drawer is closed first, then goToNextPageFunction runs, then the sync task starts.
		// The backup and collection shortcuts follow the same order.
		super.closeDrawer();
		super.goToNextPageFunction();
		new GoMySyncTask(CollaborationEditByOthersBrowseActivity.this, ASUSWebstorage.getApiCfg("0"),
				true, false).execute();
	}

	@Override
	public void mBackupBtFunction(View v) {
		super.closeDrawer();
		super.goToNextPageFunction();
		new GoMyBackupTask(CollaborationEditByOthersBrowseActivity.this, ASUSWebstorage.getApiCfg("0"),
				true, false).execute();
	}

	@Override
	public void mCollectionBtFunction(View v) {
		super.closeDrawer();
		super.goToNextPageFunction();
		new GoMyCollectionTask(CollaborationEditByOthersBrowseActivity.this,ASUSWebstorage.getApiCfg("0"), true, false).execute();
	}

	@Override
	public void recentChangedBtFunction(View v) {
		// The recent-changes, recent-uploads and all-shares shortcuts close the drawer but skip
		// goToNextPageFunction.
		super.closeDrawer();
		new GoRecentChangesTask(CollaborationEditByOthersBrowseActivity.this,ASUSWebstorage.getApiCfg("0"), true).execute();
	}

	@Override
	public void recentUploadBtFunction(View v) {
		super.closeDrawer();
		new GoRecentUploadFilesTask(CollaborationEditByOthersBrowseActivity.this,ASUSWebstorage.getApiCfg("0"), true).execute();
	}

	@Override
	public void allSharesBtFunction(View v) {
		super.closeDrawer();
		new GoAllSharesTask(CollaborationEditByOthersBrowseActivity.this,ASUSWebstorage.getApiCfg("0"), true).execute();
	}

	@Override
	public void createFolderFunction() {
		// The no-argument hook goes to the View variant with null, and that View argument is never
		// read.
		createFolderFunction(null);
	}

	public void createFolderFunction(View v) {
		// Every check must pass: the browse state exists, is not a backup, is not read-only, and
		// is a plain Browse type. Otherwise the call does nothing.
		if (bv != null && !bv.isBackup()
				&& !bv.isReadOnly()
				&& bv.getBrowseType() == BrowseToObject.BrowseType.Browse) {
			// Any folder id other than the home root built from apicfg.packageDisplay is parsed as
			// a long, so "12345" becomes 12345. Long.valueOf throws NumberFormatException for a
			// non-numeric id.
			uploadFolder = 0L;

			// The home root maps to folder id 0
			if (bv.getBrowseFolderId().equals(
					"system." + apicfg.packageDisplay + ".home.root"))
				uploadFolder = 0L;
			else
				uploadFolder = Long.valueOf(bv.getBrowseFolderId());

			// The folder id goes to the dialog as a decimal string, and the adapter must be a
			// BrowseAdapter for the cast.
			inputFileNameDialog.showCreateCloudFolderDialog(apicfg,
					(BrowseAdapter) ba, String.valueOf(uploadFolder), null,
					true);
		}
	}

	@Override
	public void multiSelectFunction() {
		super.multiSelectFunction();
	}

	@Override
	protected void setListAdapter(ListView lv, FsInfoArrayAdapter ba,
			View emptyView, boolean isBinding) {
		// isBinding is forced to true, and the adapter must be a BrowseAdapter so the owner id can
		// be attached for its rows.
		super.setListAdapter(lv, ba, emptyView, true);
		((BrowseAdapter) ba).setCollOwnerId(ownerId);
	}

	/**
	 * Both context-menu hooks return without showing a menu.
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
	public void circleBtFunction(View v) {
		// When the screen was opened from a circle, the circle shortcut is ignored.
		if (isCircle)
			return;
		super.circleBtFunction(v);

	}

}
