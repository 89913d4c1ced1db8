/*
 * Shows the contents of a backup folder in a swipe-refreshable recycler list and lets the user
 * open subfolders, go back up, sort, search, refresh and act on single items through a bottom
 * sheet. On activity creation it builds a BrowseToObject from the fragment arguments and asks the
 * shared AWSBrowseFolderHelper to load that folder. Results come back through one of two
 * BrowseReturnListener instances, which hand them to successBrowseDisplay or failBrowseDisplay.
 * The inherited fields bto (the folder being requested) and bv (the last loaded result) are read
 * by almost every handler. Toolbar, activity-result, item-edit and offline-download listeners are
 * registered on the host drawer activity, and tmpDownloadFs carries the item picked for download
 * from the bottom sheet to the later activity result.
 */
package com.zallenor.asuswebstorage.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.Toast;

import com.brireria.webstorage.util.AWSUtil;
import com.zallenor.asuswebstorage.ASUSWebstorage;
import com.zallenor.asuswebstorage.AWSBrowseFolderHelper;
import com.zallenor.asuswebstorage.DownloadService;
import com.zallenor.asuswebstorage.R;
import com.zallenor.asuswebstorage.ansytask.AddDownloadTask;
import com.zallenor.asuswebstorage.ansytask.BrowseToCloudTask;
import com.zallenor.asuswebstorage.ansytask.FolderDownloadProcessTask;
import com.zallenor.asuswebstorage.dto.BrowseToObject;
import com.zallenor.asuswebstorage.handler.FolderBrowseHandler;
import com.zallenor.asuswebstorage.handler.entity.CheckPrivilege;
import com.zallenor.asuswebstorage.handler.entity.FsInfo;
import com.zallenor.asuswebstorage.model.DownloadModel;
import com.zallenor.asuswebstorage.sqlite.entity.DownloadItem;
import com.zallenor.asuswebstorage.sqlite.helper.OOBEFlagHelper;
import com.zallenor.asuswebstorage.sqlite.helper.OfflineFileListHelper;
import com.zallenor.asuswebstorage.view.component.FsMenuBottomSheet;
import com.zallenor.asuswebstorage.view.navigate.BrowseActivityUtility;
import com.zallenor.asuswebstorage.view.navigate.FsInfoRecyclerViewAdapter;
import com.zallenor.asuswebstorage.vo.BrowseVo;

import java.util.ArrayList;
import java.util.List;

public class BackupItemFragment extends BrowseFragment {
	public static final String TAG = BackupItemFragment.class.getSimpleName();
	// UI
	private FolderBrowseHandler fbHandler;
	/**
	 * Title that browseReturnListener shows when the current folder id equals the
	 * "circle_folder_id" argument.
	 */
	private String homeName = "";
	/**
	 * Set when the bottom sheet's download action is chosen and read when request code 48 or 49
	 * returns, so it must be set before the picker result arrives.
	 */
	private FsInfo tmpDownloadFs;
	/**
	 * Opens the sort menu only after a folder has loaded (bv non-null) and the device is online;
	 * otherwise it shows the disconnection toast.
	 */
	public BaseDrawerToolbarInterface.BaseDrawerToolbarMenuInterface.SortClickListener menuSortClickListener = new BaseDrawerToolbarInterface.BaseDrawerToolbarMenuInterface.SortClickListener() {

		@Override
		public void onClick() {
			if (bv == null || !ASUSWebstorage.haveInternet()) {
				Toast.makeText(context, getString(R.string.dialog_buildtunnel_fail_disconnection_mesg), Toast.LENGTH_SHORT).show();
			} else {
				initSortMenu();
			}
		}
	};

	public BaseDrawerToolbarInterface.SwitchRecyclerViewClickListener switchRecyclerViewClickListener = new BaseDrawerToolbarInterface.SwitchRecyclerViewClickListener() {

		@Override
		public void onClick(MenuItem item) {
			switchViewToListOrGrid(item);
		}
	};

	public BaseDrawerToolbarInterface.BaseDrawerToolbarMenuInterface.RefreshClickListener menuRefreshClickListener = new BaseDrawerToolbarInterface.BaseDrawerToolbarMenuInterface.RefreshClickListener() {

		@Override
		public void onClick() {
			onRefreshData();
		}
	};

	private BaseDrawerToolbarInterface.RefreshClickListener refreshClickListener = new BaseDrawerToolbarInterface.RefreshClickListener() {

		@Override
		public void onClick() {
			onRefreshData();
		}
	};

