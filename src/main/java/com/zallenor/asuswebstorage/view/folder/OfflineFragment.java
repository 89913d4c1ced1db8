/*
 * Lists the user's offline-saved files and lets them open, download or manage each one.
 * refreshData reads the offline records from OfflineFileListHelper in the current sort order,
 * converts each to an FsInfo and hands the list to the adapter; with no records it shows an
 * empty-state message instead. onActivityCreated registers the activity-result, download-progress
 * and toolbar listeners on the drawer activity, and onResume reloads the list each time the
 * fragment comes back. A download chosen from the item bottom sheet stores the item in
 * tmpDownloadFs, and the activity-result handler reads it once the user has picked a destination.
 */
package com.zallenor.asuswebstorage.view.folder;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.zallenor.asuswebstorage.ASUSWebstorage;
import com.zallenor.asuswebstorage.R;
import com.zallenor.asuswebstorage.ansytask.AddDownloadTask;
import com.zallenor.asuswebstorage.ansytask.DownloadAndOpenTask2;
import com.zallenor.asuswebstorage.ansytask.FolderDownloadProcessTask;
import com.zallenor.asuswebstorage.handler.entity.FsInfo;
import com.zallenor.asuswebstorage.view.ActivityResultListener;
import com.zallenor.asuswebstorage.model.BrowseFolderModel;
import com.zallenor.asuswebstorage.model.InputFileNameDialog;
import com.zallenor.asuswebstorage.offlineaction.OfflineItem;
import com.zallenor.asuswebstorage.DownloadService;
import com.zallenor.asuswebstorage.sqlite.entity.DownloadItem;
import com.zallenor.asuswebstorage.sqlite.helper.OfflineFileListHelper;
import com.zallenor.asuswebstorage.utility.AccessLogUtility;
import com.zallenor.asuswebstorage.view.util.GoPageUtil;
import com.zallenor.asuswebstorage.utility.PermissionUtil;
import com.zallenor.asuswebstorage.AWSBrowseFolderHelper;
import com.zallenor.asuswebstorage.view.BaseDrawerToolbarInterface;
import com.zallenor.asuswebstorage.view.BroadcastInterface;
import com.zallenor.asuswebstorage.view.SearchFragment;
import com.zallenor.asuswebstorage.view.component.FsMenuBottomSheet;
import com.zallenor.asuswebstorage.view.component.SnackBarComponent;

import java.io.File;
import java.util.ArrayList;

public class OfflineFragment extends BrowseFragment {
    public static final String TAG = "OfflineFragment";
    /**
     * Item picked for download from the bottom sheet. The activity-result handler reads it for
     * request codes 48 and 49, so onDownloadClick must have set it before the destination picker
     * returns.
     */
    private FsInfo tmpDownloadFs;

    /**
     * Attaches the bundle as the fragment's arguments, which the framework restores if the
     * fragment is recreated.
     */
    public static OfflineFragment newInstance(Bundle bundle) {
        OfflineFragment newsFragment = new OfflineFragment();
        newsFragment.setArguments(bundle);
        return newsFragment;
    }

    /**
     * Does nothing while AWSBrowseFolderHelper reports a browse in progress. Otherwise it passes
     * the current browse type to the search screen as org_browse_type and replaces the main
     * fragment with it.
     */
    private BaseDrawerToolbarInterface.SearchClickListener searchClickListener = () -> {
        if (!AWSBrowseFolderHelper.getInstance().isRunning) {
            Bundle bundle = new Bundle();
            bundle.putInt("org_browse_type", baseDrawerActivity.nowBrowseType);
            SearchFragment searchFragment = SearchFragment.newInstance(bundle);
            ((FragmentActivity) context).getSupportFragmentManager().beginTransaction().replace(R.id.mainFragment, searchFragment).commit();
        }
    };

    private BaseDrawerToolbarInterface.SwitchRecyclerViewClickListener switchRecyclerViewClickListener = item -> switchViewToListOrGrid(item);

    public BaseDrawerToolbarInterface.BaseDrawerToolbarMenuInterface.SortClickListener menuSortClickListener = () -> initSortMenu();

