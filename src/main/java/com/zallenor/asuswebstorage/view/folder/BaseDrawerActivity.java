/*
 * Fragments placed in R.id.mainFragment register callbacks through the setters at the end of the
 * class. The activity routes toolbar taps, options-menu items, back presses, activity results and
 * transfer broadcasts to whichever callback is currently set, and does nothing when that callback
 * is null. Drawer handlers and incoming intents both end in replaceMainFragment, which resets
 * select mode before swapping the fragment. The navigation icon, the drawer lock and the options
 * menu all depend on isMultiMode and isHomeIsBack. Any change to either flag is therefore followed
 * by setDrawerSlideMenuIcon or a menu invalidation.
 */
package com.zallenor.asuswebstorage.view.folder;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;

import com.melnykov.fab.FloatingActionButton;
import com.zallenor.asuswebstorage.ASUSWebstorage;
import com.zallenor.asuswebstorage.AWSUploader;
import com.zallenor.asuswebstorage.DownloadService;
import com.zallenor.asuswebstorage.R;
import com.zallenor.asuswebstorage.ansytask.GoMarkedTask;
import com.zallenor.asuswebstorage.ansytask.GoMyBackupTask;
import com.zallenor.asuswebstorage.handler.entity.CheckPrivilege;
import com.zallenor.asuswebstorage.handler.entity.FsInfo;
import com.zallenor.asuswebstorage.offlineaction.OfflineDownloadTask;
import com.zallenor.asuswebstorage.utility.SharedPreferencesUtility;
import com.zallenor.asuswebstorage.view.ActivityResultListener;
import com.zallenor.asuswebstorage.view.BaseDrawerToolbarInterface;
import com.zallenor.asuswebstorage.view.BroadcastInterface;
import com.zallenor.asuswebstorage.view.DPMHistoryFragment;
import com.zallenor.asuswebstorage.view.DownloadQueueFragment;
import com.zallenor.asuswebstorage.view.NotificationCenterFragment;
import com.zallenor.asuswebstorage.view.TaskListPage;
import com.zallenor.asuswebstorage.view.UploadQueueFragment;
import com.zallenor.asuswebstorage.view.navigate.BrowseActivityUtility;
import com.zallenor.asuswebstorage.view.navigate.SlideMenuFragment;
import com.zallenor.asuswebstorage.view.util.GoPageUtil;

import net.obmevia.aws.api.ApiConfig;

/**
 * The main screen after sign-in: a toolbar, the slide-menu drawer and R.id.mainFragment, which
 * holds one of the browse fragments. Fragments reach it through getActivity() and hand it their
 * toolbar, menu and broadcast listeners; it keeps the browse state they share (nowBrowseType,
 * apiConfig, owner and privilege of a shared folder, multi-select state).
 *
 * Intent extras: fi.id / fi.display / fi.isbackup / fi.isReadOnly open that folder in My Sync
 * folder; taskTAG opens the download list, the upload list or the notification centre.
 */
public class BaseDrawerActivity extends AppCompatActivity {
	public static final String TAG = "BaseDrawerActivity";

	/**
	 * Loaded from ASUSWebstorage.getApiCfg("0") in onCreate and again on every resume. When
	 * isNeed2ReGetApiconfig flags it, the splash page is opened.
	 */
	public ApiConfig apiConfig;
	/** Browse type of the fragment being shown (-511 My Sync folder, -512 backups, ...). */
	public int nowBrowseType = -511;
	/** Browse type a search or sub-browse was started from, -1 when none. */
	public int orgBrowseType = -1;
	public String ownerId;
	public String privilege;
	public CheckPrivilege browsePermission;
	public CheckPrivilege browseCp;
	/** A folder to open in place of the fragment's arguments, used once. */
	public FsInfo targetFsinfo;
	public FloatingActionButton fab;
	/**
	 * Drives the back arrow, back handling and the select options menu. It is cleared by
	 * cancelMultiSelectMode and by every replaceMainFragment.
	 */
	public boolean isMultiMode = false;
	/**
	 * The number of selected items. While it is 0, only the select-all item of the select menu is
	 * visible.
	 */
	public int multSelectItemCount = 0;
	/** Set in onStop when the app went to the background; fragments refresh on the next resume. */
	public boolean preIsBackground = false;

	private Toolbar toolbar;
	private DrawerLayout mDrawerLayout;
	private View leftDrawer;
	private SlideMenuFragment slideMenuFragment;
	/**
	 * Set through setHomeIsBack. While true, the navigation button and back call backClickListener
	 * and the drawer is locked.
	 */
	private boolean isHomeIsBack = false;
	/**
	 * Only stored and reported here; nothing in this class acts on it.
	 */
	private boolean isGuiding = false;

