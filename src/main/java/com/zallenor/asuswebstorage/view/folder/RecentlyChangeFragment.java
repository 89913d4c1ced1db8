/*
 * Shows the account's recently changed items in a paged list and lets the user act on them. On
 * activity creation it wires swipe refresh, toolbar refresh, item-edit, activity-result and
 * offline-download listeners, builds a RecentChanges BrowseFolderModel and asks
 * AWSBrowseFolderHelper to browse it. Results return through browseReturnListener (first load,
 * refresh, load more) or changePageBrowseReturnListener (next page). Both feed
 * successBrowseDisplay or failBrowseDisplay, which swap the adapter list or show the empty view. A
 * single-file download keeps the chosen FsInfo in tmpDownloadFs so that a later document-tree
 * result (request codes 48, 49, 50) can start the matching download job.
 */
package com.zallenor.asuswebstorage.view.folder;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;

import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zallenor.asuswebstorage.ASUSWebstorage;
import com.zallenor.asuswebstorage.R;
import com.zallenor.asuswebstorage.ansytask.AddDownloadTask;
import com.zallenor.asuswebstorage.ansytask.FolderDownloadProcessTask;
import com.zallenor.asuswebstorage.handler.FolderBrowseHandler;
import com.zallenor.asuswebstorage.handler.MultiDownloadHandler;
import com.zallenor.asuswebstorage.handler.entity.FsInfo;
import com.zallenor.asuswebstorage.view.ActivityResultListener;
import com.zallenor.asuswebstorage.model.BrowseFolderModel;
import com.zallenor.asuswebstorage.model.DownloadModel;
import com.zallenor.asuswebstorage.view.capture.action.MultiDWModel;
import com.zallenor.asuswebstorage.DownloadService;
import com.zallenor.asuswebstorage.sqlite.entity.DownloadItem;
import com.zallenor.asuswebstorage.sqlite.helper.OfflineFileListHelper;
import com.zallenor.asuswebstorage.utility.AccessLogUtility;
import com.zallenor.asuswebstorage.AWSBrowseFolderHelper;
import com.zallenor.asuswebstorage.view.BaseDrawerToolbarInterface;
import com.zallenor.asuswebstorage.view.BroadcastInterface;
import com.zallenor.asuswebstorage.view.component.FsMenuBottomSheet;
import com.zallenor.asuswebstorage.view.navigate.BrowseActivityUtility;
import com.zallenor.asuswebstorage.view.navigate.DividerListItemDecoration;
import com.zallenor.asuswebstorage.view.navigate.FsInfoRecyclerViewAdapter;

import java.util.ArrayList;

/**
 * Extends BrowseFragment and reads and replaces its inherited state: browseFolderModel,
 * fsInfoRecyclerViewAdapter, recyclerView, mSwipeRefreshLayout, emptyView and
 * materialDialogComponent.
 */
public class RecentlyChangeFragment extends BrowseFragment {
    public static final String TAG = "RecentlyChangeFragment";
    private String homeName = "";
    /**
     * Registered with the activity by setMenuClickListener, so the toolbar refresh action takes
     * the same refreshData path as a swipe gesture.
     */
    public BaseDrawerToolbarInterface.RefreshClickListener refreshClickListener = new BaseDrawerToolbarInterface.RefreshClickListener() {
        @Override
        public void onClick() {
            refreshData();
        }
    };
    /**
     * Passed as the fourth browseFolder argument only in refreshData; the other browse calls pass
     * a literal. It is set false in onActivityCreated and after every browseReturnListener outcome
     * except onConnectFail.
     */
    private boolean isSameActivity;
    /**
     * Set by onDownloadClick and read only when activity result 48 or 49 arrives. It is null if
     * nothing was picked in this fragment instance.
     */
    private FsInfo tmpDownloadFs;

    /**
     * The arguments bundle is attached before the fragment is handed back, so BrowseFragment code
     * can read it once the fragment is attached.
     */
    public static RecentlyChangeFragment newInstance(Bundle args) {
        RecentlyChangeFragment fragment = new RecentlyChangeFragment();
        fragment.setArguments(args);

        return fragment;
    }