    public BaseDrawerToolbarInterface.BaseDrawerToolbarMenuInterface.RefreshClickListener menuRefreshClickListener = () -> {
        refreshData();
    };

    /**
     * nowPercent is one field shared by every download this listener reports on, so a percent
     * change from any download triggers a redraw.
     */
    private BroadcastInterface.OfflineDownloadListener offlineDownloadListener = new BroadcastInterface.OfflineDownloadListener() {
        int nowPercent = 0;
        @Override
        public void onProgress(Intent intent) {
            // An intent without a dlid falls back to -999. It is looked up as a string key in
            // ASUSWebstorage.offlineDownloadItems, and an id not found there causes no redraw.
            long dlid = intent.getLongExtra("dlid", -999);
            int percent = intent.getIntExtra("percent", 0);
            AccessLogUtility.showInfoMessage(true, TAG, dlid + ":" + percent, null );
            DownloadItem downloadItem = ASUSWebstorage.offlineDownloadItems.get(String.valueOf(dlid));
            if (downloadItem != null) {
                fsInfoRecyclerViewAdapter.notifyDataSetChanged();
                if (percent != nowPercent) {
                    nowPercent = percent;
                    fsInfoRecyclerViewAdapter.notifyDataSetChanged();
                }
            }
        }

        @Override
        public void onComplete(Intent intent) {
            // Redraws the whole list when any download finishes, so finished items update their
            // display.
            fsInfoRecyclerViewAdapter.notifyDataSetChanged();
        }
    };