	private BaseDrawerToolbarInterface.BackClickListener backClickListener;
	private BaseDrawerToolbarInterface.SearchClickListener searchClickListener;
	private BaseDrawerToolbarInterface.RefreshClickListener refreshClickListener;
	private BaseDrawerToolbarInterface.SwitchRecyclerViewClickListener switchRecyclerViewClickListener;
	private BaseDrawerToolbarInterface.AllSelectClickListener allSelectClickListener;
	private BaseDrawerToolbarInterface.CancelSelectModeClickListener cancelSelectModeClickListener;
	private BaseDrawerToolbarInterface.CreateCollaborationFolderClickListener createCollaborationFolderClickListener;
	private BaseDrawerToolbarInterface.ReadAllMessageClickListener readAllMessageClickListener;
	private BaseDrawerToolbarInterface.DeleteMessageClickListener deleteMessageClickListener;
	private BaseDrawerToolbarInterface.BaseDrawerToolbarMenuInterface.RefreshClickListener menuRefreshClickListener;
	private BaseDrawerToolbarInterface.BaseDrawerToolbarMenuInterface.SortClickListener menuSortClickListener;
	private BaseDrawerToolbarInterface.BaseDrawerToolbarMenuInterface.MultiSelectClickListener menuMultiSelectClickListener;
	private BaseDrawerToolbarInterface.BaseDrawerToolbarMenuInterface.AllRemoveFilesClickListener menuAllRemoveFilesClickListener;
	private BaseDrawerToolbarInterface.BaseDrawerToolbarMenuInterface.AllMoveFilesClickListener menuAllMoveFilesClickListener;
	private BaseDrawerToolbarInterface.BaseDrawerToolbarMenuInterface.AllCopyFilesClickListener menuAllCopyFilesClickListener;
	private BaseDrawerToolbarInterface.BaseDrawerToolbarMenuInterface.AllDownloadFilesClickListener menuAllDownloadFilesClickListener;
	private BaseDrawerToolbarInterface.BaseDrawerToolbarMenuInterface.AddShareCodeClickListener menuAddShareCodeClickListener;
	private BaseDrawerToolbarInterface.BaseDrawerToolbarMenuInterface.AllRestoreClickListener menuAllRestoreClickListener;
	private BaseDrawerToolbarInterface.BaseDrawerToolbarMenuInterface.AllDeleteClickListener menuAllDeleteClickListener;
	private BaseDrawerToolbarInterface.BaseDrawerToolbarMenuInterface.ReloadFailedUploadItemClickListener menuReloadFailedUploadItemClickListener;
	private BaseDrawerToolbarInterface.BaseDrawerToolbarMenuInterface.ClearFailedUploadItemClickListener menuClearFailedUploadItemClickListener;
	private BaseDrawerToolbarInterface.BaseDrawerToolbarMenuInterface.ClearSuccessUploadItemClickListener menuClearSuccessUploadItemClickListener;
	private BaseDrawerToolbarInterface.BaseDrawerToolbarMenuInterface.ClearSuccessDownloadItemClickListener menuClearSuccessDownloadItemClickListener;

	private BroadcastInterface.UploadListener uploadListener;
	private BroadcastInterface.OfflineDownloadListener offlineDownloadListener;
	private BroadcastInterface.DownloadListener downloadListener;
	private BroadcastInterface.ItemEditListener itemEditListener;
	private ActivityResultListener activityResultListener;