	/**
	 * Ignored while a browse is running. It passes the current browse type, the value -523 as the
	 * new type and the current ancestor ids, then replaces this fragment in R.id.mainFragment with
	 * the search screen.
	 */
	public BaseDrawerToolbarInterface.SearchClickListener searchClickListener = new BaseDrawerToolbarInterface.SearchClickListener() {

		@Override
		public void onClick() {
			if (!AWSBrowseFolderHelper.getInstance().isRunning) {
				Bundle bundle = new Bundle();
				bundle.putInt("org_browse_type", baseDrawerActivity.nowBrowseType);
				bundle.putInt("now_browse_type", -523);
				bundle.putStringArrayList("ancestor_ids", bto.getAncestorIds());
				SearchFragment searchFragment = SearchFragment.newInstance(bundle);
				((FragmentActivity) context).getSupportFragmentManager().beginTransaction().replace(R.id.mainFragment, searchFragment).commit();
			}
		}
	};

	private BaseDrawerToolbarInterface.BackClickListener backClickListener = new BaseDrawerToolbarInterface.BackClickListener() {

		@Override
		public void onClick() {
			backProcess(null);
		}
	};
	/**
	 * Listener for the initial load, refreshes and load-more. Each of success, failure and auth
	 * failure clears isBrowsingMore and isSameActivity and turns the toolbar progress off; every
	 * callback stops the swipe spinner.
	 */
	private AWSBrowseFolderHelper.BrowseReturnListener browseReturnListener = new AWSBrowseFolderHelper.BrowseReturnListener() {

		@Override
		public void onProgress(Integer... params) {
			// Only the progress report with params[0] equal to 0 updates the title and toolbar
			// progress; later reports are ignored.
			if (params[0] == 0) {
				if (getArguments().getString("circle_folder_id") != null && bto.getBrowseId().equals(getArguments().getString("circle_folder_id"))) {
					baseDrawerActivity.getSupportActionBar().setTitle(homeName);
				} else {
					baseDrawerActivity.getSupportActionBar().setTitle(bto.getBrowseName());
				}
				baseDrawerActivity.setSupportProgress(Window.PROGRESS_END);
				baseDrawerActivity.setSupportProgressBarIndeterminate(true);
			}
		}

		@Override
		public void onSuccess(BrowseVo bv) {
			isBrowsingMore = false;
			isSameActivity = false;
			successBrowseDisplay(bv, true);
			baseDrawerActivity.setSupportProgressBarIndeterminate(false);
			mSwipeRefreshLayout.setRefreshing(false);
		}

		@Override
		public void onFail(BrowseVo bv) {
			isBrowsingMore = false;
			isSameActivity = false;
			failBrowseDisplay(bv);
			baseDrawerActivity.setSupportProgressBarIndeterminate(false);
			mSwipeRefreshLayout.setRefreshing(false);
		}

		@Override
		public void onFailAuth() {
			isBrowsingMore = false;
			isSameActivity = false;
			renewToken();
			baseDrawerActivity.setSupportProgressBarIndeterminate(false);
			mSwipeRefreshLayout.setRefreshing(false);
		}

		@Override
		public void onConnectFail() {
			mSwipeRefreshLayout.setRefreshing(false);
		}
	};

	/**
	 * Listener for moving into a child folder or back to a parent. Unlike browseReturnListener it
	 * leaves isBrowsingMore, isSameActivity and the toolbar progress alone, and it decides whether
	 * the home button acts as back.
	 */
	private AWSBrowseFolderHelper.BrowseReturnListener changePageBrowseReturnListener = new AWSBrowseFolderHelper.BrowseReturnListener() {

		@Override
		public void onProgress(Integer... params) {
			if (params[0] == 0) {
				baseDrawerActivity.getSupportActionBar().setTitle(bto.getBrowseName());
				// The sync folder id and the ids "0", "-3" and "-5" count as top-level folders,
				// where home is not shown as back; any other id turns it into back.
				if (bto.getBrowseId().equals(baseDrawerActivity.apiConfig.MySyncFolderId) || bto.getBrowseId().equals("0") || bto.getBrowseId().equals("-3") || bto.getBrowseId().equals("-5")) {
					baseDrawerActivity.setHomeIsBack(false);
				} else {
					baseDrawerActivity.setHomeIsBack(true);
				}
			}
		}

		@Override
		public void onSuccess(BrowseVo bv) {
			successBrowseDisplay(bv, true);
			mSwipeRefreshLayout.setRefreshing(false);
		}

		@Override
		public void onFail(BrowseVo bv) {
			failBrowseDisplay(bv);
			mSwipeRefreshLayout.setRefreshing(false);
		}

		@Override
		public void onFailAuth() {
			renewToken();
			mSwipeRefreshLayout.setRefreshing(false);
		}

		@Override
		public void onConnectFail() {
			mSwipeRefreshLayout.setRefreshing(false);
		}
	};