    /**
     * Handles the first load, every refresh and load-more. Each outcome, including onConnectFail,
     * stops the swipe spinner so it never keeps spinning after a request ends.
     */
    private AWSBrowseFolderHelper.BrowseFolderReturnListener browseReturnListener = new AWSBrowseFolderHelper.BrowseFolderReturnListener() {
        @Override
        public void onProgress(Integer... values) {
            // Only a progress call whose first value is 0 sets the title. It uses the current
            // browseFolderModel name, not the model being loaded.
            if (values[0] == 0) {
                baseDrawerActivity.getSupportActionBar().setTitle(browseFolderModel.getBrowseFolderName());
            }
        }

        @Override
        public void onSuccess(final BrowseFolderModel model) {
            // Clears the inherited load-more flag and isSameActivity before the list is redrawn.
            isBrowsingMore = false;
            isSameActivity = false;

            successBrowseDisplay(model, true);
            mSwipeRefreshLayout.setRefreshing(false);
        }

        @Override
        public void onFail(BrowseFolderModel model, String errorMessage) {
            isBrowsingMore = false;
            isSameActivity = false;

            failBrowseDisplay(model, errorMessage);
            mSwipeRefreshLayout.setRefreshing(false);
        }

        @Override
        public void onFailAuth() {
            isBrowsingMore = false;
            isSameActivity = false;

            // An auth failure only starts a token renewal; the list keeps whatever it showed
            // before.
            renewToken();
            mSwipeRefreshLayout.setRefreshing(false);
        }

        @Override
        public void onConnectFail() {
            mSwipeRefreshLayout.setRefreshing(false);
        }
    };

    /**
     * Used only by goNextPage. Unlike browseReturnListener it leaves the spinner, isBrowsingMore
     * and isSameActivity untouched, and its progress step also switches the home icon to a back
     * arrow.
     */
    private AWSBrowseFolderHelper.BrowseFolderReturnListener changePageBrowseReturnListener = new AWSBrowseFolderHelper.BrowseFolderReturnListener() {
        @Override
        public void onProgress(Integer... values) {
            if (values[0] == 0) {
                baseDrawerActivity.getSupportActionBar().setTitle(browseFolderModel.getBrowseFolderName());
                baseDrawerActivity.setHomeIsBack(true);
            }
        }

        @Override
        public void onSuccess(BrowseFolderModel model) {
            successBrowseDisplay(model, true);
        }

        @Override
        public void onFail(BrowseFolderModel model, String errorMessage) {
            failBrowseDisplay(model, errorMessage);
        }

        @Override
        public void onFailAuth() {
            renewToken();
        }

        @Override
        public void onConnectFail() {
        }
    };

    private RecyclerViewEventListener recyclerViewEventListener = new RecyclerViewEventListener() {
        @Override
        public void goNextPage(BrowseFolderModel model) {
            // Empties the visible list before the next page is requested, so rows from the old
            // page don't stay on screen while the new one loads. The null check covers a browse
            // that starts before initList has run.
            if (fsInfoRecyclerViewAdapter != null) {
                fsInfoRecyclerViewAdapter.setList(new ArrayList<>());
                fsInfoRecyclerViewAdapter.notifyDataSetChanged();
            }

            AWSBrowseFolderHelper.getInstance().browseFolder(context, model, null, true, changePageBrowseReturnListener);
        }

        @Override
        public void onLoadMore(BrowseFolderModel model) {
            // Passes the adapter's current list and false, so the helper receives the rows already
            // shown. Unlike goNextPage, this call reads the adapter without a null check.
            AWSBrowseFolderHelper.getInstance().browseFolder(context, model, fsInfoRecyclerViewAdapter.getList(), false, browseReturnListener);
        }
    };