	/**
	 * Registered only between onResume and onPause. Each action goes to the single listener of its
	 * kind, and a broadcast whose listener is null is dropped.
	 */
	private final BroadcastReceiver transferReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			// Actions are compared with equals on the constants, so a null action matches none of
			// them.
			if (AWSUploader.UPLOADPERCENTUPDATE.equals(action)) {
				if (uploadListener != null) {
					// Missing extras fall back to -999 for the upload id and 0 for the percent.
					uploadListener.onProgress(intent.getLongExtra("upid", -999L), intent.getStringExtra("file"), intent.getIntExtra("percent", 0));
				}
			} else if (AWSUploader.UPLOADSERVICE.equals(action)) {
				// An upload-finished broadcast without extras is ignored, so onComplete never
				// receives a null Bundle.
				if (uploadListener != null && intent.getExtras() != null) {
					uploadListener.onComplete(intent.getExtras());
				}
			} else if (OfflineDownloadTask.OFFLINE_DOWNLOAD_PERCENT_UPDATE.equals(action)) {
				if (offlineDownloadListener != null) {
					// An intent with a download status reports the end of an offline download.
					if (intent.hasExtra("dlstatus")) {
						offlineDownloadListener.onComplete(intent);
					} else {
						offlineDownloadListener.onProgress(intent);
					}
				}
			} else if (DownloadService.DOWNLOADPERCENTUPDATE.equals(action)) {
				if (downloadListener != null) {
					// The whole intent is passed on, and the listener reads its own extras.
					downloadListener.onProgress(intent);
				}
			} else if (DownloadService.DOWNLOADSERVICE.equals(action)) {
				if (downloadListener != null) {
					downloadListener.onComplete();
				}
			} else if (BrowseActivityUtility.UTILITY_MOVE_ITEM.equals(action)) {
				if (itemEditListener != null) {
					// Move and remove broadcasts give the listener nothing beyond the fact that
					// its list changed.
					itemEditListener.onMove();
				}
			} else if (BrowseActivityUtility.UTILITY_REMOVE_ITEM.equals(action)) {
				if (itemEditListener != null) {
					itemEditListener.onRemove();
				}
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Read before the layout, so navigationClick has a config for the drawer's disk space from
		// the start.
		apiConfig = ASUSWebstorage.getApiCfg("0");
		setContentView(R.layout.browse_activity_base_drawer);

		toolbar = (Toolbar) findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);
		// getSupportActionBar is non-null here because the toolbar was just set as the action bar.
		// The later icon changes rely on that.
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setDisplayShowHomeEnabled(true);
		// The toolbar's navigation button bypasses onOptionsItemSelected and goes straight to
		// navigationClick.
		toolbar.setNavigationOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				navigationClick();
			}
		});

		mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
		leftDrawer = findViewById(R.id.left_drawer);
		// Unlocked at the start; setHomeIsBack later locks or unlocks it.
		mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
		// The slide menu fragment is built with this activity and kept so that navigationClick can
		// update its disk space.
		slideMenuFragment = SlideMenuFragment.newInstance(this, R.layout.slide_menu);
		getSupportFragmentManager().beginTransaction().replace(R.id.slide_menu_frame, slideMenuFragment).commit();
		// The navigation icon reflects the stored badge count before any page is placed.
		setDrawerSlideMenuIcon(SharedPreferencesUtility.getBadgeNumber(this));

		// With an outdated config, the activity hands over to the splash page and finishes without
		// placing any page.
		if (ASUSWebstorage.isNeed2ReGetApiconfig(apiConfig)) {
			GoPageUtil.goSplashPage(this);
			finish();
			return;
		}
		// On recreation the fragment manager restores the page that was in mainFragment, so the
		// start page is only placed on a fresh start.
		if (savedInstanceState == null) {
			showStartPage(getIntent());
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Keeps getIntent in step with the latest intent for any later reader.
		setIntent(intent);
		// Only an intent carrying fi.id builds a target. An intent without it leaves any earlier
		// targetFsinfo in place.
		if (intent.getStringExtra("fi.id") != null) {
			// The folder is opened by MySyncFolderFragment, which reads targetFsinfo before its
			// arguments.
			targetFsinfo = new FsInfo();
			// Intent values are taken as they come, so a missing display or isbackup stays null.
			targetFsinfo.id = intent.getStringExtra("fi.id");
			targetFsinfo.display = intent.getStringExtra("fi.display");
			targetFsinfo.isbackup = intent.getStringExtra("fi.isbackup");
			targetFsinfo.isReadOnly = intent.getBooleanExtra("fi.isReadOnly", false);
			// The target is always typed as a folder, whatever the intent holds.
			targetFsinfo.entryType = FsInfo.EntryType.Folder;
		}
		// Unlike in onCreate, this runs every time, so a new intent always replaces the current
		// page.
		showStartPage(intent);
	}

	/**
	 * Puts the page the intent asks for into R.id.mainFragment: a transfer list or the message
	 * centre for their taskTAG, the widget's folder for a widget click, otherwise My Sync folder
	 * with the intent's extras as arguments.
	 */
	private void showStartPage(Intent intent) {
		// The checks run in this order: download tag, upload tag, notification tag or from_notifi,
		// widget_click, then My Sync folder. For example, an intent with the upload taskTAG and
		// widget_click set to true opens the upload list.
		String taskTag = intent.getStringExtra("taskTAG");
		if (TaskListPage.DOWNLOAD_TAG.equals(taskTag)) {
			goDownloadListBtFunction(null);
		} else if (UploadQueueFragment.TAG.equals(taskTag)) {
			goUploadListBtFunction(null);
		} else if (NotificationCenterFragment.TAG.equals(taskTag) || intent.getBooleanExtra("from_notifi", false)) {
			// A notification click can arrive either with the notification tag or with from_notifi
			// set, and both open the message centre.
			msgCenterBtFunction(null);
		} else if (intent.getBooleanExtra("widget_click", false)) {
			// the folder widget (WidgetActivity) opens its own folder
			replaceMainFragment(WidgetClickFragment.newInstance(new Bundle(intent.getExtras())));
		} else {
			// The extras are copied so the fragment's arguments do not share the intent's Bundle.
			// With no extras, My Sync folder gets an empty Bundle.
			Bundle bundle = intent.getExtras() != null ? new Bundle(intent.getExtras()) : new Bundle();
			replaceMainFragment(MySyncFolderFragment.newInstance(bundle));
		}
	}

	/**
	 * A new page in R.id.mainFragment (also one a Go*Task puts there) sets its own select-mode
	 * listener; the one of the page it replaced would retitle the toolbar with that page's folder.
	 */
	@Override
	public void onAttachFragment(Fragment fragment) {
		super.onAttachFragment(fragment);
		// Only the main container counts. The slide menu fragment, which is attached to its own
		// frame, leaves the listener alone.
		if (fragment.getId() == R.id.mainFragment) {
			cancelSelectModeClickListener = null;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The actions here must match the ones transferReceiver tests. An action left out never
		// reaches its listener.
		IntentFilter filter = new IntentFilter();
		filter.addAction(AWSUploader.UPLOADPERCENTUPDATE);
		filter.addAction(AWSUploader.UPLOADSERVICE);
		filter.addAction(OfflineDownloadTask.OFFLINE_DOWNLOAD_PERCENT_UPDATE);
		filter.addAction(DownloadService.DOWNLOADPERCENTUPDATE);
		filter.addAction(DownloadService.DOWNLOADSERVICE);
		filter.addAction(BrowseActivityUtility.UTILITY_MOVE_ITEM);
		filter.addAction(BrowseActivityUtility.UTILITY_REMOVE_ITEM);
		// Registered while in the foreground only: the lists are reloaded on resume anyway.
		registerReceiver(transferReceiver, filter);
		// Re-read on each resume. Unlike in onCreate, an outdated config opens the splash page
		// without finishing this activity or skipping onResumeEvent.
		apiConfig = ASUSWebstorage.getApiCfg("0");
		if (ASUSWebstorage.isNeed2ReGetApiconfig(apiConfig)) {
			GoPageUtil.goSplashPage(this);
		}
		onResumeEvent();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Paired with the register call in onResume. Unregistering a receiver that is not
		// registered throws, so the two calls must stay in these lifecycle methods.
		unregisterReceiver(transferReceiver);
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Set once the whole app has left the screen, and cleared by the next resume of a fragment.
		preIsBackground = !isChangingConfigurations() && !hasWindowFocus();
	}

	/**
	 * Redraws the navigation icon for the current badge count.
	 */
	public void onResumeEvent() {
		// Reads the stored badge count, so the count must be saved before this call for the new
		// icon to show.
		setDrawerSlideMenuIcon(SharedPreferencesUtility.getBadgeNumber(this));
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Results of startActivityForResult calls, including the settings page's 1001, go to the
		// one listener the current fragment set.
		if (activityResultListener != null) {
			activityResultListener.onActivityResultCallBack(requestCode, resultCode, data);
		}
	}

	@Override
	public void onBackPressed() {
		// An open drawer is closed before anything else, even in select mode.
		if (mDrawerLayout != null && mDrawerLayout.isDrawerOpen(leftDrawer)) {
			mDrawerLayout.closeDrawers();
		} else if (isMultiMode || isHomeIsBack) {
			// Inside a folder (or in select mode) back belongs to the fragment.
			navigationClick();
		} else {
			super.onBackPressed();
		}
	}

	/**
	 * The navigation button leaves select mode, acts as back when home-is-back is set, and
	 * otherwise opens or closes the drawer.
	 */
	private void navigationClick() {
		// The keyboard is hidden first, whatever branch follows.
		hideKeyBoard();
		if (isMultiMode) {
			// Select mode takes precedence over home-is-back, so one press leaves select mode and
			// a second press goes back.
			cancelMultiSelectMode();
		} else if (isHomeIsBack) {
			if (backClickListener != null) {
				// With home-is-back set but no back listener, the tap does nothing.
				backClickListener.onClick();
			}
		} else if (mDrawerLayout.isDrawerOpen(leftDrawer)) {
			mDrawerLayout.closeDrawers();
		} else {
			if (slideMenuFragment != null) {
				// The disk space in the drawer is refreshed from apiConfig each time this button
				// opens it.
				slideMenuFragment.setDiskSpace(apiConfig);
			}
			mDrawerLayout.openDrawer(leftDrawer);
		}
	}

	/**
	 * Leaves multi-select mode and gives the fragment the chance to restore its title.
	 */
	public void cancelMultiSelectMode() {
		isMultiMode = false;
		// The count is reset to 0 so that a later entry into select mode starts with the selection
		// actions hidden.
		multSelectItemCount = 0;
		if (cancelSelectModeClickListener != null) {
			// The fragment's listener runs after the flags are cleared, so it sees select mode
			// already off.
			cancelSelectModeClickListener.onClick();
		}
		// Rebuilds the options menu. With isMultiMode now false, onPrepareOptionsMenu leaves the
		// fragment's own menu in place.
		supportInvalidateOptionsMenu();
		// Switches the back arrow back to the menu icon unless home-is-back is set.
		setDrawerSlideMenuIcon(SharedPreferencesUtility.getBadgeNumber(this));
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// In select mode the fragment's browse menu is replaced by the selection actions (restore
		// and delete for good in the recycle bin), which are shown once an item is selected.
		if (isMultiMode) {
			// The fragment's items are removed rather than hidden, so leaving select mode needs a
			// full menu rebuild.
			menu.clear();
			// -528 is the browse type that recycleBinBtFunction opens its page with, and that
			// value selects the recycle bin menu.
			getMenuInflater().inflate(nowBrowseType == -528 ? R.menu.recycle_bin_multi_menu : R.menu.folder_browse_multi_menu, menu);
			for (int i = 0; i < menu.size(); i++) {
				MenuItem item = menu.getItem(i);
				if (item.getItemId() != R.id.all_select) {
					// Example: with 0 items selected, only all_select is visible. After the first
					// selection multSelectItemCount is 1, and once the menu is invalidated every
					// item shows.
					item.setVisible(multSelectItemCount > 0);
				}
			}
		}
		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		// The first matching branch wins. An id whose listener is null falls through to the later
		// branches and, if none match, to super.onOptionsItemSelected.
		if (id == R.id.menu_search && searchClickListener != null) {
			searchClickListener.onClick();
		} else if (id == R.id.list_view_mode && switchRecyclerViewClickListener != null) {
			switchRecyclerViewClickListener.onClick(item);
		} else if (id == R.id.menu_refresh && menuRefreshClickListener != null) {
			menuRefreshClickListener.onClick();
		} else if (id == R.id.menu_refresh && refreshClickListener != null) {
			refreshClickListener.onClick();
		} else if (id == R.id.menu_sort_by && menuSortClickListener != null) {
			menuSortClickListener.onClick();
		} else if (id == R.id.menu_muti_select && menuMultiSelectClickListener != null) {
			menuMultiSelectClickListener.onClick();
		} else if (id == R.id.all_select && allSelectClickListener != null) {
			allSelectClickListener.onClick();
		} else if (id == R.id.all_remove_files && menuAllRemoveFilesClickListener != null) {
			menuAllRemoveFilesClickListener.onClick();
		} else if (id == R.id.all_move_files && menuAllMoveFilesClickListener != null) {
			menuAllMoveFilesClickListener.onClick();
		} else if (id == R.id.all_copy_files && menuAllCopyFilesClickListener != null) {
			menuAllCopyFilesClickListener.onClick();
		} else if (id == R.id.all_download_files && menuAllDownloadFilesClickListener != null) {
			menuAllDownloadFilesClickListener.onClick();
		} else if (id == R.id.menu_input_sharecode && menuAddShareCodeClickListener != null) {
			menuAddShareCodeClickListener.onClick();
		} else if (id == R.id.collaboration_create_folder && createCollaborationFolderClickListener != null) {
			createCollaborationFolderClickListener.onClick();
		} else if (id == R.id.message_list_menu_read_all && readAllMessageClickListener != null) {
			readAllMessageClickListener.onClick();
		} else if (id == R.id.message_list_menu_clear_list_item && deleteMessageClickListener != null) {
			deleteMessageClickListener.onClick();
		} else if (id == R.id.all_restore_files && menuAllRestoreClickListener != null) {
			menuAllRestoreClickListener.onClick();
		} else if (id == R.id.all_delete_files && menuAllDeleteClickListener != null) {
			menuAllDeleteClickListener.onClick();
		} else if (id == R.id.menu_upload_queue) {
			goUploadListBtFunction(null);
		} else if (id == R.id.menu_download_queue) {
			goDownloadListBtFunction(null);
		} else if (id == R.id.upload_queue_reload_fail_item && menuReloadFailedUploadItemClickListener != null) {
			menuReloadFailedUploadItemClickListener.onClick();
		} else if (id == R.id.upload_queue_clear_fail_item && menuClearFailedUploadItemClickListener != null) {
			menuClearFailedUploadItemClickListener.onClick();
		} else if (id == R.id.upload_queue_clear_success_item && menuClearSuccessUploadItemClickListener != null) {
			menuClearSuccessUploadItemClickListener.onClick();
		} else if (id == R.id.download_queue_clear_success_item && menuClearSuccessDownloadItemClickListener != null) {
			menuClearSuccessDownloadItemClickListener.onClick();
		} else {
			// Returns whatever super returns; the true below is only for handled ids.
			return super.onOptionsItemSelected(item);
		}
		return true;
	}

	/**
	 * When home is back the drawer is locked closed and the navigation button means back.
	 */
	public void setHomeIsBack(boolean homeIsBack) {
		isHomeIsBack = homeIsBack;
		// Locking the drawer closed also stops it from opening by swipe.
		mDrawerLayout.setDrawerLockMode(homeIsBack ? DrawerLayout.LOCK_MODE_LOCKED_CLOSED : DrawerLayout.LOCK_MODE_UNLOCKED);
		// The icon is redrawn at once, since it depends on isHomeIsBack.
		setDrawerSlideMenuIcon(SharedPreferencesUtility.getBadgeNumber(this));
	}

	public boolean isHomeIsBack() {
		return isHomeIsBack;
	}

	/**
	 * Back arrow in select mode or when home is back; otherwise the menu icon, with a badge
	 * variant when there are unread notifications.
	 */
	public void setDrawerSlideMenuIcon(int badgeNum) {
		// A badge count is ignored while the back arrow is shown.
		if (isMultiMode || isHomeIsBack) {
			getSupportActionBar().setHomeAsUpIndicator(R.drawable.icon_backarrow);
		} else if (badgeNum > 0) {
			getSupportActionBar().setHomeAsUpIndicator(R.drawable.icon_menu_n);
		} else {
			getSupportActionBar().setHomeAsUpIndicator(R.drawable.icon_menu);
		}
	}

	/**
	 * Set while a guide overlay is shown over the list.
	 */
	public void setGuiding(boolean guiding) {
		isGuiding = guiding;
	}

	public boolean isGuiding() {
		return isGuiding;
	}

	public void hideKeyBoard() {
		InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		// Without a focused view there is no window token to pass, so nothing is hidden.
		if (getCurrentFocus() != null) {
			inputMethodManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}

	public void closeDrawer() {
		if (mDrawerLayout != null && mDrawerLayout.isDrawerOpen(leftDrawer)) {
			mDrawerLayout.closeDrawers();
		}
	}

	private void replaceMainFragment(Fragment fragment) {
		// Select state is reset here so the new page never inherits the previous page's selection.
		isMultiMode = false;
		multSelectItemCount = 0;
		// commitAllowingStateLoss lets the swap run even after onSaveInstanceState, for example
		// from onNewIntent. The cost is that the change is lost if the activity is then restored
		// from saved state.
		getSupportFragmentManager().beginTransaction().replace(R.id.mainFragment, fragment).commitAllowingStateLoss();
	}

	private Bundle browseTypeBundle(int browseType) {
		Bundle bundle = new Bundle();
		bundle.putInt("now_browse_type", browseType);
		return bundle;
	}

	/* ---------- drawer menu (slide_menu onClick handlers) ---------- */

	/** Opens My Sync folder with the arguments GoMySyncTask gives the first page. */
	public void mSyncBtFunction(View view) {
		closeDrawer();
		Bundle bundle = browseTypeBundle(-511);
		// The folder id comes from a freshly read config, not from the apiConfig field.
		bundle.putString("fi.id", ASUSWebstorage.getApiCfg("0").MySyncFolderId);
		bundle.putString("fi.display", getString(R.string.navigate_root_my_syncfolder));
		bundle.putString("fi.isbackup", "0");
		replaceMainFragment(MySyncFolderFragment.newInstance(bundle));
	}

	public void mBackupBtFunction(View view) {
		closeDrawer();
		// No fragment is swapped here, so this call does not reset the select state.
		new GoMyBackupTask(this, ASUSWebstorage.getApiCfg("0"), true, false).execute(null, (Void[]) null);
	}

	/** Opens the account's home root, with the arguments GoMyCollectionTask gives it. */
	public void mCollectionBtFunction(View view) {
		closeDrawer();
		Bundle bundle = browseTypeBundle(-513);
		bundle.putString("fi.id", "system." + ASUSWebstorage.getApiCfg("0").packageDisplay + ".home.root");
		bundle.putString("fi.display", getString(R.string.navigate_root_my_collections));
		bundle.putString("fi.isbackup", "0");
		replaceMainFragment(MyCollectionFragment.newInstance(bundle));
	}

	public void tagBtFunction(View view) {
		closeDrawer();
		// Like the backup entry, this is left to a task, so isMultiMode is not reset here.
		new GoMarkedTask(this, ASUSWebstorage.getApiCfg("0"), false, false).execute(null, (Void[]) null);
	}

	public void recentChangedBtFunction(View view) {
		closeDrawer();
		replaceMainFragment(RecentlyChangeFragment.newInstance(browseTypeBundle(-515)));
	}

	public void shareCollectionBtFunction(View view) {
		closeDrawer();
		replaceMainFragment(ShareCollectionFragment.newInstance(browseTypeBundle(-518)));
	}

	/**
	 * Opens the collaboration list on the given tab (share_type), as CollaborationBrowseFragment
	 * reads it.
	 */
	public void shareCollaborationBtFunction(int shareType) {
		closeDrawer();
		Bundle bundle = browseTypeBundle(-516);
		bundle.putInt("share_type", shareType);
		replaceMainFragment(CollaborationBrowseFragment.newInstance(bundle));
	}

	/** The drawer's entry lists the collaboration folders others share with the user. */
	public void shareCollaborationBtFunction(View view) {
		shareCollaborationBtFunction(CollaborationBrowseFragment.FROM_OTHERS);
	}

	public void mProjectSpaceBtFunction(View view) {
		closeDrawer();
		replaceMainFragment(ProjectSpaceFragment.newInstance(browseTypeBundle(-525)));
	}

	public void offlineBtFunction(View view) {
		closeDrawer();
		replaceMainFragment(OfflineFragment.newInstance(browseTypeBundle(-526)));
	}

	public void recycleBinBtFunction(View view) {
		closeDrawer();
		replaceMainFragment(RecycleBinFragment.newInstance(browseTypeBundle(-528)));
	}

	public void goUploadListBtFunction(View view) {
		closeDrawer();
		replaceMainFragment(UploadQueueFragment.newInstance(browseTypeBundle(-519)));
	}

	public void goDownloadListBtFunction(View view) {
		closeDrawer();
		replaceMainFragment(DownloadQueueFragment.newInstance(browseTypeBundle(-520)));
	}

	public void msgCenterBtFunction(View view) {
		closeDrawer();
		replaceMainFragment(NotificationCenterFragment.newInstance(browseTypeBundle(-517)));
	}

	public void dpmBtFunction(View view) {
		closeDrawer();
		// The DPM history page gets no browse-type Bundle, unlike the other drawer pages.
		replaceMainFragment(DPMHistoryFragment.newInstance());
	}

	public void goSettingBtFunction(View view) {
		closeDrawer();
		// The settings page's result arrives in onActivityResult with request code 1001.
		GoPageUtil.goSettingPage(this, 1001);
	}

	/* ---------- listener setters used by the fragments ---------- */

	public void setBackClickListener(BaseDrawerToolbarInterface.BackClickListener listener) {
		// Each setter replaces the previous listener. A page that does not set one keeps the old
		// page's listener, except for the select-mode listener, which onAttachFragment clears.
		backClickListener = listener;
	}

	public void setSearchClickListener(BaseDrawerToolbarInterface.SearchClickListener listener) {
		searchClickListener = listener;
	}

	public void setRefreshClickListener(BaseDrawerToolbarInterface.RefreshClickListener listener) {
		refreshClickListener = listener;
	}

	public void setSwitchRecyclerViewClickListener(BaseDrawerToolbarInterface.SwitchRecyclerViewClickListener listener) {
		switchRecyclerViewClickListener = listener;
	}

	public void setAllSelectClickListener(BaseDrawerToolbarInterface.AllSelectClickListener listener) {
		allSelectClickListener = listener;
	}

	public void setCancelSelectModeClickListener(BaseDrawerToolbarInterface.CancelSelectModeClickListener listener) {
		cancelSelectModeClickListener = listener;
	}

	public void setCreateCollaborationFolderClickListener(BaseDrawerToolbarInterface.CreateCollaborationFolderClickListener listener) {
		createCollaborationFolderClickListener = listener;
	}

	public void setReadAllMessageClickListener(BaseDrawerToolbarInterface.ReadAllMessageClickListener listener) {
		readAllMessageClickListener = listener;
	}

	public void setDeleteMessageClickListener(BaseDrawerToolbarInterface.DeleteMessageClickListener listener) {
		deleteMessageClickListener = listener;
	}

	public void setMenuRefreshClickListener(BaseDrawerToolbarInterface.BaseDrawerToolbarMenuInterface.RefreshClickListener listener) {
		menuRefreshClickListener = listener;
	}

	public void setMenuSortClickListener(BaseDrawerToolbarInterface.BaseDrawerToolbarMenuInterface.SortClickListener listener) {
		menuSortClickListener = listener;
	}

	public void setMenuMultiSelectClickListener(BaseDrawerToolbarInterface.BaseDrawerToolbarMenuInterface.MultiSelectClickListener listener) {
		menuMultiSelectClickListener = listener;
	}

	public void setMenuAllRemoveFilesClickListener(BaseDrawerToolbarInterface.BaseDrawerToolbarMenuInterface.AllRemoveFilesClickListener listener) {
		menuAllRemoveFilesClickListener = listener;
	}

	public void setMenuAllMoveFilesClickListener(BaseDrawerToolbarInterface.BaseDrawerToolbarMenuInterface.AllMoveFilesClickListener listener) {
		menuAllMoveFilesClickListener = listener;
	}

	public void setMenuAllCopyFilesClickListener(BaseDrawerToolbarInterface.BaseDrawerToolbarMenuInterface.AllCopyFilesClickListener listener) {
		menuAllCopyFilesClickListener = listener;
	}

	public void setMenuAllDownloadFilesClickListener(BaseDrawerToolbarInterface.BaseDrawerToolbarMenuInterface.AllDownloadFilesClickListener listener) {
		menuAllDownloadFilesClickListener = listener;
	}

	public void setMenuAddShareCodeClickListener(BaseDrawerToolbarInterface.BaseDrawerToolbarMenuInterface.AddShareCodeClickListener listener) {
		menuAddShareCodeClickListener = listener;
	}

	public void setMenuAllRestoreClickListener(BaseDrawerToolbarInterface.BaseDrawerToolbarMenuInterface.AllRestoreClickListener listener) {
		menuAllRestoreClickListener = listener;
	}

	public void setMenuAllDeleteClickListener(BaseDrawerToolbarInterface.BaseDrawerToolbarMenuInterface.AllDeleteClickListener listener) {
		menuAllDeleteClickListener = listener;
	}

	public void setMenuReloadFailedUploadItemClickListener(BaseDrawerToolbarInterface.BaseDrawerToolbarMenuInterface.ReloadFailedUploadItemClickListener listener) {
		menuReloadFailedUploadItemClickListener = listener;
	}

	public void setMenuClearFailedUploadItemClickListener(BaseDrawerToolbarInterface.BaseDrawerToolbarMenuInterface.ClearFailedUploadItemClickListener listener) {
		menuClearFailedUploadItemClickListener = listener;
	}

	public void setMenuClearSuccessUploadItemClickListener(BaseDrawerToolbarInterface.BaseDrawerToolbarMenuInterface.ClearSuccessUploadItemClickListener listener) {
		menuClearSuccessUploadItemClickListener = listener;
	}

	public void setMenuClearSuccessDownloadItemClickListener(BaseDrawerToolbarInterface.BaseDrawerToolbarMenuInterface.ClearSuccessDownloadItemClickListener listener) {
		menuClearSuccessDownloadItemClickListener = listener;
	}

	/**
	 * The transfer listeners are called from transferReceiver on the main thread, and only while
	 * the activity is resumed.
	 */
	public void setUploadListener(BroadcastInterface.UploadListener listener) {
		uploadListener = listener;
	}

	public void setOfflineDownloadListener(BroadcastInterface.OfflineDownloadListener listener) {
		offlineDownloadListener = listener;
	}

	public void setDownloadListener(BroadcastInterface.DownloadListener listener) {
		downloadListener = listener;
	}

	/**
	 * The fragment showing a list is told when one of its items was moved away or removed.
	 */
	public void setItemEditListener(BroadcastInterface.ItemEditListener listener) {
		itemEditListener = listener;
	}

	/**
	 * Only one listener is held at a time, and a page that sets it receives every result,
	 * including results other pages requested.
	 */
	public void setActivityResultCallbackListener(ActivityResultListener listener) {
		activityResultListener = listener;
	}
}