	private BrowseFragment.RecyclerViewEventListener recyclerViewEventListener = new BrowseFragment.RecyclerViewEventListener() {

		@Override
		public void goNextPage(final BrowseToObject bto) {
			if (fsInfoRecyclerViewAdapter != null) {
				fsInfoRecyclerViewAdapter.setList(new ArrayList<FsInfo>());
				fsInfoRecyclerViewAdapter.notifyDataSetChanged();
			}
			if (!mSwipeRefreshLayout.isRefreshing()) {
				// The spinner is switched on from a posted runnable with zero delay, so it runs on
				// a later pass of the main looper instead of inline.
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						mSwipeRefreshLayout.setRefreshing(true);
					}
				}, 0);
			}
			AWSBrowseFolderHelper.getInstance().browseFolder(context, bto, null, true, baseDrawerActivity.ownerId, baseDrawerActivity.privilege, changePageBrowseReturnListener);
		}

		@Override
		public void onLoadMore(final BrowseToObject bto) {
			// Unlike a fresh browse, this passes the adapter's current list and false, and uses
			// browseReturnListener so the load-more flags are cleared when it ends.
			AWSBrowseFolderHelper.getInstance().browseFolder(context, bto, fsInfoRecyclerViewAdapter.getList(), false, baseDrawerActivity.ownerId, baseDrawerActivity.privilege, browseReturnListener);
		}
	};
	/**
	 * A move or removal made elsewhere reloads the current folder from its first page.
	 */
	private BroadcastInterface.ItemEditListener itemEditListener = new BroadcastInterface.ItemEditListener() {

		@Override
		public void onMove() {
			onRefreshData();
		}

		@Override
		public void onRemove() {
			onRefreshData();
		}
	};

	private BroadcastInterface.OfflineDownloadListener offlineDownloadListener = new BroadcastInterface.OfflineDownloadListener() {
		// Last percent seen; it is shared by every download reported to this listener, not kept
		// per file.
		int nowPercent = 0;

		@Override
		public void onProgress(Intent intent) {
			// -999 is the fallback when the broadcast has no id; such an id is looked up like any
			// other.
			long fileid = intent.getLongExtra("dlid", -999);
			int progress = intent.getIntExtra("percent", 0);
			Log.e(TAG + fileid, String.valueOf(progress));
			// Only downloads registered in the application's offline download map cause the list
			// to be redrawn.
			DownloadItem dmfile = (DownloadItem) ASUSWebstorage.offlineDownloadItems.get(String.valueOf(fileid));
			if (dmfile != null) {
				fsInfoRecyclerViewAdapter.notifyDataSetChanged();
				if (progress != nowPercent) {
					fsInfoRecyclerViewAdapter.notifyDataSetChanged();
					nowPercent = progress;
				}
			}
		}

		@Override
		public void onComplete(Intent intent) {
			final long fileId = intent.getLongExtra("dlid", -999);
			int status = intent.getIntExtra("dlstatus", -1);
			if (status == DownloadModel.DownloadStatus.NotEnoughSpace.getInt()) {
				materialDialogComponent.showMessage(null, getString(R.string.cloud_status_224), new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						OfflineFileListHelper.deleteOfflineItem(context, String.valueOf(fileId));
						fsInfoRecyclerViewAdapter.notifyDataSetChanged();
						materialDialogComponent.dismiss();
					}
				});
				materialDialogComponent.show();
			} else if (status == DownloadModel.DownloadStatus.Fail.getInt()) {
				materialDialogComponent.showMessage(null, getString(R.string.dialog_na_server_fail), new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						OfflineFileListHelper.deleteOfflineItem(context, String.valueOf(fileId));
						fsInfoRecyclerViewAdapter.notifyDataSetChanged();
						materialDialogComponent.dismiss();
					}
				});
				materialDialogComponent.show();
			} else if (status == DownloadModel.DownloadStatus.NoNetwork.getInt()) {
				materialDialogComponent.showMessage(null, getString(R.string.dialog_buildtunnel_fail_disconnection_mesg), new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						OfflineFileListHelper.deleteOfflineItem(context, String.valueOf(fileId));
						fsInfoRecyclerViewAdapter.notifyDataSetChanged();
						materialDialogComponent.dismiss();
					}
				});
				materialDialogComponent.show();
			}
		}
	};
	/**
	 * Dispatches results by request code: 900 and 899 move the selected items, 901 copies them,
	 * and 48 and 49 start a download to the location the user picked.
	 */
	private ActivityResultListener activityResultListener = new ActivityResultListener() {

		@Override
		public void onActivityResultCallBack(int requestCode, int resultCode, Intent data) {
			// Code 900 is handled only in select mode; outside it, a 900 result matches none of
			// the later branches and is dropped.
			if (fsInfoRecyclerViewAdapter != null && fsInfoRecyclerViewAdapter.getIsSelectMode() && requestCode == 900) {
				if (resultCode == Activity.RESULT_OK && data != null) {
					Bundle bundle = data.getExtras();
					if (bundle != null) {
						String currentTargetFolder = bundle.getString("currentTargetFolder", null);
						// Group awareness defaults to true here when the key is missing, while the
						// 901 and 899 branches use getBoolean's default of false.
						boolean isgroupaware = bundle.getBoolean("isgroupaware", true);
						BrowseActivityUtility.moveToByActivityResult(context, baseDrawerActivity.apiConfig, fsInfoRecyclerViewAdapter, currentTargetFolder, isgroupaware, 900, moveInfo, bv);
					}
				}
			} else if (fsInfoRecyclerViewAdapter != null && requestCode == 901) {
				if (resultCode == Activity.RESULT_OK && data != null) {
					Bundle bundle = data.getExtras();
					if (bundle != null) {
						ArrayList<String> copyToFileIds = bundle.getStringArrayList("fileIds");
						ArrayList<String> copyToFileIds2 = bundle.getStringArrayList("folderIds");
						String currentTargetFolder = bundle.getString("currentTargetFolder");
						boolean isgroupaware = bundle.getBoolean("isgroupaware");
						String provide_user_id = bundle.getString("provide_user_id");
						String owner = bundle.getString("owner");

						// Multi-select mode is ended before the copy starts, while the 900 and 899
						// moves hand the adapter over still in its current mode.
						cancelMultiSelectMode(true);
						BrowseActivityUtility.copyToByActivityResult(context, baseDrawerActivity.apiConfig, fsInfoRecyclerViewAdapter, copyToFileIds, copyToFileIds2, currentTargetFolder, isgroupaware, provide_user_id, owner);
					}
				}
			} else if (fsInfoRecyclerViewAdapter != null && requestCode == 899) {
				if (resultCode == Activity.RESULT_OK && data != null) {
					Bundle bundle = data.getExtras();
					if (bundle != null) {
						String currentTargetFolder = bundle.getString("currentTargetFolder");
						boolean isgroupaware = bundle.getBoolean("isgroupaware");
						BrowseActivityUtility.moveToByActivityResult(context, baseDrawerActivity.apiConfig, fsInfoRecyclerViewAdapter, currentTargetFolder, isgroupaware, 899, moveInfo, bv);
					}
				}
			} else if (resultCode == Activity.RESULT_OK && (requestCode == 48 || requestCode == 49)) {
				Uri uri = data.getData();
				// On KitKat and later the read and write grant on the chosen URI is persisted, so
				// the download can keep writing to it after this callback returns.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
					context.getContentResolver().takePersistableUriPermission(uri, Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
				}
				DownloadItem dmfile = new DownloadItem();
				switch (requestCode) {
				case 48:
					// Long.valueOf throws NumberFormatException if the stored id is not numeric.
					dmfile.fileid = Long.valueOf(tmpDownloadFs.id);
					dmfile.userid = baseDrawerActivity.apiConfig.userid;
					dmfile.homeid = baseDrawerActivity.apiConfig.deviceId;
					dmfile.filename = tmpDownloadFs.display;
					dmfile.size = tmpDownloadFs.fsize;
					dmfile.fileuploadtime = tmpDownloadFs.fileUploadTime;
					dmfile.areaid = 0;
					// The three checks run in order and later ones overwrite earlier ones, so
					// infected beats suspect and suspect beats risk; an item flagged both as
					// privacy risk and as infected ends with ISINFECTED.
					if (tmpDownloadFs.isprivacyrisk) {
						dmfile.status = DownloadItem.PRIVACY_RISK;
					}
					if (tmpDownloadFs.isprivacysuspect) {
						dmfile.status = DownloadItem.PRIVACY_SUSPECT;
					}
					if (tmpDownloadFs.isinfected)
						dmfile.status = DownloadItem.ISINFECTED;
					// The chosen destination is stored as the last download path and the static
					// download type is set to 1 here and to 2 for folders, both before the task
					// starts.
					ASUSWebstorage.lastDownloadPath = uri.toString();
					DownloadService.downloadType = 1;

					new AddDownloadTask(context, uri.toString(), dmfile, baseDrawerActivity.apiConfig.userid, dmfile.filename).execute(null, null);
					break;
				case 49:
					// The folder download takes an array, so the single remembered item is wrapped
					// in a one-element array.
					FsInfo[] fsinfos = { tmpDownloadFs };
					ASUSWebstorage.lastDownloadPath = uri.toString();
					DownloadService.downloadType = 2;
					new FolderDownloadProcessTask(context, 0, baseDrawerActivity.apiConfig, fsinfos, uri.toString(), baseDrawerActivity.ownerId, baseDrawerActivity.privilege) {
						@Override
						protected void onGetAllDownloadList(List<DownloadItem> downloadList) {
							super.onGetAllDownloadList(downloadList);
						}
					}.execute(null, (Void) null);
					break;
				}
			}
		}
	};

	/**
	 * The bundle is read later for "fi.id", "fi.display", "fi.isbackup", "fi.isReadOnly" and
	 * "circle_folder_id".
	 */
	public static BackupItemFragment newInstance(Bundle args) {
		BackupItemFragment fragment = new BackupItemFragment();
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		baseDrawerActivity.setHomeIsBack(false);
		baseDrawerActivity.getSupportActionBar().setTitle(R.string.navigate_root_my_backups);
		// Records -512 as the activity's browse type; the search listener passes it on as
		// "org_browse_type".
		baseDrawerActivity.nowBrowseType = -512;
		ASUSWebstorage.isFirstTimeToAp = false;
		useSearch = true;
		isCircle = false;
		isSameActivity = false;
		emptyView = fragmentView.findViewById(R.id.s_browse_empty_msg_block);
		emptyView.setVisibility(View.GONE);
		setInitContentView();
		setInitBrowseFolder();
		setSearchBar();
		recyclerView = (RecyclerView) fragmentView.findViewById(R.id.s_browse_recycler_view);
		initList();
		setMenuClickListener();
		setRecyclerViewEventListener(recyclerViewEventListener);
		baseDrawerActivity.setActivityResultCallbackListener(activityResultListener);
		baseDrawerActivity.setItemEditListener(itemEditListener);
		baseDrawerActivity.setOfflineDownloadListener(offlineDownloadListener);
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
		MenuItem recyclerViewMenuItem = menu.findItem(R.id.list_view_mode);
		if (recyclerViewMenuItem != null) {
			if (getViewMode() == 0x1) {
				recyclerViewMenuItem.setIcon(ContextCompat.getDrawable(context, R.drawable.icon_gridview));
			} else {
				recyclerViewMenuItem.setIcon(ContextCompat.getDrawable(context, R.drawable.icon_listview));
			}
		}
		// A folder the user may not create in is treated as read-only
		if (bv != null && bto != null) {
			// The check combines the user id from the "0" API config, the folder's contributor and
			// collection owner, and the activity's privilege; read-only is only ever set here,
			// never cleared.
			CheckPrivilege checkPrivilege = new CheckPrivilege(ASUSWebstorage.getApiCfg("0").userid, bto.getContributor(), bto.getCollOwnerId(), baseDrawerActivity.privilege);
			if (!checkPrivilege.canCreate) {
				bto.setReadOnly(true);
			}
		}
	}

	@Override
	protected void showItemMenu(int position) {
		super.showItemMenu(position);
		fsMenuBottomSheet = initBottomSheet(position);
		fsMenuBottomSheet.setOnItemClickListener(new BrowseFragment.BottomSheetListener(position, fsMenuBottomSheet) {
			private FsMenuBottomSheet fsMenuBottomSheet = getBottomSheet();
			private int position = getPosition();

			@Override
			protected void onPermissionSuccess() {
				// Runs once the base listener reports permission granted, downloading the sheet's
				// item in the context of the current folder.
				fsMenuBottomSheet.downloadItem(context, baseDrawerActivity.apiConfig, fsMenuBottomSheet.getFsInfo(), bto);
			}

			@Override
			public void onDownloadClick(FsInfo fsInfo) {
				// Remembered before the base handler runs because the folder picker result
				// (request 48 or 49) arrives later and reads tmpDownloadFs.
				tmpDownloadFs = fsInfo;
				super.onDownloadClick(fsInfo);
			}

			@Override
			public void onOpenClick(FsInfo fsInfo) {
				super.onOpenClick(fsInfo);
			}

			@Override
			public void onShare(FsInfo fsInfo) {
				fsMenuBottomSheet.goShareSettingView(context, baseDrawerActivity.apiConfig, fsInfoRecyclerViewAdapter, fsInfo, position);
			}

			@Override
			public void onCopyShareLink(FsInfo fsInfo) {
				fsMenuBottomSheet.copyShareLink(context, baseDrawerActivity.apiConfig, fsInfo, fsInfoRecyclerViewAdapter, position);
			}

			@Override
			public void onStarClick(FsInfo fsInfo) {
				fsMenuBottomSheet.staredItem(context, baseDrawerActivity.apiConfig, fsInfoRecyclerViewAdapter, fsInfo);
			}

			@Override
			public void onOfflineClick(FsInfo fsInfo) {
				super.onOfflineClick(fsInfo);
			}

			@Override
			public void onMessageClick(FsInfo fsInfo) {
				fsMenuBottomSheet.goMessageView(context, baseDrawerActivity.apiConfig, fsInfo);
			}

			@Override
			public void onCopyClick(FsInfo fsInfo) {
				fsMenuBottomSheet.copyItem(context, baseDrawerActivity.apiConfig, fsInfo, bto);
			}

			@Override
			public void onVersionClick(FsInfo fsInfo) {
				fsMenuBottomSheet.goVersionView(context, fsInfo);
			}

			@Override
			public void onOfficeOpenClick(FsInfo fsInfo) {
				fsMenuBottomSheet.officeOpenItem(context, fsInfo, bv);
			}
		});
		fsMenuBottomSheet.showListBottomSheet();
	}

	// UI Methods
	private void setInitContentView() {
		// Hides the all-shares button when the account may not create public shares (value 0) and
		// the button exists, and makes a pull-to-refresh reload the current folder.
		mSwipeRefreshLayout = (SwipeRefreshLayout) fragmentView.findViewById(R.id.swipe_refresh_layout);
		if (accSetting != null && baseDrawerActivity.apiConfig.enableCreatePublicShare == 0 && fragmentView.findViewById(R.id.allSharesBt) != null) {
			fragmentView.findViewById(R.id.allSharesBt).setVisibility(View.GONE);// no
																					// share.
		}
		mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				mSwipeRefreshLayout.setRefreshing(true);
				onRefreshData();
			}
		});
	}

	@Override
	protected void setInitBrowseFolder() {
		super.setInitBrowseFolder();
		fbHandler = new FolderBrowseHandler(context, baseDrawerActivity.apiConfig, baseDrawerActivity.ownerId, baseDrawerActivity.privilege);
		if (fbHandler.errMsg.length() > 0) {
			fbHandler.showErrorMessage(materialDialogComponent, baseDrawerActivity);
		} else {
			FsInfo fi = new FsInfo();
			if (getArguments().getString("fi.id") != null) {
				fi.id = getArguments().getString("fi.id");
				// A non-numeric id leaves num at 0; for example "system.x" or "abc" keep home as
				// non-back, while "123" turns it into back unless isCircle is set.
				int num = 0;
				try {
					num = Integer.valueOf(fi.id);
				} catch (Exception ex) {
				}
				if (fi.id.startsWith("system.") || num <= 0) {
					baseDrawerActivity.setHomeIsBack(false);
				} else {
					if (!isCircle)
						baseDrawerActivity.setHomeIsBack(true);
				}
			}
			if (getArguments().getString("fi.display") != null) {
				fi.display = getArguments().getString("fi.display");
			}
			if (getArguments().getString("fi.isbackup") != null) {
				fi.isbackup = getArguments().getString("fi.isbackup");
				emptyView.setVisibility(View.GONE);
			}
			// Missing "fi.isReadOnly" means a writable folder.
			fi.isReadOnly = getArguments().getBoolean("fi.isReadOnly", false);
			bto = new BrowseToObject(ASUSWebstorage.getApiCfg("0"), fi);
			// Paging always starts at page 1 with the configured page size.
			bto.setBrowsePaging(ASUSWebstorage.fbPageEnable, 0x1, ASUSWebstorage.fbPageSize);
			try {
				// If accSetting is null or holds a value the sort types reject, the exception is
				// swallowed and bto keeps its default sort.
				bto.setSort(BrowseToObject.SortBy.getType(accSetting.browseSort), BrowseToObject.SortDirection.getType(accSetting.browseSortByDesc));
			} catch (Exception ex) {
			}
			// updateOffline is reset before each new browse here and on the refresh and back
			// paths.
			updateOffline = false;
			if (!mSwipeRefreshLayout.isRefreshing()) {
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						mSwipeRefreshLayout.setRefreshing(true);
					}
				}, 0);
			}
			AWSBrowseFolderHelper.getInstance().browseFolder(context, bto, null, true, baseDrawerActivity.ownerId, baseDrawerActivity.privilege, browseReturnListener);
		}
	}

	@Override
	protected void successBrowseDisplay(BrowseVo bv, Boolean cancelselect) {
		this.bv = bv;
		if (fragmentView.findViewById(R.id.btn_check_all) != null) {
			((CheckBox) fragmentView.findViewById(R.id.btn_check_all)).setChecked(false);
		}
		// Cached results trigger a BrowseToCloudTask for the same folder.
		if (bv.isCachData())
			new BrowseToCloudTask(context, bto, null).execute(null, (Void[]) null);
		baseDrawerActivity.getSupportActionBar().setTitle(bv.getBrowseFolderName());
		// The ancestor list is rebuilt with only the current folder id, so search receives a
		// one-element list.
		ArrayList<String> ancestorIds = new ArrayList<String>();
		ancestorIds.add(bv.getBrowseFolderId());
		bto.setAncestorIds(ancestorIds);
		if (bv.getFsInfos() != null && bv.getFsInfos().size() > 0) {
			recyclerView.setVisibility(View.VISIBLE);
			emptyView.setVisibility(View.GONE);
			fsInfoRecyclerViewAdapter.setList(bv.getFsInfos());
			fsInfoRecyclerViewAdapter.notifyDataSetChanged();
			fsInfoRecyclerViewAdapter.setOnItemClickListener(recyclerViewItemClickListener);
			fsInfoRecyclerViewAdapter.setDisplayEventHandler(recyclerViewItemDisplayHandler);
		} else {
			recyclerView.setVisibility(View.GONE);
			showEmptyView(context, R.id.s_browse_empty_img, R.drawable.empty_backup, R.id.s_browse_empty_txt1, getString(R.string.backup_folder_null1), R.id.s_browse_empty_txt2, getString(R.string.backup_folder_null2));
		}
		// When the isFirstTimeToUse resource is false the flag is always cleared; when true it is
		// cleared only in portrait or on screens smaller than xlarge, so an xlarge tablet in
		// landscape keeps it.
		if (!getResources().getBoolean(R.bool.isFirstTimeToUse)) {
			ASUSWebstorage.isFirstTimeToUse = false;
			OOBEFlagHelper.updateFirstTimeToUseFlag(context, 0);
		} else if (getResources().getBoolean(R.bool.isFirstTimeToUse)) {
			if (ASUSWebstorage.isFirstTimeToUse && (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT || (getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) != Configuration.SCREENLAYOUT_SIZE_XLARGE)) {
				OOBEFlagHelper.updateFirstTimeToUseFlag(context, 0);
			}
		}
		// Outside select mode the multi-select UI is cancelled; in select mode the check-all box
		// stays visible.
		if (cancelselect) {
			if (fsInfoRecyclerViewAdapter != null && !fsInfoRecyclerViewAdapter.getIsSelectMode()) {
				cancelMultiSelectMode(false);
			} else if (fragmentView.findViewById(R.id.btn_check_all) != null) {
				fragmentView.findViewById(R.id.btn_check_all).setVisibility(View.VISIBLE);
			}
		}
	}

	@Override
	protected void successByInitCacheBrowse() {
		AWSBrowseFolderHelper.getInstance().browseFolder(context, bto, null, false, baseDrawerActivity.ownerId, baseDrawerActivity.privilege, new AWSBrowseFolderHelper.BrowseReturnListener() {

			@Override
			public void onConnectFail() {
			}

			@Override
			public void onProgress(Integer... params) {
			}

			@Override
			public void onSuccess(BrowseVo bv) {
				if (fsInfoRecyclerViewAdapter != null) {
					fsInfoRecyclerViewAdapter.setList(bv.getFsInfos());
					fsInfoRecyclerViewAdapter.notifyDataSetChanged();
				}
			}

			@Override
			public void onFail(BrowseVo bv) {
			}

			@Override
			public void onFailAuth() {
			}
		});
	}

	@Override
	protected void failBrowseDisplay(BrowseVo bv) {
		if (bv.getBrowseType() == BrowseToObject.BrowseType.Browse && (bv.getErrMsg().length() > 0 || bv.getBrowseTotal() == 0) && bv.getBrowsePage() == 0x1) {
			this.bv = null;
			recyclerView.setVisibility(View.GONE);
			if (fsInfoRecyclerViewAdapter == null) {
				SharedPreferences preferences = ASUSWebstorage.applicationContext.getSharedPreferences("aws", Context.MODE_PRIVATE);
				int viewMode = preferences.getInt("RecyclerViewMode", 1);
				fsInfoRecyclerViewAdapter = new FsInfoRecyclerViewAdapter(context, new ArrayList<FsInfo>(), baseDrawerActivity.apiConfig, viewMode);
				recyclerView.setAdapter(fsInfoRecyclerViewAdapter);
			} else {
				fsInfoRecyclerViewAdapter.setList(new ArrayList<FsInfo>());
				fsInfoRecyclerViewAdapter.notifyDataSetChanged();
			}
		}
	}

	@Override
	protected void renewToken() {
		super.renewToken();
	}

	/**
	 * Registers this fragment's listeners on the host activity so its toolbar actions are routed
	 * here.
	 */
	private void setMenuClickListener() {
		baseDrawerActivity.setMenuSortClickListener(menuSortClickListener);
		baseDrawerActivity.setRefreshClickListener(refreshClickListener);
		baseDrawerActivity.setMenuRefreshClickListener(menuRefreshClickListener);
		baseDrawerActivity.setBackClickListener(backClickListener);
		baseDrawerActivity.setSwitchRecyclerViewClickListener(switchRecyclerViewClickListener);
		baseDrawerActivity.setSearchClickListener(searchClickListener);
	}

	@Override
	protected void refreshData() {
		onRefreshData();
	}

	/**
	 * Always reloads from page 1 after ending multi-select and clearing the selection. It re-reads
	 * the "0" API config into both the activity and bto so the reload uses current credentials,
	 * and passes isSameActivity, which is true after sort_refresh.
	 */
	public void onRefreshData() {
		if (!mSwipeRefreshLayout.isRefreshing()) {
			mSwipeRefreshLayout.setRefreshing(true);
		}
		cancelMultiSelectMode(true);
		if (fsInfoRecyclerViewAdapter != null && fsInfoRecyclerViewAdapter.getSelectItems() != null) {
			fsInfoRecyclerViewAdapter.getSelectItems().clear();
			fsInfoRecyclerViewAdapter.setSelectItems(null);
		}
		if (bto != null) {
			baseDrawerActivity.apiConfig = ASUSWebstorage.getApiCfg("0");
			bto.setApicfg(baseDrawerActivity.apiConfig);
			bto.setBrowsePage(0x1);
			updateOffline = false;
			AWSBrowseFolderHelper.getInstance().browseFolder(context, bto, null, isSameActivity, baseDrawerActivity.ownerId, baseDrawerActivity.privilege, browseReturnListener);
		}
	}

	@Override
	protected void backProcess(View v) {
		super.backProcess(v);
		// A running browse, no loaded result, an empty parent id, or a parent of "-5" or "-999"
		// all count as the top.
		if (AWSBrowseFolderHelper.getInstance().isRunning || bv == null || bv.getParentFolderId() == null || bv.getParentFolderId().length() <= 0 || bv.getParentFolderId().equals("-5") || bv.getParentFolderId().equals("-999")) {
			if (getResources().getBoolean(R.bool.isFirstTimeToUse)) {
				if (ASUSWebstorage.isFirstTimeToUse) {
					ASUSWebstorage.isFirstTimeToUse = false;
					OOBEFlagHelper.updateFirstTimeToUseFlag(context, 0);
				}
			}
			if (v == null)
				baseDrawerActivity.finish();
			return;
		}
		try {
			// A non-numeric parent id throws here and finishes the activity. Negative ids other
			// than -3 leave the screen: parent "-7" exits, while "-3" or "12" are browsed.
			long bpfId = Long.valueOf(bv.getParentFolderId());
			if (bpfId < 0 && bpfId != -3) {
				if (v == null) {
					baseDrawerActivity.finish();
				} else {
					baseDrawerActivity.onBackPressed();
				}
			} else {
				FsInfo fi = new FsInfo();
				fi.id = bv.getParentFolderId();
				fi.display = bv.getParentFolderName();
				// The parent inherits the current backup and read-only flags.
				fi.isbackup = bto.isBackup() ? "1" : "0";
				fi.isReadOnly = bto.isReadOnly();
				bto = new BrowseToObject(ASUSWebstorage.getApiCfg("0"), fi);
				bto.setBrowsePaging(ASUSWebstorage.fbPageEnable, 0x1, ASUSWebstorage.fbPageSize);
				bto.setSort(BrowseToObject.SortBy.getType(accSetting.browseSort), BrowseToObject.SortDirection.getType(accSetting.browseSortByDesc));
				bto.setSortDirection(BrowseToObject.SortDirection.getType(accSetting.browseSortByDesc));

				updateOffline = false;
				if (fsInfoRecyclerViewAdapter != null) {
					fsInfoRecyclerViewAdapter.setList(new ArrayList<FsInfo>());
					fsInfoRecyclerViewAdapter.notifyDataSetChanged();
				}
				if (!mSwipeRefreshLayout.isRefreshing()) {
					new Handler().postDelayed(new Runnable() {
						@Override
						public void run() {
							mSwipeRefreshLayout.setRefreshing(true);
						}
					}, 0);
				}

				AWSBrowseFolderHelper.getInstance().browseFolder(context, bto, null, true, baseDrawerActivity.ownerId, baseDrawerActivity.privilege, changePageBrowseReturnListener);
			}
		} catch (Exception ignored) {
			baseDrawerActivity.finish();
		}
	}

	@Override
	protected void sort_refresh() {
		super.sort_refresh();
		// Makes the following refresh pass true as its browse flag.
		isSameActivity = true;
		ASUSWebstorage.isFirstTimeToUse = false;
		useSearch = true;
		OOBEFlagHelper.updateFirstTimeToUseFlag(context, 0);
		if (fsInfoRecyclerViewAdapter != null) {
			fsInfoRecyclerViewAdapter.setList(new ArrayList<FsInfo>());
		}
		// Refreshes the sync folder id that changePageBrowseReturnListener compares against when
		// deciding whether home acts as back.
		baseDrawerActivity.apiConfig.MySyncFolderId = AWSUtil.getmysyncfolder(context);
		FsInfo fi = new FsInfo();
		fi.id = bv.getBrowseFolderId();
		fi.display = bv.getBrowseFolderName();
		// The rebuilt folder is always marked as backup and read-only, whatever flags the previous
		// bto had.
		fi.isbackup = "1";
		fi.isReadOnly = true;
		bto = new BrowseToObject(ASUSWebstorage.getApiCfg("0"), fi);
		bto.setBrowsePaging(ASUSWebstorage.fbPageEnable, 0x1, ASUSWebstorage.fbPageSize);
		bto.setSort(BrowseToObject.SortBy.getType(accSetting.browseSort), BrowseToObject.SortDirection.getType(accSetting.browseSortByDesc));
		bto.setSortDirection(BrowseToObject.SortDirection.getType(accSetting.browseSortByDesc));
		emptyView.setVisibility(View.GONE);
		onRefreshData();
	}

	@Override
	protected boolean recyclerViewLongClickAction(int position) {
		return true;
	}
}
