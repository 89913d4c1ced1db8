/*
 * Shows the files saved for offline use as a browse list. onRefreshData reads the stored offline
 * items sorted by the account's browseSort, converts each to an FsInfo and feeds the adapter,
 * showing an empty-state view when there are none. Tapping a file asks for storage permissions,
 * then opens the local copy if it exists or else downloads and opens it with the offline flag set.
 * Choosing download in the item's bottom sheet stores the item in tmpDownloadFs, so the
 * activity-result listener can start a file or folder download once a target location is picked.
 * Toolbar, result and download listeners are registered with the drawer activity in
 * onActivityCreated, and the list reloads on every resume.
 */
package com.zallenor.asuswebstorage.view;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;

import com.brireria.webstorage.util.IntentUtil;
import com.zallenor.asuswebstorage.ASUSWebstorage;
import com.zallenor.asuswebstorage.AWSBrowseFolderHelper;
import com.zallenor.asuswebstorage.DownloadService;
import com.zallenor.asuswebstorage.R;
import com.zallenor.asuswebstorage.ansytask.AddDownloadTask;
import com.zallenor.asuswebstorage.ansytask.DownloadAndOpenTask2;
import com.zallenor.asuswebstorage.ansytask.FolderDownloadProcessTask;
import com.zallenor.asuswebstorage.dto.BrowseToObject;
import com.zallenor.asuswebstorage.handler.entity.FsInfo;
import com.zallenor.asuswebstorage.model.InputFileNameDialog;
import com.zallenor.asuswebstorage.offlineaction.OfflineItem;
import com.zallenor.asuswebstorage.sqlite.entity.DownloadItem;
import com.zallenor.asuswebstorage.sqlite.helper.OfflineFileListHelper;
import com.zallenor.asuswebstorage.view.component.FsMenuBottomSheet;
import com.zallenor.asuswebstorage.view.component.SnackBarComponent;
import com.zallenor.asuswebstorage.vo.BrowseVo;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class OfflineFragment extends BrowseFragment {
    public static final String TAG = OfflineFragment.class.getSimpleName();
    /**
     * Set by the bottom sheet's download action and read in activityResultListener. It carries the
     * chosen item across the location picker, so it must be set before a result for code 48 or 49
     * arrives.
     */
    private FsInfo tmpDownloadFs;

    /**
     * Factory that attaches the given arguments bundle before the framework creates the fragment's
     * view.
     */
    public static OfflineFragment newInstance(Bundle args) {
        OfflineFragment fragment = new OfflineFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        baseDrawerActivity.setHomeIsBack(false);
        baseDrawerActivity.getSupportActionBar().setTitle(R.string.brireria_offline);
        // This class overrides onCreateOptionsMenu, so BaseFragment's switch on this code does not
        // decide its menu.
        baseDrawerActivity.nowBrowseType = -526;
        // Registering these routes picked-location results and offline download broadcasts from
        // the activity to this fragment.
        baseDrawerActivity.setActivityResultCallbackListener(activityResultListener);
        baseDrawerActivity.setOfflineDownloadListener(offlineDownloadListener);
        // recyclerView is assigned here, before onRefreshData later toggles its visibility.
        recyclerView = (RecyclerView) this.fragmentView.findViewById(R.id.s_browse_recycler_view);

        initList();
        setInitContentView();
        setMenuClickListener();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The list is rebuilt on every resume, in addition to any needRefresh-driven refreshData
        // in the base class.
        onRefreshData();
        baseDrawerActivity.onResumeEvent();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        baseDrawerActivity.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void recyclerViewClickAction(final int position) {
        // Guarded so a tap that arrives before the adapter has a list does nothing.
        if (fsInfoRecyclerViewAdapter != null && fsInfoRecyclerViewAdapter.getList() != null) {
            String[] permissions = new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE};
            // Each tap creates a new PermissionUtil that replaces the previous one, and
            // BaseFragment forwards permission results to it.
            permissionUtil = new PermissionUtil(this, permissions, new PermissionUtil.RequestListener() {
                @Override
                public void requestSuccess() {
                    // The item is looked up only after permission is granted, using the captured
                    // position against the adapter's list at that time.
                    FsInfo fs = (FsInfo) fsInfoRecyclerViewAdapter.getList().get(position);
                    // Only File entries are acted on; taps on any other entry type do nothing
                    // here.
                    if (fs.entryType == FsInfo.EntryType.File) {
                        // 已在離線清單找到檔案，開啟
                        File file = null;
                        OfflineItem offlineItem = OfflineFileListHelper.getExistOfflineItem(context, fs.id);
                        if (offlineItem != null) {
                            // The stored directory path and the display name are joined directly,
                            // so offlineItem.path must end with a separator. For example, "/a/b/"
                            // plus "x.pdf" gives "/a/b/x.pdf".
                            String path = offlineItem.path + fs.display;
                            file = new File(path);
                        }
                        // A missing offline record and a record whose file is gone both fall
                        // through to the download branch.
                        if (file != null && file.exists()) {
                            ASUSWebstorage.openFile(context, file, fs.display.trim());
                        } else {
                            // 下載
                            DownloadAndOpenTask2 downloadAndOpenTask = new DownloadAndOpenTask2(
                                    context, 0, baseDrawerActivity.apiConfig, Long.valueOf(fs.id), fs.display, fs.fsize, fs.fileUploadTime);
                            // fs.id is parsed with Long.valueOf above, so a non-numeric id throws
                            // NumberFormatException before the task runs.
                            downloadAndOpenTask.setOffline(true);
                            downloadAndOpenTask.execute();
                        }
                    }
                }

                @Override
                public void requestFail(String[] deniedPermissions) {
                    // On denial a snackbar explains that storage access is needed, and its
                    // settings button calls IntentUtil.getDetail(context).
                    SnackBarComponent.showSnackBar(context, fragmentView, R.string.storage_access_required_download,
                            R.string.tab_seeting_butt, new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    IntentUtil.getDetail(context);
                                }
                            });
                }
            });
            // This starts the request; requestSuccess or requestFail above run later, once the
            // results come back through BaseFragment.
            permissionUtil.requestPermissions();
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // The menu is always search, view mode and sort/refresh, regardless of nowBrowseType, and
        // super is not called.
        menu.clear();
        inflater.inflate(R.menu.search_menu, menu);
        inflater.inflate(R.menu.view_mode_menu, menu);
        inflater.inflate(R.menu.sort_refresh_menu, menu);

        MenuItem item = menu.findItem(R.id.list_view_mode);
        if (item != null) {
            // When getViewMode() returns 1 the toggle shows the grid icon; any other value shows
            // the list icon.
            if (getViewMode() == 1) {
                item.setIcon(ContextCompat.getDrawable(context, R.drawable.icon_gridview));
            } else {
                item.setIcon(ContextCompat.getDrawable(context, R.drawable.icon_listview));
            }
        }
    }

    @Override
    protected void showItemMenu(final int position) {
        super.showItemMenu(position);
        // The sheet is built for the tapped position, and its listener is attached before it is
        // shown at the end of this method.
        fsMenuBottomSheet = initBottomSheet(position);
        fsMenuBottomSheet.setOnItemClickListener(new BottomSheetListener(position, fsMenuBottomSheet) {
            // These fields shadow the outer sheet and position with the values passed to the
            // BottomSheetListener constructor.
            private FsMenuBottomSheet fsMenuBottomSheet = getBottomSheet();
            private int position = getPosition();

            @Override
            protected void onPermissionSuccess() {
                // After storage permission is granted, the sheet's own current FsInfo is
                // downloaded.
                fsMenuBottomSheet.downloadItem(context, baseDrawerActivity.apiConfig, fsMenuBottomSheet.getFsInfo(), bto);
            }

            @Override
            public void onDownloadClick(FsInfo fs) {
                // The item is stored before the base handler runs so the later location-picker
                // result knows which item to download.
                tmpDownloadFs = fs;
                super.onDownloadClick(fs);
            }

            @Override
            public void onOpenClick(FsInfo fs) {
                super.onOpenClick(fs);
            }

            @Override
            public void onShare(FsInfo fs) {
                fsMenuBottomSheet.goShareSettingView(context, baseDrawerActivity.apiConfig, fsInfoRecyclerViewAdapter, fs, position);
            }

            @Override
            public void onStarClick(FsInfo fs) {
                fsMenuBottomSheet.staredItem(context, baseDrawerActivity.apiConfig, fsInfoRecyclerViewAdapter, fs);
            }

            @Override
            public void onOfflineClick(FsInfo fs) {
                // Offline marking is allowed only with a connection; otherwise a disconnection
                // message is shown in the dialog component.
                if (ASUSWebstorage.haveInternet()) {
                    super.onOfflineClick(fs);
                } else {
                    materialDialogComponent.showMessage(null, getString(R.string.dialog_buildtunnel_fail_disconnection_mesg));
                    materialDialogComponent.show();
                }
            }

            @Override
            public void onRenameClick(FsInfo fs) {
                fsMenuBottomSheet.renameItem(context, baseDrawerActivity.apiConfig, fsInfoRecyclerViewAdapter, fs, position, inputFileNameDialog, bto);
            }

            @Override
            public void onDeleteClick(FsInfo fs) {
                fsMenuBottomSheet.deleteItem(context, baseDrawerActivity.apiConfig, fsInfoRecyclerViewAdapter, position, bto);
            }

            @Override
            public void onMessageClick(FsInfo fs) {
                fsMenuBottomSheet.goMessageView(context, baseDrawerActivity.apiConfig, fs);
            }

            @Override
            public void onCopyClick(FsInfo fs) {
                fsMenuBottomSheet.copyItem(context, baseDrawerActivity.apiConfig, fs, bto);
            }

            @Override
            public void onMoveClick(FsInfo fs) {
                // The item being moved is recorded in moveInfo before the move flow starts.
                moveInfo = fs;
                fsMenuBottomSheet.moveItem(context, baseDrawerActivity.apiConfig, fs);
            }

            @Override
            public void onVersionClick(FsInfo fs) {
                fsMenuBottomSheet.goVersionView(context, fs);
            }

            @Override
            public void onOfficeOpenClick(FsInfo fs) {
                fsMenuBottomSheet.officeOpenItem(context, fs, bv);
            }
        });
        fsMenuBottomSheet.showListBottomSheet();
    }

    @Override
    protected boolean recyclerViewLongClickAction(int position) {
        // Returning true consumes the long press without starting any other action.
        return true;
    }

    public BaseDrawerToolbarInterface.SearchClickListener searchClickListener = new BaseDrawerToolbarInterface.SearchClickListener() {
        @Override
        public void onClick() {
            // Search opens only while the folder helper is not running. It passes the current type
            // as org_browse_type and -523, the code BaseFragment maps to the search-result menu.
            if (!AWSBrowseFolderHelper.getInstance().isRunning) {
                Bundle args = new Bundle();
                args.putInt("org_browse_type", baseDrawerActivity.nowBrowseType);
                args.putInt("now_browse_type", -523);
                SearchFragment fragment = SearchFragment.newInstance(args);
                ((FragmentActivity) context).getSupportFragmentManager().beginTransaction().replace(R.id.mainFragment, fragment).commit();
            }
        }
    };

    private BaseDrawerToolbarInterface.SwitchRecyclerViewClickListener switchRecyclerViewClickListener = new BaseDrawerToolbarInterface.SwitchRecyclerViewClickListener() {
        @Override
        public void onClick(MenuItem item) {
            switchViewToListOrGrid(item);
        }
    };

    public BaseDrawerToolbarInterface.BaseDrawerToolbarMenuInterface.SortClickListener menuSortClickListener = new BaseDrawerToolbarInterface.BaseDrawerToolbarMenuInterface.SortClickListener() {
        @Override
        public void onClick() {
            initSortMenu();
        }
    };

    public BaseDrawerToolbarInterface.BaseDrawerToolbarMenuInterface.RefreshClickListener menuRefreshClickListener = new BaseDrawerToolbarInterface.BaseDrawerToolbarMenuInterface.RefreshClickListener() {
        @Override
        public void onClick() {
            onRefreshData();
        }
    };

    private BroadcastInterface.OfflineDownloadListener offlineDownloadListener = new BroadcastInterface.OfflineDownloadListener() {
        int nowPercent = 0;

        @Override
        public void onProgress(Intent intent) {
            // A broadcast without a dlid extra yields -999, and the lookup below uses the id as a
            // string key.
            long dlid = intent.getLongExtra("dlid", -999l);
            int percent = intent.getIntExtra("percent", 0);
            Log.e(TAG + dlid, String.valueOf(percent));

            // Only downloads tracked in offlineDownloadItems cause the list to redraw.
            DownloadItem downloadItem = (DownloadItem) ASUSWebstorage.offlineDownloadItems.get(String.valueOf(dlid));
            if (downloadItem != null) {
                fsInfoRecyclerViewAdapter.notifyDataSetChanged();
                // nowPercent lives in this listener object, so it keeps the last percent seen
                // across broadcasts.
                if (percent != nowPercent) {
                    fsInfoRecyclerViewAdapter.notifyDataSetChanged();
                    nowPercent = percent;
                }
            }
        }

        @Override
        public void onComplete(Intent intent) {
            long dlid = intent.getLongExtra("dlid", -999l);
            int status = intent.getIntExtra("dlstatus", -1);
            int percent = intent.getIntExtra("percent", 0);
            // On completion the whole list is redrawn so each row can show its new state.
            fsInfoRecyclerViewAdapter.notifyDataSetChanged();
        }
    };

    private void setInitContentView() {
        // The rename action in the bottom sheet uses the dialog created here.
        inputFileNameDialog = new InputFileNameDialog(context);
        emptyView = fragmentView.findViewById(R.id.s_browse_empty_msg_block);
        emptyView.setVisibility(View.GONE);
        mSwipeRefreshLayout = (SwipeRefreshLayout) this.fragmentView.findViewById(R.id.swipe_refresh_layout);
        // Pull-to-refresh is disabled; if a refresh is ever triggered, the listener only stops the
        // spinner.
        mSwipeRefreshLayout.setEnabled(false);
        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                mSwipeRefreshLayout.setRefreshing(false);
            }
        });
        // The all-shares button is hidden when public share creation is disabled (value 0), but
        // only if the layout contains it.
        if (baseDrawerActivity.apiConfig.enableCreatePublicShare == 0 && fragmentView.findViewById(R.id.allSharesBt) != null) {
            fragmentView.findViewById(R.id.allSharesBt).setVisibility(View.GONE);
        }
    }

    private void setMenuClickListener() {
        // Each toolbar action the activity receives is routed back to the matching listener in
        // this fragment.
        baseDrawerActivity.setSearchClickListener(searchClickListener);
        baseDrawerActivity.setSwitchRecyclerViewClickListener(switchRecyclerViewClickListener);
        baseDrawerActivity.setMenuSortClickListener(menuSortClickListener);
        baseDrawerActivity.setMenuRefreshClickListener(menuRefreshClickListener);
    }

    @Override
    protected void sort_refresh() {
        super.sort_refresh();
        // After the base sort handling, the offline list is re-read, and that query orders it by
        // accSetting.browseSort.
        onRefreshData();
    }

    protected void onRefreshData() {
        // A fresh BrowseVo is made each time, and the adapter is emptied before the database is
        // read again.
        bv = new BrowseVo(BrowseToObject.BrowseType.Browse);
        if (fsInfoRecyclerViewAdapter != null) {
            fsInfoRecyclerViewAdapter.setList(new ArrayList<FsInfo>());
        }

        // Sorting is done by the database helper, filtered to the current config's userid.
        ArrayList<OfflineItem> offlineListBySort = OfflineFileListHelper.getAllOfflineListBySort(context, baseDrawerActivity.apiConfig.userid, accSetting.browseSort);
        ArrayList<FsInfo> offlineList = new ArrayList<>();
        for (int i = 0; i < offlineListBySort.size(); i++) {
            // Each stored offline record is converted into the FsInfo form the adapter displays.
            offlineList.add(offlineListBySort.get(i).changeToFsInfo());
        }
        // The empty state is shown only when emptyView exists and no offline items were found.
        if (emptyView != null && offlineList.size() == 0) {
            recyclerView.setVisibility(View.GONE);
            showEmptyView(context, R.id.s_browse_empty_img, R.drawable.empty_files_offline, R.id.s_browse_empty_txt1,
                    getString(R.string.offline_title_no_result), R.id.s_browse_empty_txt2,
                    getString(R.string.offline_title_no_result_message));
        } else {
            recyclerView.setVisibility(View.VISIBLE);
            emptyView.setVisibility(View.GONE);
        }
        // The list and both handlers are set again on every refresh, then the adapter redraws
        // everything.
        fsInfoRecyclerViewAdapter.setList(offlineList);
        fsInfoRecyclerViewAdapter.setOnItemClickListener(recyclerViewItemClickListener);
        fsInfoRecyclerViewAdapter.setDisplayEventHandler(recyclerViewItemDisplayHandler);
        fsInfoRecyclerViewAdapter.notifyDataSetChanged();
    }

    // 48: download a file, 49: download a folder, after the target location was picked
    private ActivityResultListener activityResultListener = new ActivityResultListener() {
        @Override
        public void onActivityResultCallBack(int requestCode, int resultCode, Intent data) {
            // Only RESULT_OK is handled; a cancelled or failed pick leaves everything unchanged.
            if (resultCode == Activity.RESULT_OK) {
                switch (requestCode) {
                    case 48:
                    case 49:
                        Uri fileUri = data.getData();
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                            // On KitKat and later the read and write grants are persisted, so the
                            // chosen location stays usable after the app restarts.
                            context.getContentResolver().takePersistableUriPermission(fileUri,
                                    Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                        }
                        DownloadItem downloadItem = new DownloadItem();
                        switch (requestCode) {
                            case 48:
                                downloadItem.fileid = Long.valueOf(tmpDownloadFs.id);
                                downloadItem.userid = baseDrawerActivity.apiConfig.userid;
                                downloadItem.homeid = baseDrawerActivity.apiConfig.deviceId;
                                downloadItem.filename = tmpDownloadFs.display;
                                downloadItem.size = tmpDownloadFs.fsize;
                                downloadItem.fileuploadtime = tmpDownloadFs.fileUploadTime;
                                downloadItem.areaid = 0;
                                // The later checks override the earlier ones. For example, an item
                                // flagged both privacy risk and infected ends with status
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

                                ASUSWebstorage.lastDownloadPath = fileUri.toString();
                                // The chosen location is remembered in lastDownloadPath, and
                                // downloadType is set to 1 for a single file and 2 for a folder.
                                DownloadService.downloadType = 1;
                                AddDownloadTask addDownloadTask = new AddDownloadTask(context, fileUri.toString(), downloadItem,
                                        baseDrawerActivity.apiConfig.userid, downloadItem.filename);
                                addDownloadTask.execute();
                                break;
                            case 49:

                                // The folder task takes an array, so the single chosen item is
                                // wrapped in a one-element array.
                                FsInfo[] fsInfos = new FsInfo[1];
                                fsInfos[0] = tmpDownloadFs;

                                ASUSWebstorage.lastDownloadPath = fileUri.toString();
                                DownloadService.downloadType = 2;
                                // The owner id and privilege come from the drawer activity, and
                                // area 0 is used as in the file case.
                                FolderDownloadProcessTask folderDownloadProcessTask = new FolderDownloadProcessTask(context, 0,
                                        baseDrawerActivity.apiConfig, fsInfos, fileUri.toString(),
                                        baseDrawerActivity.ownerId, baseDrawerActivity.privilege) {
                                    @Override
                                    protected void onGetAllDownloadList(List<DownloadItem> allList) {
                                        super.onGetAllDownloadList(allList);
                                    }
                                };
                                folderDownloadProcessTask.execute();
                                break;
                        }
                        break;
                }
            }
        }
    };
}
