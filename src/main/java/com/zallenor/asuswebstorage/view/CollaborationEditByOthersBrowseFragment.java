/*
 * Shows one folder of a collaboration share inside the drawer activity and handles uploading into
 * it and downloading, copying, moving and deleting from it. onActivityCreated reads the share id,
 * owner, privilege and upload limits from the fragment arguments, registers this fragment's
 * listeners with baseDrawerActivity, and starts the first browse. Later browses (refresh, back,
 * page change, load more, sort) hand a BrowseToObject to the AWSBrowseFolderHelper singleton, and
 * its callbacks reach successBrowseDisplay or failBrowseDisplay, which store the result in bv and
 * fill the recycler adapter. Pickers, the camera and the recorders are started with request codes
 * that activityResultListener later dispatches on. Several of those results read fields set before
 * the picker opened, such as tmpDownloadFs, fsInfos, folderInfos, PhotoPath and uploadFolder, and
 * uploads built in the result handlers must pass the size and extension checks built from the
 * arguments.
 */
package com.zallenor.asuswebstorage.view;

import android.Manifest;
import android.app.Activity;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.util.AndroidContentFileUtils;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.Toast;

import com.brireria.webstorage.console.ConsoleListAdapter;
import com.brireria.webstorage.util.AWSUtil;
import com.brireria.webstorage.util.FilePickUtils;
import com.brireria.webstorage.util.IntentUtil;
import com.zallenor.asuswebstorage.ASUSWebstorage;
import com.zallenor.asuswebstorage.AWSBrowseFolderHelper;
import com.zallenor.asuswebstorage.AWSUploader;
import com.zallenor.asuswebstorage.DownloadService;
import com.zallenor.asuswebstorage.R;
import com.zallenor.asuswebstorage.ansytask.AddCreateUploadTask;
import com.zallenor.asuswebstorage.ansytask.AddDownloadTask;
import com.zallenor.asuswebstorage.ansytask.BindDownloadServiceTask;
import com.zallenor.asuswebstorage.ansytask.BrowseToCloudTask;
import com.zallenor.asuswebstorage.ansytask.FolderDownloadProcessTask;
import com.zallenor.asuswebstorage.ansytask.GetEntryInfoTask;
import com.zallenor.asuswebstorage.ansytask.tasklistener.AsyncTaskListener;
import com.zallenor.asuswebstorage.dto.BrowseToObject;
import com.zallenor.asuswebstorage.handler.ExternalStorageHandler;
import com.zallenor.asuswebstorage.handler.FolderBrowseHandler;
import com.zallenor.asuswebstorage.handler.entity.CheckPrivilege;
import com.zallenor.asuswebstorage.handler.entity.FsInfo;
import com.zallenor.asuswebstorage.model.DownloadModel;
import com.zallenor.asuswebstorage.sqlite.entity.DownloadItem;
import com.zallenor.asuswebstorage.sqlite.entity.UploadItem;
import com.zallenor.asuswebstorage.sqlite.helper.OOBEFlagHelper;
import com.zallenor.asuswebstorage.sqlite.helper.OfflineFileListHelper;
import com.zallenor.asuswebstorage.view.capture.FileActivity;
import com.zallenor.asuswebstorage.view.capture.FolderActivity;
import com.zallenor.asuswebstorage.view.capture.UploadAudioActivity;
import com.zallenor.asuswebstorage.view.capture.UploadNoteActivity;
import com.zallenor.asuswebstorage.view.capture.action.MultiDWModel;
import com.zallenor.asuswebstorage.view.capture.action.MultiDownloadAction;
import com.zallenor.asuswebstorage.view.component.FsMenuBottomSheet;
import com.zallenor.asuswebstorage.view.component.SnackBarComponent;
import com.zallenor.asuswebstorage.view.navigate.BrowseActivityUtility;
import com.zallenor.asuswebstorage.view.navigate.FsInfoRecyclerViewAdapter;
import com.zallenor.asuswebstorage.view.navigate.action.RemoveAction;
import com.zallenor.asuswebstorage.vo.BrowseVo;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import net.obmevia.aws.api.ApiConfig;

import org.apache.commons.io.FileUtils;

/**
 * Extends BrowseFragment and relies on its fields, such as bto, bv, fsInfoRecyclerViewAdapter,
 * baseDrawerActivity, isReadOnly and isGroupware; each upload and create hook overridden here
 * calls super first and then does its own work.
 */
public class CollaborationEditByOthersBrowseFragment extends BrowseFragment {
	public static final String TAG = CollaborationEditByOthersBrowseFragment.class
			.getSimpleName();
	/**
	 * Starts at -1 and is compared in setInitBrowseFolder with the AllShares, RecentChanges and
	 * RecentUpload type ints; when none match, the folder named by the arguments is browsed.
	 */
	private int browseType = -1;
	/**
	 * Absolute path of the camera output file chosen in uploadPictureFunction. It is static, so it
	 * outlives this fragment instance, and the request-0 result branch reads it when the camera
	 * returns no data Uri.
	 */
	private static String PhotoPath = null;
	/**
	 * Turns the capture time into a 14-digit local timestamp that becomes the base name of a
	 * camera photo.
	 */
	private DateFormat df = new SimpleDateFormat("yyyyMMddHHmmss");

	/**
	 * Built in setInitBrowseFolder from the owner and privilege; a non-empty errMsg shows its
	 * error and stops the first browse from starting.
	 */
	private FolderBrowseHandler fbHandler;
	/**
	 * Id of the share's top folder, taken from "fi.id"; the back listener pops this fragment off
	 * the back stack when the shown folder equals it, rather than browsing above the share.
	 */
	private String shareRootId;
	private String ownerId;
	/**
	 * Privilege string from the arguments; the value "44" switches the fragment to read-only, and
	 * it also feeds browseCp and fbHandler.
	 */
	private String privilege;
	private String nonmemberprivilege;
	private boolean isBulletin;
	/**
	 * When true, checkFolderUploadSizeLimit enforces filesizelimit; when false, file size is not
	 * checked at all.
	 */
	private boolean isFromProjectSpace;

	/**
	 * File and folder arrays built by downloadFiles just before it opens the tree picker with
	 * request 50; the request-50 result hands both to MultiDownloadAction, so they must still be
	 * set when that result arrives.
	 */
	private FsInfo[] fsInfos;
	private FsInfo[] folderInfos;
	/**
	 * Item chosen with the bottom sheet's download entry; the request-48 and request-49 results
	 * build their download from it after the picker returns.
	 */
	private FsInfo tmpDownloadFs;
	/**
	 * Byte limit from "filesizelimit", -1 when the key is absent; it is also formatted into the
	 * too-large toast.
	 */
	private long filesizelimit;
	/**
	 * Written only by setUploadBind; true makes uploadBind an allowed-extension list, false a
	 * blocked-extension list.
	 */
	private boolean isPositive = false;
	/**
	 * Extensions split from the argument string; null or empty makes checkFolderUploadFormatLimit
	 * accept every file.
	 */
	private List<String> uploadBind = null;
	/**
	 * Privilege check for the signed-in user, built in onActivityCreated from the owner and
	 * privilege arguments.
	 */
	private CheckPrivilege browseCp;

	/**
	 * Keeps the caller's bundle as fragment arguments; onActivityCreated and setInitBrowseFolder
	 * read keys such as "fi.id", "owner_id", "fi.privilege", "fi.display" and the two UploadBind
	 * keys from it.
	 */
	public static CollaborationEditByOthersBrowseFragment newInstance(
			Bundle bundle) {
		CollaborationEditByOthersBrowseFragment fragment = new CollaborationEditByOthersBrowseFragment();
		fragment.setArguments(bundle);
		return fragment;
	}

	/**
	 * Reads the arguments and wires everything before the first browse. setInitContentView must
	 * run before setInitBrowseFolder, because the latter reads mSwipeRefreshLayout and emptyView,
	 * which the former looks up.
	 */
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		baseDrawerActivity.setHomeIsBack(true);
		// This value is later copied into the search bundle as "org_browse_type".
		baseDrawerActivity.nowBrowseType = -521;
		ASUSWebstorage.isFirstTimeToAp = false;

		isSameActivity = false;
		// The download service is bound in the background only while no download interface is
		// registered, so a second bind is skipped once one exists.
		if (ASUSWebstorage.downloadInterface == null) {
			new BindDownloadServiceTask(context, false)
					.execute(null, (Void) null);
		}

		Bundle extras = getArguments();
		// The two keys name the same extension list in its two modes; the value is a
		// comma-separated string handed to setUploadBind.
		String positiveKey = "UploadBind.extPositive";
		String notPositiveKey = "UploadBind.extNotPositive";
		if (extras != null) {
			shareRootId = extras.getString("fi.id");
			ownerId = extras.getString("owner_id");
			privilege = extras.getString("fi.privilege");
			nonmemberprivilege = extras
					.getString("fi.nonmemberprivilege");
			isCircle = extras.getBoolean("is_circle", false);
			isBulletin = extras
					.getBoolean("is_bulletin", false);
			// -1 marks a missing limit; inside project space that value makes
			// checkFolderUploadSizeLimit reject every file.
			filesizelimit = extras.getLong("filesizelimit", -1);
			isFromProjectSpace = extras
					.getBoolean("isFromProjectSpace", false);

			// A local flag, separate from the field of the same name. If both UploadBind keys are
			// present, the not-positive list wins because it is read second; with neither key an
			// empty list reaches setUploadBind and the extension check is off.
			boolean isPositive = false;
			String extBind = "";
			if (extras.getString(positiveKey) != null) {
				isPositive = true;
				extBind = extras.getString(positiveKey);
			}
			if (extras.getString(notPositiveKey) != null) {
				isPositive = false;
				extBind = extras.getString(notPositiveKey);
			}
			setUploadBind(extBind, isPositive);
		}

		// Uploads built here carry this value into UploadItem, and createFolderFunction passes
		// true for it.
		isGroupware = 1;
		browseCp = new CheckPrivilege(ASUSWebstorage.getApiCfg("0").userid,
				null, ownerId, privilege);
		useSearch = true;
		// Privilege "44" switches on the inherited read-only mode; the menu and the long-press
		// handling in this class consult isReadOnly.
		if (privilege != null && privilege.equals("44")) {
			setReadOnly(true);
		}
		// Hands the activity this fragment's listeners for upload progress, moves and removals,
		// offline downloads and activity results; each of them touches fsInfoRecyclerViewAdapter.
		baseDrawerActivity.setUploadListener(uploadListener);
		baseDrawerActivity.setItemEditListener(itemEditListener);
		baseDrawerActivity.setOfflineDownloadListener(offlineDownloadListener);
		baseDrawerActivity.setActivityResultCallbackListener(activityResultListener);
		setInitContentView();
		setSearchBar();
		setInitBrowseFolder();

		recyclerView = (RecyclerView) fragmentView
				.findViewById(R.id.s_browse_recycler_view);
		initList();

		initFab();

