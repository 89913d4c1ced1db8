/*
 * Shows the read-only backup folder list, loads its contents from the server page by page, and
 * handles item menus, sorting, search, back navigation and download results. Setup in
 * onActivityCreated builds the first BrowseFolderModel from the fragment arguments and hands it to
 * the shared AWSBrowseFolderHelper. The helper reports back through one of two listeners, and both
 * funnel into successBrowseDisplay or failBrowseDisplay. Navigation, sorting and refresh all work
 * the same way: they replace or reset the browseFolderModel field and browse again. The
 * tmpDownloadFs field carries the item chosen in the bottom sheet over to the later activity
 * result, where the download is actually started.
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
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.zallenor.asuswebstorage.ASUSWebstorage;
import com.zallenor.asuswebstorage.R;
import com.zallenor.asuswebstorage.ansytask.AddDownloadTask;
import com.zallenor.asuswebstorage.ansytask.FolderDownloadProcessTask;
import com.zallenor.asuswebstorage.handler.FolderBrowseHandler;
import com.zallenor.asuswebstorage.handler.entity.FsInfo;
import com.zallenor.asuswebstorage.view.ActivityResultListener;
import com.zallenor.asuswebstorage.model.BrowseFolderModel;
import com.zallenor.asuswebstorage.model.DownloadModel;
import com.zallenor.asuswebstorage.DownloadService;
import com.zallenor.asuswebstorage.sqlite.entity.DownloadItem;
import com.zallenor.asuswebstorage.sqlite.helper.OfflineFileListHelper;
import com.zallenor.asuswebstorage.utility.AccessLogUtility;
import com.zallenor.asuswebstorage.utility.SharedPreferencesUtility;
import com.zallenor.asuswebstorage.AWSBrowseFolderHelper;
import com.zallenor.asuswebstorage.view.BaseDrawerToolbarInterface;
import com.zallenor.asuswebstorage.view.BroadcastInterface;
import com.zallenor.asuswebstorage.view.SearchFragment;
import com.zallenor.asuswebstorage.view.component.FsMenuBottomSheet;
import com.zallenor.asuswebstorage.view.navigate.BrowseActivityUtility;
import com.zallenor.asuswebstorage.view.navigate.FsInfoRecyclerViewAdapter;

import java.util.ArrayList;

public class BackupItemFragment extends BrowseFragment {
    public static final String TAG = BackupItemFragment.class.getSimpleName();

    /**
     * The bundle is read later by setInitBrowseFolder under the keys "fi.id", "fi.display",
     * "fi.isbackup" and "fi.isReadOnly", so callers must fill at least the id there.
     */
    public static BackupItemFragment newInstance(Bundle bundle) {
        BackupItemFragment backupItemFragment = new BackupItemFragment();
        backupItemFragment.setArguments(bundle);
        return backupItemFragment;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The first screen is the backup root, so the home button is not a back arrow;
        // changePageBrowseReturnListener switches it on once a subfolder is shown.
        baseDrawerActivity.setHomeIsBack(false);
        baseDrawerActivity.getSupportActionBar().setTitle(R.string.navigate_root_my_backups);
        baseDrawerActivity.nowBrowseType = -512;

        useSearch = true; //  是否使用搜尋
        isCircle = false;
        isSameActivity = false;

        // emptyView must be bound before setInitBrowseFolder runs, because that method hides it
        // again when the "fi.isbackup" argument is present.
        emptyView = fragmentView.findViewById(R.id.s_browse_empty_msg_block);
        emptyView.setVisibility(View.GONE);

        // The swipe layout is bound here, before setInitBrowseFolder, because that method reads
        // mSwipeRefreshLayout.isRefreshing() and would fail on a null field.
        setInitContentView();

        setInitBrowseFolder();

        recyclerView = fragmentView.findViewById(R.id.s_browse_recycler_view);

        initList();

        setMenuClickListener();  // menu click enevt

        setRecyclerViewEventListener(recyclerViewEventListener); // recyclerView event

        // The activity routes its results, item-edit broadcasts and offline-download broadcasts to
        // this fragment's listeners, replacing whatever the previous fragment registered.
        baseDrawerActivity.setActivityResultCallbackListener(activityResultListener); //setActivityResult Call back

        baseDrawerActivity.setItemEditListener(itemEditListener);

        baseDrawerActivity.setOfflineDownloadListener(offlineDownloadListener);
    }

    /**
     * Picks the toolbar icon from the stored view mode: mode 1 shows the grid icon, and any other
     * value shows the list icon. It also marks the current model read-only every time the menu is
     * built.
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);

        MenuItem viewModeItem = menu.findItem(R.id.list_view_mode);
        if (viewModeItem != null) {
            if (getViewMode() == 1) {
                viewModeItem.setIcon(ContextCompat.getDrawable(context, R.drawable.icon_gridview));
            } else {
                viewModeItem.setIcon(ContextCompat.getDrawable(context, R.drawable.icon_listview));

            }
        }
        if (browseFolderModel != null) {
            browseFolderModel.setReadOnly(true);
        }
    }

    /**
     * Builds the bottom sheet for the tapped row and attaches a listener that keeps its own copies
     * of the sheet and position. Most actions delegate to the sheet with the activity's apiConfig
     * and the adapter, so the sheet can update the row in place.
     */
    @Override
    protected void showItemMenu(int position) {
        super.showItemMenu(position);
        fsMenuBottomSheet = initBottomSheet(position);
        fsMenuBottomSheet.setOnItemClickListener(new BottomSheetListener(position, fsMenuBottomSheet) {
            private FsMenuBottomSheet fsMenuBottomSheet = getBottomSheet();
            private int position = getPosition();

            @Override
            protected void onPermissionSuccess() {
                // Runs after the permission request succeeds and downloads the item the sheet was
                // opened for, not the fsinfo argument of any earlier click.
                fsMenuBottomSheet.downloadItem(context, baseDrawerActivity.apiConfig, fsMenuBottomSheet.getFsInfo());
            }

            @Override
            public void onDownloadClick(FsInfo fsinfo) {
                // Stored before the super call because the folder picker result (request 48 or 49)
                // arrives later in activityResultListener, and by then only this field still knows
                // which item was meant.
                tmpDownloadFs = fsinfo;
                super.onDownloadClick(fsinfo);
            }

            @Override
            public void onOpenClick(FsInfo fsinfo) {
                super.onOpenClick(fsinfo);
            }

            @Override
            public void onShare(FsInfo fsinfo) {
                fsMenuBottomSheet.goShareSettingView(context, baseDrawerActivity.apiConfig, fsInfoRecyclerViewAdapter, fsinfo, position);
            }

            @Override
            public void onCopyShareLink(FsInfo fsinfo) {
                fsMenuBottomSheet.copyShareLink(context, baseDrawerActivity.apiConfig, fsinfo, fsInfoRecyclerViewAdapter, position);
            }

            @Override
            public void onStarClick(FsInfo fsinfo) {
                fsMenuBottomSheet.staredItem(context, baseDrawerActivity.apiConfig, fsInfoRecyclerViewAdapter, fsinfo);
            }

            @Override
            public void onOfflineClick(FsInfo fsinfo) {
                super.onOfflineClick(fsinfo);
            }

            @Override
            public void onMessageClick(FsInfo fsinfo) {
                fsMenuBottomSheet.goMessageView(context, baseDrawerActivity.apiConfig, fsinfo);
            }

            @Override
            public void onCopyClick(FsInfo fsinfo) {
                // The group-aware flag of the folder being browsed is passed on, so the copy
                // target picker starts from the same kind of space.
                fsMenuBottomSheet.copyItem(context, baseDrawerActivity.apiConfig, fsinfo, browseFolderModel.isGroupAware());
            }

            @Override
            public void onVersionClick(FsInfo fsinfo) {
                fsMenuBottomSheet.goVersionView(context, fsinfo);
            }

            @Override
            public void onOfficeOpenClick(FsInfo fsinfo) {
                fsMenuBottomSheet.officeOpenItem(context, baseDrawerActivity.apiConfig, fsinfo);
            }
        });
        fsMenuBottomSheet.showListBottomSheet();
    }

    //初始化各內容元件
    private void setInitContentView() {
        // Pull-to-refresh shows the spinner at once and then reloads page 1 through refreshData.
        mSwipeRefreshLayout = (SwipeRefreshLayout) fragmentView.findViewById(R.id.swipe_refresh_layout);

        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                mSwipeRefreshLayout.setRefreshing(true);
                refreshData();
            }
        });
    }

    /**
     * 設定初始化瀏覽目錄
     */
    @Override
    protected void setInitBrowseFolder() {
        super.setInitBrowseFolder();

        FolderBrowseHandler handler = new FolderBrowseHandler(context, baseDrawerActivity.apiConfig);
        if (handler.errorMessage.length() > 0) { // error
            handler.showErrorMessage(materialDialogComponent, baseDrawerActivity);
        } else {
            FsInfo fi = new FsInfo();

            // Each argument is copied only when present, so a missing key leaves the FsInfo
            // default in place rather than writing null over it.
            if (getArguments().getString("fi.id") != null) {
                fi.id = getArguments().getString("fi.id");
            }

            if (getArguments().getString("fi.display") != null) {
                fi.display = getArguments().getString("fi.display");
            }
            if (getArguments().getString("fi.isbackup") != null) {
                fi.isbackup = getArguments().getString("fi.isbackup");
                emptyView.setVisibility(View.GONE);
            }
            fi.isReadOnly = getArguments().getBoolean("fi.isReadOnly", false);

            browseFolderModel = new BrowseFolderModel(baseDrawerActivity.apiConfig, fi);
            // The model always starts at page 1 with the global page settings, and it takes the
            // sort order from the account settings.
            browseFolderModel.setBrowsePaging(ASUSWebstorage.fbPageEnable, 1, ASUSWebstorage.fbPageSize);
            browseFolderModel.setSort(BrowseFolderModel.SortBy.getType(accSetting.browseSort), BrowseFolderModel.SortDirection.getType(accSetting.browseSortByDesc));
            if (!mSwipeRefreshLayout.isRefreshing()) {
                // The spinner is switched on by a posted task with no delay instead of directly.
                // This defers the call until the current message, here the fragment setup, has
                // finished.
                new Handler().postDelayed(() -> {
                    mSwipeRefreshLayout.setRefreshing(true);
                }, 0);
            }
            // A null existing list and true are passed, so this is a fresh load. The result
            // arrives in browseReturnListener.
            AWSBrowseFolderHelper.getInstance().browseFolder(context, browseFolderModel, null, true, browseReturnListener);
        }
    }

    /**
     * 瀏覽目錄成功返回
     */
    @Override
    protected void successBrowseDisplay(BrowseFolderModel browseFolderModel, Boolean resetSelectMode) {
        super.successBrowseDisplay(browseFolderModel, resetSelectMode);
        this.browseFolderModel = browseFolderModel;
        if (browseFolderModel.getBrowseFolderId().equals("-3")) {
            baseDrawerActivity.getSupportActionBar().setTitle(R.string.navigate_root_my_backups);
        } else {
            baseDrawerActivity.getSupportActionBar().setTitle(browseFolderModel.getBrowseFolderName());
        }
        // Ancestor ids are reset to just the current folder. The search listener passes this list
        // to SearchFragment, so a search covers only this folder.
        ArrayList<String> ids = new ArrayList<>();
        ids.add(browseFolderModel.getBrowseFolderId());
        this.browseFolderModel.setAncestorIds(ids);
        // A null or empty result hides the list and shows the backup-specific empty message. A
        // non-empty result shows the list and re-attaches the click and display handlers to the
        // adapter.
        if (browseFolderModel.getFsInfos() != null && browseFolderModel.getFsInfos().size() > 0) {
            recyclerView.setVisibility(View.VISIBLE);
            emptyView.setVisibility(View.GONE);
            fsInfoRecyclerViewAdapter.setList(browseFolderModel.getFsInfos());
            fsInfoRecyclerViewAdapter.notifyDataSetChanged();
            fsInfoRecyclerViewAdapter.setOnItemClickListener(recyclerViewItemClickListener);
            fsInfoRecyclerViewAdapter.setDisplayEventHandler(recyclerViewItemDisplayHandler);
        } else {
            recyclerView.setVisibility(View.GONE);
            showEmptyView(context, R.id.s_browse_empty_img, R.drawable.empty_backup, R.id.s_browse_empty_txt1, context.getString(R.string.backup_folder_null1),
                    R.id.s_browse_empty_txt2, context.getString(R.string.backup_folder_null2));
        }

        // When a reset is asked for, multi-select is cancelled only if the adapter is not already
        // in select mode.
        if (resetSelectMode) {
            if (fsInfoRecyclerViewAdapter != null && !fsInfoRecyclerViewAdapter.getIsSelectMode()) {
                cancelMultiSelectMode(false);
            }
        }
    }

    /**
     * 瀏覽目錄失敗返回
     */
    @Override
    protected void failBrowseDisplay(BrowseFolderModel fi, String errormsg) {
        super.failBrowseDisplay(fi, errormsg);

        if (fi.getBrowseType() == BrowseFolderModel.BrowseType.Browse) {
            if (errormsg.length() > 0 || fi.getPageItemTotalCount() == 0) {
                if (fi.getBrowsePage() == 1) {
                    recyclerView.setVisibility(View.GONE);
                    // The adapter may not exist yet if the very first browse fails, so an empty
                    // one is created here using the stored view mode.
                    if (fsInfoRecyclerViewAdapter == null) {
                        int viewMode = SharedPreferencesUtility.getRecyclerViewMode(context);
                        fsInfoRecyclerViewAdapter = new FsInfoRecyclerViewAdapter(context, new ArrayList<>(), baseDrawerActivity.apiConfig, viewMode);

                        recyclerView.setAdapter(fsInfoRecyclerViewAdapter);
                    } else {
                        fsInfoRecyclerViewAdapter.setList(new ArrayList<>());
                        fsInfoRecyclerViewAdapter.notifyDataSetChanged();
                    }
                }

            }
        }
    }

    //設定toolBar點選事件
    private void setMenuClickListener() {

        //menuitem
        baseDrawerActivity.setMenuSortClickListener(menuSortClickListener);
        baseDrawerActivity.setRefreshClickListener(refreshClickListener);
        baseDrawerActivity.setMenuRefreshClickListener(menuRefreshClickListener);

        baseDrawerActivity.setBackClickListener(backClickListener);

        baseDrawerActivity.setSwitchRecyclerViewClickListener(switchRecyclerViewClickListener);

        baseDrawerActivity.setSearchClickListener(searchClickListener);

    }

    //刷新目錄
    @Override
    protected void refreshData() {
        super.refreshData();
        if (!mSwipeRefreshLayout.isRefreshing()) {
            mSwipeRefreshLayout.setRefreshing(true);
        }
        cancelMultiSelectMode(true);

        if (fsInfoRecyclerViewAdapter != null && fsInfoRecyclerViewAdapter.getSelectItems() != null) {
            fsInfoRecyclerViewAdapter.getSelectItems().clear();
            fsInfoRecyclerViewAdapter.setSelectItems(null);
        }

        if (browseFolderModel != null) {
            // The apiConfig is fetched again before browsing, and the activity and the model both
            // receive the same new instance.
            baseDrawerActivity.apiConfig = ASUSWebstorage.getApiCfg("0");
            browseFolderModel.setApiConfig(baseDrawerActivity.apiConfig);
            browseFolderModel.setBrowsePage(1);
            // isSameActivity is true only right after sort_refresh, and the listener sets it back
            // to false once the browse returns.
            AWSBrowseFolderHelper.getInstance().browseFolder(context, browseFolderModel, null, isSameActivity, browseReturnListener);
        }
    }

    /**
     * Returns true for every position. The base class decides what this means for the long click.
     */
    @Override
    protected boolean recyclerViewLongClickAction(int position) {
        return true;
    }

    /**
     * Set by the bottom sheet's download click and read only by the 48 and 49 branches of
     * activityResultListener.
     */
    private FsInfo tmpDownloadFs;

    // 排序
    public BaseDrawerToolbarInterface.BaseDrawerToolbarMenuInterface.SortClickListener menuSortClickListener = () -> {

        // Sorting needs a loaded model and a network connection. Otherwise a disconnection toast
        // is shown and no sort menu opens.
        if (browseFolderModel == null || !ASUSWebstorage.haveInternet()) {  // 如果網路中斷
            Toast.makeText(context, context.getString(R.string.dialog_buildtunnel_fail_disconnection_mesg), Toast.LENGTH_SHORT).show();

        } else {
            //網路暢通，可以排序
            initSortMenu();

        }
    };

    public BaseDrawerToolbarInterface.SwitchRecyclerViewClickListener switchRecyclerViewClickListener = item -> switchViewToListOrGrid(item);
    // 刷新
    public BaseDrawerToolbarInterface.BaseDrawerToolbarMenuInterface.RefreshClickListener menuRefreshClickListener = () -> refreshData();

    private BaseDrawerToolbarInterface.RefreshClickListener refreshClickListener = () -> {
        refreshData();
    };

    /**
     * Opens search only while no browse is running. It passes the current browse type and the
     * ancestor ids from successBrowseDisplay, then swaps SearchFragment into the main container.
     */
    private BaseDrawerToolbarInterface.SearchClickListener searchClickListener = () -> {
        if (!AWSBrowseFolderHelper.getInstance().isRunning) {
            Bundle bundle = new Bundle();
            bundle.putInt("org_browse_type", baseDrawerActivity.nowBrowseType);
            ArrayList<String> ids = browseFolderModel.getAncestorIds();
            bundle.putStringArrayList("ancestor_ids", ids);
            SearchFragment frg = SearchFragment.newInstance(bundle);
            ((FragmentActivity) context)
                    .getSupportFragmentManager()
                    .beginTransaction()
                    .replace(R.id.mainFragment, frg)
                    .commit();
        }
    };

    private BaseDrawerToolbarInterface.BackClickListener backClickListener = () -> {
        // A null view here tells backProcess the toolbar triggered it, so leaving the screen
        // finishes the activity instead of calling onBackPressed.
        backProcess(null);
    };

    //返回上一動作
    @Override
    protected void backProcess(View view) {
        super.backProcess(view);
        if (!AWSBrowseFolderHelper.getInstance().isRunning) {
            if (browseFolderModel != null) {
                if (browseFolderModel.getParentFolderId() != null && browseFolderModel.getParentFolderId().length() > 0) {
                    if (!browseFolderModel.getParentFolderId().equals("-5") && !browseFolderModel.getParentFolderId().equals("-999")) {
                        try {
                            // A parent id that is not a number throws here, and the catch finishes
                            // the activity.
                            long targetId = Long.parseLong(browseFolderModel.getParentFolderId());
                            // Any negative parent other than -3 means there is no backup folder to
                            // return to, so the screen is left. Example: parent "-3" goes to the
                            // else branch and loads the backup root; parent "-7" leaves the
                            // screen.
                            if (targetId < 0 && targetId != -3) {
                                if (view == null) {
                                    baseDrawerActivity.finish();
                                } else {
                                    baseDrawerActivity.onBackPressed();
                                }

                            } else {
                                // Rebuilds the model for the parent folder, keeping the backup and
                                // read-only flags, then clears the list so old rows do not show
                                // while the parent loads.
                                FsInfo fi = new FsInfo();
                                fi.id = browseFolderModel.getParentFolderId();
                                fi.display = browseFolderModel.getParentFolderName();
                                fi.isbackup = browseFolderModel.isBackup() ? "1" : "0";
                                fi.isReadOnly = browseFolderModel.isReadOnly();
                                this.browseFolderModel = new BrowseFolderModel(baseDrawerActivity.apiConfig, fi);
                                browseFolderModel.setBrowsePaging(ASUSWebstorage.fbPageEnable, 1, ASUSWebstorage.fbPageSize);
                                browseFolderModel.setSort(BrowseFolderModel.SortBy.getType(accSetting.browseSort), BrowseFolderModel.SortDirection.getType(accSetting.browseSortByDesc));
                                browseFolderModel.setSortDirection(BrowseFolderModel.SortDirection.getType(accSetting.browseSortByDesc));
                                if (fsInfoRecyclerViewAdapter != null) {
                                    fsInfoRecyclerViewAdapter.setList(new ArrayList<>());
                                    fsInfoRecyclerViewAdapter.notifyDataSetChanged();
                                }
                                if (!mSwipeRefreshLayout.isRefreshing()) {
                                    new Handler().postDelayed(() -> {
                                        mSwipeRefreshLayout.setRefreshing(true);
                                    }, 0);
                                }
                                // This uses changePageBrowseReturnListener, so the home button
                                // becomes a back arrow again unless the parent is the root "-3".
                                AWSBrowseFolderHelper.getInstance().browseFolder(context, browseFolderModel, null, true, changePageBrowseReturnListener);
                            }
                        } catch (Exception e) {
                            baseDrawerActivity.finish();
                        }

                    }
                }
            }
        }
    }

    // 重新建立瀏覽目錄並刷新
    @Override
    protected void sort_refresh() {
        super.sort_refresh();
        isSameActivity = true;
        useSearch = true; //  是否使用搜尋
        if (fsInfoRecyclerViewAdapter != null) {
            // The adapter list is replaced without a notify call. The reload that follows updates
            // the view.
            fsInfoRecyclerViewAdapter.setList(new ArrayList<FsInfo>());
        }
        FsInfo fi = new FsInfo();

        fi.id = browseFolderModel.getBrowseFolderId();
        fi.display = browseFolderModel.getBrowseFolderName();
        fi.isbackup = "1";
        fi.isReadOnly = true;

        this.browseFolderModel = new BrowseFolderModel(baseDrawerActivity.apiConfig, fi);
        browseFolderModel.setBrowsePaging(ASUSWebstorage.fbPageEnable, 1, ASUSWebstorage.fbPageSize);
        browseFolderModel.setSort(BrowseFolderModel.SortBy.getType(accSetting.browseSort), BrowseFolderModel.SortDirection.getType(accSetting.browseSortByDesc));
        browseFolderModel.setSortDirection(BrowseFolderModel.SortDirection.getType(accSetting.browseSortByDesc));
        emptyView.setVisibility(View.GONE);
        refreshData();
    }

    /**
     * RecyclerView 事件
     */
    private RecyclerViewEventListener recyclerViewEventListener = new RecyclerViewEventListener() {
        // Changing page clears the visible rows first, shows the spinner and loads the page the
        // model now points to, with no existing list to append to.
        @Override
        public void goNextPage(BrowseFolderModel browseFolderModel) {
            if (fsInfoRecyclerViewAdapter != null) {
                fsInfoRecyclerViewAdapter.setList(new ArrayList<FsInfo>());
                fsInfoRecyclerViewAdapter.notifyDataSetChanged();
            }

            if (!mSwipeRefreshLayout.isRefreshing()) {
                new Handler().postDelayed(() -> {
                    mSwipeRefreshLayout.setRefreshing(true);
                }, 0);
            }
            AWSBrowseFolderHelper.getInstance().browseFolder(context, browseFolderModel, null, true, changePageBrowseReturnListener);
        }

        @Override
        public void onLoadMore(BrowseFolderModel browseFolderModel) {
            // Loading more passes the adapter's current list and false, so the helper adds the new
            // page to the rows already shown, and browseReturnListener then displays the merged
            // model.
            AWSBrowseFolderHelper.getInstance().browseFolder(context, browseFolderModel, fsInfoRecyclerViewAdapter.getList(), false, browseReturnListener);
        }
    };


    /**
     * 瀏覽目錄返回事件
     * 使用者執行瀏覽目錄返回 顯示選單及內容
     */
    private AWSBrowseFolderHelper.BrowseFolderReturnListener browseReturnListener = new AWSBrowseFolderHelper.BrowseFolderReturnListener() {
        @Override
        public void onProgress(Integer... process) {
            // A progress value of 0 sets the title early from the fragment's model field, before
            // the result replaces that model.
            if (process[0] == 0) {
                baseDrawerActivity.getSupportActionBar().setTitle(browseFolderModel.getBrowseFolderName());
            }
        }

        @Override
        public void onSuccess(BrowseFolderModel browseFolderModel) {
            isBrowsingMore = false;
            isSameActivity = false;
            successBrowseDisplay(browseFolderModel, true);
            mSwipeRefreshLayout.setRefreshing(false);
        }

        @Override
        public void onFail(BrowseFolderModel browseFolderModel, String errormsg) {
            isBrowsingMore = false;
            isSameActivity = false;
            failBrowseDisplay(browseFolderModel, errormsg);
            mSwipeRefreshLayout.setRefreshing(false);
        }

        @Override
        public void onFailAuth() {
            isBrowsingMore = false;
            isSameActivity = false;
            // An auth failure asks for a new token but starts no new browse here.
            renewToken();
            mSwipeRefreshLayout.setRefreshing(false);

        }

        @Override
        public void onConnectFail() {
            mSwipeRefreshLayout.setRefreshing(false);
        }
    };

    /**
     * Used for back navigation and page changes. It differs from browseReturnListener only in that
     * it toggles the home-as-back button, and it leaves isBrowsingMore and isSameActivity
     * untouched.
     */
    private AWSBrowseFolderHelper.BrowseFolderReturnListener changePageBrowseReturnListener = new AWSBrowseFolderHelper.BrowseFolderReturnListener() {
        @Override
        public void onProgress(Integer... process) {
            if (process[0] == 0) {
                baseDrawerActivity.getSupportActionBar().setTitle(browseFolderModel.getBrowseFolderName());
                if (browseFolderModel.getBrowseFolderId().equals("-3")) {  // 根目錄
                    baseDrawerActivity.setHomeIsBack(false);
                } else {
                    baseDrawerActivity.setHomeIsBack(true);
                }
            }
        }

        @Override
        public void onSuccess(BrowseFolderModel browseFolderModel) {
            successBrowseDisplay(browseFolderModel, true);
            mSwipeRefreshLayout.setRefreshing(false);
        }

        @Override
        public void onFail(BrowseFolderModel browseFolderModel, String errormsg) {
            failBrowseDisplay(browseFolderModel, errormsg);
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
     * nowPercent is one value shared by every download, not a value per download id.
     */
    private BroadcastInterface.OfflineDownloadListener offlineDownloadListener = new BroadcastInterface.OfflineDownloadListener() {
        int nowPercent = 0;

        @Override
        public void onProgress(Intent intent) {
            // A missing id gives -999, which is then looked up like any other id. Only downloads
            // found in the in-memory offline map cause the list to redraw its progress.
            long id = intent.getLongExtra("dlid", -999);
            int percent = intent.getIntExtra("percent", 0);
            AccessLogUtility.showInfoMessage(true, TAG, id + ":" + percent, null);

            DownloadItem di = ASUSWebstorage.offlineDownloadItems.get(String.valueOf(id));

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
            long id = intent.getLongExtra("dlid", -999);
            int status = intent.getIntExtra("dlstatus", -1);

            // The status is mapped to a message in this order: not enough space, fail, no network,
            // not on the download white list. Any other status, including the -1 used when the
            // extra is missing, gets the generic server-fail message.
            String errorMsg = status == DownloadModel.DownloadStatus.NotEnoughSpace.getInt() ?
                    context.getString(R.string.cloud_status_224) :
                    status == DownloadModel.DownloadStatus.Fail.getInt() ?
                            context.getString(R.string.dialog_na_server_fail) :
                            status == DownloadModel.DownloadStatus.NoNetwork.getInt() ?
                                    context.getString(R.string.dialog_buildtunnel_fail_disconnection_mesg) :
                                    status == DownloadModel.DownloadStatus.NotInDownloadWhiteList.getInt() ?
                                            context.getString(R.string.package_not_allow_download_message) :
                                            context.getString(R.string.dialog_na_server_fail);

            // 顯示下載結果訊息，關閉時移除離線項目
            materialDialogComponent.showMessage(null,
                    errorMsg,
                    (view) -> {
                        // Closing the dialog deletes the offline record for this download id and
                        // redraws the list, so the row no longer shows the offline state.
                        OfflineFileListHelper.deleteOfflineItem(context, String.valueOf(id));
                        fsInfoRecyclerViewAdapter.notifyDataSetChanged();
                        materialDialogComponent.dismiss();
                    }

            );
            materialDialogComponent.show();

        }
    };

    /**
     * Both a move and a removal done elsewhere reload page 1 of the current folder.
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
     * Activity Result Call Back
     * 選取檔案動作完成後回傳給本Fragment(例如:複製檔案 選取目的地)
     */
    private ActivityResultListener activityResultListener = new ActivityResultListener() {
        @Override
        public void onActivityResultCallBack(int requestCode, int resultCode, Intent data) {
            // Request 900 is handled only while the adapter is in select mode. Here a missing
            // isgroupaware extra defaults to true, whereas request 899 defaults it to false.
            if (fsInfoRecyclerViewAdapter != null && fsInfoRecyclerViewAdapter.getIsSelectMode() && requestCode == 900) { // move
                if (resultCode == Activity.RESULT_OK && data != null) {
                    Bundle bundle = data.getExtras();
                    if (bundle != null) {
                        String currentTargetFolder = bundle.getString("currentTargetFolder", null);
                        boolean isgroupaware = bundle.getBoolean("isgroupaware", true);

                        BrowseActivityUtility.moveToByActivityResult(context, baseDrawerActivity.apiConfig,
                                fsInfoRecyclerViewAdapter, currentTargetFolder,
                                isgroupaware, 900, moveInfo, browseFolderModel.getBrowseFolderId());
                    }


                }
            } else if (fsInfoRecyclerViewAdapter != null && requestCode == 901) { // copy
                if (resultCode == Activity.RESULT_OK && data != null) {
                    Bundle bundle = data.getExtras();
                    if (bundle != null) {
                        ArrayList<String> fileIds = bundle.getStringArrayList("fileIds");
                        ArrayList<String> folderIds = bundle.getStringArrayList("folderIds");
                        String targetFolder = bundle.getString("currentTargetFolder");
                        boolean isgroupaware = bundle.getBoolean("isgroupaware"); // 是否是共用空間
                        String provide_user_id = bundle.getString("provide_user_id");
                        String owner = bundle.getString("owner"); // owner
                        // Multi-select is cancelled before the copy starts, but the file and
                        // folder ids to copy come from the result bundle, not from the adapter.
                        cancelMultiSelectMode(true);
                        BrowseActivityUtility.copyToByActivityResult(context, baseDrawerActivity.apiConfig,
                                fsInfoRecyclerViewAdapter, fileIds, folderIds, targetFolder, isgroupaware, provide_user_id, owner);
                    }
                }
            } else if (fsInfoRecyclerViewAdapter != null && requestCode == 899) { // move
                if (resultCode == Activity.RESULT_OK && data != null) {
                    Bundle bundle = data.getExtras();
                    if (bundle != null) {
                        String currentTargetFolder = bundle.getString("currentTargetFolder");
                        boolean isgroupaware = bundle.getBoolean("isgroupaware");

                        BrowseActivityUtility.moveToByActivityResult(context, baseDrawerActivity.apiConfig,
                                fsInfoRecyclerViewAdapter, currentTargetFolder, isgroupaware,
                                899, moveInfo, browseFolderModel.getBrowseFolderId());
                    }

                }
            } else if (resultCode == Activity.RESULT_OK && (requestCode == 48 ||
                    requestCode == 49)) { // 下載目的地選取完成
                Uri returnUri = data.getData();
                // On KitKat and later, the read and write grant on the picked folder is made
                // persistable so the download can still write there after this activity call ends.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    context.getContentResolver().takePersistableUriPermission(returnUri,
                            Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                }
                // Request 48 downloads the single file saved in tmpDownloadFs. Request 49
                // downloads that item as a folder through FolderDownloadProcessTask.
                switch (requestCode) {
                    case 48:
                        DownloadItem di = new DownloadItem();
                        di.fileid = Long.parseLong(tmpDownloadFs.id);
                        di.userid = baseDrawerActivity.apiConfig.userid;
                        di.homeid = baseDrawerActivity.apiConfig.deviceId;
                        di.filename = tmpDownloadFs.display;
                        di.size = tmpDownloadFs.fsize;
                        di.fileuploadtime = tmpDownloadFs.fileUploadTime;
                        di.areaid = 0;
                        // The flag checks run in order and each one overwrites the status. If
                        // several flags are set, infected wins over privacy-suspect, and suspect
                        // wins over privacy-risk.
                        if (tmpDownloadFs.isprivacyrisk) {
                            di.status = DownloadItem.PRIVACY_RISK;
                        }

                        if (tmpDownloadFs.isprivacysuspect) {
                            di.status = DownloadItem.PRIVACY_SUSPECT;
                        }

                        if (tmpDownloadFs.isinfected) {
                            di.status = DownloadItem.ISINFECTED;
                        }

                        // The chosen location is remembered globally, and the download service
                        // type is set to 1 here and to 2 in the folder branch before the task
                        // starts.
                        ASUSWebstorage.lastDownloadPath = returnUri.toString();
                        DownloadService.downloadType = 1;
                        new AddDownloadTask(context, returnUri.toString(), di, baseDrawerActivity.apiConfig.userid, di.filename).execute();

                        break;
                    case 49:
                        FsInfo[] fsInfos = new FsInfo[]{tmpDownloadFs};
                        ASUSWebstorage.lastDownloadPath = returnUri.toString();
                        DownloadService.downloadType = 2;
                        new FolderDownloadProcessTask(context, 0, baseDrawerActivity.apiConfig, fsInfos, returnUri.toString()).execute();

                        break;
                }
            }
        }
    };
}
