/*
 * Shows the contents of a folder opened from search results, reusing the BrowseFragment machinery.
 * It reads the folder's id, name, backup flag and read-only flag from its arguments, builds a
 * BrowseFolderModel and asks AWSBrowseFolderHelper to list it page by page. Results come back
 * through two BrowseFolderReturnListener objects: one clears the browsing flags and stops the
 * swipe-refresh spinner, the other only redraws after a parent-folder or page change.
 * onActivityCreated registers the toolbar, floating-button, broadcast and activity-result
 * listeners on the hosting drawer activity, so they all share that activity's apiConfig, browse
 * type and multi-select state. Going back from the first folder rebuilds SearchFragment from the
 * search arguments saved at start.
 */
package com.zallenor.asuswebstorage.view;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.media.MediaScannerConnection;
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

import com.zallenor.asuswebstorage.ASUSWebstorage;
import com.zallenor.asuswebstorage.AWSBrowseFolderHelper;
import com.zallenor.asuswebstorage.R;
import com.zallenor.asuswebstorage.ansytask.AddDownloadTask;
import com.zallenor.asuswebstorage.ansytask.BindDownloadServiceTask;
import com.zallenor.asuswebstorage.ansytask.FolderDownloadProcessTask;
import com.zallenor.asuswebstorage.ansytask.GetEntryInfoTask;
import com.zallenor.asuswebstorage.handler.FolderBrowseHandler;
import com.zallenor.asuswebstorage.handler.MultiDownloadHandler;
import com.zallenor.asuswebstorage.handler.entity.FsInfo;
import com.zallenor.asuswebstorage.view.ActivityResultListener;
import com.zallenor.asuswebstorage.ansytask.tasklistener.AsyncTaskListener;
import com.zallenor.asuswebstorage.AWSUploader;
import com.zallenor.asuswebstorage.model.BrowseFolderModel;
import com.zallenor.asuswebstorage.model.DownloadModel;
import com.zallenor.asuswebstorage.view.capture.action.MultiDWModel;
import com.zallenor.asuswebstorage.DownloadService;
import com.zallenor.asuswebstorage.sqlite.entity.DownloadItem;
import com.zallenor.asuswebstorage.sqlite.helper.OfflineFileListHelper;
import com.zallenor.asuswebstorage.utility.AccessLogUtility;
import com.zallenor.asuswebstorage.view.util.GoPageUtil;
import com.zallenor.asuswebstorage.utility.MediaUtility;
import com.zallenor.asuswebstorage.utility.PermissionUtil;
import com.zallenor.asuswebstorage.utility.SharedPreferencesUtility;
import com.zallenor.asuswebstorage.view.component.FsMenuBottomSheet;
import com.zallenor.asuswebstorage.view.component.SnackBarComponent;
import com.zallenor.asuswebstorage.view.folder.BrowseFragment;
import com.zallenor.asuswebstorage.view.navigate.BrowseActivityUtility;
import com.zallenor.asuswebstorage.view.navigate.FsInfoRecyclerViewAdapter;

import java.util.ArrayList;

/**
 * The search context fields (search text, original browse type, share type and ancestor ids) are
 * never used for browsing here. They are only carried so that backProcess can hand them back to
 * SearchFragment when the user leaves the folder that was opened first.
 */
public class SearchBrowseFragment extends BrowseFragment {