    /**
     * A move or remove broadcast reloads the whole list from page 1 through refreshData.
     */
    private BroadcastInterface.ItemEditListener itemEditListener = new BroadcastInterface.ItemEditListener() {
        @Override
        public void onMove() {
            refreshData();
        }

        @Override
        public void onRemove() {
            refreshData();
        }
    };

    /**
     * nowPercent lives in this listener instance, so it carries the last seen percent across
     * broadcasts for all downloads.
     */
    private BroadcastInterface.OfflineDownloadListener offlineDownloadListener = new BroadcastInterface.OfflineDownloadListener() {
        int nowPercent = 0;

        @Override
        public void onProgress(Intent intent) {
            // A missing id reads as -999, and the lookup key is its decimal string (dlid 42 looks
            // up "42"). Ids not in offlineDownloadItems are ignored.
            long id = intent.getLongExtra("dlid", -999);
            int percent = intent.getIntExtra("percent", 0);

            AccessLogUtility.showInfoMessage(true, TAG, id + ":" + percent, null);

            DownloadItem item = ASUSWebstorage.offlineDownloadItems.get(String.valueOf(id));
            if (item != null) {
                // For a known item the list is redrawn on every broadcast. The inner branch
                // redraws again and records the new value only when the percent changed, for
                // example 30 after 25.
                fsInfoRecyclerViewAdapter.notifyDataSetChanged();

                if (percent != nowPercent) {
                    fsInfoRecyclerViewAdapter.notifyDataSetChanged();

                    nowPercent = percent;
                }
            }
        }

        @Override
        public void onComplete(Intent intent) {
            // Any status not matched below, including -1 when the extra is missing, falls through
            // to the server-failure text, so each onComplete broadcast shows a dialog.
            long id = intent.getLongExtra("dlid", -999);
            int dlStatus = intent.getIntExtra("dlstatus", -1);
            String msg = "";

            if (dlStatus == DownloadModel.DownloadStatus.NotEnoughSpace.getInt()) {
                msg = context.getString(R.string.cloud_status_224);
            } else if (dlStatus == DownloadModel.DownloadStatus.Fail.getInt()) {
                msg = context.getString(R.string.dialog_na_server_fail);
            } else if (dlStatus == DownloadModel.DownloadStatus.NoNetwork.getInt()) {
                msg = context.getString(R.string.dialog_buildtunnel_fail_disconnection_mesg);
            } else if (dlStatus == DownloadModel.DownloadStatus.NotInDownloadWhiteList.getInt()) {
                msg = context.getString(R.string.package_not_allow_download_message);
            } else {
                msg = context.getString(R.string.dialog_na_server_fail);
            }

            // The dialog's button removes the offline record by its string id, redraws the list
            // and closes the dialog. Nothing is removed if the dialog is left open.
            materialDialogComponent.showMessage(null, msg, view -> {
                OfflineFileListHelper.deleteOfflineItem(context, String.valueOf(id));
                fsInfoRecyclerViewAdapter.notifyDataSetChanged();
                materialDialogComponent.dismiss();
            });

            materialDialogComponent.show();
        }
    };