		// Registers the toolbar and menu listeners with the activity; the fab and recycler
		// listeners go to inherited setters.
		setMenuClickListener();
		setFabButtonClickListener(fabButtonClickListener);
		setRecyclerViewEventListener(recyclerViewEventListener);
	}

	/**
	 * Looks up the swipe layout, list and empty view, and hides the all-shares button when the API
	 * config has enableCreatePublicShare set to 0. Pull-to-refresh calls onRefreshData, which
	 * reloads from page 1.
	 */
	private void setInitContentView() {
		mSwipeRefreshLayout = (SwipeRefreshLayout) fragmentView
				.findViewById(R.id.swipe_refresh_layout);
		listView = (ListView) fragmentView.findViewById(R.id.s_browse_list);
		if (baseDrawerActivity.apiConfig.enableCreatePublicShare == 0) {
			if (fragmentView.findViewById(R.id.allSharesBt) != null) {
				fragmentView.findViewById(R.id.allSharesBt).setVisibility(
						View.GONE);
			}
		}
		emptyView = fragmentView.findViewById(R.id.s_browse_empty_msg_block);
		emptyView.setVisibility(View.GONE);
		mSwipeRefreshLayout
				.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
					@Override
					public void onRefresh() {
						mSwipeRefreshLayout.setRefreshing(true);
						onRefreshData();
					}
				});
	}

	/**
	 * Builds bto for the first browse and starts it. The special listing types get fixed names and
	 * page sizes with paging off: 100 for all shares and 20 for the two recent lists. Otherwise
	 * the folder is described from the arguments and paged with the app-wide page settings.
	 */
	protected void setInitBrowseFolder() {
		super.setInitBrowseFolder();
		fbHandler = new FolderBrowseHandler(context,
				baseDrawerActivity.apiConfig, ownerId, privilege);
		// With a handler error nothing is browsed, so the refresh indicator is not turned on
		// either.
		if (fbHandler.errMsg.length() > 0) {
			fbHandler.showErrorMessage(materialDialogComponent,
					baseDrawerActivity);
		} else {
			if (browseType == BrowseToObject.BrowseType.AllShares.getInt()
					|| browseType == BrowseToObject.BrowseType.RecentChanges
							.getInt()
					|| browseType == BrowseToObject.BrowseType.RecentUpload
							.getInt()) {
				bto = new BrowseToObject(ASUSWebstorage.getApiCfg("0"),
						BrowseToObject.BrowseType.getType(browseType));
				if (browseType == BrowseToObject.BrowseType.AllShares.getInt()) {
					bto.setBrowseName(getString(R.string.home_all_shares));
					bto.setBrowsePaging(false, 1, 100);
				} else if (browseType == BrowseToObject.BrowseType.RecentChanges
						.getInt()) {
					bto.setBrowseName(getString(R.string.home_recent_changes));
					bto.setBrowsePaging(false, 1, 20);
				} else {
					bto.setBrowseName(getString(R.string.home_recent_uploads));
					bto.setBrowsePaging(false, 1, 20);
				}

				baseDrawerActivity.getSupportActionBar().setTitle(
						bto.getBrowseName());

				// A failing sort lookup is swallowed, which leaves bto with its default sort.
				try {
					bto.setSort(
							BrowseToObject.SortBy.getType(accSetting.browseSort),
							BrowseToObject.SortDirection
									.getType(accSetting.browseSortByDesc));
				} catch (Exception e) {
				}
			} else {
				// The folder to open is assembled from the arguments; keys that are missing leave
				// the FsInfo field at its default.
				FsInfo fi = new FsInfo();

				if (getArguments().getString("fi.id") != null) {
					fi.id = getArguments().getString("fi.id");
					try {
						Integer.valueOf(fi.id);
					} catch (Exception e) {

					}
				}

				if (getArguments().getString("fi.display") != null) {
					fi.display = getArguments().getString(
							"fi.display");
				}

				if (getArguments().getString("fi.isbackup") != null) {
					fi.isbackup = getArguments().getString(
							"fi.isbackup");
					// A backup folder ("1") keeps the empty view hidden.
					if (fi.isbackup.equals("1")) {
						emptyView.setVisibility(View.GONE);
					}
				}

				fi.isReadOnly = getArguments().getBoolean(
						"fi.isReadOnly", false);

				// Paging follows the app-wide fbPageEnable and fbPageSize and starts at page 1.
				bto = new BrowseToObject(ASUSWebstorage.getApiCfg("0"), fi);
				bto.setBrowsePaging(ASUSWebstorage.fbPageEnable, 1,
						ASUSWebstorage.fbPageSize);

				try {
					bto.setSort(
							BrowseToObject.SortBy.getType(accSetting.browseSort),
							BrowseToObject.SortDirection
									.getType(accSetting.browseSortByDesc));
				} catch (Exception e) {
				}
			}

			// Cleared before each browse this fragment starts with a new or reset bto.
			updateOffline = false;

			// The indicator is turned on through a zero-delay post, so it happens on a later pass
			// of the main message loop instead of inline; the isRefreshing check avoids a second
			// post when a pull already turned it on.
			if (!mSwipeRefreshLayout.isRefreshing()) {
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						mSwipeRefreshLayout.setRefreshing(true);
					}
				}, 0);
			}

			// The result arrives in browseReturnListener, whose onSuccess calls
			// successBrowseDisplay with clearSelection true.
			AWSBrowseFolderHelper.getInstance()
					.browseFolder(context, bto, null, true,
							baseDrawerActivity.ownerId,
							baseDrawerActivity.privilege, browseReturnListener);

		}
	}

	/**
	 * Shows a browse result. It stores it in bv, invalidates the options menu so the menu is
	 * rebuilt against the new bv, unchecks select-all and sets uploadFolder from the folder id,
	 * which must parse as a long or Long.valueOf throws NumberFormatException.
	 */
	protected void successBrowseDisplay(BrowseVo bv, Boolean clearSelection) {
		this.bv = bv;
		baseDrawerActivity.supportInvalidateOptionsMenu();
		if (fragmentView.findViewById(R.id.btn_check_all) != null) {
			((CheckBox) fragmentView.findViewById(R.id.btn_check_all))
					.setChecked(false);
		}
		uploadFolder = Long.valueOf(bv.getBrowseFolderId());

		if (bv.isCachData()) {
			// 背景更新雲端底下的folder線上資料
			new BrowseToCloudTask(context, bto, null).execute(null, (Void) null);
		}

		// The title shows the folder name except in select mode, where it holds the selection
		// count written by allSelectClickListener.
		if (!fsInfoRecyclerViewAdapter.getIsSelectMode())
			baseDrawerActivity.getSupportActionBar().setTitle(
					bv.getBrowseFolderName());

		List<FsInfo> fsInfos = bv.getFsInfos();
		// A non-empty list replaces the adapter contents and re-attaches the item click and
		// display handlers; an empty list hides the recycler and shows the two-line no-items
		// message.
		if (fsInfos.size() > 0) {
			recyclerView.setVisibility(RecyclerView.VISIBLE);
			emptyView.setVisibility(View.GONE);
			fsInfoRecyclerViewAdapter.setList(fsInfos);
			fsInfoRecyclerViewAdapter.notifyDataSetChanged();
			fsInfoRecyclerViewAdapter.setOnItemClickListener(recyclerViewItemClickListener);
			fsInfoRecyclerViewAdapter.setDisplayEventHandler(recyclerViewItemDisplayHandler);

		} else {
			recyclerView.setVisibility(RecyclerView.GONE);
			showEmptyView(context, R.id.s_browse_empty_img,
					R.drawable.empty_folder, R.id.s_browse_empty_txt1,
					getString(R.string.common_folder_no_item_found1) + "\n"
							+ getString(R.string.common_folder_no_item_found2),
					R.id.s_browse_empty_txt2, "");
		}

		// First-use flags: when the resource flag is off, both the in-memory and the stored flag
		// are cleared. When it is on, only the stored flag is cleared, and only in portrait or on
		// screens smaller than extra-large, so an extra-large landscape screen keeps both.
		if (!getResources().getBoolean(R.bool.isFirstTimeToUse)) {
			ASUSWebstorage.isFirstTimeToUse = false;
			OOBEFlagHelper.updateFirstTimeToUseFlag(context, 0);
		} else if (getResources().getBoolean(R.bool.isFirstTimeToUse)
				&& ASUSWebstorage.isFirstTimeToUse) {
			if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT
					|| (getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) != Configuration.SCREENLAYOUT_SIZE_XLARGE) {
				OOBEFlagHelper.updateFirstTimeToUseFlag(context, 0);
			}
		}

		// With clearSelection and an adapter outside select mode, selection mode is cancelled;
		// with no adapter or while selecting, the select-all box is made visible instead.
		if (clearSelection) {
			if (fsInfoRecyclerViewAdapter != null
					&& !fsInfoRecyclerViewAdapter.getIsSelectMode()) {
				cancelMultiSelectMode(false);
			} else {
				if (fragmentView.findViewById(R.id.btn_check_all) != null) {
					fragmentView.findViewById(R.id.btn_check_all)
							.setVisibility(View.VISIBLE);
				}
			}
		}
	}

	/**
	 * Reloads the list through the helper and only replaces the adapter contents on success.
	 * Unlike the main listener, it leaves bv, the title and the empty view untouched and ignores
	 * each kind of failure, so the shown data stays.
	 */
	protected void successByInitCacheBrowse() {
		// 網路資料更新完畢，再重新get一次cacheBrowse
		AWSBrowseFolderHelper.getInstance().browseFolder(context,
				bto, null, false, baseDrawerActivity.ownerId,
				baseDrawerActivity.privilege,
				new AWSBrowseFolderHelper.BrowseReturnListener() {
					@Override
					public void onProgress(Integer... progress) {

					}

					@Override
					public void onSuccess(BrowseVo vo) {
						if (fsInfoRecyclerViewAdapter != null) {
							fsInfoRecyclerViewAdapter.setList(vo.getFsInfos());
							fsInfoRecyclerViewAdapter.notifyDataSetChanged();
						}
					}

					@Override
					public void onFail(BrowseVo bv) {

					}

					@Override
					public void onFailAuth() {

					}

					@Override
					public void onConnectFail() {

					}
				});
	}

	/**
	 * Clears the display only for an ordinary folder browse whose first page failed or came back
	 * empty; failures on later pages and on other listing types leave the current list on screen.
	 */
	protected void failBrowseDisplay(BrowseVo bv) {
		if (bv.getBrowseType() == BrowseToObject.BrowseType.Browse) {
			if (bv.getErrMsg().length() > 0 || bv.getBrowseTotal() == 0) {
				if (bv.getBrowsePage() == 1) {
					// With bv null the options menu offers only the view mode, uploads and folder
					// creation return early, and sort shows the no-connection toast.
					this.bv = null;
					recyclerView.setVisibility(RecyclerView.GONE);
					// When no adapter exists yet, one is created with the stored view mode
					// (preferences "aws", key "RecyclerViewMode", default 1), so later code that
					// reads the adapter finds one.
					if (fsInfoRecyclerViewAdapter == null) {

						SharedPreferences settings = ASUSWebstorage.applicationContext
								.getSharedPreferences(
										"aws",
										Context.MODE_PRIVATE);
						int rvMode = settings.getInt("RecyclerViewMode",
								1);
						fsInfoRecyclerViewAdapter = new FsInfoRecyclerViewAdapter(
								context, new ArrayList<FsInfo>(),
								baseDrawerActivity.apiConfig, rvMode);
						recyclerView.setAdapter(fsInfoRecyclerViewAdapter);
					} else {
						fsInfoRecyclerViewAdapter
								.setList(new ArrayList<FsInfo>());
						fsInfoRecyclerViewAdapter.notifyDataSetChanged();
					}
				}
			}
		}
	}

	protected void renewToken() {
		super.renewToken();
	}

	/**
	 * A read-only view consumes the long press by returning true without entering selection;
	 * otherwise BrowseFragment's handling applies.
	 */
	protected boolean recyclerViewLongClickAction(int pos) {
		if (this.isReadOnly) {
			return true;
		}

		return super.recyclerViewLongClickAction(pos);
	}

	/**
	 * Rebuilds the menu from scratch each time it is invalidated. Backup or read-only folders get
	 * sort/refresh with the fab hidden when the fragment is read-only, or search, view mode and
	 * sort/refresh otherwise. Writable folders get search, view mode and either sort/refresh or
	 * the full folder menu, and nothing beyond that while the activity is in multi-select mode.
	 */
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		menu.clear();
		if (bv != null) {
			if (bto != null) {
				// Create rights are re-checked for the shown folder with the contributor and
				// collaboration owner from bto but the privilege from the activity; missing create
				// rights mark bto read-only before the branch below reads it.
				CheckPrivilege cp = new CheckPrivilege(
						ASUSWebstorage.getApiCfg("0").userid, bto
								.getContributor(), bto.getCollOwnerId(),
						baseDrawerActivity.privilege);
				if (!cp.canCreate)
					bto.setReadOnly(true);
			}

			if (bto == null || bto.isBackup() || bto.isReadOnly()) {
				if (bto != null && isReadOnly) {
					inflater.inflate(R.menu.sort_refresh_menu, menu); // 綁定子選單
					if (baseDrawerActivity.fab != null) {
						baseDrawerActivity.fab.setVisibility(View.GONE);
					}
				} else {
					inflater.inflate(R.menu.search_menu, menu); // 綁定子選單
					inflater.inflate(R.menu.view_mode_menu, menu);
					inflater.inflate(R.menu.sort_refresh_menu, menu); // 綁定子選單
					setFabVisibility();
				}
			} else {
				if (!baseDrawerActivity.isMultiMode) {
					inflater.inflate(R.menu.search_menu, menu); // 綁定子選單
					inflater.inflate(R.menu.view_mode_menu, menu);
					// Any of three sources makes this folder view-only: the fragment's mode, the
					// browse result or the activity's privilege check.
					if (isReadOnly
							|| bv.isReadOnly()
							|| ((baseDrawerActivity.browseCp != null) && !baseDrawerActivity.browseCp.canCreate)) {
						inflater.inflate(R.menu.sort_refresh_menu, menu); // 綁定子選單
						if (baseDrawerActivity.fab != null) {
							baseDrawerActivity.fab.setVisibility(View.GONE);
						}
					} else {
						inflater.inflate(R.menu.folder_menu, menu); // 綁定子選單
						setFabVisibility();
					}
				}
			}
		} else {
			inflater.inflate(R.menu.view_mode_menu, menu);
		}

        // The view-mode item shows the grid icon while getViewMode() returns 1 and the list icon
        // otherwise.
        MenuItem viewModeItem = menu.findItem(R.id.list_view_mode);
        if (viewModeItem != null) {
            if (getViewMode() == 1) {
                viewModeItem.setIcon(ContextCompat.getDrawable(context, R.drawable.icon_gridview));
            } else {
                viewModeItem.setIcon(ContextCompat.getDrawable(context, R.drawable.icon_listview));
            }
        }
	}

	/**
	 * Shows the per-item bottom sheet for the item at position. Most actions go to
	 * FsMenuBottomSheet with the current adapter, API config and bto, while open, offline and
	 * download fall through to BottomSheetListener's own handling.
	 */
	protected void showItemMenu(final int position) {
		super.showItemMenu(position);
		fsMenuBottomSheet = initBottomSheet(position);
		fsMenuBottomSheet
				.setOnItemClickListener(new BottomSheetListener(position,
						fsMenuBottomSheet) {
					// Copies of the sheet and position handed to the BottomSheetListener
					// constructor, so that the overrides below can use them.
					private FsMenuBottomSheet fsMenuBottomSheet = getBottomSheet();
					private int position = getPosition();

					@Override
					protected void onPermissionSuccess() {
						// Downloads the sheet's current item with this fragment's bto and API
						// config.
						fsMenuBottomSheet.downloadItem(context,
								baseDrawerActivity.apiConfig,
								fsMenuBottomSheet.getFsInfo(), bto);
					}

					@Override
					public void onDownloadClick(FsInfo fsInfo) {
						// Kept for the request-48 and request-49 results, which build the download
						// from this item after the picker closes.
						tmpDownloadFs = fsInfo;
						super.onDownloadClick(fsInfo);
					}

					@Override
					public void onOpenClick(FsInfo fsInfo) {
						super.onOpenClick(fsInfo);
					}

					@Override
					public void onShare(FsInfo fsInfo) {
						fsMenuBottomSheet.goShareSettingView(context,
								baseDrawerActivity.apiConfig,
								fsInfoRecyclerViewAdapter, fsInfo,
								position);
					}

					@Override
					public void onCopyShareLink(FsInfo fsInfo) {
						fsMenuBottomSheet.copyShareLink(context,
								baseDrawerActivity.apiConfig, fsInfo,
								fsInfoRecyclerViewAdapter, position);
					}

					@Override
					public void onStarClick(FsInfo fsInfo) {
						fsMenuBottomSheet.staredItem(context,
								baseDrawerActivity.apiConfig, fsInfoRecyclerViewAdapter,
								fsInfo);
					}

					@Override
					public void onOfflineClick(FsInfo fsInfo) {
						super.onOfflineClick(fsInfo);
					}

					@Override
					public void onRenameClick(FsInfo fsInfo) {
						fsMenuBottomSheet.renameItem(context,
								baseDrawerActivity.apiConfig,
								fsInfoRecyclerViewAdapter, fsInfo, position,
								inputFileNameDialog, bto);
					}

					@Override
					public void onDeleteClick(FsInfo fsInfo) {
						fsMenuBottomSheet.deleteItem(context,
								baseDrawerActivity.apiConfig,
								fsInfoRecyclerViewAdapter, position, bto);
					}

					@Override
					public void onMessageClick(FsInfo fsInfo) {
						fsMenuBottomSheet.goMessageView(context,
								baseDrawerActivity.apiConfig, fsInfo);
					}

					@Override
					public void onCopyClick(FsInfo fsInfo) {
						fsMenuBottomSheet.copyItem(context,
								baseDrawerActivity.apiConfig, fsInfo, bto);
					}

					@Override
					public void onMoveClick(FsInfo fsInfo) {
						// Read back by the request-899 and request-900 results in
						// activityResultListener.
						moveInfo = fsInfo;
						fsMenuBottomSheet.moveItem(context,
								baseDrawerActivity.apiConfig, fsInfo);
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

	/**
	 * Callbacks for first loads, refreshes and load-more pages. Success shows the data with
	 * selection cleared, failure clears an empty first page, an auth failure renews the token, and
	 * those three stop the refresh indicator and the indeterminate progress; a connection failure
	 * does nothing.
	 */
	private AWSBrowseFolderHelper.BrowseReturnListener browseReturnListener = new AWSBrowseFolderHelper.BrowseReturnListener() {
		@Override
		public void onProgress(Integer... progress) {
			// Progress 0 resets the title to bto's name unless the title holds a selection count.
			if (progress[0] == 0
					&& !fsInfoRecyclerViewAdapter.getIsSelectMode()) {
				baseDrawerActivity.getSupportActionBar().setTitle(
						bto.getBrowseName());
			}
		}

		@Override
		public void onSuccess(BrowseVo vo) {
			successBrowseDisplay(vo, true);
			baseDrawerActivity.setSupportProgressBarIndeterminate(false);
			mSwipeRefreshLayout.setRefreshing(false);
		}

		@Override
		public void onFail(BrowseVo vo) {
			failBrowseDisplay(vo);
			baseDrawerActivity.setSupportProgressBarIndeterminate(false);
			mSwipeRefreshLayout.setRefreshing(false);
		}

		@Override
		public void onFailAuth() {
			renewToken();
			baseDrawerActivity.setSupportProgressBarIndeterminate(false);
			mSwipeRefreshLayout.setRefreshing(false);
		}

		@Override
		public void onConnectFail() {

		}
	};

	/**
	 * Used for back navigation and page changes. Unlike browseReturnListener it leaves the
	 * activity's indeterminate progress alone, and it also stops the refresh indicator on a
	 * connection failure.
	 */
	private AWSBrowseFolderHelper.BrowseReturnListener changePageBrowseReturnListener = new AWSBrowseFolderHelper.BrowseReturnListener() {
		@Override
		public void onProgress(Integer... progress) {
			// When loading starts, the home button acts as back for any folder except the sync
			// folder and the ids "0", "-3" and "-5".
			if (progress[0] == 0) {
				if (!fsInfoRecyclerViewAdapter.getIsSelectMode()) {
					baseDrawerActivity.getSupportActionBar().setTitle(
							bto.getBrowseName());
				}
				// 只要點入就顯示歸鍵
				if (!bto.getBrowseId().equals(
						baseDrawerActivity.apiConfig.MySyncFolderId)
						&& !bto.getBrowseId().equals("0")
						&& !bto.getBrowseId().equals("-3")
						&& !bto.getBrowseId().equals("-5")) {
					baseDrawerActivity.setHomeIsBack(true);
				} else {
					baseDrawerActivity.setHomeIsBack(false);
				}
			}
		}

		@Override
		public void onSuccess(BrowseVo vo) {
			successBrowseDisplay(vo, true);
			mSwipeRefreshLayout.setRefreshing(false);
		}

		@Override
		public void onFail(BrowseVo vo) {
			failBrowseDisplay(vo);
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

	/**
	 * Tracks upload progress for rows shown in this list; nowPercent keeps the last percent so the
	 * adapter is redrawn only when the value changes.
	 */
	private BroadcastInterface.UploadListener uploadListener = new BroadcastInterface.UploadListener() {
		int nowPercent = 0;

		@Override
		public void onProgress(long row, String displayName, int percent) {
			Log.d(TAG, displayName + ":" + percent + "%");
			// Example: row 7 named "a.jpg" gives the key "-7a.jpg"; queue rows appear in the list
			// with the negated row number as their id.
			String key = (row * -1) + displayName;
			// Positive progress is ignored while the uploader has no current item; a 0 percent
			// still reaches showUploadingProgress.
			if (AWSUploader.getUploadingItem() == null && percent > 0)
				return;
			showUploadingProgress(context, row, percent, key);
			if (percent != nowPercent) {
				fsInfoRecyclerViewAdapter.notifyDataSetChanged();
				nowPercent = percent;
			}
		}

		@Override
		public void onComplete(Bundle mBundle) {
			// Acts only when the finished upload belongs to the folder on screen: a positive
			// UploadFolder must equal bv's folder id, or 0 must meet a folder id of "0". Missing
			// keys default to -999, which matches neither case.
			long uploadFolder = mBundle.getLong("UploadFolder", -999);
			if ((uploadFolder > 0 && bv != null && String.valueOf(uploadFolder)
					.equals(bv.getBrowseFolderId()))
					|| (uploadFolder == 0 && bv != null && bv
							.getBrowseFolderId().equals("0"))) {
				long uploadRow = mBundle.getLong("UploadRow", -999);
				long uploadfileId = mBundle.getLong("FileId",
						-999);
				boolean isSameFile = mBundle.getBoolean("IsSameFile", false);
				// The queue row is found by its negated row id and the loop returns after the
				// first match. Example: UploadRow 12 and FileId 3456 turn the entry "-12" into
				// "3456", now writable and no longer a queue item, and its server info is fetched;
				// FileId -9999 only redraws, and any other value leaves the entry as it is.
				if (uploadRow > 0) {
					long nowRow = uploadRow * -1;
					for (int i = 0; i < fsInfoRecyclerViewAdapter.getList().size(); i++) {
						FsInfo fi = (FsInfo) fsInfoRecyclerViewAdapter.getList().get(i);
						if (fi.isUploadQItem
								&& fi.id.equals(String.valueOf(nowRow))) {
							if (uploadfileId > 0) {
								fi.id = String.valueOf(uploadfileId);
								fi.isReadOnly = false;
								fi.isUploadQItem = false;
							} else if (uploadfileId == -9999) {
								fsInfoRecyclerViewAdapter.notifyDataSetChanged();
								return;
							} else {
								return;
							}

							// The entry info task fills the reused FsInfo and redraws the list
							// when it succeeds; its failures are ignored.
							GetEntryInfoTask task = new GetEntryInfoTask(
									context, baseDrawerActivity.apiConfig, false,
									uploadfileId, fi);
							task.setAsyncTaskInterface(new AsyncTaskListener() {
								@Override
								public void taskSuccess(Object object,
														Object object2) {
									fsInfoRecyclerViewAdapter.notifyDataSetChanged();
								}

								@Override
								public void taskFail(Object object) {

								}

								@Override
								public void taskOtherProblem(Object object,
															 Object object2) {

								}
							});
							task.execute(null, (Void) null);
							return;
						}
					}
				}
			}
		}
	};

	/**
	 * Redraws the list while an offline download listed in offlineDownloadItems makes progress;
	 * events for files not in that map are ignored.
	 */
	private BroadcastInterface.OfflineDownloadListener offlineDownloadListener = new BroadcastInterface.OfflineDownloadListener() {
		int nowPercent = 0;

		@Override
		public void onProgress(Intent intent) {
			long fileId = intent.getLongExtra("dlid", -999);
			int percent = intent.getIntExtra("percent", 0);
			Log.e(TAG + fileId, String.valueOf(percent));
			DownloadItem di = (DownloadItem) ASUSWebstorage.offlineDownloadItems
					.get(String.valueOf(fileId));
			if (di != null) {
				fsInfoRecyclerViewAdapter.notifyDataSetChanged();
				if (percent != nowPercent) {
					fsInfoRecyclerViewAdapter.notifyDataSetChanged();
					nowPercent = percent;
				}
			}
		}

		@Override
		public void onComplete(Intent intent) {
			// Not-enough-space, server-failure and no-network results each show a message whose
			// button deletes the offline record for that file id and redraws. A missing "dlstatus"
			// is -1, and a status outside these three shows nothing.
			final long fileId = intent.getLongExtra("dlid", -999);
			int downloadStatus = intent.getIntExtra("dlstatus", -1);
			if (downloadStatus == DownloadModel.DownloadStatus.NotEnoughSpace
					.getInt()) {
				materialDialogComponent.showMessage(
						null,
						getString(R.string.cloud_status_224),
						new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								OfflineFileListHelper.deleteOfflineItem(context,
										String.valueOf(fileId));
								fsInfoRecyclerViewAdapter.notifyDataSetChanged();
								materialDialogComponent.dismiss();
							}
						});
				materialDialogComponent.show();
			} else if (downloadStatus == DownloadModel.DownloadStatus.Fail
					.getInt()) {
				materialDialogComponent.showMessage(
						null,
						getString(R.string.dialog_na_server_fail),
						new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								OfflineFileListHelper.deleteOfflineItem(context,
										String.valueOf(fileId));
								fsInfoRecyclerViewAdapter.notifyDataSetChanged();
								materialDialogComponent.dismiss();
							}
						});
				materialDialogComponent.show();
			} else if (downloadStatus == DownloadModel.DownloadStatus.NoNetwork
					.getInt()) {
				materialDialogComponent
						.showMessage(
								null,
								getString(R.string.dialog_buildtunnel_fail_disconnection_mesg),
								new View.OnClickListener() {
									@Override
									public void onClick(View v) {
										OfflineFileListHelper.deleteOfflineItem(
												context, String.valueOf(fileId));
										fsInfoRecyclerViewAdapter.notifyDataSetChanged();
										materialDialogComponent.dismiss();
									}
								});
				materialDialogComponent.show();
			}
		}
	};

	/**
	 * Moves and removals reload the current folder from page 1 through onRefreshData.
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

	public BaseDrawerToolbarInterface.BaseDrawerToolbarMenuInterface.MultiSelectClickListener menuMultiSelectClickListener = new BaseDrawerToolbarInterface.BaseDrawerToolbarMenuInterface.MultiSelectClickListener() {
		@Override
		public void onClick() {
			multiSelectFunction();
		}
	};

	/**
	 * Selects every adapter item, mirrors the count in the activity's multSelectItemCount, writes
	 * it into the title through R.string.select_file_result and invalidates the menu so it is
	 * rebuilt for the selection.
	 */
	public BaseDrawerToolbarInterface.AllSelectClickListener allSelectClickListener = new BaseDrawerToolbarInterface.AllSelectClickListener() {
		@Override
		public void onClick() {
			fsInfoRecyclerViewAdapter.selectAllItem();
			baseDrawerActivity.multSelectItemCount = fsInfoRecyclerViewAdapter
					.getItemSelectCount();
			baseDrawerActivity.getSupportActionBar().setTitle(
					String.format(
							getString(R.string.select_file_result),
							String.valueOf(fsInfoRecyclerViewAdapter
									.getItemSelectCount())));
			baseDrawerActivity.supportInvalidateOptionsMenu();
		}
	};

	public BaseDrawerToolbarInterface.BaseDrawerToolbarMenuInterface.SortClickListener menuSortClickListener = new BaseDrawerToolbarInterface.BaseDrawerToolbarMenuInterface.SortClickListener() {
		@Override
		public void onClick() {
			// Sorting needs a loaded folder and a network; otherwise the no-connection toast is
			// shown, even when the cause is a missing bv.
			if (bv != null && ASUSWebstorage.haveInternet()) {
				initSortMenu();
			} else {
				Toast.makeText(context, getString(R.string.dialog_buildtunnel_fail_disconnection_mesg),
						Toast.LENGTH_SHORT).show();
			}
		}
	};

	public BaseDrawerToolbarInterface.BaseDrawerToolbarMenuInterface.RefreshClickListener menuRefreshClickListener = new BaseDrawerToolbarInterface.BaseDrawerToolbarMenuInterface.RefreshClickListener() {
		@Override
		public void onClick() {
            onRefreshData();
		}
	};

	public BaseDrawerToolbarInterface.CancelSelectModeClickListener cancelSelectModeClickListener = new BaseDrawerToolbarInterface.CancelSelectModeClickListener() {
		@Override
		public void onClick() {
			setSelectModeIsBack(false);
		}
	};

	public BaseDrawerToolbarInterface.RefreshClickListener refreshClickListener = new BaseDrawerToolbarInterface.RefreshClickListener() {
		@Override
		public void onClick() {
            onRefreshData();
		}
	};

	public BaseDrawerToolbarInterface.SwitchRecyclerViewClickListener switchRecyclerViewClickListener = new BaseDrawerToolbarInterface.SwitchRecyclerViewClickListener() {
		@Override
		public void onClick(MenuItem item) {
			switchViewToListOrGrid(item);
		}
	};

	/**
	 * Back navigation inside the share. Nothing is browsed while a browse runs or when the parent
	 * id is missing, empty, "-5" or "-999". At the share root the fragment is popped; a parent id
	 * of 0 or more, or -3, is browsed with a new bto; other negative ids do nothing.
	 */
	public BaseDrawerToolbarInterface.BackClickListener backClickListener = new BaseDrawerToolbarInterface.BackClickListener() {
		@Override
		public void onClick() {
			if (!AWSBrowseFolderHelper.getInstance().isRunning && bv != null
					&& bv.getParentFolderId() != null
					&& bv.getParentFolderId().length() > 0
					&& !bv.getParentFolderId().equals("-5")
					&& !bv.getParentFolderId().equals("-999")) {
				try {
					// A parent id that is not a number throws here and lands in the catch below,
					// which pops the fragment.
					long parentId = Long.valueOf(bv.getParentFolderId());
					if (bv.getBrowseFolderId().equals(shareRootId)) {
						baseDrawerActivity.getSupportFragmentManager()
								.popBackStack();
					} else if (parentId >= 0 || parentId == -3) {
						FsInfo fi = new FsInfo();
						fi.id = bv.getParentFolderId();
						fi.display = bv.getParentFolderName();
						// The parent inherits the current backup and read-only flags from bto.
						fi.isbackup = bto.isBackup() ? "1" : "0";
						fi.isReadOnly = bto.isReadOnly();

						bto = new BrowseToObject(
								ASUSWebstorage.getApiCfg("0"), fi);
						bto.setBrowsePaging(ASUSWebstorage.fbPageEnable, 1,
								ASUSWebstorage.fbPageSize);
						bto.setSort(BrowseToObject.SortBy
										.getType(accSetting.browseSort),
								BrowseToObject.SortDirection
										.getType(accSetting.browseSortByDesc));

						updateOffline = false;
						// The old folder's items are dropped before the parent loads, so they are
						// not shown under the parent's title.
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

						AWSBrowseFolderHelper.getInstance().browseFolder(context,
								bto, null, true, baseDrawerActivity.ownerId,
								baseDrawerActivity.privilege,
								changePageBrowseReturnListener);
					}
				} catch (Exception e) {
					baseDrawerActivity.getSupportFragmentManager()
							.popBackStack();
				}
			} else {
				// When the guards above block navigation, the first-use flags are cleared if they
				// are still set.
				if (getResources().getBoolean(R.bool.isFirstTimeToUse)
						&& ASUSWebstorage.isFirstTimeToUse) {
					ASUSWebstorage.isFirstTimeToUse = false;
					OOBEFlagHelper.updateFirstTimeToUseFlag(context, 0);
				}
			}
		}
	};

	public BaseDrawerToolbarInterface.SearchClickListener searchClickListener = new BaseDrawerToolbarInterface.SearchClickListener() {
		@Override
		public void onClick() {
			// Ignored while a browse is running; otherwise the main fragment is replaced by a
			// search that receives the origin browse type, -523 as the new type and bto's ancestor
			// ids.
			if (!AWSBrowseFolderHelper.getInstance().isRunning) {
				Bundle bundle = new Bundle();
				bundle.putInt("org_browse_type",
						baseDrawerActivity.nowBrowseType);
				bundle.putInt(
						"now_browse_type",
						-523);
				bundle.putStringArrayList("ancestor_ids",
						bto.getAncestorIds());
				SearchFragment fragment = SearchFragment.newInstance(bundle);
				((FragmentActivity) context).getSupportFragmentManager()
						.beginTransaction()
						.replace(R.id.mainFragment, fragment).commit();
			}
		}
	};

	public BaseDrawerToolbarInterface.BaseDrawerToolbarMenuInterface.AllDownloadFilesClickListener menuAllDownloadFilesClickListener = new BaseDrawerToolbarInterface.BaseDrawerToolbarMenuInterface.AllDownloadFilesClickListener() {
		@Override
		public void onClick() {
			// Acts only on a non-empty selection in select mode. Storage read and write permission
			// is requested first; on success downloadAll runs, and on denial a snackbar offers an
			// action that calls IntentUtil.getDetail.
			if (fsInfoRecyclerViewAdapter != null
					&& fsInfoRecyclerViewAdapter.getIsSelectMode()
					&& fsInfoRecyclerViewAdapter.getItemSelectCount() > 0) {
				String[] permissions = {Manifest.permission.WRITE_EXTERNAL_STORAGE,
						Manifest.permission.READ_EXTERNAL_STORAGE};
				permissionUtil = new PermissionUtil(CollaborationEditByOthersBrowseFragment.this, permissions, new PermissionUtil.RequestListener() {
					@Override
					public void requestSuccess() {
						downloadAll(null);
					}

					@Override
					public void requestFail(String[] deniedPermissions) {
						SnackBarComponent.showSnackBar(context, fragmentView, R.string.storage_access_required_download, R.string.tab_seeting_butt, new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								IntentUtil.getDetail(context);
							}
						});
					}
				});
				permissionUtil.requestPermissions();
            }
		}
	};

	public BaseDrawerToolbarInterface.BaseDrawerToolbarMenuInterface.AllCopyFilesClickListener menuAllCopyFilesClickListener = new BaseDrawerToolbarInterface.BaseDrawerToolbarMenuInterface.AllCopyFilesClickListener() {
		@Override
		public void onClick() {
			// The same non-empty selection guard applies before copyAll checks the selected items.
			if (fsInfoRecyclerViewAdapter != null
					&& fsInfoRecyclerViewAdapter.getIsSelectMode()
					&& fsInfoRecyclerViewAdapter.getItemSelectCount() > 0) {
				copyAll(null);
            }
		}
	};

	public BaseDrawerToolbarInterface.BaseDrawerToolbarMenuInterface.AllMoveFilesClickListener menuAllMoveFilesClickListener = new BaseDrawerToolbarInterface.BaseDrawerToolbarMenuInterface.AllMoveFilesClickListener() {
		@Override
		public void onClick() {
			// moveto starts the destination picker with request 900, whose result is handled only
			// while the adapter is still in select mode.
			if (fsInfoRecyclerViewAdapter != null
					&& fsInfoRecyclerViewAdapter.getIsSelectMode()
					&& fsInfoRecyclerViewAdapter.getItemSelectCount() > 0) {
				moveto(null);
            }
		}
	};

	public BaseDrawerToolbarInterface.BaseDrawerToolbarMenuInterface.AllRemoveFilesClickListener menuAllRemoveFilesClickListener = new BaseDrawerToolbarInterface.BaseDrawerToolbarMenuInterface.AllRemoveFilesClickListener() {
		@Override
		public void onClick() {
			// removeFiles asks for confirmation before anything is deleted.
			if (fsInfoRecyclerViewAdapter != null
					&& fsInfoRecyclerViewAdapter.getIsSelectMode()
					&& fsInfoRecyclerViewAdapter.getItemSelectCount() > 0) {
				removeFiles(null);
			}
		}
	};

	/**
	 * Loads the names and icons for the add sheet and shows it; each override only calls the
	 * BottomSheetListener version.
	 */
	public BaseDrawerFabInterface.FabButtonClickListener fabButtonClickListener = new BaseDrawerFabInterface.FabButtonClickListener() {
		@Override
		public void onClick() {
			itemArray = getResources().getStringArray(R.array.bottom_sheet_dialog_items);
			itemIconArray = getResources().obtainTypedArray(R.array.bottom_sheet_dialog_items_icon);
			fabMenuBottomSheet = initFabBottomSheet();

			fabMenuBottomSheet.setOnItemClickListener(new BottomSheetListener(0, fabMenuBottomSheet) {
				private FsMenuBottomSheet fsMenuBottomSheet = getBottomSheet();
				private int position = getPosition();

				@Override
				public void onCreateFolder(FsInfo fsInfo) {
					super.onCreateFolder(fsInfo);
				}

				@Override
				public void onUploadFile(FsInfo fsInfo) {
					super.onUploadFile(fsInfo);
				}

				@Override
				public void onUploadPicture(FsInfo fsInfo) {
					super.onUploadPicture(fsInfo);
				}

				@Override
				public void onUploadVideo(FsInfo fsInfo) {
					super.onUploadVideo(fsInfo);
				}

				@Override
				public void onUploadAudio(FsInfo fsInfo) {
					super.onUploadAudio(fsInfo);
				}

				@Override
				public void onUploadNote(FsInfo fsInfo) {
					super.onUploadNote(fsInfo);
				}
			});
			fabMenuBottomSheet.showAddBottomSheet();
		}
	};

	/**
	 * goNextPage empties the list, turns the indicator on and loads the given page into a fresh
	 * list with changePageBrowseReturnListener; onLoadMore hands the current list to the helper
	 * and uses browseReturnListener without turning the indicator on.
	 */
	private RecyclerViewEventListener recyclerViewEventListener = new RecyclerViewEventListener() {
		@Override
		public void goNextPage(BrowseToObject browseToObject) {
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

			AWSBrowseFolderHelper.getInstance().browseFolder(
					context, browseToObject, null, true,
					baseDrawerActivity.ownerId, baseDrawerActivity.privilege,
					changePageBrowseReturnListener);
		}

		@Override
		public void onLoadMore(BrowseToObject browseToObject) {
			AWSBrowseFolderHelper.getInstance().browseFolder(context,
					browseToObject, fsInfoRecyclerViewAdapter.getList(), false,
					baseDrawerActivity.ownerId, baseDrawerActivity.privilege,
					browseReturnListener);
		}
	};

	/**
	 * Dispatches results by request code: 900 and 899 finish a move (900 only in select mode), 901
	 * finishes a copy, 8 and 9 queue picked documents, 48, 49 and 50 start downloads into a picked
	 * location, and 0 to 3 upload camera, video, audio and note captures.
	 */
	private ActivityResultListener activityResultListener = new ActivityResultListener() {
		@Override
		public void onActivityResultCallBack(int requestCode, int resultCode, Intent data) {
			if (fsInfoRecyclerViewAdapter != null
					&& fsInfoRecyclerViewAdapter.getIsSelectMode()
					&& requestCode == 900) {
				if (resultCode == Activity.RESULT_OK && data != null) {
					Bundle bundle = data.getExtras();
					if (bundle != null) {
						String currentTargetFolder = bundle.getString(
								"currentTargetFolder", null);
						boolean enablegroupaware = bundle.getBoolean(
								"isgroupaware", true);

						// The move uses the moveInfo stored by the bottom sheet's move entry and
						// the folder in bv.
						BrowseActivityUtility.moveToByActivityResult(context,
								baseDrawerActivity.apiConfig, fsInfoRecyclerViewAdapter, currentTargetFolder,
								enablegroupaware, 900,
								moveInfo, bv);
					}
				}
			} else if (fsInfoRecyclerViewAdapter != null
					&& requestCode == 901) {
				if (resultCode == Activity.RESULT_OK && data != null) {
					Bundle bundle = data.getExtras();
					if (bundle != null) {
						ArrayList<String> fileIds = bundle
								.getStringArrayList("fileIds");
						ArrayList<String> folderIds = bundle
								.getStringArrayList("folderIds");
						String currentTargetFolder = bundle
								.getString("currentTargetFolder");
						boolean enablegroupaware = bundle
								.getBoolean("isgroupaware");
						String providerId = bundle.getString("provide_user_id");
						String ownerId = bundle.getString("owner");

						// Select mode is left before the copy starts; the copy works from the ids
						// in the result, not from the adapter selection.
						cancelMultiSelectMode(true);

						BrowseActivityUtility.copyToByActivityResult(context,
								baseDrawerActivity.apiConfig, fsInfoRecyclerViewAdapter, fileIds,
								folderIds, currentTargetFolder,
								enablegroupaware, providerId, ownerId);
					}
				}
			} else if (fsInfoRecyclerViewAdapter != null
					&& requestCode == 899) {
				if (resultCode == Activity.RESULT_OK && data != null) {
					Bundle bundle = data.getExtras();
					if (bundle != null) {
						String currentTargetFolder = bundle
								.getString("currentTargetFolder");
						boolean enablegroupaware = bundle
								.getBoolean("isgroupaware");

						BrowseActivityUtility.moveToByActivityResult(context,
								baseDrawerActivity.apiConfig, fsInfoRecyclerViewAdapter, currentTargetFolder,
								enablegroupaware, 899,
								moveInfo, bv);
					}
				}
			} else if (resultCode == Activity.RESULT_OK && requestCode == 8) {
				// Request 8 comes from fileUploadFunction's document picker; type 3 is stored in
				// each UploadItem, whereas request 9 stores 0.
				addUploadFile(data, null, 3);
			} else if (resultCode == Activity.RESULT_OK
					&& ((requestCode == 48)
					|| (requestCode == 49)
					|| (requestCode == 50))) {
				// On KitKat and later, read and write access to the chosen location is made
				// persistent through the content resolver before the download starts.
				Uri uri = data.getData();
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
					context.getContentResolver().takePersistableUriPermission(
							uri,
							Intent.FLAG_GRANT_READ_URI_PERMISSION
									| Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
				}
				// A single file: the DownloadItem fields come from tmpDownloadFs. The status
				// checks overwrite one another, so infected beats privacy suspect, which beats
				// privacy risk.
				DownloadItem di = new DownloadItem();
				switch (requestCode) {
					case 48:
						di.fileid = Long.valueOf(tmpDownloadFs.id);
						di.userid = baseDrawerActivity.apiConfig.userid;
						di.homeid = baseDrawerActivity.apiConfig.deviceId;
						di.filename = tmpDownloadFs.display;
						di.size = tmpDownloadFs.fsize;
						di.fileuploadtime = tmpDownloadFs.fileUploadTime;
						di.areaid = 0;
						if (tmpDownloadFs.isprivacyrisk) {
							di.status = DownloadItem.PRIVACY_RISK;
						}
						if (tmpDownloadFs.isprivacysuspect) {
							di.status = DownloadItem.PRIVACY_SUSPECT;
						}
						if (tmpDownloadFs.isinfected) {
							di.status = DownloadItem.ISINFECTED;
						}
						// The chosen location is stored in lastDownloadPath and
						// DownloadService.downloadType is set to 1 here, 2 for request 49 and 3
						// for request 50, before the work starts.
						ASUSWebstorage.lastDownloadPath = uri.toString();
						DownloadService.downloadType = 1;
						new AddDownloadTask(context, uri.toString(), di,
								baseDrawerActivity.apiConfig.userid, di.filename)
								.execute(null, (Void) null);
						break;
					case 49:
						// tmpDownloadFs is wrapped in a one-element array for
						// FolderDownloadProcessTask with area 0 and the picked location.
						FsInfo[] tmpFs = new FsInfo[1];
						tmpFs[0] = tmpDownloadFs;
						ASUSWebstorage.lastDownloadPath = uri.toString();
						DownloadService.downloadType = 2;
						new FolderDownloadProcessTask(context, 0,
								baseDrawerActivity.apiConfig, tmpFs, uri.toString(),
								baseDrawerActivity.ownerId, baseDrawerActivity.privilege) {
							protected void onGetAllDownloadList(
									List<DownloadItem> list) {
								super.onGetAllDownloadList(list);
							}
						}.execute(null, (Void) null);
						break;
					case 50:
						// Uses the fsInfos and folderInfos arrays that downloadFiles filled before
						// opening the tree picker, with area 0 and the activity's owner and
						// privilege.
						MultiDWModel model = new MultiDWModel();
						model.area = 0;
						model.fileInfos = fsInfos;
						model.folderInfos = folderInfos;
						model.path = uri.toString();
						model.privilege = baseDrawerActivity.privilege;
						model.ownerId = baseDrawerActivity.ownerId;
						DownloadService.downloadType = 3;
						new MultiDownloadAction(context, baseDrawerActivity.apiConfig,
								model) {
							protected void successAction() {
								super.successAction();
							}
						}.action();
						break;
				}
			} else if ((resultCode == Activity.RESULT_OK && (data != null
					|| requestCode == 0 || requestCode == 9))
					|| (requestCode == 0
					&& PhotoPath != null && (new File(PhotoPath)).exists())) {
				// Capture results arrive here: RESULT_OK with data, codes 0 and 9 with RESULT_OK
				// even without data, or code 0 with the photo present at PhotoPath whatever the
				// result code. The target folder is the browsed folder, with the home root id
				// mapped to 0.
				uploadFolder = bv.getBrowseFolderId()
						.equals("system." + baseDrawerActivity.apiConfig.packageDisplay + ".home.root") ? 0
						: Long.valueOf(bv.getBrowseFolderId());
				switch (requestCode) {
					// Camera: a returned Uri is resolved to a file path, otherwise the photo
					// written to PhotoPath is used. The file must pass the size and extension
					// checks and is queued directly with type 0, without a rename dialog.
					case 0:
						File tmp = null;
						if (data != null && data.getData() != null) {
							Uri fileUri = data.getData();
							Log.d(TAG, fileUri.toString());
							// On KitKat and later, the read grant the picker returned is kept
							// persistently for the file Uri.
							if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
								final int takeFlags = data.getFlags()
										& Intent.FLAG_GRANT_READ_URI_PERMISSION;
								baseDrawerActivity.getContentResolver()
										.takePersistableUriPermission(fileUri,
												takeFlags);
							}
							String path = FilePickUtils.getSmartFilePath(context,
									fileUri);
							tmp = new File(path);
						} else {
							tmp = new File(PhotoPath);
						}
						if (tmp != null && tmp.exists()) {
							if (!checkFolderUploadSizeLimit(tmp)) {
								Toast.makeText(
										context,
										getString(
												R.string.dialog_upload_limitation_msg_size,
												ConsoleListAdapter
														.formatFileSize(filesizelimit)),
										Toast.LENGTH_LONG).show();
							} else if (!checkFolderUploadFormatLimit(tmp)) {
								Toast.makeText(
										context,
										getString(R.string.dialog_upload_limitation_msg_filetype),
										Toast.LENGTH_LONG).show();
							} else {
								UploadItem tmpItem = new UploadItem(
										baseDrawerActivity.apiConfig.userid, baseDrawerActivity.apiConfig.deviceId,
										tmp.getAbsolutePath(), tmp.getName(), tmp.length(),
										0, uploadFolder, "", 0, isGroupware);
								new AddCreateUploadTask(context, tmpItem, tmp.getName()).execute(
										null, (Void) null);
							}
						} else {
							Toast.makeText(context, getString(R.string.fail_msg),
									Toast.LENGTH_LONG).show();
						}
						break;
					case 1:
						// Video: the path comes from the MediaStore DATA column of the returned
						// Uri, and after the checks the user is offered a rename before upload.
						Uri fileUri = data.getData();
						String filePath = FilePickUtils.getRealPathFromURI(context,
								fileUri, MediaStore.Images.Media.DATA);
						File tmpFile = new File(filePath);
						if (!checkFolderUploadSizeLimit(tmpFile)) {
							Toast.makeText(
									context,
									getString(
											R.string.dialog_upload_limitation_msg_size,
											ConsoleListAdapter
													.formatFileSize(filesizelimit)),
									Toast.LENGTH_LONG).show();
						} else if (!checkFolderUploadFormatLimit(tmpFile)) {
							Toast.makeText(
									context,
									getString(R.string.dialog_upload_limitation_msg_filetype),
									Toast.LENGTH_LONG).show();
						} else {
							UploadItem tmpItem = new UploadItem(
									baseDrawerActivity.apiConfig.userid, baseDrawerActivity.apiConfig.deviceId,
									tmpFile.getAbsolutePath(), tmpFile.getName(),
									tmpFile.length(), 0, uploadFolder, "", 0,
									isGroupware);
							inputFileNameDialog.showRenameToUploadDialog(tmpItem);
						}
						break;
					// The audio and note activities return a file path in the "fileuri" extra; the
					// UploadItem type is 1 for request 2 (audio) and 2 for request 3 (note).
					case 2:
					case 3:
						Bundle filepath = data.getExtras();
						if (filepath != null) {
							String msg = filepath.getString("fileuri");
							File file = new File(msg);
							if (!checkFolderUploadSizeLimit(file)) {
								Toast.makeText(
										context,
										getString(
												R.string.dialog_upload_limitation_msg_size,
												ConsoleListAdapter
														.formatFileSize(filesizelimit)),
										Toast.LENGTH_LONG).show();
							} else if (!checkFolderUploadFormatLimit(file)) {
								Toast.makeText(
										context,
										getString(R.string.dialog_upload_limitation_msg_filetype),
										Toast.LENGTH_LONG).show();
							} else {
								UploadItem temp = new UploadItem(
										baseDrawerActivity.apiConfig.userid, baseDrawerActivity.apiConfig.deviceId,
										file.getAbsolutePath(), file.getName(),
										file.length(),
										requestCode == 2 ? 1
												: 2, uploadFolder, "", 0,
										isGroupware);
								inputFileNameDialog.showRenameToUploadDialog(temp);
							}
						}
						break;
					case 9:
						// Request 9 goes through the same picker handling as request 8 but with
						// type 0.
						addUploadFile(data, null, 0);
						break;
				}
			}
		}
	};

	/**
	 * Collects the ids of the selected folders, passing null when the selection has none, and
	 * starts the move picker with request 900.
	 */
	public void moveto(View v) {
		fsInfoRecyclerViewAdapter.getSelectItems();
		ArrayList<String> tmp = null;
		for (Object key : fsInfoRecyclerViewAdapter.getSelectItems().keySet()) {
			FsInfo fi = (FsInfo) fsInfoRecyclerViewAdapter.getSelectItems().get(key);
			if (fi.entryType == FsInfo.EntryType.Folder) {
				if (tmp == null)
					tmp = new ArrayList<String>();
				tmp.add(fi.id);
			}
		}
		BrowseActivityUtility.moveToFunction(context, baseDrawerActivity.apiConfig, tmp,
				900);
	}

	/**
	 * Blocks the whole download if a selected item is flagged. The scan stops at the first flagged
	 * item: with the privacy alarm on, a risk item gives 1 and a suspect item 2, and an infected
	 * item gives 3. Example: [clean, suspect, infected] with the alarm on stops at the suspect
	 * item with code 2. Codes 1 and 2 show the privacy message, 3 the infection message, and -1
	 * proceeds to downloadFiles.
	 */
	public void downloadAll(View v) {
		ArrayList<FsInfo> fiList = new ArrayList<FsInfo>();
		for (Object key : fsInfoRecyclerViewAdapter.getSelectItems().keySet())
			fiList.add((FsInfo) fsInfoRecyclerViewAdapter.getSelectItems().get(key));

		int warningCode = -1; // risk:1, doubt:2, virus:3

		for(int i=0; i<fiList.size(); i++){
			FsInfo fsInfo = fiList.get(i);

			// With the privacy alarm off, risk and suspect flags are ignored and only infection
			// stops the scan.
			if((fsInfo.isprivacyrisk || fsInfo.isprivacysuspect)
					&& baseDrawerActivity.apiConfig.enablePrivacyRiskAlarm == 1){
				if(fsInfo.isprivacyrisk){
					warningCode = 1;
				}else{
					warningCode = 2;
				}
				break;
			}
			if(fsInfo.isinfected){
				warningCode = 3;
				break;
			}
		}

		if (warningCode > 0 && warningCode < 3) {
			materialDialogComponent.showMessage(
					getString(R.string.file_long_click_download_to),
					warningCode == 1 ? getString(R.string.omniprotect_a_sensitive_nodownload)
							: getString(R.string.omniprotect_a_doubts_nodownload),
					getString(R.string.Btn_confirm));
			materialDialogComponent.show();
		} else if (warningCode == 3) {
			materialDialogComponent.showMessage(
					getString(R.string.file_long_click_download_to),
					getString(R.string.data_infected_download_deny),
					getString(R.string.Btn_confirm));
			materialDialogComponent.show();
		} else {
            downloadFiles(fiList);
		}
	}

	/**
	 * Copies only when the selection holds no folders and no infected items. Infected items are
	 * skipped before their type is checked, so an infected folder raises only the infection
	 * warning.
	 */
	public void copyAll(View v) {
		ArrayList<String> fileList = new ArrayList<String>();
		ArrayList<String> folderList = new ArrayList<String>();
		boolean notHaveFolder = false;
		boolean notInfected = false;
		for (Object key : fsInfoRecyclerViewAdapter.getSelectItems().keySet()) {
			FsInfo fi = (FsInfo) fsInfoRecyclerViewAdapter.getSelectItems().get(key);

			if (fi.isinfected) {
				notInfected = true;
				continue;
			}

			if (fi.entryType == FsInfo.EntryType.File) {
				fileList.add(fi.id);
			} else if (fi.entryType == FsInfo.EntryType.Folder) {
				notHaveFolder = true;
			}
		}

		if (notHaveFolder) {
			materialDialogComponent.showMessage(
					getString(R.string.dialog_warning),
					getString(R.string.copy_item_folder),
					getString(R.string.Btn_confirm));
			materialDialogComponent.show();
		}

		if (notInfected) {
			materialDialogComponent.showMessage(
					getString(R.string.dialog_warning),
					getString(R.string.data_infected_cannot_copy),
					getString(R.string.Btn_confirm));
			materialDialogComponent.show();
		}

		// Files go to BrowseActivityUtility.copyFile with the collaboration owner taken from bto.
		if (!notHaveFolder && !notInfected) {
			BrowseActivityUtility.copyFile(context, baseDrawerActivity.apiConfig, fileList,
					folderList, bto.getCollOwnerId(), -1, -1, bto);
		}
	}

	/**
	 * Counts the selected files and folders, leaving out null entries and other types, for the
	 * confirmation text; confirming dismisses the dialog, runs RemoveAction with the adapter and
	 * reloads the folder when it finishes.
	 */
	public void removeFiles(View v) {
		int itemCount = 0;
		for (Object key : fsInfoRecyclerViewAdapter.getSelectItems().keySet()) {
			FsInfo fi = (FsInfo) fsInfoRecyclerViewAdapter.getSelectItems().get(key);
			if (fi != null
					&& (fi.entryType == FsInfo.EntryType.File || fi.entryType == FsInfo.EntryType.Folder)) {
				itemCount++;
			}
		}

		materialDialogComponent.showMessage(
				String.format(
						getString(R.string.popup_msg_confirm_muti_delete),
						String.valueOf(itemCount)),
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						materialDialogComponent.dismiss();
						new RemoveAction(context, baseDrawerActivity.apiConfig,
								fsInfoRecyclerViewAdapter) {
							@Override
							public void onFinishRemove() {
								super.onFinishRemove();
								onRefreshData();
							}
						}.action();
					}
				});
		materialDialogComponent.show();
	}

	/**
	 * Turns a picker result into uploads. Multiple picks (ClipData) are resolved to files, checked
	 * and added to the uploader queue, and one upload task starts afterwards if anything was
	 * added; if nothing was, a failure toast appears. A single pick (getData) is checked and
	 * queued through AddCreateUploadTask. A null intent does nothing.
	 */
	private void addUploadFile(Intent data, File tmp, int type) {
		if (data != null) {
			if (data.getClipData() != null) {
				ClipData count = data.getClipData();
				int addedCount = 0;
				for (int i = 0; count != null && i < count.getItemCount(); i++) {
					ClipData.Item item = count.getItemAt(i);
					Uri uri1 = item.getUri();
					// On KitKat and later, only the read grant from the returned flags is made
					// persistent for the picked Uri.
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
						final int takeFlags = data.getFlags()
								& Intent.FLAG_GRANT_READ_URI_PERMISSION;
						baseDrawerActivity.getContentResolver()
								.takePersistableUriPermission(uri1, takeFlags);
					}
					String path = FilePickUtils.getSmartFilePath(context, uri1);
					// Content without a derivable file path is streamed into the share-file folder
					// on external storage under its display name; a copy failure is only printed.
					if (path == null) {
						InputStream inputStream = AndroidContentFileUtils
								.getInputSteam(context, uri1);
						String displayName = AndroidContentFileUtils
								.getContentName(baseDrawerActivity.getContentResolver(), uri1);
						if (inputStream != null) {
							try {
								File saveFolder = new File(
										ExternalStorageHandler.getSdRoot(), ExternalStorageHandler.getShareFileRoot());
								// resolveFileInFolder keeps the copied file inside saveFolder
								// whatever the display name contains.
								tmp = resolveFileInFolder(saveFolder, displayName);
								FileUtils.copyInputStreamToFile(inputStream, tmp);
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					} else {
						tmp = new File(path);
					}
					if (tmp != null && tmp.exists()) {
						if (!checkFolderUploadSizeLimit(tmp)) {
							Toast.makeText(
									context,
									getString(
											R.string.dialog_upload_limitation_msg_size,
											ConsoleListAdapter
													.formatFileSize(filesizelimit)),
									Toast.LENGTH_LONG).show();
						} else if (!checkFolderUploadFormatLimit(tmp)) {
							Toast.makeText(
									context,
									getString(R.string.dialog_upload_limitation_msg_filetype),
									Toast.LENGTH_LONG).show();
						} else {
							UploadItem tmpItem = new UploadItem(
									baseDrawerActivity.apiConfig.userid, baseDrawerActivity.apiConfig.deviceId,
									tmp.getAbsolutePath(), tmp.getName(),
									tmp.length(), type, uploadFolder,
									"", 0, isGroupware);
							// Items are only queued here; the single startUploadTask call after
							// the loop starts the upload for the batch.
							AWSUploader.addUploadItem(context, tmpItem);
							addedCount++;
						}
					}
				}
				if (addedCount > 0) {
					AWSUploader.startUploadTask(context, true);
				} else {
					Toast.makeText(baseDrawerActivity, getString(R.string.fail_msg),
							Toast.LENGTH_LONG).show();
				}
			} else if (data.getData() != null) {
				// The single-pick path uses the same path resolution and checks as the loop, but
				// each failure, including a thrown exception, ends in the failure toast.
				Uri fileUri = data.getData();
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
					final int takeFlags = data.getFlags()
							& Intent.FLAG_GRANT_READ_URI_PERMISSION;
					baseDrawerActivity.getContentResolver().takePersistableUriPermission(fileUri,
							takeFlags);
				}

				try {
					String path = FilePickUtils.getSmartFilePath(context, fileUri);
					if (path == null) {
						InputStream inputStream = AndroidContentFileUtils
								.getInputSteam(context, fileUri);
						String displayName = AndroidContentFileUtils
								.getContentName(baseDrawerActivity.getContentResolver(), fileUri);
						if (inputStream != null) {
							try {
								File saveFolder = new File(
										ExternalStorageHandler.getSdRoot(), ExternalStorageHandler.getShareFileRoot());
								tmp = resolveFileInFolder(saveFolder, displayName);
								FileUtils.copyInputStreamToFile(inputStream, tmp);
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					} else {
						tmp = new File(path);
					}
					if (tmp != null && tmp.exists()) {
						if (!checkFolderUploadSizeLimit(tmp)) {
							Toast.makeText(
									context,
									getString(
											R.string.dialog_upload_limitation_msg_size,
											ConsoleListAdapter
													.formatFileSize(filesizelimit)),
									Toast.LENGTH_LONG).show();
						} else if (!checkFolderUploadFormatLimit(tmp)) {
							Toast.makeText(
									context,
									getString(R.string.dialog_upload_limitation_msg_filetype),
									Toast.LENGTH_LONG).show();
						} else {
							UploadItem tmpItem = new UploadItem(
									baseDrawerActivity.apiConfig.userid, baseDrawerActivity.apiConfig.deviceId,
									tmp.getAbsolutePath(), tmp.getName(),
									tmp.length(), type, uploadFolder,
									"", 0, isGroupware);
							new AddCreateUploadTask(context, tmpItem, tmp.getName()).execute(
									null, (Void) null);
						}
					} else {
						Toast.makeText(context, getString(R.string.fail_msg),
								Toast.LENGTH_LONG).show();
					}
				} catch (Exception ex) {
					ex.printStackTrace();
					Toast.makeText(context, getString(R.string.fail_msg),
							Toast.LENGTH_LONG).show();
				}
			}
		}
	}

	/**
	 * Builds the destination from only the last name segment of displayName, then compares
	 * canonical paths and throws IOException unless the result lies under folder. Example:
	 * "docs/../report.pdf" becomes "report.pdf" inside folder, while ".." resolves to folder's
	 * parent and is rejected. Appending the separator before the prefix test stops a sibling such
	 * as "/sd/share2" from matching "/sd/share". A null name throws NullPointerException, which
	 * the callers' catch blocks absorb.
	 */
	private static File resolveFileInFolder(File folder, String displayName)
			throws IOException {
		File target = new File(folder.getAbsolutePath(),
				new File(displayName).getName());
		String basePath = folder.getCanonicalPath();
		String targetPath = target.getCanonicalPath();
		if (!targetPath.startsWith(basePath.endsWith(File.separator) ? basePath
				: basePath + File.separator)) {
			throw new IOException("Invalid file name: " + displayName);
		}
		return target;
	}

	/**
	 * Does nothing without a loaded folder. On KitKat and later it opens the system document
	 * picker for any type with multiple selection (result 8) and sets uploadFolder from the shown
	 * folder, mapping the home root id to 0; older versions start FileActivity with the folder and
	 * groupware flag instead.
	 */
	protected void fileUploadFunction() {
		super.fileUploadFunction();
		if (bv == null) {
			return;
		}
		ASUSWebstorage.clearBackgroundState = true;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
			intent.addCategory(Intent.CATEGORY_OPENABLE);
			intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
			intent.addFlags(Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION);
			intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
			intent.setType("*/*");
			startActivityForResult(intent, 8);
			// uploadFolder is set right after the picker starts but before its result is handled,
			// where addUploadFile reads it.
			uploadFolder = 0L;

			if (bv.getBrowseFolderId()
					.equals("system." + baseDrawerActivity.apiConfig.packageDisplay + ".home.root")) {
				uploadFolder = 0L;
			} else {
				uploadFolder = Long.valueOf(bv.getBrowseFolderId());
			}

			ASUSWebstorage.nowActName = null;
		} else {
			Intent intent = new Intent();
			if (bv.getBrowseFolderId()
					.equals("system." + baseDrawerActivity.apiConfig.packageDisplay + ".home.root")) {
				intent.putExtra("uploadFolder", 0L);
			} else {
				intent.putExtra("uploadFolder", Long.valueOf(bv.getBrowseFolderId()));
			}
			intent.putExtra("isGroupWare", isGroupware);
			intent.putExtra("parent_page", baseDrawerActivity.getLocalClassName());
			intent.setClass(context, FileActivity.class);
			startActivity(intent);
		}
	}

	protected void refreshData() {
		onRefreshData();
	}

	/**
	 * Reloads page 1 of the current bto. It turns the indicator on, leaves select mode, drops the
	 * adapter's selection map, refreshes the API config on the activity and on bto, then browses
	 * with isSameActivity, which stays false until sort_refresh sets it. Nothing is loaded when
	 * bto is null.
	 */
	private void onRefreshData() {
		if (!mSwipeRefreshLayout.isRefreshing()) {
			mSwipeRefreshLayout.setRefreshing(true);
		}
		cancelMultiSelectMode(true);
		if (fsInfoRecyclerViewAdapter != null
				&& fsInfoRecyclerViewAdapter.getSelectItems() != null) {
			fsInfoRecyclerViewAdapter.getSelectItems().clear();
			fsInfoRecyclerViewAdapter.setSelectItems(null);
		}
		if (bto != null) {
			baseDrawerActivity.apiConfig = ASUSWebstorage.getApiCfg("0");
			bto.setApicfg(baseDrawerActivity.apiConfig);
			bto.setBrowsePage(1);
			updateOffline = false;
			AWSBrowseFolderHelper.getInstance().browseFolder(context,
					bto, null, isSameActivity, baseDrawerActivity.ownerId,
					baseDrawerActivity.privilege, browseReturnListener);
		}
	}

	/**
	 * Re-reads the sync folder id and rebuilds bto for the folder in bv with the saved sort, as a
	 * non-backup, writable folder, then reloads through onRefreshData; bv must be set.
	 */
	protected void sort_refresh() {
		// 設定使用搜尋功能
		super.sort_refresh();
		isSameActivity = true;
		ASUSWebstorage.isFirstTimeToUse = false;
		useSearch = true;
		OOBEFlagHelper.updateFirstTimeToUseFlag(context, 0);
		if (fsInfoRecyclerViewAdapter != null)
			fsInfoRecyclerViewAdapter.setList(new ArrayList<FsInfo>());

		baseDrawerActivity.apiConfig.MySyncFolderId = AWSUtil
				.getmysyncfolder(context);
		FsInfo fi = new FsInfo();
		fi.id = bv.getBrowseFolderId();
		fi.display = bv.getBrowseFolderName();
		fi.isbackup = "0";
		fi.isReadOnly = false;
		bto = new BrowseToObject(ASUSWebstorage.getApiCfg("0"), fi);
		bto.setBrowsePaging(ASUSWebstorage.fbPageEnable, 1,
				ASUSWebstorage.fbPageSize);
		bto.setSort(
				BrowseToObject.SortBy.getType(accSetting.browseSort),
				BrowseToObject.SortDirection
						.getType(accSetting.browseSortByDesc));
		bto.setSortDirection(BrowseToObject.SortDirection
				.getType(accSetting.browseSortByDesc));
		emptyView.setVisibility(View.GONE);

		onRefreshData();
	}

	/**
	 * Registers the thirteen toolbar and menu listener fields of this fragment with the activity.
	 */
	private void setMenuClickListener() {
		baseDrawerActivity.setMenuMultiSelectClickListener(menuMultiSelectClickListener);
		baseDrawerActivity.setAllSelectClickListener(allSelectClickListener);
		baseDrawerActivity.setMenuSortClickListener(menuSortClickListener);
		baseDrawerActivity.setMenuRefreshClickListener(menuRefreshClickListener);
		baseDrawerActivity.setCancelSelectModeClickListener(cancelSelectModeClickListener);
		baseDrawerActivity.setRefreshClickListener(refreshClickListener);
		baseDrawerActivity.setSwitchRecyclerViewClickListener(switchRecyclerViewClickListener);
		baseDrawerActivity.setBackClickListener(backClickListener);
		baseDrawerActivity.setSearchClickListener(searchClickListener);
		baseDrawerActivity.setMenuAllDownloadFilesClickListener(menuAllDownloadFilesClickListener);
		baseDrawerActivity.setMenuAllCopyFilesClickListener(menuAllCopyFilesClickListener);
		baseDrawerActivity.setMenuAllMoveFilesClickListener(menuAllMoveFilesClickListener);
		baseDrawerActivity.setMenuAllRemoveFilesClickListener(menuAllRemoveFilesClickListener);
	}

	/**
	 * Acts only in an ordinary folder browse that is neither backup nor read-only. The new
	 * folder's parent is the shown folder id, or 0 for the home root, and it is created as
	 * groupware when isGroupware is 1.
	 */
	protected void createFolderFunction() {
		super.createFolderFunction();
		if (bv == null || bv.isBackup() || bv.isReadOnly()
				|| bv.getBrowseType() != BrowseToObject.BrowseType.Browse) {
			return;
		}

		uploadFolder = 0L;
		if (bv.getBrowseFolderId().equals("system." + baseDrawerActivity.apiConfig
				.packageDisplay + ".home.root")) {
			uploadFolder = 0L;
		} else {
			uploadFolder = Long.valueOf(bv.getBrowseFolderId());
		}

		inputFileNameDialog.showCreateCloudFolderDialog(baseDrawerActivity.apiConfig,
				fsInfoRecyclerViewAdapter, String.valueOf(uploadFolder), null,
				(isGroupware == 1 ? true : false));
	}

	/**
	 * Needs the open-cache root; without it a storage error toast appears. The photo is named from
	 * the capture time plus ".jpg" in that folder, handed to the camera as its output Uri, and its
	 * path is kept in PhotoPath for the request-0 result.
	 */
	protected void uploadPictureFunction() {
		super.uploadPictureFunction();
		if (ASUSWebstorage.DEBUG)
			Log.d(TAG, "Camera is pressed");
		// 開啟Android內建相機
		String SDRoot = ExternalStorageHandler.getOpenCacheRoot();
		if (SDRoot == null) {
			Toast.makeText(context, R.string.dialog_sdcard_error,
					Toast.LENGTH_LONG).show();
		} else {
			File cachePath = new File(SDRoot);
			cachePath.mkdirs();
			String fileName = df.format(new Date(System.currentTimeMillis()))
					+ ".jpg";
			Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

			File mediaFile;
			mediaFile = new File(cachePath.getPath(), fileName);
			Uri mUri;
			// From API 24 a file Uri cannot be passed to another app, so a FileProvider content
			// Uri is built with this authority, which has to match the provider the app declares.
			if (Build.VERSION.SDK_INT >= 24) {
				intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
				mUri = FileProvider.getUriForFile(context,
						"com.zallenor.asuswebstorage.fileProvider", mediaFile);
			} else {
				mUri = Uri.fromFile(mediaFile);
			}
			intent.putExtra(MediaStore.EXTRA_OUTPUT, mUri);

			PhotoPath = mediaFile.getAbsolutePath();
			Log.e("BrowseActivity", mediaFile.getAbsolutePath());
			Log.e("BrowseActivity", PhotoPath);

			ASUSWebstorage.nowActName = null;
			startActivityForResult(intent, 0);
		}
	}

	/**
	 * Request 1; the uploadFolder and groupware extras travel on the capture intent, but the
	 * result branch uses the uploadFolder it derives from bv.
	 */
	protected void uploadVideoFunction() {
		super.uploadVideoFunction();
		if (ASUSWebstorage.DEBUG)
			Log.d(TAG, "Camcord is pressed");
		Intent intent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
		intent.putExtra("uploadFolder", uploadFolder);
		intent.putExtra("isGroupWare", isGroupware);
		// 透過Intent 開啟Android內建錄影機
		ASUSWebstorage.nowActName = null;
		startActivityForResult(intent, 1);
	}

	/**
	 * Requires the audio root on external storage; the recorder activity's result comes back as
	 * request 2 and is read from the "fileuri" extra.
	 */
	protected void uploadAudioFunction() {
		super.uploadAudioFunction();
		if (ASUSWebstorage.DEBUG)
			Log.d(TAG, "Audio is pressed");
		if (ExternalStorageHandler.getAdoRoot() == null) {
			Toast.makeText(context, R.string.dialog_sdcard_error,
					Toast.LENGTH_LONG).show();
			return;
		}
		Intent intent = new Intent(context, UploadAudioActivity.class);
		intent.putExtra("uploadFolder", uploadFolder);
		intent.putExtra("isGroupWare", isGroupware);
		// 透過Intent 開啟錄音機
		startActivityForResult(intent, 2);
	}

	/**
	 * Requires the note root on external storage; the note activity's result comes back as request
	 * 3 and is read from the "fileuri" extra.
	 */
	protected void uploadNoteFunction() {
		super.uploadNoteFunction();
		if (ASUSWebstorage.DEBUG)
			Log.d(TAG, "Note is pressed");
		if (ExternalStorageHandler.getNotRoot() == null) {
			Toast.makeText(context, R.string.dialog_sdcard_error,
					Toast.LENGTH_LONG).show();
			return;
		}
		Intent intent = new Intent(context, UploadNoteActivity.class);
		intent.putExtra("uploadFolder", uploadFolder);
		intent.putExtra("isGroupWare", isGroupware);
		// 開啟記事頁面
		startActivityForResult(intent, 3);
	}

	/**
	 * Runs only when the API config has enableDownloadAndOpen set to 1. Files already cached
	 * locally are opened from the cache; other files and every folder need a network, and one
	 * offline item stops the loop and cancels the batch. The rest are turned into fsInfos and
	 * folderInfos plus intent extras, and the user picks a target: a document tree (request 50) on
	 * Lollipop and later, FolderActivity before.
	 */
	protected void downloadFiles(ArrayList<FsInfo> groupList) {
		ApiConfig mcfg = ASUSWebstorage.getApiCfg("0");
		if (mcfg != null && mcfg.enableDownloadAndOpen == 1) {
			ArrayList<String> fileNameList = new ArrayList<String>();
			ArrayList<Long> fileIdList = new ArrayList<Long>();
			// These lists are filled by position: filedisNameList holds sizes, fileSizeList upload
			// times, fileUploadTimeList infected flags, fileisInfect privacy-risk flags and
			// fileisPrivcyRisk privacy-suspect flags; the loop further down reads them back with
			// the same mapping.
			ArrayList<Long> filedisNameList = new ArrayList<Long>();
			ArrayList<Long> fileSizeList = new ArrayList<Long>();
			ArrayList<Boolean> fileUploadTimeList = new ArrayList<Boolean>();
			ArrayList<Boolean> fileisInfect = new ArrayList<Boolean>();
			ArrayList<Boolean> fileisPrivcyRisk = new ArrayList<Boolean>();
			ArrayList<String> folderNameList = new ArrayList<String>();
			ArrayList<Long> folderIdList = new ArrayList<Long>();
			ArrayList<Boolean> folderisInfect = new ArrayList<Boolean>();
			ArrayList<Boolean> folderisPrivcyRisk = new ArrayList<Boolean>();
			ArrayList<Boolean> folderisPrivcyDou = new ArrayList<Boolean>();
			boolean isAllDownloadValid = false;

			for (int i = 0; i < groupList.size(); i++) {
				if (groupList.get(i).entryType == FsInfo.EntryType.File) {
					long lastwritetime = 0;
					String fileType = "";
					// A cached copy is named id.lastwritetime.extension under the open-cache root,
					// with lastwritetime converted from seconds to milliseconds and the extension
					// lower-cased. Example: id 42, lastwritetime "1234" and "Plan.PDF" give
					// "42.1234000.pdf". A name with no dot, or whose only dot is its first
					// character, gets an empty extension, and an unparsable time stays 0.
					int suffixPos = groupList.get(i).display.lastIndexOf(".");
					if (suffixPos > 0)
						fileType = groupList.get(i).display
								.substring(suffixPos + 1).toLowerCase();
					try {
						lastwritetime = Long.valueOf(groupList.get(i).attribute
								.getLastwritetime()) * 1000;
					} catch (Exception e) {
					}
					File offlineFile = new File(
							ExternalStorageHandler.getOpenCacheRoot(),
							groupList.get(i).id + "." + lastwritetime + "."
									+ fileType);
					// The cache counts only if its length equals fsize and its modification time
					// equals lastwritetime exactly; a missing file reports length 0 and time 0, so
					// it matches only a zero-byte entry whose time is also 0.
					if (offlineFile.length() == groupList.get(i).fsize
							&& offlineFile.lastModified() == lastwritetime) {
						BrowseActivityUtility.downloadOfflineFile(context,
								groupList.get(i), offlineFile.getAbsolutePath());
					} else {
						if (ASUSWebstorage.haveInternet()) {
							fileNameList.add(groupList.get(i).display);
							fileIdList.add(Long.valueOf(groupList.get(i).id));
							filedisNameList.add(Long.valueOf(groupList.get(i).fsize));
							fileSizeList.add(Long
									.valueOf(groupList.get(i).fileUploadTime));
							fileUploadTimeList.add(groupList.get(i).isinfected);
							fileisInfect.add(groupList.get(i).isprivacyrisk);
							fileisPrivcyRisk.add(groupList.get(i).isprivacysuspect);
							isAllDownloadValid = true;
						} else {
							Toast.makeText(context,
									R.string.dialog_na_server_fail,
									Toast.LENGTH_LONG).show();
							isAllDownloadValid = false;
							break;
						}
					}
				} else if (groupList.get(i).entryType == FsInfo.EntryType.Folder) {
					if (ASUSWebstorage.haveInternet()) {
						folderNameList.add(groupList.get(i).display);
						folderIdList.add(Long.parseLong(groupList.get(i).id));
						folderisInfect.add(groupList.get(i).isinfected);
						folderisPrivcyRisk.add(groupList.get(i).isprivacyrisk);
						folderisPrivcyDou.add(groupList.get(i).isprivacysuspect);
						isAllDownloadValid = true;
					} else {
						Toast.makeText(context,
								R.string.dialog_na_server_fail,
								Toast.LENGTH_LONG).show();
						isAllDownloadValid = false;
						break;
					}
				}
			}

			// True only if at least one item needs the network and no offline item stopped the
			// loop; a batch served entirely from the cache opens no picker.
			if (isAllDownloadValid) {
				Intent intent = new Intent();
				intent.putExtra("all_download", true);

				if (!fileNameList.isEmpty()) {
					fsInfos = new FsInfo[fileNameList.size()];
					String[] nameList = new String[fileNameList.size()];
					fileNameList.toArray(nameList);

					long[] idList = new long[fileIdList.size()];
					long[] sizeList = new long[filedisNameList.size()];
					long[] File_Upload_Timer = new long[fileSizeList.size()];
					boolean[] File_is_Infected = new boolean[fileUploadTimeList.size()];
					boolean[] File_Pricy_Risk = new boolean[fileisInfect.size()];
					boolean[] File_Pricy_Dou = new boolean[fileisPrivcyRisk.size()];

					for (int i = 0; i < fsInfos.length; i++) {
						fsInfos[i] = new FsInfo();
						fsInfos[i].display = fileNameList.get(i);
						fsInfos[i].id = Long.toString(fileIdList.get(i));
						fsInfos[i].fsize = filedisNameList.get(i);
						fsInfos[i].fileUploadTime = fileSizeList.get(i);
						fsInfos[i].entryType = FsInfo.EntryType.File;
						fsInfos[i].isinfected = fileUploadTimeList.get(i);
						fsInfos[i].isprivacyrisk = fileisInfect.get(i);
						fsInfos[i].isprivacysuspect = fileisPrivcyRisk.get(i);
						idList[i] = fileIdList.get(i);
						sizeList[i] = filedisNameList.get(i);
						File_Upload_Timer[i] = fileSizeList.get(i);
						File_is_Infected[i] = fileUploadTimeList.get(i);
						File_Pricy_Risk[i] = fileisInfect.get(i);
						File_Pricy_Dou[i] = fileisPrivcyRisk.get(i);
					}

					intent.putExtra("fi.display", nameList);
					intent.putExtra("fi.id", idList);
					intent.putExtra("fi.si", sizeList);
					intent.putExtra("fi.fileUploadTime", File_Upload_Timer);
					intent.putExtra("fi.isinfected", File_is_Infected);
					intent.putExtra("fi.privacyrisk", File_Pricy_Risk);
					intent.putExtra("fi.privacysuspect", File_Pricy_Dou);
				}

				if (!folderNameList.isEmpty()) {
					folderInfos = new FsInfo[folderIdList.size()];
					String[] nameList = new String[folderNameList.size()];
					folderNameList.toArray(nameList);

					long[] idList = new long[folderIdList.size()];
					boolean[] Pricy_Infected = new boolean[folderisInfect.size()];
					boolean[] Pricy_Risk = new boolean[folderisPrivcyRisk.size()];
					boolean[] Pricy_Dou = new boolean[folderisPrivcyDou
							.size()];

					for (int i = 0; i < folderInfos.length; i++) {
						folderInfos[i] = new FsInfo();
						folderInfos[i].id = Long.toString(folderIdList.get(i));
						folderInfos[i].display = folderNameList.get(i);
						folderInfos[i].isinfected = folderisInfect.get(i);
						folderInfos[i].isprivacyrisk = folderisPrivcyRisk.get(i);
						folderInfos[i].entryType = FsInfo.EntryType.Folder;
						folderInfos[i].isprivacysuspect = folderisPrivcyDou.get(i);
						idList[i] = folderIdList.get(i);
						Pricy_Infected[i] = folderisInfect.get(i);
						Pricy_Risk[i] = folderisPrivcyRisk.get(i);
						Pricy_Dou[i] = folderisPrivcyDou.get(i);
					}

					intent.putExtra("folder.display", nameList);
					intent.putExtra("folder.id", idList);
					intent.putExtra("folder.isinfected", Pricy_Infected);
					intent.putExtra("folder.privacyrisk", Pricy_Risk);
					intent.putExtra("folder.privacysuspect", Pricy_Dou);
				}

				// The tree picker's result returns as request 50 and reads fsInfos and
				// folderInfos; the extras put into intent above are used only on the older
				// FolderActivity path.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
					Intent in = new Intent(
							Intent.ACTION_OPEN_DOCUMENT_TREE);
					in.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION
							| Intent.FLAG_GRANT_WRITE_URI_PERMISSION
							| Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION
							| Intent.FLAG_GRANT_PREFIX_URI_PERMISSION);
					startActivityForResult(in, 50);
				} else {
					intent.setClass(context, FolderActivity.class);
					startActivity(intent);
				}
			}
		}
	}

	/**
	 * Stores the list mode and replaces uploadBind with the comma-separated entries. Example:
	 * "jpg,png" gives [jpg, png]; null or "" gives an empty list, which turns the extension check
	 * off. Entries are not trimmed, so "jpg, png" stores " png", which no extension equals.
	 */
	protected void setUploadBind(String ext, boolean isPositve) {
		isPositive = isPositve;
		uploadBind = new ArrayList<String>();
		if (ext != null && !ext.equals("")) {
			uploadBind.addAll(Arrays.asList(ext.split(",")));

		}
	}

	/**
	 * Outside project space every file passes. Inside it the file must be strictly smaller than a
	 * positive filesizelimit: with a limit of 1000, 999 bytes pass and 1000 bytes fail, and a
	 * missing limit (-1) rejects every file.
	 */
	private boolean checkFolderUploadSizeLimit(File upFile) {
		boolean isOK = true;
		if (isFromProjectSpace) {
			if (filesizelimit > 0 && filesizelimit > upFile.length()) {
				isOK = true;
			} else {
				isOK = false;
			}
		}
		return isOK;
	}

	/**
	 * Takes the text after the last dot as the type, or the whole name when there is no dot, and
	 * compares it case-sensitively with uploadBind. In allowed-list mode a file passes only on a
	 * match: with [jpg, png], "a.png" passes and "a.PNG" fails. In blocked-list mode any match
	 * fails it, and an empty or null list passes every file.
	 */
	private boolean checkFolderUploadFormatLimit(File upFile) {
		boolean isOK = true;
		int pos = upFile.getName().lastIndexOf('.');
		String fileType = upFile.getName().substring(pos + 1,
				upFile.getName().length());
		Log.e("BrowseActivity", "file type:" + fileType);
		if (uploadBind != null && uploadBind.size() > 0) {
			for (String limitType : uploadBind) {
				if (isPositive) {
					// allowed list: the file passes if any entry matches
					if (limitType.equals(fileType)) {
						isOK = true;
						break;
					}
					// In allowed-list mode a non-matching entry sets the result to false, and a
					// later matching entry sets it back to true and ends the loop.
					isOK = false;
				} else {
					if (limitType.equals(fileType)) {
						isOK = false;
					}
				}
			}
		}
		return isOK;
	}
}