    private ActivityResultListener activityResultListener = new ActivityResultListener() {
        @Override
        public void onActivityResultCallBack(int requestCode, int resultCode, Intent data) {
            // 48: single file download location, 49: folder download location
            switch (requestCode) {
                case 48:
                case 49:
                    if (resultCode == Activity.RESULT_OK) {
                        // On API 19 and above the picked URI's read and write grant is made
                        // persistable, so the app keeps access to that location after a restart.
                        final Uri uri = data.getData();

                        if (Build.VERSION.SDK_INT >= 19) {
                            context.getContentResolver().takePersistableUriPermission(uri, Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                        }

                        DownloadItem downloadItem = new DownloadItem();
                        switch (requestCode) {
                            case 48:
                                // Builds the download record from the stored item, using the
                                // drawer activity's user and device ids and area 0.
                                downloadItem.fileid = Long.parseLong(tmpDownloadFs.id);
                                downloadItem.userid = baseDrawerActivity.apiConfig.userid;
                                downloadItem.homeid = baseDrawerActivity.apiConfig.deviceId;
                                downloadItem.filename = tmpDownloadFs.display;
                                downloadItem.size = tmpDownloadFs.fsize;
                                downloadItem.fileuploadtime = tmpDownloadFs.fileUploadTime;
                                downloadItem.areaid = 0;
                                // The three flag checks run in order, so a later match overwrites
                                // an earlier one. For example, with both isprivacyrisk and
                                // isinfected set, the status ends as ISINFECTED.
                                if (tmpDownloadFs.isprivacyrisk){
                                    downloadItem.status = DownloadItem.PRIVACY_RISK;
                                }
                                if (tmpDownloadFs.isprivacysuspect){
                                    downloadItem.status = DownloadItem.PRIVACY_SUSPECT;
                                }
                                if (tmpDownloadFs.isinfected){
                                    downloadItem.status = DownloadItem.ISINFECTED;
                                }
                                ASUSWebstorage.lastDownloadPath = uri.toString();
                                // The static download type is set before the task starts: 1 for a
                                // single file here, 2 for a folder below.
                                DownloadService.downloadType = 1;
                                new AddDownloadTask(context, uri.toString(), downloadItem, baseDrawerActivity.apiConfig.userid, downloadItem.filename)
                                        .execute(null, (Void[]) null);
                                break;
                            case 49:
                                // The folder task takes an array, so the single chosen folder is
                                // wrapped in a one-element array.
                                FsInfo[] fsInfos = new FsInfo[1];
                                fsInfos[0] = tmpDownloadFs;
                                ASUSWebstorage.lastDownloadPath = uri.toString();
                                DownloadService.downloadType = 2;
                                new FolderDownloadProcessTask(context, 0, baseDrawerActivity.apiConfig, fsInfos, uri.toString())
                                        .execute(null, (Void[]) null);
                                break;
                        }
                    }
                    break;
            }
        }
    };

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        baseDrawerActivity.setHomeIsBack(false);
        baseDrawerActivity.getSupportActionBar().setTitle(R.string.brireria_offline);
        // Sets the activity's browse type to this view's value, which the search listener later
        // passes on as org_browse_type.
        baseDrawerActivity.nowBrowseType = -526;

        // Routes the activity's picker results and offline-download broadcasts to this fragment's
        // listeners.
        baseDrawerActivity.setActivityResultCallbackListener(activityResultListener);
        baseDrawerActivity.setOfflineDownloadListener(offlineDownloadListener);

        recyclerView = fragmentView.findViewById(R.id.s_browse_recycler_view);

        // Setup order: recyclerView is looked up first, then the list, the content views and the
        // toolbar listeners are initialised.
        initList();
        setInitContentView();
        setMenuClickListener();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads the list from the local offline store each time the fragment returns to the
        // foreground.
        refreshData();
        baseDrawerActivity.onResumeEvent();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Forwards results that arrive at the fragment to the drawer activity, so they follow the
        // same path as the activity's own results.
        baseDrawerActivity.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void recyclerViewClickAction(final int position) {
        // Ignores taps until an adapter with a list exists.
        if (fsInfoRecyclerViewAdapter == null || fsInfoRecyclerViewAdapter.getList() == null)
            return;

        // Storage permissions are requested on every tap. The open or download happens only in
        // requestSuccess, after they are granted.
        String[] permissions = new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE};
        permissionUtil = new PermissionUtil(this, permissions, new PermissionUtil.RequestListener() {
            @Override
            public void requestSuccess() {
                // View or Download
                FsInfo fsInfo = fsInfoRecyclerViewAdapter.getList().get(position);
                // Only files react to a tap; folder entries are ignored.
                if (fsInfo.entryType == FsInfo.EntryType.File) {
                    File existLocalFile = null;
                    // The local copy is expected at the offline record's path joined with the
                    // display name. If there is no record, or the file is gone, the item is
                    // downloaded and opened instead.
                    OfflineItem offlineItemModel = OfflineFileListHelper.getExistOfflineItem(context, fsInfo.id);
                    if (offlineItemModel != null) {
                        existLocalFile = new File(offlineItemModel.path, fsInfo.display);
                    }
                    if (existLocalFile != null && existLocalFile.exists()) {
                        ASUSWebstorage.openFile(context, existLocalFile, fsInfo.display.trim());
                    } else {
                        DownloadAndOpenTask2 downloadAndOpenTask2 = new DownloadAndOpenTask2(context, 0,
                                baseDrawerActivity.apiConfig, Long.parseLong(fsInfo.id), fsInfo.display,
                                fsInfo.fsize, fsInfo.fileUploadTime);
                        // Marks this download-and-open as an offline-list download before starting
                        // it.
                        downloadAndOpenTask2.setOffline(true);
                        downloadAndOpenTask2.execute(null, (Void[]) null);
                    }
                }
            }

            @Override
            public void requestFail(String[] permissions) {
                // If permission is refused, a snackbar explains that storage access is needed and
                // offers a button that opens the system settings.
                SnackBarComponent.showSnackBar(context, fragmentView,
                        R.string.storage_access_required_download,
                        R.string.tab_seeting_butt,
                        (View view) -> {
                            GoPageUtil.goSystemSetting(context);
                        }
                );
            }
        });
        permissionUtil.requestPermissions();

    }