    /**
     * setInitContentView must run before setInitBrowseFolder, because the latter calls
     * mSwipeRefreshLayout.isRefreshing(). The listeners are registered with the activity last,
     * after the list and its adapter exist.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        baseDrawerActivity.setHomeIsBack(false);
        baseDrawerActivity.getSupportActionBar().setTitle(R.string.home_recent_changes);
        baseDrawerActivity.nowBrowseType = -515;

        useSearch = false;
        isCircle = false;
        isSameActivity = false;

        emptyView = fragmentView.findViewById(R.id.s_browse_empty_msg_block);
        emptyView.setVisibility(View.GONE);

        setInitContentView();
        setInitBrowseFolder();

        recyclerView = fragmentView.findViewById(R.id.s_browse_recycler_view);
        initList();

        setMenuClickListener();

        setRecyclerViewEventListener(recyclerViewEventListener);
        baseDrawerActivity.setItemEditListener(itemEditListener);
        baseDrawerActivity.setActivityResultCallbackListener(activityResultListener);
        baseDrawerActivity.setOfflineDownloadListener(offlineDownloadListener);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
    }

    /**
     * Builds the bottom sheet for the row at position. Each action hands the adapter and that
     * position to FsMenuBottomSheet, so the sheet can update that row in place.
     */
    @Override
    protected void showItemMenu(final int position) {
        super.showItemMenu(position);

        fsMenuBottomSheet = initBottomSheet(position);

        fsMenuBottomSheet.setOnItemClickListener(new BottomSheetListener(position, fsMenuBottomSheet) {
            // These fields copy the sheet and position from the BottomSheetListener getters and
            // shadow the outer fields for every handler below.
            private FsMenuBottomSheet fsMenuBottomSheet = getBottomSheet();
            private int position = getPosition();

            @Override
            protected void onPermissionSuccess() {
                // Runs after storage permission is granted and downloads the FsInfo the sheet was
                // built for.
                fsMenuBottomSheet.downloadItem(context, baseDrawerActivity.apiConfig, fsMenuBottomSheet.getFsInfo());
            }

            @Override
            public void onDownloadClick(FsInfo fsInfo) {
                // Stores the pick before super handles it, so the later document-tree result for
                // request 48 or 49 can find the file.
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
            public void onRenameClick(FsInfo fsInfo) {
                fsMenuBottomSheet.renameItem(context, baseDrawerActivity.apiConfig, fsInfoRecyclerViewAdapter, fsInfo, position, inputFileNameDialog, browseFolderModel);
            }

            @Override
            public void onDeleteClick(FsInfo fsInfo) {
                fsMenuBottomSheet.deleteItem(context, baseDrawerActivity.apiConfig, fsInfoRecyclerViewAdapter, position, browseFolderModel);
            }

            @Override
            public void onMessageClick(FsInfo fsInfo) {
                // Sets the contributor on the FsInfo passed in, to the current user id, before the
                // message view opens with it.
                fsInfo.contributor = baseDrawerActivity.apiConfig.userid;
                fsMenuBottomSheet.goMessageView(context, baseDrawerActivity.apiConfig, fsInfo);
            }

            @Override
            public void onCopyClick(FsInfo fsInfo) {
                // The copy uses the group-aware flag of the currently loaded model.
                fsMenuBottomSheet.copyItem(context, baseDrawerActivity.apiConfig, fsInfo, browseFolderModel.isGroupAware());
            }
        });

        fsMenuBottomSheet.showListBottomSheet();
    }

    /**
     * Creates the adapter with an empty list. The first successful browse fills it through
     * successBrowseDisplay.
     */
    @Override
    protected void initList() {
        listItemDecoration = new DividerListItemDecoration(context, DividerItemDecoration.VERTICAL);
        recyclerView = fragmentView.findViewById(R.id.s_browse_recycler_view);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
            }
        });
        fsInfoRecyclerViewAdapter = new FsInfoRecyclerViewAdapter(context, new ArrayList<>(), baseDrawerActivity.apiConfig, 1);

        fsInfoRecyclerViewAdapter.setOnItemClickListener(recyclerViewItemClickListener);
        setRecyclerView(recyclerView, fsInfoRecyclerViewAdapter, 0, new LinearLayoutManager(context), null, null, listItemDecoration);
    }

    /**
     * The swipe gesture sets the spinner on itself, and refreshData checks it again, so a refresh
     * from either path ends with the spinner running.
     */
    private void setInitContentView() {
        mSwipeRefreshLayout = fragmentView.findViewById(R.id.swipe_refresh_layout);

        mSwipeRefreshLayout.setOnRefreshListener(() -> {
            mSwipeRefreshLayout.setRefreshing(true);
            refreshData();
        });
    }

    /**
     * If FolderBrowseHandler reports an error, no model is built and no browse starts.
     * browseFolderModel stays as super left it, and refreshData skips browsing while it is null.
     */
    @Override
    protected void setInitBrowseFolder() {
        super.setInitBrowseFolder();

        FolderBrowseHandler fbHandler = new FolderBrowseHandler(context, baseDrawerActivity.apiConfig);
        if (fbHandler.errorMessage.length() > 0) {
            fbHandler.showErrorMessage(materialDialogComponent, baseDrawerActivity);
        } else {
            browseFolderModel = new BrowseFolderModel(baseDrawerActivity.apiConfig, BrowseFolderModel.BrowseType.RecentChanges);
            browseFolderModel.setBrowseFolderName(context.getString(R.string.home_recent_changes));
            browseFolderModel.setBrowsePaging(false, 1, 20);
            // Sort field and direction come from the account's saved browse settings, so the list
            // keeps the order the user last chose.
            browseFolderModel.setSort(BrowseFolderModel.SortBy.getType(accSetting.browseSort), BrowseFolderModel.SortDirection.getType(accSetting.browseSortByDesc));
            baseDrawerActivity.getSupportActionBar().setTitle(browseFolderModel.getBrowseFolderName());
            if (!mSwipeRefreshLayout.isRefreshing()) {
                // A zero delay still queues the spinner start as a message on the main looper, so
                // it runs after the current work instead of immediately.
                Handler refreshView = new Handler();
                refreshView.postDelayed(() -> mSwipeRefreshLayout.setRefreshing(true), 0);
            }
            AWSBrowseFolderHelper.getInstance().browseFolder(context, browseFolderModel, null, true, browseReturnListener);
        }
    }

    /**
     * The returned model replaces browseFolderModel, so later refreshes and page requests continue
     * from its page and settings. A null or empty result hides the list and shows the
     * recent-changes empty image and text.
     */
    @Override
    protected void successBrowseDisplay(final BrowseFolderModel model, final Boolean resetSelectMode) {
        super.successBrowseDisplay(model, resetSelectMode);

        browseFolderModel = model;

        if (model.getFsInfos() != null && model.getFsInfos().size() > 0) {
            recyclerView.setVisibility(View.VISIBLE);
            emptyView.setVisibility(View.GONE);

            fsInfoRecyclerViewAdapter.setList(model.getFsInfos());
            fsInfoRecyclerViewAdapter.notifyDataSetChanged();
            fsInfoRecyclerViewAdapter.setOnItemClickListener(recyclerViewItemClickListener);
            fsInfoRecyclerViewAdapter.setDisplayEventHandler(recyclerViewItemDisplayHandler);
        } else {
            recyclerView.setVisibility(View.GONE);

            showEmptyView(context, R.id.s_browse_empty_img, R.drawable.empty_recently_change, R.id.s_browse_empty_txt1, context.getString(R.string.recent_changed_empty), R.id.s_browse_empty_txt2, "");
        }

        // With resetSelectMode true, cancelMultiSelectMode(false) runs only when the adapter is
        // not already in select mode.
        if (resetSelectMode && fsInfoRecyclerViewAdapter != null) {
            if (!fsInfoRecyclerViewAdapter.getIsSelectMode()) {
                cancelMultiSelectMode(false);
            }
        }
    }

    /**
     * Clears the list only for a Browse-type model on page 1 that has an error text or zero items.
     * For example, a page-1 error empties the list, while a page-2 failure keeps the rows already
     * loaded.
     */
    @Override
    protected void failBrowseDisplay(final BrowseFolderModel model, String errorMessage) {
        super.failBrowseDisplay(model, errorMessage);

        if (model.getBrowseType() == BrowseFolderModel.BrowseType.Browse) {
            if ((errorMessage.length() > 0 || model.getPageItemTotalCount() == 0) && model.getBrowsePage() == 1) {
                recyclerView.setVisibility(View.GONE);

                // Creates and attaches an empty adapter if none exists yet, so the later browse
                // steps have one to fill.
                if (fsInfoRecyclerViewAdapter == null) {
                    fsInfoRecyclerViewAdapter = new FsInfoRecyclerViewAdapter(context, new ArrayList<>(), baseDrawerActivity.apiConfig, 1);

                    recyclerView.setAdapter(fsInfoRecyclerViewAdapter);
                } else {
                    fsInfoRecyclerViewAdapter.setList(new ArrayList<>());
                    fsInfoRecyclerViewAdapter.notifyDataSetChanged();
                }
            }
        }
    }

    /**
     * Cancels multi-select and drops the selection set before reloading, so no selection carries
     * over to the new rows.
     */
    @Override
    protected void refreshData() {
        super.refreshData();

        if (!mSwipeRefreshLayout.isRefreshing())
            mSwipeRefreshLayout.setRefreshing(true);

        cancelMultiSelectMode(true);

        if (fsInfoRecyclerViewAdapter != null && fsInfoRecyclerViewAdapter.getSelectItems() != null) {
            fsInfoRecyclerViewAdapter.getSelectItems().clear();
            fsInfoRecyclerViewAdapter.setSelectItems(null);
        }

        if (browseFolderModel != null) {
            // Re-reads the api config from ASUSWebstorage and gives it to the model before the
            // request, so the reload from page 1 uses the latest config.
            baseDrawerActivity.apiConfig = ASUSWebstorage.getApiCfg("0");

            /* reset model */
            browseFolderModel.setApiConfig(baseDrawerActivity.apiConfig);
            browseFolderModel.setBrowsePage(1);
            AWSBrowseFolderHelper.getInstance().browseFolder(context, browseFolderModel, null, isSameActivity, browseReturnListener);
        }
    }

    private void setMenuClickListener() {
        baseDrawerActivity.setRefreshClickListener(refreshClickListener);
    }

    /**
     * Routes activity results by request code. 900 (only in select mode) and 899 move items, 901
     * copies them, and 48 to 50 download into a picked document tree. A branch does nothing unless
     * the result is RESULT_OK with extras.
     */
    private ActivityResultListener activityResultListener = new ActivityResultListener() {
        @Override
        public void onActivityResultCallBack(int requestCode, int resultCode, Intent data) {
            if (fsInfoRecyclerViewAdapter != null && fsInfoRecyclerViewAdapter.getIsSelectMode() && requestCode == 900) {
                if (resultCode == Activity.RESULT_OK && data != null) {
                    final Bundle extras = data.getExtras();
                    if (extras != null) {
                        String currentTargetFolder = extras.getString("currentTargetFolder", null);
                        // This branch treats a missing group-aware flag as true; branch 899 reads
                        // it with the plain getter, which gives false when it is missing.
                        boolean isGroupAware = extras.getBoolean("isgroupaware", true);
                        BrowseActivityUtility.moveToByActivityResult(context, baseDrawerActivity.apiConfig, fsInfoRecyclerViewAdapter, currentTargetFolder, isGroupAware, requestCode, moveInfo, browseFolderModel.getBrowseFolderId());
                    }
                }

            } else if (fsInfoRecyclerViewAdapter != null && requestCode == 901) {
                if (resultCode == Activity.RESULT_OK && data != null) {
                    final Bundle extras = data.getExtras();
                    if (extras != null) {
                        final ArrayList<String> fileIds = extras.getStringArrayList("fileIds");
                        final ArrayList<String> folderIds = extras.getStringArrayList("folderIds");
                        final String currentTargetFolder = extras.getString("currentTargetFolder");
                        final boolean isGroupAware = extras.getBoolean("isgroupaware");
                        final String provideUserId = extras.getString("provide_user_id");
                        final String owner = extras.getString("owner");

                        // Leaves multi-select before the copy starts, unlike the move branches,
                        // which keep the selection for moveToByActivityResult.
                        cancelMultiSelectMode(true);

                        BrowseActivityUtility.copyToByActivityResult(context, baseDrawerActivity.apiConfig, fsInfoRecyclerViewAdapter, fileIds, folderIds, currentTargetFolder, isGroupAware, provideUserId, owner);
                    }
                }
            } else if (fsInfoRecyclerViewAdapter != null && requestCode == 899) {
                if (resultCode == Activity.RESULT_OK && data != null) {
                    final Bundle extras = data.getExtras();
                    if (extras != null) {
                        final String currentTargetFolder = extras.getString("currentTargetFolder");
                        final boolean isGroupAware = extras.getBoolean("isgroupaware");

                        BrowseActivityUtility.moveToByActivityResult(context, baseDrawerActivity.apiConfig, fsInfoRecyclerViewAdapter, currentTargetFolder, isGroupAware, requestCode, moveInfo, browseFolderModel.getBrowseFolderId());
                    }
                }
            } else if (resultCode == Activity.RESULT_OK && (requestCode == 48 || requestCode == 49 || requestCode == 50)) { // download into a picked document tree
                // On KitKat and later, the read and write grant on the picked tree is made
                // persistent so the download can keep writing there after this result is handled.
                Uri treeUri = data.getData();

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    context.getContentResolver().takePersistableUriPermission(treeUri, Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                }

                DownloadItem downloadItem = new DownloadItem();

                switch (requestCode) {
                    case 48:
                        // Case 48 downloads the single file remembered by onDownloadClick; a
                        // fragment recreated meanwhile has lost it, and the result is dropped. Its
                        // id must parse as a long or parseLong throws.
                        if (tmpDownloadFs == null) {
                            break;
                        }
                        downloadItem.fileid = Long.parseLong(tmpDownloadFs.id);
                        downloadItem.userid = baseDrawerActivity.apiConfig.userid;
                        downloadItem.homeid = baseDrawerActivity.apiConfig.deviceId;
                        downloadItem.filename = tmpDownloadFs.display;
                        downloadItem.size = tmpDownloadFs.fsize;
                        downloadItem.fileuploadtime = tmpDownloadFs.fileUploadTime;
                        downloadItem.areaid = 0;
                        // Later checks overwrite earlier ones, so infected beats suspect and
                        // suspect beats risk. A file flagged both risk and infected is stored as
                        // ISINFECTED.
                        if (tmpDownloadFs.isprivacyrisk) {
                            downloadItem.status = DownloadItem.PRIVACY_RISK;
                        }
                        if (tmpDownloadFs.isprivacysuspect) {
                            downloadItem.status = DownloadItem.PRIVACY_SUSPECT;
                        }
                        if (tmpDownloadFs.isinfected) {
                            downloadItem.status = DownloadItem.ISINFECTED;
                        }

                        // Cases 48 and 49 record the chosen tree as the last download path; case
                        // 50 does not. Each case sets the static DownloadService.downloadType (1,
                        // 2 or 3) before starting its job.
                        ASUSWebstorage.lastDownloadPath = treeUri.toString();
                        DownloadService.downloadType = 1;
                        new AddDownloadTask(context, treeUri.toString(), downloadItem, baseDrawerActivity.apiConfig.userid, downloadItem.filename).execute(null, (Void[]) null);
                        break;
                    case 49:
                        // Wraps the single remembered FsInfo in a one-element array for the folder
                        // download job.
                        FsInfo fileList[] = {tmpDownloadFs};
                        ASUSWebstorage.lastDownloadPath = treeUri.toString();
                        DownloadService.downloadType = 2;
                        new FolderDownloadProcessTask(context, 0, baseDrawerActivity.apiConfig, fileList, treeUri.toString()).execute(null, (Void[]) null);
                        break;
                    case 50:
                        // Takes the file and folder lists held statically on
                        // BrowseActivityUtility, so it downloads whatever selection was stored
                        // there.
                        MultiDWModel multiDWModel = new MultiDWModel();
                        multiDWModel.area = 0;
                        multiDWModel.fileInfos = BrowseActivityUtility.fsInfos;
                        multiDWModel.folderInfos = BrowseActivityUtility.folderInfos;
                        multiDWModel.path = treeUri.toString();

                        DownloadService.downloadType = 3;
                        new MultiDownloadHandler(context, baseDrawerActivity.apiConfig, multiDWModel).action();
                        break;
                    default:
                        break;
                }
            }
        }
    };
}