    /**
     * Used as the log tag by the upload and offline-download progress listeners.
     */
    public static final String TAG = "SearchBrowseFragment";
    /**
     * The bundle becomes the fragment's arguments. onActivityCreated and setInitBrowseFolder read
     * their keys from it later; any key that is missing falls back to the defaults given at those
     * reads.
     */
    public static SearchBrowseFragment newInstance(Bundle bundle) {
        SearchBrowseFragment fragment = new SearchBrowseFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Read from the arguments and only written back, unchanged, when returning to SearchFragment.
     * It stays null if the caller did not supply it.
     */
    private ArrayList<String> ancestorIds;
    /**
     * Holds the last item whose download was chosen in the item bottom sheet. The
     * download-location results 48 and 49 build their download from it.
     */
    private FsInfo tmpDownloadFs;
    /**
     * Id of the folder first opened. When the current folder equals it, back returns to
     * SearchFragment instead of browsing the parent. It stays empty when the arguments carry no
     * "fi.id".
     */
    private String rootBrowseId = "";

    private String searchTextBuffer;
    /**
     * Defaults to -1 when absent and is passed back to SearchFragment as it was received.
     */
    private int shareType = -1;

    /**
     * Sets the drawer activity's browse type and flags, restores the search context from the
     * arguments, and registers every listener before the first browse is started. Views are then
     * looked up and the list, FAB and menus are initialised.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        baseDrawerActivity.setHomeIsBack(true);
        baseDrawerActivity.nowBrowseType = -524;
        useSearch = true;
        isCircle = false;
        isSameActivity = false;

        // The "" default means the search text written back on back navigation is never null.
        searchTextBuffer =
                getArguments().getString("search_text_buffer", "");
        // The activity keeps this value while the fragment lives; onDestroy resets it to -1.
        baseDrawerActivity.orgBrowseType = getArguments().getInt("org_browse_type", -511);

        shareType = getArguments().getInt("share_type", -1);
        ancestorIds = getArguments().getStringArrayList("ancestor_ids");
        // Hidden until a browse returns no items; successBrowseDisplay then fills and shows it.
        emptyView = fragmentView.findViewById(R.id.s_browse_empty_msg_block);
        emptyView.setVisibility(View.GONE);

        // The download service is bound only when no download interface exists yet. Downloads
        // started from this screen then have a service, and an already-bound one is not rebound.
        if (ASUSWebstorage.downloadInterface == null) {
            new BindDownloadServiceTask(context, false).execute(null, (Void[]) null);
        }

        // The activity's broadcast and activity-result callbacks are pointed at this fragment's
        // listeners, replacing whatever a previous screen registered.
        baseDrawerActivity.setUploadListener(uploadListener);
        baseDrawerActivity.setOfflineDownloadListener(offlineDownloadListener);
        baseDrawerActivity.setItemEditListener(itemEditListener);
        baseDrawerActivity.setActivityResultCallbackListener(activityResultListener);
        // setInitBrowseFolder checks mSwipeRefreshLayout.isRefreshing(), and that field is
        // assigned here, so this call must come first.
        setInitContentView();
        setInitBrowseFolder();
        // successBrowseDisplay and failBrowseDisplay change this view's visibility.
        recyclerView = fragmentView.findViewById(R.id.s_browse_recycler_view);
        initList();
        initFab();
        setMenuClickListener();
        setFabButtonClickListener(fabButtonClickListener);
        setRecyclerViewEventListener(recyclerViewEventListener);
    }

    /**
     * Clears orgBrowseType to -1 so a later screen does not inherit the browse type this search
     * screen stored on the activity.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        baseDrawerActivity.orgBrowseType =-1;
    }

    /**
     * Rebuilds the menu on every invalidate, starting from the view-mode menu. With a model
     * present, backup or read-only folders get only sort and refresh. A writable folder gets the
     * folder menu and the FAB, but only outside multi-select mode. If browseFolderModel is still
     * null, only the view-mode menu appears.
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        menu.clear();
        inflater.inflate(R.menu.view_mode_menu, menu);

        if (browseFolderModel != null) {

            // A missing create permission is written into the model as read-only. Later menu
            // builds and createFolderFunction therefore treat the folder as read-only too.
            if (baseDrawerActivity.browsePermission != null) {
                if (!baseDrawerActivity.browsePermission.canCreate) {
                    browseFolderModel.setReadOnly(true);
                }
            }

            if (browseFolderModel == null
                    || browseFolderModel.isBackup()
                    || browseFolderModel.isReadOnly()) { //排除備份目錄
                inflater.inflate(R.menu.sort_refresh_menu, menu);
            } else {

                // In multi-select mode nothing beyond the view-mode menu is added, so the folder
                // actions and FAB state are left alone.
                if (!baseDrawerActivity.isMultiMode) {

                    if (baseDrawerActivity.browsePermission != null) {
                        if (!baseDrawerActivity.browsePermission.canCreate) {
                            inflater.inflate(R.menu.sort_refresh_menu, menu);

                            if (baseDrawerActivity.fab != null) {
                                baseDrawerActivity.fab.setVisibility(View.GONE);
                            }

                        } else {
                            inflater.inflate(R.menu.folder_menu, menu);
                            setFabVisibility();
                        }

                    } else {
                        inflater.inflate(R.menu.folder_menu, menu);
                        setFabVisibility();
                    }

                }

            }

            // The icon depends only on the stored view mode: mode 1 shows the grid icon and any
            // other value shows the list icon.
            MenuItem viewModeItem = menu.findItem(R.id.list_view_mode);

            if (viewModeItem != null) {
                if (getViewMode() == 1) {
                    viewModeItem.setIcon(ContextCompat.getDrawable(context, R.drawable.icon_gridview));
                } else {
                    viewModeItem.setIcon(ContextCompat.getDrawable(context, R.drawable.icon_listview));
                }
            }

        }

    }

    /**
     * Builds a bottom sheet for the item at position and shows it. Each action forwards the
     * sheet's item, the shared adapter and the activity's apiConfig to FsMenuBottomSheet.
     */
    @Override
    protected void showItemMenu(int position) {
        super.showItemMenu(position);
        fsMenuBottomSheet = initBottomSheet(position);
        fsMenuBottomSheet.setOnItemClickListener(new BottomSheetListener(position, fsMenuBottomSheet) {

            // These fields shadow the outer ones with the sheet and position passed to this
            // listener's constructor, so every callback acts on the row that was tapped.
            private FsMenuBottomSheet fsMenuBottomSheet = getBottomSheet();
            private int position = getPosition();

            // Runs once the base listener's permission request succeeds, and downloads the item
            // the sheet was built for.
            @Override
            protected void onPermissionSuccess() {
                this.fsMenuBottomSheet.downloadItem(context, baseDrawerActivity.apiConfig, this.fsMenuBottomSheet.getFsInfo());
            }

            @Override
            public void onDownloadClick(FsInfo fsInfo) {
                // Stored before super runs, so the later download-location result (request 48 or
                // 49) can build its download from this item.
                tmpDownloadFs = fsInfo;
                super.onDownloadClick(fsInfo);
            }

            @Override
            public void onOpenClick(FsInfo fsInfo) {
                super.onOpenClick(fsInfo);
            }

            @Override
            public void onShare(FsInfo fsInfo) {
                this.fsMenuBottomSheet.goShareSettingView(context, baseDrawerActivity.apiConfig, fsInfoRecyclerViewAdapter, fsInfo, this.position);
            }

            @Override
            public void onStarClick(FsInfo fsInfo) {
                this.fsMenuBottomSheet.staredItem(context, baseDrawerActivity.apiConfig, fsInfoRecyclerViewAdapter, fsInfo);
            }

            @Override
            public void onOfflineClick(FsInfo fsInfo) {
                super.onOfflineClick(fsInfo);
            }

            @Override
            public void onRenameClick(FsInfo fsInfo) {
                this.fsMenuBottomSheet.renameItem(context, baseDrawerActivity.apiConfig, fsInfoRecyclerViewAdapter,
                        fsInfo, this.position, inputFileNameDialog, browseFolderModel);
            }

            @Override
            public void onDeleteClick(FsInfo fsInfo) {
                this.fsMenuBottomSheet.deleteItem(context, baseDrawerActivity.apiConfig, fsInfoRecyclerViewAdapter, this.position, browseFolderModel);
            }

            @Override
            public void onMessageClick(FsInfo fsInfo) {
                this.fsMenuBottomSheet.goMessageView(context, baseDrawerActivity.apiConfig, fsInfo);
            }

            @Override
            public void onCopyClick(FsInfo fsInfo) {
                // The copy keeps the current folder's group-aware flag.
                this.fsMenuBottomSheet.copyItem(context, baseDrawerActivity.apiConfig, fsInfo, browseFolderModel.isGroupAware());
            }

            @Override
            public void onMoveClick(FsInfo fsInfo) {
                // Kept for the move results under request codes 899 and 900, which pass it to
                // BrowseActivityUtility.moveToByActivityResult.
                moveInfo = fsInfo;
                this.fsMenuBottomSheet.moveItem(context, baseDrawerActivity.apiConfig, fsInfo);
            }

            @Override
            public void onVersionClick(FsInfo fsInfo) {
                this.fsMenuBottomSheet.goVersionView(context, fsInfo);
            }

            @Override
            public void onOfficeOpenClick(FsInfo fsInfo) {
                this.fsMenuBottomSheet.officeOpenItem(context, baseDrawerActivity.apiConfig, fsInfo);
            }

        });
        fsMenuBottomSheet.showListBottomSheet();
    }

    /**
     * A pull gesture turns the spinner on and reloads page one through refreshData.
     * browseReturnListener turns the spinner off on every outcome.
     */
    private void setInitContentView() {

        mSwipeRefreshLayout = fragmentView.findViewById(R.id.swipe_refresh_layout);
        mSwipeRefreshLayout.setOnRefreshListener(
                () -> {
                    mSwipeRefreshLayout.setRefreshing(true);
                    refreshData();
                }
        );
    }

    /**
     * If FolderBrowseHandler reports an error message, that message is shown and no browse starts.
     * Otherwise the folder from the arguments is listed from page one, sorted by the account's
     * saved sort field and direction, and the result goes to browseReturnListener.
     */
    @Override
    protected void setInitBrowseFolder() {
        super.setInitBrowseFolder();

        FolderBrowseHandler fbHandler = new FolderBrowseHandler(context, baseDrawerActivity.apiConfig);
        if (fbHandler.errorMessage.length() > 0) {
            fbHandler.showErrorMessage(materialDialogComponent, baseDrawerActivity);
        } else {
            FsInfo myCloud = new FsInfo();
            // Without "fi.id" the model's id keeps FsInfo's default, rootBrowseId stays empty and
            // the upload folder is not set here.
            if (getArguments().getString("fi.id") != null) {
                myCloud.id = getArguments().getString("fi.id");

                rootBrowseId = myCloud.id;
                setUploadFolder(myCloud.id);
            }
            if (getArguments().getString("fi.display") != null) {
                myCloud.display = getArguments().getString("fi.display");
            }
            if (getArguments().getString("fi.isbackup") != null) {
                myCloud.isbackup = getArguments().getString("fi.isbackup");
            }

            // Defaults to writable when the caller passed no read-only flag.
            myCloud.isReadOnly = getArguments().getBoolean("fi.isReadOnly", false);

            browseFolderModel = new BrowseFolderModel(baseDrawerActivity.apiConfig, myCloud);
            // Paging always restarts at page one, with the page size and enable switch taken from
            // the application's settings.
            browseFolderModel.setBrowsePaging(ASUSWebstorage.fbPageEnable, 1, ASUSWebstorage.fbPageSize); // 打開分頁
            browseFolderModel.setSort(BrowseFolderModel.SortBy.getType(accSetting.browseSort),
                    BrowseFolderModel.SortDirection.getType(accSetting.browseSortByDesc));

            // Posting with zero delay defers the spinner to a later main-thread pass instead of
            // setting it inside this call.
            if (!mSwipeRefreshLayout.isRefreshing()) {
                new Handler().postDelayed(() -> mSwipeRefreshLayout.setRefreshing(true),
                        0L);
            }
            // Passes null where onLoadMore passes the current list, so this load starts from an
            // empty list.
            AWSBrowseFolderHelper.getInstance().browseFolder(context, browseFolderModel, null, true, browseReturnListener);
        }
    }

    /**
     * Takes the returned model as the current folder, so later back, refresh and upload checks act
     * on it. The options menu is rebuilt so its read-only and backup tests see the new model.
     */
    @Override
    protected void successBrowseDisplay(BrowseFolderModel model, Boolean resetSelectMode) {
        super.successBrowseDisplay(model, resetSelectMode);
        browseFolderModel = model;
        baseDrawerActivity.supportInvalidateOptionsMenu();

        // In select mode the title shows the selection count set by allSelectClickListener, so the
        // folder name is written only outside it.
        if (!fsInfoRecyclerViewAdapter.getIsSelectMode()) {
            baseDrawerActivity.getSupportActionBar().setTitle(browseFolderModel.getBrowseFolderName());
        }

        if (model.getFsInfos() != null && model.getFsInfos().size() > 0) {
            recyclerView.setVisibility(View.VISIBLE);
            emptyView.setVisibility(View.GONE);
            fsInfoRecyclerViewAdapter.setList(model.getFsInfos());
            fsInfoRecyclerViewAdapter.notifyDataSetChanged();

            // The click and display handlers are re-attached on every successful load.
            fsInfoRecyclerViewAdapter.setOnItemClickListener(recyclerViewItemClickListener);
            fsInfoRecyclerViewAdapter.setDisplayEventHandler(recyclerViewItemDisplayHandler);
        } else {
            // An empty or null list hides the recycler and shows the empty message: two strings
            // joined by a newline, with an empty second text line.
            recyclerView.setVisibility(View.GONE);
            showEmptyView(
                    context,
                    R.id.s_browse_empty_img,
                    R.drawable.empty_folder,
                    R.id.s_browse_empty_txt1,
                    context.getString(R.string.common_folder_no_item_found1) + '\n' +
                            context.getString(R.string.common_folder_no_item_found2),
                    R.id.s_browse_empty_txt2,
                    ""
            );
        }

        // resetSelectMode only has an effect when the adapter is not already selecting; an active
        // selection is left as it is.
        if (resetSelectMode) {
            if (fsInfoRecyclerViewAdapter != null && !fsInfoRecyclerViewAdapter.getIsSelectMode()) {
                cancelMultiSelectMode(false);
            }
        }

    }

    /**
     * The list is cleared only for a plain Browse on page one when the call failed with a message
     * or found zero items. For example, a failure while loading page 2 keeps the items already
     * shown.
     */
    @Override
    protected void failBrowseDisplay(BrowseFolderModel model, String msg) {
        super.failBrowseDisplay(model, msg);
        if (model.getBrowseType() == BrowseFolderModel.BrowseType.Browse
                && (msg.length() > 0 || model.getPageItemTotalCount() == 0)
                && model.getBrowsePage() == 1) {
            //如果是失敗的要清空紀錄
            recyclerView.setVisibility(View.GONE);

            // Without an adapter yet, an empty one is built with the saved view mode and attached,
            // so later notify calls have a target.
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

    /**
     * Reloads page one of the current folder. Before the request it shows the spinner, leaves
     * select mode, clears any selection and re-reads the api config.
     */
    @Override
    protected void refreshData() {
        super.refreshData();
        if (!mSwipeRefreshLayout.isRefreshing()) {
            mSwipeRefreshLayout.setRefreshing(true);
        }

        // Leaves select mode before the reload, so a stale selection never refers to rows that the
        // new page replaces.
        cancelMultiSelectMode(true);

        // The selection list is emptied and then dropped, so the adapter starts the new page with
        // no selection object.
        if (fsInfoRecyclerViewAdapter != null) {
            if (fsInfoRecyclerViewAdapter.getSelectItems() != null) {
                fsInfoRecyclerViewAdapter.getSelectItems().clear();
                fsInfoRecyclerViewAdapter.setSelectItems(null);
            }
        }

        // The activity's apiConfig is replaced with the one stored under "0" and copied into the
        // model, so the request uses the current authorisation.
        if (browseFolderModel != null) {
            //更新授權資訊
            baseDrawerActivity.apiConfig = ASUSWebstorage.getApiCfg("0");
            browseFolderModel.setApiConfig(baseDrawerActivity.apiConfig);
            browseFolderModel.setBrowsePage(1);

            if (baseDrawerActivity.isMultiMode) {
                setSelectModeIsBack(false);
            }

            // isSameActivity is true only when sort_refresh triggered this reload.
            // browseReturnListener resets it to false when the request ends.
            AWSBrowseFolderHelper.getInstance().browseFolder(context, browseFolderModel, null, isSameActivity, browseReturnListener);
        }
    }

    /**
     * Rebuilds the model for the current folder with the account's current sort settings and
     * reloads it. The rebuilt folder is always marked not backup and not read-only, whatever the
     * old model said.
     */
    @Override
    protected void sort_refresh() {
        super.sort_refresh();
        isSameActivity = true;
        useSearch = true;

        if (fsInfoRecyclerViewAdapter != null) {
            // The list is emptied without a notify; refreshData's reload redraws it.
            fsInfoRecyclerViewAdapter.setList(new ArrayList<>());
        }

        FsInfo myCloud = new FsInfo();
        myCloud.id = browseFolderModel.getBrowseFolderId();
        myCloud.display = browseFolderModel.getBrowseFolderName();
        myCloud.isbackup = "0";
        myCloud.isReadOnly = false;

        browseFolderModel = new BrowseFolderModel(baseDrawerActivity.apiConfig, myCloud);
        browseFolderModel.setBrowsePaging(ASUSWebstorage.fbPageEnable, 1, ASUSWebstorage.fbPageSize); // 打開分頁
        browseFolderModel.setSort(BrowseFolderModel.SortBy.getType(accSetting.browseSort),
                BrowseFolderModel.SortDirection.getType(accSetting.browseSortByDesc));
        browseFolderModel.setSortDirection(BrowseFolderModel.SortDirection.getType(accSetting.browseSortByDesc));

        emptyView.setVisibility(View.GONE);

        // refreshData resets the page to one and browses with isSameActivity set to true above.
        refreshData();
    }

    /**
     * Does nothing while a browse is running or when the parent id is empty, "-5" or "-999". The
     * parent id is parsed first, so a non-numeric one throws and the catch below closes the
     * activity, even for the root folder. At the root folder the search screen comes back.
     * Otherwise the parent is browsed only when its id is zero or more, or exactly -3. For
     * example, parent "123" is browsed, while parent "-7" leaves the screen as it is.
     */
    @Override
    protected void backProcess(View view) {
        super.backProcess(view);
        if (!AWSBrowseFolderHelper.getInstance().isRunning) {
            if (browseFolderModel != null) {
                if (browseFolderModel.getParentFolderId() != null
                        && browseFolderModel.getParentFolderId().length() > 0
                        && !browseFolderModel.getParentFolderId().equals("-5")
                        && !browseFolderModel.getParentFolderId().equals("-999")) {
                    try {
                        long parentFolderId = Long.parseLong(browseFolderModel.getParentFolderId());
                        //要回到 SearchFragment
                        if (browseFolderModel.getBrowseFolderId().equals(String.valueOf(rootBrowseId))) {
                            // The bundle repeats every search key read in onActivityCreated, so
                            // SearchFragment restores the same query and browse type.
                            Bundle bundle = new Bundle();
                            bundle.putString("search_text_buffer", searchTextBuffer);
                            bundle.putInt("org_browse_type", baseDrawerActivity.orgBrowseType);
                            bundle.putInt("share_type", shareType);
                            bundle.putStringArrayList("ancestor_ids", ancestorIds);
                            //切換到搜尋
                            baseDrawerActivity.getSupportFragmentManager().beginTransaction()
                                    .replace(R.id.mainFragment, SearchFragment.newInstance(bundle)).commit();
                        } else {
                            // The parent keeps the current folder's backup and read-only flags,
                            // and becomes both the current model and the upload target.
                            if (parentFolderId >= 0 || parentFolderId ==(-3)) {
                                FsInfo myCloud = new FsInfo();

                                myCloud.id = browseFolderModel.getParentFolderId();
                                myCloud.display = browseFolderModel.getParentFolderName();
                                myCloud.isbackup = browseFolderModel.isBackup() ? "1" : "0";
                                myCloud.isReadOnly = browseFolderModel.isReadOnly();// 取得是否為Readonly屬性

                                browseFolderModel = new BrowseFolderModel(baseDrawerActivity.apiConfig, myCloud);
                                browseFolderModel.setBrowsePaging(ASUSWebstorage.fbPageEnable, 1, ASUSWebstorage.fbPageSize);
                                browseFolderModel.setSort(BrowseFolderModel.SortBy.getType(accSetting.browseSort),
                                        BrowseFolderModel.SortDirection.getType(accSetting.browseSortByDesc));
                                browseFolderModel.setSortDirection(BrowseFolderModel.SortDirection.getType(accSetting.browseSortByDesc));

                                // Clearing the adapter first stops the old folder's rows from
                                // showing while the parent loads.
                                if (fsInfoRecyclerViewAdapter != null) {
                                    fsInfoRecyclerViewAdapter.setList(new ArrayList<>());
                                    fsInfoRecyclerViewAdapter.notifyDataSetChanged();
                                }

                                //上傳路徑為當前目錄
                                setUploadFolder(browseFolderModel.getBrowseFolderId());
                                // Uses the change-page listener, which redraws without touching
                                // the spinner or the browsing flags.
                                AWSBrowseFolderHelper.getInstance().browseFolder(context, browseFolderModel, null, true, changePageBrowseReturnListener);
                            }
                        }
                    } catch (Exception e) {
                        // Any exception in this block closes the whole activity instead of staying
                        // on a folder that cannot be resolved.
                        baseDrawerActivity.finish();
                    }
                }
            }
        }
    }

    /**
     * Used for the first load, refreshes and load-more. Every ending except a connection failure
     * clears isBrowsingMore and isSameActivity, and every ending turns the spinner off.
     */
    private AWSBrowseFolderHelper.BrowseFolderReturnListener browseReturnListener = new AWSBrowseFolderHelper.BrowseFolderReturnListener() {
        @Override
        public void onProgress(Integer... progress) {
            //顯示最前端title
            if (progress[0] == 0 && !fsInfoRecyclerViewAdapter.getIsSelectMode()) {
                // The folder name is shown at progress 0 only outside select mode, where the title
                // would otherwise be the selection count.
                baseDrawerActivity.getSupportActionBar().setTitle(browseFolderModel.getBrowseFolderName());
            }
        }

        @Override
        public void onSuccess(BrowseFolderModel fbModel) {
            isBrowsingMore = false;
            isSameActivity = false;
            successBrowseDisplay(fbModel, true);
            mSwipeRefreshLayout.setRefreshing(false);
        }

        @Override
        public void onFail(BrowseFolderModel fbModel, String msg) {
            isBrowsingMore = false;
            isSameActivity = false;
            failBrowseDisplay(fbModel, msg);
            mSwipeRefreshLayout.setRefreshing(false);
        }

        @Override
        public void onFailAuth() {
            isBrowsingMore = false;
            isSameActivity = false;
            // An auth failure hands over to renewToken and does not browse again from here.
            renewToken();
            mSwipeRefreshLayout.setRefreshing(false);
        }

        // A connection failure only stops the spinner; the flags and the list stay as they were.
        @Override
        public void onConnectFail() {
            mSwipeRefreshLayout.setRefreshing(false);
        }
    };

    /**
     * Used for parent navigation and goNextPage. It redraws through the same display methods, but
     * leaves the spinner and the browsing flags untouched, and ignores connection failures.
     */
    private AWSBrowseFolderHelper.BrowseFolderReturnListener changePageBrowseReturnListener = new AWSBrowseFolderHelper.BrowseFolderReturnListener() {
        @Override
        public void onProgress(Integer... progress) {
            //顯示最前端title
            if (progress[0] == 0 && !fsInfoRecyclerViewAdapter.getIsSelectMode()) {
                baseDrawerActivity.getSupportActionBar().setTitle(browseFolderModel.getBrowseFolderName());
            }
        }

        @Override
        public void onSuccess(BrowseFolderModel fbModel) {
            successBrowseDisplay(fbModel, true);
        }

        @Override
        public void onFail(BrowseFolderModel fbModel, String msg) {
            failBrowseDisplay(fbModel, msg);
        }

        @Override
        public void onFailAuth() {
            renewToken();
        }

        @Override
        public void onConnectFail() {

        }
    };

    /**
     * Hands this fragment's toolbar and menu listeners to the drawer activity (the folder found by
     * search is browsed like any folder, without a search of its own).
     */
    private void setMenuClickListener() {
        baseDrawerActivity.setMenuMultiSelectClickListener(menuMultiSelectClickListener);
        baseDrawerActivity.setAllSelectClickListener(allSelectClickListener);
        baseDrawerActivity.setMenuSortClickListener(menuSortClickListener);
        baseDrawerActivity.setMenuRefreshClickListener(menuRefreshClickListener);
        baseDrawerActivity.setSwitchRecyclerViewClickListener(switchRecyclerViewClickListener);
        baseDrawerActivity.setBackClickListener(backClickListener);
        baseDrawerActivity.setCancelSelectModeClickListener(cancelSelectModeClickListener);
        baseDrawerActivity.setMenuAllDownloadFilesClickListener(menuAllDownloadFilesClickListener);
        baseDrawerActivity.setMenuAllCopyFilesClickListener(menuAllCopyFilesClickListener);
        baseDrawerActivity.setMenuAllMoveFilesClickListener(menuAllMoveFilesClickListener);
        baseDrawerActivity.setMenuAllRemoveFilesClickListener(menuAllRemoveFilesClickListener);
    }

    /**
     * Shared by the drawer activity's toolbar, these listeners act on this fragment's adapter and
     * model.
     */
    private BaseDrawerToolbarInterface.BaseDrawerToolbarMenuInterface.MultiSelectClickListener menuMultiSelectClickListener = () -> {
        multiSelectFunction();
    };

    /**
     * Selects every row, stores the count on the activity, writes it into the title through the
     * select_file_result format, and rebuilds the menu so it matches the selection.
     */
    private BaseDrawerToolbarInterface.AllSelectClickListener allSelectClickListener = () -> {
        fsInfoRecyclerViewAdapter.selectAllItem();
        baseDrawerActivity.multSelectItemCount = fsInfoRecyclerViewAdapter.getItemSelectCount();

        baseDrawerActivity.getSupportActionBar().setTitle(
                String.format(
                        context.getString(R.string.select_file_result),
                        String.valueOf(fsInfoRecyclerViewAdapter.getItemSelectCount())
                )
        );
        baseDrawerActivity.supportInvalidateOptionsMenu();
    };

    /**
     * Sorting needs both a loaded folder and a network connection. Otherwise only a disconnection
     * toast appears.
     */
    public BaseDrawerToolbarInterface.BaseDrawerToolbarMenuInterface.SortClickListener menuSortClickListener = () -> {
        if (browseFolderModel != null && ASUSWebstorage.haveInternet()) {
            initSortMenu();
        } else {
            Toast.makeText(context, context.getString(R.string.dialog_buildtunnel_fail_disconnection_mesg),
                    Toast.LENGTH_SHORT).show();
        }
    };

    public BaseDrawerToolbarInterface.BaseDrawerToolbarMenuInterface.RefreshClickListener menuRefreshClickListener = () -> {
        refreshData();
    };

    public BaseDrawerToolbarInterface.SwitchRecyclerViewClickListener switchRecyclerViewClickListener = item -> {
        switchViewToListOrGrid(item);
    };

    /**
     * While rows are selected, back cancels the selection instead of leaving the folder. With no
     * adapter yet, it goes straight to backProcess.
     */
    public BaseDrawerToolbarInterface.BackClickListener backClickListener = () -> {
        if (fsInfoRecyclerViewAdapter != null) {
            if (fsInfoRecyclerViewAdapter.getIsSelectMode()) {
                cancelMultiSelectMode(false);
            } else {
                backProcess(null);
            }
        } else {
            backProcess(null);
        }
    };

    private BaseDrawerToolbarInterface.CancelSelectModeClickListener cancelSelectModeClickListener = () -> {
        setSelectModeIsBack(false);
    };

    /**
     * Runs only in select mode with at least one row selected. It first asks for external storage
     * read and write permissions, and starts the multi-download only once they are granted.
     */
    private BaseDrawerToolbarInterface.BaseDrawerToolbarMenuInterface.AllDownloadFilesClickListener menuAllDownloadFilesClickListener = () -> {

        if (fsInfoRecyclerViewAdapter != null && fsInfoRecyclerViewAdapter.getIsSelectMode()) {
            if (fsInfoRecyclerViewAdapter.getItemSelectCount() > 0) {
                String[] permissions = new String[]{
                        Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        Manifest.permission.READ_EXTERNAL_STORAGE
                };
                permissionUtil = new PermissionUtil(this, permissions, new PermissionUtil.RequestListener() {
                    @Override
                    public void requestSuccess() {
                        multiDownloadFunction();
                    }

                    @Override
                    public void requestFail(String[] deniedPermissions) {
                        // On denial a snackbar explains that storage access is needed and offers a
                        // button that opens the system settings.
                        SnackBarComponent.showSnackBar(context, fragmentView,
                                R.string.storage_access_required_download,
                                R.string.tab_seeting_butt,
                                view -> {
                                    GoPageUtil.goSystemSetting(context);
                                });
                    }
                });
                permissionUtil.requestPermissions();
            }

        }

    };

    /**
     * The copy, move and remove actions share the same guard: select mode with at least one row
     * selected, otherwise the tap is ignored.
     */
    private BaseDrawerToolbarInterface.BaseDrawerToolbarMenuInterface.AllCopyFilesClickListener menuAllCopyFilesClickListener = () -> {
        if (fsInfoRecyclerViewAdapter != null && fsInfoRecyclerViewAdapter.getIsSelectMode()) {
            if (fsInfoRecyclerViewAdapter.getItemSelectCount() > 0) {
                multiCopyFunction();
            }
        }

    };


    private BaseDrawerToolbarInterface.BaseDrawerToolbarMenuInterface.AllMoveFilesClickListener menuAllMoveFilesClickListener = () -> {
        if (fsInfoRecyclerViewAdapter != null && fsInfoRecyclerViewAdapter.getIsSelectMode()) {
            if (fsInfoRecyclerViewAdapter.getItemSelectCount() > 0) {
                multiMoveFunction();
            }
        }
    };


    private BaseDrawerToolbarInterface.BaseDrawerToolbarMenuInterface.AllRemoveFilesClickListener menuAllRemoveFilesClickListener = () -> {
        if (fsInfoRecyclerViewAdapter != null && fsInfoRecyclerViewAdapter.getIsSelectMode()) {
            if (fsInfoRecyclerViewAdapter.getItemSelectCount() > 0) {
                multiRemoveFunction();
            }
        }
    };

    /**
     * Loads the add-menu labels and icons into the inherited fields before initFabBottomSheet is
     * called. Each add action then runs the base listener's behaviour, created with position 0.
     */
    private BaseDrawerFabInterface.FabButtonClickListener fabButtonClickListener = new BaseDrawerFabInterface.FabButtonClickListener() {
        @Override
        public void onClick() {
            itemArray = context.getResources().getStringArray(R.array.bottom_sheet_dialog_items);
            itemIconArray = context.getResources().obtainTypedArray(R.array.bottom_sheet_dialog_items_icon);

            fabMenuBottomSheet = initFabBottomSheet();
            fabMenuBottomSheet.setOnItemClickListener(new BottomSheetListener(0, fabMenuBottomSheet) {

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
     * A folder is created only in a non-backup, writable, plain-Browse folder, and the dialog
     * targets uploadFolder. That is set from "fi.id" or, after going back, from the parent's id.
     */
    @Override
    protected void createFolderFunction() {
        super.createFolderFunction();
        if (!(browseFolderModel == null
                || browseFolderModel.isBackup()
                || browseFolderModel.isReadOnly())) { //排除備份目錄
            if (browseFolderModel.getBrowseType() == BrowseFolderModel.BrowseType.Browse) {
                inputFileNameDialog.showCreateCloudFolderDialog(baseDrawerActivity.apiConfig,
                        String.valueOf(uploadFolder), null, false);
            }
        }
    }

    /**
     * Paging events from the recycler view. goNextPage replaces the shown page, while onLoadMore
     * passes the current list along with the request.
     */
    private RecyclerViewEventListener recyclerViewEventListener = new RecyclerViewEventListener() {
        @Override
        public void goNextPage(BrowseFolderModel fbModel) {
            if (fsInfoRecyclerViewAdapter != null) {
                // Emptying the adapter before the request keeps the previous page's rows from
                // staying visible under the new page.
                fsInfoRecyclerViewAdapter.setList(new ArrayList<>());
                fsInfoRecyclerViewAdapter.notifyDataSetChanged();
            }

            AWSBrowseFolderHelper.getInstance().browseFolder(context, fbModel, null, true, changePageBrowseReturnListener);
        }

        @Override
        public void onLoadMore(BrowseFolderModel fbModel) {
            // The current rows are handed to the helper, and the result goes to
            // browseReturnListener, which also clears isBrowsingMore.
            AWSBrowseFolderHelper.getInstance().browseFolder(context, fbModel, fsInfoRecyclerViewAdapter.getList(), false, browseReturnListener);
        }

    };

    /**
     * A move or remove reported by broadcast reloads page one, so the list matches the server
     * again.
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
     * Redraws uploading rows as progress arrives and swaps a finished upload's placeholder row for
     * the real file.
     */
    private BroadcastInterface.UploadListener uploadListener = new BroadcastInterface.UploadListener() {

        // The last percent seen, shared by every upload this listener reports, so a redraw happens
        // only when the value changes.
        int nowPercent = 0;

        @Override
        public void onProgress(long id, String path, int percent) {
            AccessLogUtility.showInfoMessage(true, TAG, path + ":" + percent + "%", null);
            // The key is the negated id followed by the path. For example, id 12 and path "/a.jpg"
            // give "-12/a.jpg".
            String uploadingKey = (-1 * id) + path;

            // Once AWSUploader reports no uploading item, positive progress is dropped; a percent
            // of 0 still goes through.
            if (AWSUploader.getUploadingItem() == null && percent > 0) return;

            showUploadingProgress(context, id, percent, uploadingKey);
            if (percent != nowPercent) {
                fsInfoRecyclerViewAdapter.notifyDataSetChanged();
                nowPercent = percent;
            }

        }

        @Override
        public void onComplete(Bundle bundle) {
            // The -999 default matches neither branch below, so a bundle without "UploadFolder"
            // changes nothing.
            long uploadFolderId = bundle.getLong("UploadFolder", -999L);
            // The upload must belong to the shown folder: a positive id equal to the model's
            // folder id, or 0 when the model's folder id is "0".
            if ((uploadFolderId > 0 && browseFolderModel != null && String.valueOf(uploadFolderId).equals(browseFolderModel.getBrowseFolderId()))
                    || (uploadFolderId == 0 && browseFolderModel != null && browseFolderModel.getBrowseFolderId().equals("0"))
            ) {

                FsInfo fsInfo = null;
                long uploadRow = bundle.getLong("UploadRow", -999L);
                long newFileId = bundle.getLong("FileId", -999L);
                if (uploadRow > 0) {
                    // Placeholder rows for queued uploads carry the negated row number as their
                    // id. For example, UploadRow 7 matches the queued row whose id is "-7".
                    uploadRow = (uploadRow * -1);
                    for (int pos = 0; pos < fsInfoRecyclerViewAdapter.getList().size(); pos++) {
                        fsInfo = fsInfoRecyclerViewAdapter.getList().get(pos);
                        if (fsInfo.isUploadQItem) {
                            if (fsInfo.id.equals(String.valueOf(uploadRow))) {
                                // With a real file id the row becomes a normal, writable entry.
                                // GetEntryInfoTask then fills in its details, and the list is
                                // redrawn once that task succeeds.
                                if (newFileId > 0) {
                                    fsInfo.id = String.valueOf(newFileId);
                                    fsInfo.isReadOnly = false;
                                    fsInfo.isUploadQItem = false;

                                    //要更新顯示檔案類型
                                    //取得檔案資訊
                                    GetEntryInfoTask getEntryInfoTask = new GetEntryInfoTask(
                                            context,
                                            baseDrawerActivity.apiConfig,
                                            false,
                                            newFileId,
                                            fsInfo
                                    );
                                    getEntryInfoTask.setAsyncTaskInterface(new AsyncTaskListener() {

                                        @Override
                                        public void taskSuccess(Object tag, Object resultModel) {
                                            fsInfoRecyclerViewAdapter.notifyDataSetChanged();
                                        }

                                        @Override
                                        public void taskFail(Object tag) {

                                        }

                                        @Override
                                        public void taskOtherProblem(Object tag, Object resultModel) {

                                        }
                                    });
                                    getEntryInfoTask.execute(null, (Void[]) null);
                                } else if (newFileId == -9999) {
                                    // For -9999 the placeholder row is left as it is and only
                                    // redrawn.
                                    fsInfoRecyclerViewAdapter.notifyDataSetChanged();
                                }

                                // Only the first matching placeholder is updated.
                                break;
                            }
                        }
                    }
                }
            }
        }
    };

    /**
     * Redraws the list while offline downloads progress, and shows a dialog when the service
     * reports a download's completion.
     */
    private BroadcastInterface.OfflineDownloadListener offlineDownloadListener = new BroadcastInterface.OfflineDownloadListener() {
        int nowPercent = 0;

        @Override
        public void onProgress(Intent intent) {
            long dlid = intent.getLongExtra("dlid", -999L);
            int percent = intent.getIntExtra("percent", 0);
            AccessLogUtility.showInfoMessage(true, TAG, dlid + ":" + percent, null);

            // Progress for a download id that is not in the application's offlineDownloadItems map
            // causes no redraw.
            DownloadItem downloadItem = ASUSWebstorage.offlineDownloadItems.get(String.valueOf(dlid));

            if (downloadItem != null) {
                fsInfoRecyclerViewAdapter.notifyDataSetChanged();
                if (percent != nowPercent) {
                    fsInfoRecyclerViewAdapter.notifyDataSetChanged();
                    nowPercent = percent;
                }
            }

        }

        // Picks the message from the status. Any status not listed, including the -1 default for a
        // missing extra, gets the same server-failure text.
        @Override
        public void onComplete(Intent intent) {
            long dlid = intent.getLongExtra("dlid", -999L);
            int dlStatus = intent.getIntExtra("dlstatus", -1);
            String mesg;

            if(dlStatus == DownloadModel.DownloadStatus.NotEnoughSpace.getInt()){
                mesg = context.getString(R.string.cloud_status_224);
            } else if (dlStatus == DownloadModel.DownloadStatus.Fail.getInt()) {
                mesg = context.getString(R.string.dialog_na_server_fail);
            } else if (dlStatus == DownloadModel.DownloadStatus.NoNetwork.getInt()){
                mesg = context.getString(R.string.dialog_buildtunnel_fail_disconnection_mesg);
            } else if (dlStatus == DownloadModel.DownloadStatus.NotInDownloadWhiteList.getInt()) {
                mesg = context.getString(R.string.package_not_allow_download_message);
            } else {
                mesg = context.getString(R.string.dialog_na_server_fail);
            }

            // Closing the dialog deletes the offline record for that download id, redraws the list
            // and dismisses the dialog.
            materialDialogComponent.showMessage(null, mesg, view -> {
                OfflineFileListHelper.deleteOfflineItem(context, String.valueOf(dlid));
                fsInfoRecyclerViewAdapter.notifyDataSetChanged();
                materialDialogComponent.dismiss();
            });
            materialDialogComponent.show();
        }
    };

    /**
     * Handles results of the move and copy pickers and of the upload, media and download-location
     * pickers that this screen starts. Request codes 899, 900 and 901 are tested first, each
     * needing an adapter. Every other code needs RESULT_OK.
     */
    private ActivityResultListener activityResultListener = new ActivityResultListener() {
        @Override
        public void onActivityResultCallBack(int requestCode, int resultCode, Intent data) {
            // 檔案移動
            if (fsInfoRecyclerViewAdapter != null && fsInfoRecyclerViewAdapter.getIsSelectMode() && requestCode == 900) {
                // The 900 move branch is taken only while rows are selected; outside select mode a
                // 900 result falls through to the final branch.
                if (resultCode == Activity.RESULT_OK) {
                    if (data != null) {// 正常執行移動動作
                        Bundle bundle = data.getExtras();
                        if (bundle != null) {
                            String targetFolder = bundle.getString("currentTargetFolder", null);
                            // Here a missing "isgroupaware" means true, while the 899 branch reads
                            // it with getBoolean's default of false.
                            boolean isGroupAware = bundle.getBoolean("isgroupaware", true);
                            // The move uses moveInfo from the item sheet and the current folder
                            // id.
                            BrowseActivityUtility.moveToByActivityResult(context, baseDrawerActivity.apiConfig, fsInfoRecyclerViewAdapter, targetFolder, isGroupAware, 900, moveInfo, browseFolderModel.getBrowseFolderId());
                        }
                    }
                }
            } else if (fsInfoRecyclerViewAdapter != null && requestCode == 901) {
                if (resultCode == Activity.RESULT_OK) {
                    if (data != null) {// 正常執行複製動作
                        Bundle bundle = data.getExtras();
                        if (bundle != null) {
                            // The ids to copy come from the result bundle, not from the adapter's
                            // selection.
                            ArrayList<String> arrFileIds = bundle
                                    .getStringArrayList("fileIds");
                            ArrayList<String> arrFolderIds = bundle
                                    .getStringArrayList("folderIds");
                            String targetFolder = bundle
                                    .getString("currentTargetFolder");
                            boolean isGroupAware = bundle
                                    .getBoolean("isgroupaware");
                            String provideUserId = bundle
                                    .getString("provide_user_id");
                            String owner = bundle
                                    .getString("owner");

                            // Because the ids come from the bundle, leaving select mode before the
                            // copy loses nothing.
                            cancelMultiSelectMode(true);

                            //開始複製
                            BrowseActivityUtility.copyToByActivityResult(context,
                                    baseDrawerActivity.apiConfig,
                                    fsInfoRecyclerViewAdapter,
                                    arrFileIds,
                                    arrFolderIds,
                                    targetFolder,
                                    isGroupAware,
                                    provideUserId,
                                    owner);
                        }
                    }
                }

            } else if (fsInfoRecyclerViewAdapter != null && requestCode == 899) {
                if (resultCode == Activity.RESULT_OK) {
                    if (data != null) {// 進行授權檢查與執行移動動作
                        Bundle bundle = data.getExtras();
                        if (bundle != null) {
                            String targetFolder = bundle
                                    .getString("currentTargetFolder");
                            boolean isGroupAware = bundle
                                    .getBoolean("isgroupaware");
                            // Same move call as the 900 branch, but reported under 899 and without
                            // the select-mode condition.
                            BrowseActivityUtility.moveToByActivityResult(context,
                                    baseDrawerActivity.apiConfig,
                                    fsInfoRecyclerViewAdapter,
                                    targetFolder,
                                    isGroupAware,
                                    899,
                                    moveInfo,
                                    browseFolderModel.getBrowseFolderId());
                        }
                    }
                }
            } else {
                if (resultCode == Activity.RESULT_OK) {

                    // Request 8 hands the returned data to the file-upload flow.
                    if (requestCode == 8) {

                        startUploadFileFunction(data);

                    } else if (requestCode == 0
                            || requestCode == 1
                            || requestCode == 2
                            || requestCode == 3) {

                        // When the result carries an "output" extra, that path becomes the media
                        // URI. Otherwise the URI that MediaUtility kept for the capture is used.
                        Uri mediaUri;
                        if(data != null && data.getExtras() != null && data.getExtras().getString("output") != null) {
                            String mediaPath = data.getExtras().getString("output");
                            mediaUri = Uri.parse(mediaPath);
                        } else {
                            mediaUri = MediaUtility.getMediaPathUri();
                        }

                        // The captured file is scanned into the media store before its upload
                        // starts.
                        MediaScannerConnection.scanFile(
                                context.getApplicationContext(),
                                new String[]{mediaUri.toString()},
                                null,
                                null
                        );

                        startUploadMediaFunction(requestCode, mediaUri);
                    } else if (requestCode == 48
                            || requestCode == 49
                            || requestCode == 50
                    ) {
                        //選擇下載位置後的結果

                        Uri resultUri = data.getData();

                        // On API 19 and above, read and write access to the chosen location is
                        // made persistable, so the download can still write there after this
                        // result is handled.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                            context.getContentResolver().takePersistableUriPermission(
                                    resultUri, Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                        }

                        //產生下載資訊
                        DownloadItem downloadItem = new DownloadItem();
                        // All three cases record the chosen location as the last download path and
                        // set the download type on DownloadService (1, 2 or 3) before starting.
                        switch (requestCode) {
                            case 48:
                                //單一檔案下載
                                downloadItem.fileid = Long.parseLong(tmpDownloadFs.id);
                                // The single-file download takes the user and home ids from the
                                // activity's apiConfig, and its file id is parsed from
                                // tmpDownloadFs.id.
                                downloadItem.userid = baseDrawerActivity.apiConfig.userid;
                                downloadItem.homeid = baseDrawerActivity.apiConfig.deviceId;
                                downloadItem.filename = tmpDownloadFs.display;
                                downloadItem.size = tmpDownloadFs.fsize;
                                downloadItem.fileuploadtime = tmpDownloadFs.fileUploadTime;
                                downloadItem.areaid = 0;
                                // The status checks run in order, so a later flag wins. For
                                // example, an item flagged both privacy-risk and infected ends
                                // with ISINFECTED.
                                if (tmpDownloadFs.isprivacyrisk){
                                    downloadItem.status = DownloadItem.PRIVACY_RISK;
                                }
                                if (tmpDownloadFs.isprivacysuspect){
                                    downloadItem.status = DownloadItem.PRIVACY_SUSPECT;
                                }
                                if (tmpDownloadFs.isinfected) {
                                    downloadItem.status = DownloadItem.ISINFECTED;
                                }
                                ASUSWebstorage.lastDownloadPath = resultUri.toString();


                                DownloadService.downloadType = 1;
                                // The download is queued with the chosen URI string as its target
                                // and the item's display name as the file name.
                                AddDownloadTask addDwTask = new AddDownloadTask(
                                        context,
                                        resultUri.toString(),
                                        downloadItem,
                                        baseDrawerActivity.apiConfig.userid,
                                        downloadItem.filename);
                                addDwTask.execute(null, (Void[]) null);

                                break;
                            case 49:
                                //資料夾下載
                                FsInfo[] fsInfos = new FsInfo[1];
                                // The folder is passed as a one-element array, so folder downloads
                                // go through the same task the multi-item path can use.
                                fsInfos[0] = tmpDownloadFs;
                                ASUSWebstorage.lastDownloadPath = resultUri.toString();

                                DownloadService.downloadType = 2;
                                FolderDownloadProcessTask folderDownloadProcessTask =
                                        new FolderDownloadProcessTask(context, 0, baseDrawerActivity.apiConfig, fsInfos, resultUri.toString());
                                folderDownloadProcessTask.execute(null, (Void[]) null);
                                break;
                            case 50:
                                //多選下載
                                MultiDWModel multiDWModel = new MultiDWModel();
                                multiDWModel.area = 0;
                                // The file and folder lists come from static fields on
                                // BrowseActivityUtility, so they hold whatever the multi-download
                                // flow stored there last.
                                multiDWModel.fileInfos = BrowseActivityUtility.fsInfos;
                                multiDWModel.folderInfos = BrowseActivityUtility.folderInfos;
                                multiDWModel.path = resultUri.toString();

                                DownloadService.downloadType = 3;
                                // The handler receives the chosen URI and area 0, and starts the
                                // downloads through action().
                                MultiDownloadHandler multiDownloadHandler = new MultiDownloadHandler(
                                        context, baseDrawerActivity.apiConfig, multiDWModel);
                                multiDownloadHandler.action();

                                break;
                        }
                    }
                }
            }
        }
    };

}