    @Override
    protected boolean recyclerViewLongClickAction(int position) {
        // Consumes the long press without taking any action.
        return true;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // The menu is cleared first so that items inflated by a previous screen don't pile up
        // before the search, view-mode and sort/refresh menus are added.
        menu.clear();
        inflater.inflate(R.menu.search_menu, menu);
        inflater.inflate(R.menu.view_mode_menu, menu);
        inflater.inflate(R.menu.sort_refresh_menu, menu);
        MenuItem menuItem = menu.findItem(R.id.list_view_mode);

        if (menuItem != null) {
            // View mode 1 gets the grid icon; any other mode gets the list icon.
            if (getViewMode() == 1) {
                menuItem.setIcon(ContextCompat.getDrawable(context, R.drawable.icon_gridview));
            } else {
                menuItem.setIcon(ContextCompat.getDrawable(context, R.drawable.icon_listview));
            }

        }

    }

    @Override
    protected void showItemMenu(int position) {
        super.showItemMenu(position);

        // The anonymous listener keeps its own fsMenuBottomSheet and position fields, copied from
        // the base listener. These hide the fragment's fields of the same names inside these
        // callbacks.
        fsMenuBottomSheet = initBottomSheet(position);
        fsMenuBottomSheet.setOnItemClickListener(new BottomSheetListener(position, fsMenuBottomSheet) {

            private FsMenuBottomSheet fsMenuBottomSheet = getBottomSheet();
            private int position = getPosition();

            @Override
            protected void onPermissionSuccess() {
                // Runs once storage permission is granted and downloads the FsInfo the sheet
                // currently holds.
                fsMenuBottomSheet.downloadItem(context, baseDrawerActivity.apiConfig, fsMenuBottomSheet.getFsInfo());
            }

            @Override
            public void onDownloadClick(FsInfo fsInfo) {
                // Stored before delegating, so the later destination-picker result can build the
                // download from it.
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
            public void onStarClick(FsInfo fsInfo) {
                fsMenuBottomSheet.staredItem(context, baseDrawerActivity.apiConfig, fsInfoRecyclerViewAdapter, fsInfo);
            }


            @Override
            public void onOfflineClick(FsInfo fsInfo) {
                // Going offline needs an internet connection
                Boolean haveInternet = ASUSWebstorage.haveInternet();
                // Making an item available offline requires connectivity. Without it, a
                // disconnection message dialog is shown instead of delegating.
                if (haveInternet) {
                    super.onOfflineClick(fsInfo);
                } else {
                    materialDialogComponent.showMessage(null, context.getString(R.string.dialog_buildtunnel_fail_disconnection_mesg));
                    materialDialogComponent.show();
                }

            }

            @Override
            public void onRenameClick(FsInfo fsInfo) {
                // Rename and delete use the browseFolderModel that refreshData recreates on every
                // reload.
                fsMenuBottomSheet.renameItem(context, baseDrawerActivity.apiConfig, fsInfoRecyclerViewAdapter, fsInfo, position, inputFileNameDialog, browseFolderModel);
            }

            @Override
            public void onDeleteClick(FsInfo fsInfo) {
                fsMenuBottomSheet.deleteItem(context, baseDrawerActivity.apiConfig, fsInfoRecyclerViewAdapter, position, browseFolderModel);
            }

            @Override
            public void onMessageClick(FsInfo fsInfo) {
                fsMenuBottomSheet.goMessageView(context, baseDrawerActivity.apiConfig, fsInfo);
            }

            @Override
            public void onCopyClick(FsInfo fsInfo) {
                fsMenuBottomSheet.copyItem(context, baseDrawerActivity.apiConfig, fsInfo, browseFolderModel.isGroupAware());
            }

            @Override
            public void onMoveClick(FsInfo fsInfo) {
                // Records the item being moved on the fragment before the move flow starts.
                moveInfo = fsInfo;
                fsMenuBottomSheet.moveItem(context, baseDrawerActivity.apiConfig, fsInfo);
            }

            @Override
            public void onVersionClick(FsInfo fsInfo) {
                fsMenuBottomSheet.goVersionView(context, fsInfo);
            }

            @Override
            public void onOfficeOpenClick(FsInfo fsInfo) {
                fsMenuBottomSheet.officeOpenItem(context, baseDrawerActivity.apiConfig, fsInfo);
            }


        });

        fsMenuBottomSheet.showListBottomSheet();
    }

    private void setInitContentView() {
        // Creates the file-name dialog that the rename action passes on.
        inputFileNameDialog = new InputFileNameDialog(context);

        // empty view
        emptyView = fragmentView.findViewById(R.id.s_browse_empty_msg_block);
        // The empty view starts hidden; refreshData decides whether to show it.
        emptyView.setVisibility(View.GONE);

        mSwipeRefreshLayout = fragmentView.findViewById(R.id.swipe_refresh_layout);
        // Pull-to-refresh is disabled here, and if it fires anyway the listener only stops the
        // spinner, because the list comes from local storage.
        mSwipeRefreshLayout.setEnabled(false);
        mSwipeRefreshLayout.setOnRefreshListener(
                new SwipeRefreshLayout.OnRefreshListener() {
                    @Override
                    public void onRefresh() {
                        mSwipeRefreshLayout.setRefreshing(false);
                    }
                }
        );
    }

    private void setMenuClickListener() {
        // Registers all four toolbar handlers on the drawer activity, so its search, view-switch,
        // sort and refresh actions call back into this fragment.
        this.baseDrawerActivity.setSearchClickListener(searchClickListener);
        this.baseDrawerActivity.setSwitchRecyclerViewClickListener(switchRecyclerViewClickListener);
        this.baseDrawerActivity.setMenuSortClickListener(menuSortClickListener);
        this.baseDrawerActivity.setMenuRefreshClickListener(menuRefreshClickListener);
    }

    @Override
    protected void sort_refresh() {
        super.sort_refresh();
        // Reloads after the base sort change so the helper's query returns rows in the new order.
        refreshData();
    }

    @Override
    protected void refreshData() {
        super.refreshData();
        // A fresh Browse-type model is made on every reload for the bottom-sheet actions to use.
        browseFolderModel = new BrowseFolderModel();
        browseFolderModel.setBrowseType(BrowseFolderModel.BrowseType.Browse);
        // The adapter list is emptied first, so stale rows are gone before the rebuild.
        if (fsInfoRecyclerViewAdapter != null)
            fsInfoRecyclerViewAdapter.setList(new ArrayList<>());

        // Sorting is done by the helper using accSetting.browseSort. Each offline record is then
        // converted to an FsInfo in that order, so the list keeps the sorted sequence.
        ArrayList<OfflineItem> offlineItemModelList = OfflineFileListHelper.getAllOfflineListBySort(context, baseDrawerActivity.apiConfig.userid, accSetting.browseSort);
        ArrayList<FsInfo> fsInfoList = new ArrayList<>();
        for (int i = 0; i < offlineItemModelList.size(); i++) {
            fsInfoList.add(offlineItemModelList.get(i).changeToFsInfo());
        }

        // With zero offline items the list is hidden and the offline empty image and texts are
        // shown. Otherwise the list is shown and the empty view hidden.
        if (emptyView != null && fsInfoList.size() == 0) {
            recyclerView.setVisibility(View.GONE);
            showEmptyView(context, R.id.s_browse_empty_img, R.drawable.empty_files_offline,
                    R.id.s_browse_empty_txt1, context.getString(R.string.offline_title_no_result),
                    R.id.s_browse_empty_txt2, context.getString(R.string.offline_title_no_result_message));

        } else {
            recyclerView.setVisibility(View.VISIBLE);
            emptyView.setVisibility(View.GONE);
        }

        // The new list and the click and display handlers are set again on every reload, then the
        // whole adapter is redrawn.
        fsInfoRecyclerViewAdapter.setList(fsInfoList);
        fsInfoRecyclerViewAdapter.setOnItemClickListener(recyclerViewItemClickListener);
        fsInfoRecyclerViewAdapter.setDisplayEventHandler(recyclerViewItemDisplayHandler);
        fsInfoRecyclerViewAdapter.notifyDataSetChanged();
    }
}
