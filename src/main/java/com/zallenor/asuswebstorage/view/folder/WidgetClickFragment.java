/*
 * Shows the cloud folder that a home-screen widget points at, and lets the user browse, page,
 * refresh, sort, search and act on its items starting from that folder. onActivityCreated wires
 * listeners into the hosting drawer activity. setInitBrowseFolder then builds a BrowseFolderModel
 * from the launch arguments and asks AWSBrowseFolderHelper to load it. Results come back through
 * browseReturnListener or changePageBrowseReturnListener into successBrowseDisplay or
 * failBrowseDisplay, and the shared browseFolderModel field is replaced whenever the view moves to
 * another folder or re-sorts. Upload, offline-download and activity-result callbacks either patch
 * the adapter list in place or start download and upload work, and backProcess finishes the
 * activity once the user backs out of the widget's own folder.
 */
package com.zallenor.asuswebstorage.view.folder;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.zallenor.asuswebstorage.ASUSWebstorage;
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
import com.zallenor.asuswebstorage.sqlite.helper.WidgetListHelper;
import com.zallenor.asuswebstorage.utility.AccessLogUtility;
import com.zallenor.asuswebstorage.view.util.GoPageUtil;
import com.zallenor.asuswebstorage.utility.MediaUtility;
import com.zallenor.asuswebstorage.utility.PermissionUtil;
import com.zallenor.asuswebstorage.utility.SharedPreferencesUtility;
import com.zallenor.asuswebstorage.AWSBrowseFolderHelper;
import com.zallenor.asuswebstorage.view.BaseDrawerFabInterface;
import com.zallenor.asuswebstorage.view.BaseDrawerToolbarInterface;
import com.zallenor.asuswebstorage.view.BroadcastInterface;
import com.zallenor.asuswebstorage.view.SearchFragment;
import com.zallenor.asuswebstorage.view.component.FsMenuBottomSheet;
import com.zallenor.asuswebstorage.view.component.MaterialDialogComponent;
import com.zallenor.asuswebstorage.view.component.SnackBarComponent;
import com.zallenor.asuswebstorage.view.navigate.BrowseActivityUtility;
import com.zallenor.asuswebstorage.view.navigate.FsInfoRecyclerViewAdapter;
import com.zallenor.asuswebstorage.view.navigate.TargetFolderSelectActivity;

import java.util.ArrayList;

/**
 * Widget-launched variant of BrowseFragment: most state it uses (adapter, model, swipe layout,
 * dialogs, upload folder) is inherited, and this class fills it in from onActivityCreated onwards.
 */
public class WidgetClickFragment extends BrowseFragment {
    /**
     * Log tag used by the upload and offline-download progress messages below.
     */
    public static final String TAG = "WidgetClickFragment";

    /**
     * Id of the widget that opened this screen, read from the appWidgetId argument;
     * showNotExitDialog uses it to delete that widget's record and to reopen folder selection for
     * the same widget.
     */
    private int widgetId;
    /**
     * Folder id the widget targets; backProcess compares the current folder with it to decide when
     * backing out should finish the activity instead of loading a parent.
     */
    private String widgetBrowseId;
    /**
     * Display name of the widget folder from the arguments, used as the starting model's folder
     * name until the first browse returns.
     */
    private String widgetBrowseDisplay;
    /**
     * Item last chosen for download from an item menu; kept because the request-code 48 and 49
     * results, which arrive only after a picker returns, need to know which file or folder to
     * download.
     */
    private FsInfo tmpDownloadFs;

    /**
     * The bundle becomes the fragment arguments, so it has to carry appWidgetId, target_folder_id
     * and target_folder_display, and may carry fi.isbackup and fi.isReadOnly; these are read later
     * in onActivityCreated and setInitBrowseFolder.
     */
    public static WidgetClickFragment newInstance(Bundle b) {
        WidgetClickFragment widgetClickFragment = new WidgetClickFragment();
        widgetClickFragment.setArguments(b);
        return widgetClickFragment;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // The superclass setup runs first so the inherited views, context and activity references
        // used below are available.
        super.onActivityCreated(savedInstanceState);

        // Up acts as back, and the browse type is set to a fixed value that the search page later
        // receives as org_browse_type.
        baseDrawerActivity.setHomeIsBack(true);
        baseDrawerActivity.nowBrowseType = -527;
        useSearch = true;
        isCircle = false;
        isSameActivity = false;
        // Defaults to -511 when the launch bundle holds no appWidgetId; that value then reaches
        // WidgetListHelper.deleteWidget unchanged.
        widgetId = getArguments().getInt("appWidgetId", -511);

        // The empty-state block starts hidden; only a successful browse that returns no items
        // shows it again.
        emptyView = fragmentView.findViewById(R.id.s_browse_empty_msg_block);
        emptyView.setVisibility(View.GONE);

        // Binding starts only when no download interface is held yet, so repeated launches do not
        // bind again; the bind runs asynchronously and this method does not wait for it.
        if (ASUSWebstorage.downloadInterface == null) {
            BindDownloadServiceTask bindDownloadServiceTask = new BindDownloadServiceTask(context, false);
            bindDownloadServiceTask.execute(null, (Void[]) null);
        }

        // Registering these listeners with the activity is what routes upload progress,
        // offline-download events and move or remove notices to this fragment.
        baseDrawerActivity.setUploadListener(uploadListener);
        baseDrawerActivity.setOfflineDownloadListener(offlineDownloadListener);
        baseDrawerActivity.setItemEditListener(itemEditListener);

        // init content view
        setInitContentView();

        // init browse folder
        setInitBrowseFolder();

        // init listener
        setMenuClickListener();

        // 設定 recyclerView
        recyclerView = (RecyclerView) fragmentView.findViewById(R.id.s_browse_recycler_view);
        // recyclerView is assigned just before initList runs, and the first browse started in
        // setInitBrowseFolder is asynchronous, so its results arrive after the list is set up.
        initList();

        // init fab sheet
        initFab();

        // Fab and list-event listeners are handed to the inherited setup, and the activity result
        // listener is registered so picker and selection results launched from here come back to
        // this fragment.
        setFabButtonClickListener(fabButtonClickListener);
        setRecyclerViewEventListener(recyclerViewEventListener);
        baseDrawerActivity.setActivityResultCallbackListener(activityResultListener);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);

        // The list-mode item shows the grid icon while the view mode is 1 and the list icon
        // otherwise; the item may be absent from the menu, hence the null check.
        MenuItem listViewModeMenu = menu.findItem(R.id.list_view_mode);
        if (listViewModeMenu != null) {
            if (getViewMode() == 1) {
                listViewModeMenu.setIcon(
                        ContextCompat.getDrawable(context, R.drawable.icon_gridview));
            } else {
                listViewModeMenu.setIcon(
                        ContextCompat.getDrawable(context, R.drawable.icon_listview));
            }
        }

        // Fab visibility is re-applied each time the options menu is rebuilt.
        setFabVisibility();
    }

    /**
     * Builds the per-item bottom sheet for the item at position and routes each choice; most
     * actions call FsMenuBottomSheet helpers with the adapter and the captured position, while
     * download, open and offline defer to the inherited BottomSheetListener behaviour.
     */
    @Override
    protected void showItemMenu(int position) {
        super.showItemMenu(position);

        fsMenuBottomSheet = initBottomSheet(position);
        fsMenuBottomSheet.setOnItemClickListener(new BottomSheetListener(position, fsMenuBottomSheet) {

            // Sheet and position are copied when the listener is built, so rename, delete and
            // share act on whatever the adapter holds at that index when the sheet opened.
            private FsMenuBottomSheet fsMenuBottomSheet = this.getBottomSheet();
            private int position = this.getPosition();

            // Runs after the storage permission is granted and downloads the item held by the
            // sheet itself, not tmpDownloadFs.
            @Override
            protected void onPermissionSuccess() {
                fsMenuBottomSheet.downloadItem(context, baseDrawerActivity.apiConfig, fsMenuBottomSheet.getFsInfo());
            }

            @Override
            public void onDownloadClick(FsInfo fsInfo) {
                // Stored before the inherited download handling runs, because the picker result
                // handled later in activityResultListener for codes 48 and 49 reads it.
                tmpDownloadFs = fsInfo;

                super.onDownloadClick(fsInfo);
            }

            @Override
            public void onOpenClick(FsInfo fsInfo) {
                super.onOpenClick(fsInfo);

            }

            @Override
            public void onShare(FsInfo fsInfo) {
                // Share settings get the adapter and position so the helper can update that row in
                // the list.
                fsMenuBottomSheet.goShareSettingView(context, baseDrawerActivity.apiConfig,
                        fsInfoRecyclerViewAdapter, fsInfo, this.position);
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
                // Rename gets the shared name dialog and the current model along with the row
                // position.
                fsMenuBottomSheet.renameItem(context, baseDrawerActivity.apiConfig, fsInfoRecyclerViewAdapter,
                        fsInfo, this.position, inputFileNameDialog, browseFolderModel);
            }

            @Override
            public void onDeleteClick(FsInfo fsInfo) {
                // Delete works by row position on the adapter and the current model; the item
                // argument itself is not passed on.
                fsMenuBottomSheet.deleteItem(context, baseDrawerActivity.apiConfig, fsInfoRecyclerViewAdapter,
                        this.position, browseFolderModel);
            }

            @Override
            public void onMessageClick(FsInfo fsInfo) {
                fsMenuBottomSheet.goMessageView(context, baseDrawerActivity.apiConfig, fsInfo);
            }

            @Override
            public void onCopyClick(FsInfo fsInfo) {
                // Copy is told whether the folder on screen is group-aware, taken from the current
                // model.
                fsMenuBottomSheet.copyItem(context, baseDrawerActivity.apiConfig, fsInfo, browseFolderModel.isGroupAware());
            }

            @Override
            public void onMoveClick(FsInfo fsInfo) {
                // moveInfo is remembered so that the request-code 899 and 900 results can pass it
                // to moveToByActivityResult.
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

        // The sheet is shown only after its click listener is attached.
        fsMenuBottomSheet.showListBottomSheet();
    }

    /**
     * Pull-to-refresh sets the spinner and calls refreshData, which reloads page 1 of the current
     * folder.
     */
    private void setInitContentView() {
        // 下拉更新
        mSwipeRefreshLayout = (SwipeRefreshLayout) fragmentView.findViewById(R.id.swipe_refresh_layout);
        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // 開始更新
                mSwipeRefreshLayout.setRefreshing(true);
                refreshData();
            }
        });
    }

    /**
     * Builds the starting folder model from the widget arguments and loads it. When
     * FolderBrowseHandler reports an error message on construction, only that error is shown, no
     * browse starts and browseFolderModel keeps whatever value the superclass left.
     */
    @Override
    protected void setInitBrowseFolder() {
        super.setInitBrowseFolder();

        FolderBrowseHandler folderBrowseHandler = new FolderBrowseHandler(context, baseDrawerActivity.apiConfig);
        if (folderBrowseHandler.errorMessage.length() > 0) {
            folderBrowseHandler.showErrorMessage(materialDialogComponent, baseDrawerActivity);
        } else {
            FsInfo baseFsInfo = new FsInfo();
            widgetBrowseId = getArguments().getString("target_folder_id");
            widgetBrowseDisplay = getArguments().getString("target_folder_display");
            baseFsInfo.id = widgetBrowseId;
            // The upload target is set to the widget folder, so uploads and folders created from
            // the fab land there.
            setUploadFolder(baseFsInfo.id);
            baseFsInfo.display = widgetBrowseDisplay;
            // fi.isbackup is copied only when present, so an absent argument keeps FsInfo's own
            // default; fi.isReadOnly defaults to false.
            if (getArguments().getString("fi.isbackup") != null) {
                baseFsInfo.isbackup = getArguments().getString("fi.isbackup");
            }
            baseFsInfo.isReadOnly = getArguments().getBoolean("fi.isReadOnly", false);

            browseFolderModel = new BrowseFolderModel(baseDrawerActivity.apiConfig, baseFsInfo);
            // Paging starts at page 1 with the global paging switch and page size, and the sort
            // field and direction come from the account settings.
            browseFolderModel.setBrowsePaging(ASUSWebstorage.fbPageEnable, 1, ASUSWebstorage.fbPageSize);
            browseFolderModel.setSort(BrowseFolderModel.SortBy.getType(accSetting.browseSort),
                    BrowseFolderModel.SortDirection.getType(accSetting.browseSortByDesc));

            // 開始更新
            if (!mSwipeRefreshLayout.isRefreshing()) {
                // The refreshing indicator is set through a zero-delay post, so it is queued on
                // the main thread and takes effect after the current lifecycle callback returns.
                new Handler().postDelayed(() -> mSwipeRefreshLayout.setRefreshing(true), 0);
            }

            // The null list means there are no existing items to extend (onLoadMore passes the
            // adapter list there), and the true flag is the same position refreshData fills with
            // isSameActivity.
            AWSBrowseFolderHelper.getInstance().browseFolder(
                    context, browseFolderModel, null, true, browseReturnListener);
        }
    }

    /**
     * Listener shared by the initial load, refreshes and load-more. Every terminal callback stops
     * the spinner, and all of them except onConnectFail also clear isBrowsingMore and
     * isSameActivity.
     */
    private AWSBrowseFolderHelper.BrowseFolderReturnListener browseReturnListener = new AWSBrowseFolderHelper.BrowseFolderReturnListener() {

        @Override
        public void onProgress(Integer... s) {
            // Only progress value 0 updates the title, and not in multi-select mode, where the
            // title shows the selection count instead; the root sync folder gets a localized name
            // rather than its raw MySyncFolder name.
            if (s[0] == 0 && !fsInfoRecyclerViewAdapter.getIsSelectMode()) {
                if (browseFolderModel.getBrowseFolderName().equals("MySyncFolder")) {
                    baseDrawerActivity.getSupportActionBar().setTitle(
                            context.getString(R.string.navigate_root_my_syncfolder));
                } else {
                    baseDrawerActivity.getSupportActionBar().setTitle(browseFolderModel.getBrowseFolderName());
                }
            }
        }

        @Override
        public void onSuccess(BrowseFolderModel browseFolderModel) {
            // Both flags are cleared before rendering, so the next refreshData passes false for
            // isSameActivity unless sort_refresh sets it again.
            isBrowsingMore = false;
            isSameActivity = false;
            // 顯示成功資料
            successBrowseDisplay(browseFolderModel, true);

            // 停止下拉更新
            mSwipeRefreshLayout.setRefreshing(false);
        }

        @Override
        public void onFail(BrowseFolderModel browseFolderModel, String message) {
            isBrowsingMore = false;
            isSameActivity = false;
            // 顯示錯誤訊息
            failBrowseDisplay(browseFolderModel, message);

            // 停止下拉更新
            mSwipeRefreshLayout.setRefreshing(false);
        }

        @Override
        public void onFailAuth() {
            isBrowsingMore = false;
            isSameActivity = false;
            // renew Access Token
            renewToken();

            // 停止下拉更新
            mSwipeRefreshLayout.setRefreshing(false);
        }

        // A connection failure stops the spinner but leaves isBrowsingMore and isSameActivity as
        // they were.
        @Override
        public void onConnectFail() {
            // 停止下拉更新
            mSwipeRefreshLayout.setRefreshing(false);
        }
    };

    /**
     * Stores the returned model as the current one and renders it. When the folder owner differs
     * from the logged-in user id, the widget is handed to showNotExitDialog and nothing is listed.
     */
    @Override
    protected void successBrowseDisplay(BrowseFolderModel browseFolderModel, Boolean isDeleteLastListItem) {
        super.successBrowseDisplay(browseFolderModel, isDeleteLastListItem);

        this.browseFolderModel = browseFolderModel;
        if (!browseFolderModel.getOwner().equals(baseDrawerActivity.apiConfig.userid)) {
            showNotExitDialog();
        } else {
            if (!fsInfoRecyclerViewAdapter.getIsSelectMode()) {
                if (browseFolderModel.getBrowseFolderName().equals("MySyncFolder")) {
                    baseDrawerActivity.getSupportActionBar().setTitle(
                            context.getString(R.string.navigate_root_my_syncfolder));
                } else {
                    baseDrawerActivity.getSupportActionBar().setTitle(browseFolderModel.getBrowseFolderName());
                }
            }

            // 將資料夾的 fileId 綁定為暫時的繼承 folderId
            if (browseFolderModel.getFsInfos() != null && browseFolderModel.getFsInfos().size() > 0) {
                // Every item id of this page is appended to the current model's ancestor list:
                // ancestors [A] plus a page of items x, y, z give [A, x, y, z]. The search page
                // later receives this list as ancestor_ids.
                ArrayList<String> ancestorIds = this.browseFolderModel.getAncestorIds();
                for (int i = 0; i < browseFolderModel.getFsInfos().size(); i++) {
                    ancestorIds.add(browseFolderModel.getFsInfos().get(i).id);
                }
                this.browseFolderModel.setAncestorIds(ancestorIds);
            }

            // With items, the list is shown and the adapter is refilled and gets its click and
            // display handlers rebound. With none, the empty view is shown, using the empty-folder
            // image while isHomeIsBack is true, as set in onActivityCreated.
            if (browseFolderModel.getFsInfos().size() > 0) {
                recyclerView.setVisibility(View.VISIBLE);

                fsInfoRecyclerViewAdapter.setList(browseFolderModel.getFsInfos());
                fsInfoRecyclerViewAdapter.setOnItemClickListener(recyclerViewItemClickListener);
                fsInfoRecyclerViewAdapter.setDisplayEventHandler(recyclerViewItemDisplayHandler);
                fsInfoRecyclerViewAdapter.notifyDataSetChanged();
            } else {
                recyclerView.setVisibility(View.GONE);

                showEmptyView(context, R.id.s_browse_empty_img,
                        (baseDrawerActivity.isHomeIsBack() ? R.drawable.empty_folder : R.drawable.empty_mysyncfolder),
                        R.id.s_browse_empty_txt1, context.getString(R.string.common_folder_no_item_found1)
                                + "\n" + context.getString(R.string.common_folder_no_item_found2),
                        R.id.s_browse_empty_txt2, "");
            }

            // 結束多選狀態
            if (isDeleteLastListItem) {
                // Multi-select is cancelled only when the caller asks for it and the adapter
                // exists and is not in select mode.
                if (fsInfoRecyclerViewAdapter != null && !fsInfoRecyclerViewAdapter.getIsSelectMode()) {
                    cancelMultiSelectMode(false);
                }
            }
        }
    }

    /**
     * A not-existing status triggers the widget removal dialog. For plain browse failures on page
     * 1 that carry a message or report zero total items, the list is hidden and the adapter
     * emptied; if no adapter exists yet, one is created with the stored view mode. Failures on
     * later pages or other browse types leave the current list alone.
     */
    @Override
    protected void failBrowseDisplay(BrowseFolderModel browseFolderModel, String message) {
        super.failBrowseDisplay(browseFolderModel, message);

        if (browseFolderModel.getStatus() == BrowseFolderModel.BrowseStatus.NotExited.getInt()) {
            showNotExitDialog();
        } else if (browseFolderModel.getBrowseType() == BrowseFolderModel.BrowseType.Browse) {
            if ((message.length() > 0 || browseFolderModel.getPageItemTotalCount() == 0)
                    && browseFolderModel.getBrowsePage() == 1) {

                recyclerView.setVisibility(View.GONE);

                if (fsInfoRecyclerViewAdapter == null) {
                    int recyclerViewMode = SharedPreferencesUtility.getRecyclerViewMode(context);
                    fsInfoRecyclerViewAdapter = new FsInfoRecyclerViewAdapter(
                            context, new ArrayList<>(), baseDrawerActivity.apiConfig, recyclerViewMode);
                    recyclerView.setAdapter(fsInfoRecyclerViewAdapter);
                } else {
                    fsInfoRecyclerViewAdapter.setList(new ArrayList<>());
                    fsInfoRecyclerViewAdapter.notifyDataSetChanged();
                }
            }
        }
    }

    /**
     * The dialog appears only if the widget record was actually deleted; a failed delete shows
     * nothing and leaves the screen as it is.
     */
    private void showNotExitDialog() {
        if (WidgetListHelper.deleteWidget(context, widgetId)) {
            final MaterialDialogComponent materialDialogComponent = new MaterialDialogComponent(context);
            materialDialogComponent.showMessage("找不到資料夾", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    materialDialogComponent.dismiss();

                    // Closing the dialog opens TargetFolderSelectActivity for the same widget id
                    // so a new folder can be picked, then finishes this activity.
                    Intent serviceIntent = new Intent(context, TargetFolderSelectActivity.class);
                    serviceIntent.putExtra("appWidgetId", widgetId);
                    startActivity(serviceIntent);
                    baseDrawerActivity.finish();
                }
            });
            materialDialogComponent.show();
        }
    }

    /**
     * nowPercent is shared by all uploads, so the list redraws whenever the reported percent
     * differs from the last one, whichever upload reported it.
     */
    private BroadcastInterface.UploadListener uploadListener = new BroadcastInterface.UploadListener() {
        int nowPercent = 0;

        @Override
        public void onProgress(long id, String ufid, int percent) {
            AccessLogUtility.showInfoMessage(true, TAG, ufid + ":" + percent + "%", null);

            // Queued rows are tagged by the negated row id followed by the upload id, so id 12
            // with ufid abc gives the tag -12abc.
            String uploadTag = id * -1 + ufid;
            // Progress is drawn while an upload item is active, and also for a percent of 0 or
            // below even when none is active.
            if (AWSUploader.getUploadingItem() != null || percent <= 0) {
                showUploadingProgress(context, id, percent, uploadTag);
                if (percent != nowPercent) {
                    fsInfoRecyclerViewAdapter.notifyDataSetChanged();
                    nowPercent = percent;
                }
            }
        }

        @Override
        public void onComplete(Bundle bundle) {
            // Acts only when the finished upload belongs to the folder on screen: a positive
            // UploadFolder must equal the browse folder id as text, and 0 matches folder id "0". A
            // missing key yields -999, which matches neither case.
            long uploadFolder = bundle.getLong("UploadFolder", -999);
            boolean isMatchFolder = false;
            if (uploadFolder > 0 && browseFolderModel != null) {
                if (String.valueOf(uploadFolder).equals(browseFolderModel.getBrowseFolderId())) {
                    isMatchFolder = true;
                }
            }
            if (uploadFolder == 0 && browseFolderModel != null) {
                if (browseFolderModel.getBrowseFolderId().equals("0")) {
                    isMatchFolder = true;
                }
            }

            if (isMatchFolder) {
                long uploadRow = bundle.getLong("UploadRow", -999);
                long fileId = bundle.getLong("FileId", -999);
                boolean isSameFile = bundle.getBoolean("IsSameFile", false);

                if (uploadRow > 0) {
                    // Queued rows carry negative ids in the adapter, so the positive UploadRow is
                    // negated before matching; row 7 matches an upload-queue item whose id is
                    // "-7".
                    uploadRow = (-1) * uploadRow;

                    for (int i = 0; i < fsInfoRecyclerViewAdapter.getList().size(); i++) {
                        if (fsInfoRecyclerViewAdapter.getList().get(i).isUploadQItem &&
                                fsInfoRecyclerViewAdapter.getList().get(i).id.equals(String.valueOf(uploadRow))) {
                            // With a real file id, the placeholder row becomes a normal writable
                            // entry under the new id and its details are fetched. The list redraws
                            // only when that fetch succeeds; on failure the row keeps the new id
                            // with its old details.
                            if (fileId > 0) {
                                // 更新項目
                                fsInfoRecyclerViewAdapter.getList().get(i).id = String.valueOf(fileId);
                                fsInfoRecyclerViewAdapter.getList().get(i).isReadOnly = false;
                                fsInfoRecyclerViewAdapter.getList().get(i).isUploadQItem = false;

                                GetEntryInfoTask getEntryInfoTask = new GetEntryInfoTask(
                                        context, baseDrawerActivity.apiConfig, false, fileId,
                                        fsInfoRecyclerViewAdapter.getList().get(i));
                                getEntryInfoTask.setAsyncTaskInterface(new AsyncTaskListener() {
                                    @Override
                                    public void taskSuccess(Object tag, Object obj) {
                                        // 更新畫面
                                        fsInfoRecyclerViewAdapter.notifyDataSetChanged();
                                    }

                                    @Override
                                    public void taskFail(Object tag) {
                                    }

                                    @Override
                                    public void taskOtherProblem(Object tag, Object result) {
                                    }
                                });
                                getEntryInfoTask.execute(null, (Void[]) null);
                            } else {
                                // A file id of -9999 only triggers a redraw, and other
                                // non-positive ids leave the row unchanged.
                                if (fileId == -9999) {
                                    // 更新畫面
                                    fsInfoRecyclerViewAdapter.notifyDataSetChanged();
                                }
                            }
                            // The loop stops at the first matching queued row, so at most one row
                            // is updated per completion.
                            break;
                        }
                    }
                }
            }
        }
    };

    /**
     * Listener for offline downloads; nowPercent is again shared across all downloads and
     * remembers the last percent reported.
     */
    private BroadcastInterface.OfflineDownloadListener offlineDownloadListener = new BroadcastInterface.OfflineDownloadListener() {
        int nowPercent = 0;

        @Override
        public void onProgress(Intent intent) {
            // A missing dlid becomes -999, and the lookup then uses the key "-999" in the global
            // offline download map.
            long dlid = intent.getLongExtra("dlid", -999);
            int dlpercent = intent.getIntExtra("percent", 0);

            AccessLogUtility.showInfoMessage(true, TAG, dlid + ":" + dlpercent, null);

            // 判斷是否存在與新增連線之中
            DownloadItem offlineDownloadItem = ASUSWebstorage.offlineDownloadItems.get(String.valueOf(dlid));
            // Progress is only reflected for downloads still present in the global
            // offlineDownloadItems map, which is keyed by the download id as text.
            if (offlineDownloadItem != null) {
                fsInfoRecyclerViewAdapter.notifyDataSetChanged();
                if (dlpercent != nowPercent) {
                    fsInfoRecyclerViewAdapter.notifyDataSetChanged();
                    nowPercent = dlpercent;
                }
            }
        }

        @Override
        public void onComplete(Intent intent) {
            long dlid = intent.getLongExtra("dlid", -999);
            int dlStatus = intent.getIntExtra("dlstatus", -1);
            String message = "";
            // Every completion that reaches this listener shows a dialog: the status selects the
            // message, and any status not listed falls back to the server-failure text.
            if (dlStatus == DownloadModel.DownloadStatus.NotEnoughSpace.getInt()) {
                message = context.getString(R.string.cloud_status_224);
            } else if (dlStatus == DownloadModel.DownloadStatus.Fail.getInt()) {
                message = context.getString(R.string.dialog_na_server_fail);
            } else if (dlStatus == DownloadModel.DownloadStatus.NoNetwork.getInt()) {
                message = context.getString(R.string.dialog_buildtunnel_fail_disconnection_mesg);
            } else if (dlStatus == DownloadModel.DownloadStatus.NotInDownloadWhiteList.getInt()) {
                message = context.getString(R.string.package_not_allow_download_message);
            } else if (dlStatus == DownloadModel.DownloadStatus.NoPriority.getInt()) {
                message = context.getString(R.string.add_office_document_message);
            } else {
                message = context.getString(R.string.dialog_na_server_fail);
            }

            materialDialogComponent.showMessage(null, message, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Dismissing the dialog deletes the offline record for this dlid and redraws
                    // the list so the row no longer shows it as offline.
                    OfflineFileListHelper.deleteOfflineItem(context, String.valueOf(dlid));
                    fsInfoRecyclerViewAdapter.notifyDataSetChanged();
                    materialDialogComponent.dismiss();
                }
            });
            materialDialogComponent.show();
        }
    };

    /**
     * A move or a remove elsewhere reloads the current folder from page 1 through refreshData.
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
     * goNextPage empties the list, shows the spinner and loads the requested page through
     * changePageBrowseReturnListener. onLoadMore instead passes the current adapter list and the
     * false flag to browseReturnListener, so new items extend it.
     */
    private RecyclerViewEventListener recyclerViewEventListener = new RecyclerViewEventListener() {
        @Override
        public void goNextPage(BrowseFolderModel browseFolderModel) {
            if (fsInfoRecyclerViewAdapter != null) {
                fsInfoRecyclerViewAdapter.setList(new ArrayList<>());
                fsInfoRecyclerViewAdapter.notifyDataSetChanged();
            }

            if (!mSwipeRefreshLayout.isRefreshing()) {
                new Handler().postDelayed(() -> mSwipeRefreshLayout.setRefreshing(true), 0);
            }

            AWSBrowseFolderHelper.getInstance().browseFolder(
                    context, browseFolderModel, null, true, changePageBrowseReturnListener);
        }

        @Override
        public void onLoadMore(BrowseFolderModel browseFolderModel) {
            AWSBrowseFolderHelper.getInstance().browseFolder(
                    context, browseFolderModel, fsInfoRecyclerViewAdapter.getList(),
                    false, browseReturnListener);
        }
    };

    /**
     * Same handling as browseReturnListener except that isBrowsingMore and isSameActivity are left
     * unchanged; it serves page jumps and parent-folder navigation.
     */
    private AWSBrowseFolderHelper.BrowseFolderReturnListener changePageBrowseReturnListener = new AWSBrowseFolderHelper.BrowseFolderReturnListener() {

        @Override
        public void onProgress(Integer... s) {
            if (s[0] == 0 && !fsInfoRecyclerViewAdapter.getIsSelectMode()) {
                if (browseFolderModel.getBrowseFolderName().equals("MySyncFolder")) {
                    baseDrawerActivity.getSupportActionBar().setTitle(
                            context.getString(R.string.navigate_root_my_syncfolder));
                } else {
                    baseDrawerActivity.getSupportActionBar().setTitle(browseFolderModel.getBrowseFolderName());
                }
            }
        }

        @Override
        public void onSuccess(BrowseFolderModel browseFolderModel) {
            // 顯示成功資料
            successBrowseDisplay(browseFolderModel, true);

            // 停止下拉更新
            mSwipeRefreshLayout.setRefreshing(false);
        }

        @Override
        public void onFail(BrowseFolderModel browseFolderModel, String message) {
            // 顯示錯誤訊息
            failBrowseDisplay(browseFolderModel, message);

            // 停止下拉更新
            mSwipeRefreshLayout.setRefreshing(false);
        }

        @Override
        public void onFailAuth() {
            // renew Access Token
            renewToken();

            // 停止下拉更新
            mSwipeRefreshLayout.setRefreshing(false);
        }

        @Override
        public void onConnectFail() {
            // 停止下拉更新
            mSwipeRefreshLayout.setRefreshing(false);
        }
    };

    /**
     * Results are routed by request code: 900 only counts in select mode, while 901 and 899 only
     * need an adapter. Every other code falls to the last branch, which acts only on RESULT_OK.
     */
    private ActivityResultListener activityResultListener = new ActivityResultListener() {
        @Override
        public void onActivityResultCallBack(int requestCode, int resultCode, Intent data) {
            // Outside select mode a 900 result falls through to the final branch, where it matches
            // no listed code and is ignored.
            if (fsInfoRecyclerViewAdapter != null && fsInfoRecyclerViewAdapter.getIsSelectMode()
                    && requestCode == 900) {
                if (resultCode == Activity.RESULT_OK && data != null) {
                    Bundle bundle = data.getExtras();
                    if (bundle != null) {
                        String currentTargetFolder =
                                bundle.getString("currentTargetFolder", null);
                        // isgroupaware defaults to true here, but to false for 899 and 901, where
                        // getBoolean is called without a default.
                        boolean isgroupaware = bundle.getBoolean("isgroupaware", true);
                        BrowseActivityUtility.moveToByActivityResult(context, baseDrawerActivity.apiConfig,
                                fsInfoRecyclerViewAdapter, currentTargetFolder, isgroupaware,
                                requestCode, moveInfo, browseFolderModel.getBrowseFolderId());
                    }
                }
            } else if (fsInfoRecyclerViewAdapter != null
                    && requestCode == 901) {
                if (resultCode == Activity.RESULT_OK && data != null) {
                    Bundle bundle = data.getExtras();
                    if (bundle != null) {
                        ArrayList<String> fileIds =
                                bundle.getStringArrayList("fileIds");
                        ArrayList<String> folderIds =
                                bundle.getStringArrayList("folderIds");
                        String currentTargetFolder =
                                bundle.getString("currentTargetFolder");
                        boolean isgroupaware = bundle.getBoolean("isgroupaware");
                        String provide_user_id =
                                bundle.getString("provide_user_id");
                        String owner = bundle.getString("owner");

                        // 結束多選狀態
                        cancelMultiSelectMode(true);
                        // Select mode ends before the copy starts, and the file and folder ids to
                        // copy come from the result bundle rather than from the adapter.
                        BrowseActivityUtility.copyToByActivityResult(context, baseDrawerActivity.apiConfig,
                                fsInfoRecyclerViewAdapter, fileIds,
                                folderIds, currentTargetFolder, isgroupaware,
                                provide_user_id, owner);
                    }
                }
            } else if (fsInfoRecyclerViewAdapter != null
                    && requestCode == 899) {
                if (resultCode == Activity.RESULT_OK && data != null) {
                    Bundle bundle = data.getExtras();
                    if (bundle != null) {
                        String currentTargetFolder = bundle.getString("currentTargetFolder");
                        boolean isgroupaware = bundle.getBoolean("isgroupaware");
                        BrowseActivityUtility.moveToByActivityResult(context, baseDrawerActivity.apiConfig,
                                fsInfoRecyclerViewAdapter, currentTargetFolder, isgroupaware,
                                requestCode, moveInfo, browseFolderModel.getBrowseFolderId());
                    }
                }
            } else {
                if (resultCode == Activity.RESULT_OK) {
                    if (requestCode == 48
                            || requestCode == 49
                            || requestCode == 50) {
                        // Codes 48, 49 and 50 return from a destination picker. On KitKat and
                        // later the chosen URI gets persistable read and write grants, so access
                        // lasts beyond this single result.
                        Uri pathUri = data.getData();
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                            context.getContentResolver().takePersistableUriPermission(
                                    pathUri,
                                    (Intent.FLAG_GRANT_READ_URI_PERMISSION |
                                            Intent.FLAG_GRANT_WRITE_URI_PERMISSION));
                        }

                        DownloadItem downloadItem = new DownloadItem();
                        switch (requestCode) {
                            case 48:
                                // A single-file download is built from tmpDownloadFs, whose id
                                // must parse as a long. The status checks run in order, so
                                // infected overrides privacy-suspect, which overrides
                                // privacy-risk.
                                downloadItem.fileid = Long.parseLong(tmpDownloadFs.id);
                                downloadItem.userid = baseDrawerActivity.apiConfig.userid;
                                downloadItem.homeid = baseDrawerActivity.apiConfig.deviceId;
                                downloadItem.filename = tmpDownloadFs.display;
                                downloadItem.size = tmpDownloadFs.fsize;
                                downloadItem.fileuploadtime = tmpDownloadFs.fileUploadTime;
                                downloadItem.areaid = 0;
                                if (tmpDownloadFs.isprivacyrisk) {
                                    downloadItem.status = DownloadItem.PRIVACY_RISK;
                                }
                                if (tmpDownloadFs.isprivacysuspect) {
                                    downloadItem.status = DownloadItem.PRIVACY_SUSPECT;
                                }
                                if (tmpDownloadFs.isinfected) {
                                    downloadItem.status = DownloadItem.ISINFECTED;
                                }

                                // The chosen path is remembered globally, and downloadType is set
                                // to 1 here, 2 for folders and 3 for multi-select, before each
                                // task starts.
                                ASUSWebstorage.lastDownloadPath = pathUri.toString();
                                DownloadService.downloadType = 1;
                                AddDownloadTask addDownloadTask = new AddDownloadTask(context, pathUri.toString(),
                                        downloadItem, baseDrawerActivity.apiConfig.userid, downloadItem.filename);
                                addDownloadTask.execute(null, (Void[]) null);
                                break;
                            case 49:
                                // A folder download reuses the batch task with a one-element array
                                // holding tmpDownloadFs.
                                FsInfo[] fsInfos = new FsInfo[1];
                                fsInfos[0] = tmpDownloadFs;
                                ASUSWebstorage.lastDownloadPath = pathUri.toString();
                                DownloadService.downloadType = 2;
                                FolderDownloadProcessTask folderDownloadProcessTask = new FolderDownloadProcessTask(
                                        context, 0, baseDrawerActivity.apiConfig, fsInfos,
                                        pathUri.toString());
                                folderDownloadProcessTask.execute(null, (Void[]) null);
                                break;
                            case 50:
                                MultiDWModel multiDWModel = new MultiDWModel();
                                multiDWModel.area = 0;
                                // A multi-select download reads its files and folders from
                                // BrowseActivityUtility's static fsInfos and folderInfos lists
                                // rather than from this fragment.
                                multiDWModel.fileInfos = BrowseActivityUtility.fsInfos;
                                multiDWModel.folderInfos = BrowseActivityUtility.folderInfos;
                                multiDWModel.path = pathUri.toString();
                                DownloadService.downloadType = 3;
                                MultiDownloadHandler multiDownloadHandler = new MultiDownloadHandler(
                                        context, baseDrawerActivity.apiConfig, multiDWModel);
                                multiDownloadHandler.action();
                                break;
                        }
                    } else if (requestCode == 8) {
                        // Code 8 passes the whole result intent on to the inherited file-upload
                        // routine.
                        startUploadFileFunction(data);
                    } else if (requestCode == 0
                            || requestCode == 1
                            || requestCode == 2
                            || requestCode == 3) {
                        // For codes 0 to 3 the media URI comes from the EXTRA_OUTPUT string when
                        // the result carries it, otherwise from MediaUtility's stored path. The
                        // file is handed to the media scanner, then uploaded with the same request
                        // code.
                        Uri fileUri = null;
                        if (data != null && data.getExtras() != null
                                && data.getExtras().getString(MediaStore.EXTRA_OUTPUT) != null) {
                            Bundle extras = data.getExtras();
                            fileUri = Uri.parse(extras.getString(MediaStore.EXTRA_OUTPUT));
                        } else {
                            fileUri = MediaUtility.getMediaPathUri();
                        }
                        MediaScannerConnection.scanFile(context.getApplicationContext(), new String[]{fileUri.toString()}, null, null);

                        startUploadMediaFunction(requestCode, fileUri);
                    }
                }
            }
        }
    };

    /**
     * Toolbar multi-select maps straight to the inherited multiSelectFunction.
     */
    public BaseDrawerToolbarInterface.BaseDrawerToolbarMenuInterface.MultiSelectClickListener menuMultiSelectClickListener = this::multiSelectFunction;

    public BaseDrawerToolbarInterface.AllSelectClickListener allSelectClickListener = () -> {
        // Selects everything, shows the count in the title through the select_file_result format
        // and mirrors it into the activity before invalidating the menu, so the rebuilt menu sees
        // the new count.
        fsInfoRecyclerViewAdapter.selectAllItem();
        baseDrawerActivity.getSupportActionBar().setTitle(String.format(context.getString(
                R.string.select_file_result), String.valueOf(fsInfoRecyclerViewAdapter.getItemSelectCount())));
        baseDrawerActivity.multSelectItemCount = fsInfoRecyclerViewAdapter.getItemSelectCount();
        baseDrawerActivity.supportInvalidateOptionsMenu();
    };

    public BaseDrawerToolbarInterface.BaseDrawerToolbarMenuInterface.SortClickListener menuSortClickListener = () -> {
        // Sorting opens its menu only when a model exists and there is a network connection;
        // otherwise a short disconnection toast is shown.
        if (browseFolderModel != null && ASUSWebstorage.haveInternet()) {
            initSortMenu();
        } else {
            Toast.makeText(context, context.getString(R.string.dialog_buildtunnel_fail_disconnection_mesg), Toast.LENGTH_SHORT).show();
        }
    };

    /**
     * The toolbar refresh and view-switch actions map straight to refreshData and the inherited
     * switchViewToListOrGrid.
     */
    public BaseDrawerToolbarInterface.BaseDrawerToolbarMenuInterface.RefreshClickListener menuRefreshClickListener = this::refreshData;

    public BaseDrawerToolbarInterface.SwitchRecyclerViewClickListener switchRecyclerViewClickListener = this::switchViewToListOrGrid;

    public BaseDrawerToolbarInterface.BackClickListener backClickListener = () -> {
        // Back leaves select mode first, and only outside it walks up folders through backProcess.
        if (fsInfoRecyclerViewAdapter != null && fsInfoRecyclerViewAdapter.getIsSelectMode()) {
            cancelMultiSelectMode(false);
        } else {
            backProcess(null);
        }
    };

    public BaseDrawerToolbarInterface.SearchClickListener searchClickListener = () -> {
        // Ignored while a browse is running. Otherwise it replaces the main fragment with a search
        // page that is given the browse type and the ancestor ids collected in
        // successBrowseDisplay.
        if (!AWSBrowseFolderHelper.getInstance().isRunning) {
            // search page
            Bundle bundle = new Bundle();
            bundle.putInt("org_browse_type", baseDrawerActivity.nowBrowseType);
            bundle.putStringArrayList("ancestor_ids", browseFolderModel.getAncestorIds());

            SearchFragment searchFrag = SearchFragment.newInstance(bundle);
            ((FragmentActivity) context).getSupportFragmentManager().beginTransaction()
                    .replace(R.id.mainFragment, searchFrag).commit();
        }
    };

    /**
     * Cancelling select mode from the toolbar goes through the inherited setSelectModeIsBack with
     * false.
     */
    public BaseDrawerToolbarInterface.CancelSelectModeClickListener cancelSelectModeClickListener = () -> setSelectModeIsBack(false);

    public BaseDrawerToolbarInterface.BaseDrawerToolbarMenuInterface.AllDownloadFilesClickListener menuAllDownloadFilesClickListener = () -> {
        // Acts only in select mode with at least one item selected. Storage read and write
        // permission is requested first; when it is refused, a snackbar offers to open the system
        // settings page.
        if (fsInfoRecyclerViewAdapter != null
                && fsInfoRecyclerViewAdapter.getIsSelectMode()
                && fsInfoRecyclerViewAdapter.getItemSelectCount() > 0) {
            String[] permissionArray = new String[]{
                    Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    Manifest.permission.READ_EXTERNAL_STORAGE
            };
            // 判斷有沒有權限
            permissionUtil = new PermissionUtil(this, permissionArray, new PermissionUtil.RequestListener() {
                @Override
                public void requestSuccess() {
                    multiDownloadFunction();
                }

                @Override
                public void requestFail(final String[] permissionArray) {
                    SnackBarComponent.showSnackBar(context, fragmentView, R.string.storage_access_required_download,
                            R.string.tab_seeting_butt, new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    GoPageUtil.goSystemSetting(context);
                                }
                            });
                }
            });
            permissionUtil.requestPermissions();
        }
    };

    public BaseDrawerToolbarInterface.BaseDrawerToolbarMenuInterface.AllCopyFilesClickListener menuAllCopyFilesClickListener = () -> {
        // Copy, move and remove all use the same guard: select mode must be on and at least one
        // item selected, otherwise the tap does nothing.
        if (fsInfoRecyclerViewAdapter != null
                && fsInfoRecyclerViewAdapter.getIsSelectMode()
                && fsInfoRecyclerViewAdapter.getItemSelectCount() > 0) {
            multiCopyFunction();
        }
    };

    public BaseDrawerToolbarInterface.BaseDrawerToolbarMenuInterface.AllMoveFilesClickListener menuAllMoveFilesClickListener = () -> {
        if (fsInfoRecyclerViewAdapter != null
                && fsInfoRecyclerViewAdapter.getIsSelectMode()
                && fsInfoRecyclerViewAdapter.getItemSelectCount() > 0) {
            multiMoveFunction();
        }
    };

    public BaseDrawerToolbarInterface.BaseDrawerToolbarMenuInterface.AllRemoveFilesClickListener menuAllRemoveFilesClickListener = () -> {
        if (fsInfoRecyclerViewAdapter != null
                && fsInfoRecyclerViewAdapter.getIsSelectMode()
                && fsInfoRecyclerViewAdapter.getItemSelectCount() > 0) {
            multiRemoveFunction();
        }
    };

    public BaseDrawerFabInterface.FabButtonClickListener fabButtonClickListener = new BaseDrawerFabInterface.FabButtonClickListener() {
        // 底部bar 點選開啟新增物件 dialog
        @Override
        public void onClick() {
            // Labels and icons are loaded into the inherited itemArray and itemIconArray before
            // initFabBottomSheet is called.
            itemArray = context.getResources().getStringArray(R.array.bottom_sheet_dialog_items);
            itemIconArray =
                    context.getResources().obtainTypedArray(R.array.bottom_sheet_dialog_items_icon);

            fabMenuBottomSheet = initFabBottomSheet();
            // Each override just calls the inherited handler; position 0 is passed because this
            // sheet is not tied to a list row.
            fabMenuBottomSheet.setOnItemClickListener(new BottomSheetListener(0, fabMenuBottomSheet) {
                private int position = this.getPosition();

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

            // The add sheet is shown after its listener is attached.
            fabMenuBottomSheet.showAddBottomSheet();
        }
    };

    /**
     * The listener fields are instance initialisers, so they already exist by the time
     * onActivityCreated calls this to register them with the activity.
     */
    private void setMenuClickListener() {
        baseDrawerActivity.setMenuMultiSelectClickListener(menuMultiSelectClickListener);
        baseDrawerActivity.setAllSelectClickListener(allSelectClickListener);
        baseDrawerActivity.setMenuSortClickListener(menuSortClickListener);
        baseDrawerActivity.setMenuRefreshClickListener(menuRefreshClickListener);
        baseDrawerActivity.setSwitchRecyclerViewClickListener(switchRecyclerViewClickListener);
        baseDrawerActivity.setBackClickListener(backClickListener);
        baseDrawerActivity.setCancelSelectModeClickListener(cancelSelectModeClickListener);
        baseDrawerActivity.setSearchClickListener(searchClickListener);
        baseDrawerActivity.setMenuAllDownloadFilesClickListener(menuAllDownloadFilesClickListener);
        baseDrawerActivity.setMenuAllCopyFilesClickListener(menuAllCopyFilesClickListener);
        baseDrawerActivity.setMenuAllMoveFilesClickListener(menuAllMoveFilesClickListener);
        baseDrawerActivity.setMenuAllRemoveFilesClickListener(menuAllRemoveFilesClickListener);
    }

    @Override
    protected void createFolderFunction() {
        super.createFolderFunction();

        // A folder is created only in a writable, non-backup folder during a plain browse, and
        // goes into the inherited uploadFolder that setUploadFolder keeps in step with the folder
        // on screen.
        if (browseFolderModel != null && !browseFolderModel.isBackup() && !browseFolderModel.isReadOnly()
                && browseFolderModel.getBrowseType() == BrowseFolderModel.BrowseType.Browse) {
            inputFileNameDialog.showCreateCloudFolderDialog(baseDrawerActivity.apiConfig,
                    String.valueOf(uploadFolder), null, false);
        }
    }

    /**
     * Shows the spinner, leaves select mode and clears the selection, then reloads page 1 of the
     * same model with the API config fetched again for key "0". When no model exists yet, for
     * example after the error branch of setInitBrowseFolder, no browse is started.
     */
    @Override
    public void refreshData() {
        super.refreshData();

        if (!mSwipeRefreshLayout.isRefreshing()) {
            // 開始更新
            mSwipeRefreshLayout.setRefreshing(true);
        }

        // 結束多選狀態
        cancelMultiSelectMode(true);

        if (fsInfoRecyclerViewAdapter != null) {
            if (fsInfoRecyclerViewAdapter.getSelectItems() != null) {
                fsInfoRecyclerViewAdapter.getSelectItems().clear();
                fsInfoRecyclerViewAdapter.setSelectItems(null);
            }
        }

        if (browseFolderModel != null) {
            // The fresh config is stored on both the activity and the model, so later browses and
            // actions use the same one.
            baseDrawerActivity.apiConfig = ASUSWebstorage.getApiCfg("0");

            browseFolderModel.setApiConfig(baseDrawerActivity.apiConfig);
            browseFolderModel.setBrowsePage(1);
            // isSameActivity here is true right after sort_refresh and false after any
            // browseReturnListener callback other than onConnectFail.
            AWSBrowseFolderHelper.getInstance().browseFolder(
                    context, browseFolderModel, null, isSameActivity, browseReturnListener);
        }
    }

    /**
     * Rebuilds the model for the current folder with the current sort settings, always as
     * non-backup and writable, and empties the adapter list without a redraw. It then hides the
     * empty view and reloads with isSameActivity true.
     */
    @Override
    protected void sort_refresh() {
        super.sort_refresh();

        isSameActivity = true;
        useSearch = true;
        if (fsInfoRecyclerViewAdapter != null) {
            fsInfoRecyclerViewAdapter.setList(new ArrayList<>());
        }

        FsInfo baseFsInfo = new FsInfo();
        baseFsInfo.id = browseFolderModel.getBrowseFolderId();
        baseFsInfo.display = browseFolderModel.getBrowseFolderName();
        baseFsInfo.isbackup = "0";
        baseFsInfo.isReadOnly = false;

        browseFolderModel = new BrowseFolderModel(baseDrawerActivity.apiConfig, baseFsInfo);
        browseFolderModel.setBrowsePaging(ASUSWebstorage.fbPageEnable, 1, ASUSWebstorage.fbPageSize);
        browseFolderModel.setSort(BrowseFolderModel.SortBy.getType(accSetting.browseSort),
                BrowseFolderModel.SortDirection.getType(accSetting.browseSortByDesc));
        // The sort direction is applied a second time through its own setter, after setSort.
        browseFolderModel.setSortDirection(BrowseFolderModel.SortDirection.getType(accSetting.browseSortByDesc));

        emptyView.setVisibility(View.GONE);
        refreshData();
    }

    /**
     * Overload taking a View so a click handler can start the same refresh; the view itself is
     * ignored.
     */
    public void refreshData(View v) {
        refreshData();
    }

    /**
     * Ignored while a browse is running or when the model has no parent id. At the widget's own
     * folder the activity finishes, parents -5 and -999 do nothing, and other negative parents
     * except -3 go to the activity's back handling. Any other parent is loaded as a new model.
     */
    @Override
    protected void backProcess(View v) {
        super.backProcess(v);

        if (!AWSBrowseFolderHelper.getInstance().isRunning) {
            if (browseFolderModel != null && browseFolderModel.getParentFolderId() != null
                    && browseFolderModel.getParentFolderId().length() > 0) {
                if (browseFolderModel.getBrowseFolderId().equals(widgetBrowseId)) {
                    baseDrawerActivity.finish();
                } else if (browseFolderModel.getParentFolderId().equals("-5")
                        || browseFolderModel.getParentFolderId().equals("-999")) {
                    // 回到資料夾清單或路徑錯誤，無須做任何事
                } else {
                    try {
                        // A parent id that is not a number ends in the catch and finishes the
                        // activity; the parent "-3" parses and is browsed like a normal folder.
                        long folderId = Long.parseLong(browseFolderModel.getParentFolderId());
                        if ((folderId < 0 && folderId != -3)) {
                            // show folder list
                            baseDrawerActivity.onBackPressed();
                        } else {
                            FsInfo baseFsInfo = new FsInfo();
                            baseFsInfo.id = browseFolderModel.getParentFolderId();
                            baseFsInfo.display = browseFolderModel.getParentFolderName();
                            // Backup and read-only flags are carried over from the child folder's
                            // model to its parent.
                            baseFsInfo.isbackup = browseFolderModel.isBackup() ? "1" : "0";
                            baseFsInfo.isReadOnly = browseFolderModel.isReadOnly();

                            browseFolderModel = new BrowseFolderModel(baseDrawerActivity.apiConfig, baseFsInfo);
                            browseFolderModel.setBrowsePaging(ASUSWebstorage.fbPageEnable, 1, ASUSWebstorage.fbPageSize);
                            browseFolderModel.setSort(BrowseFolderModel.SortBy.getType(accSetting.browseSort),
                                    BrowseFolderModel.SortDirection.getType(accSetting.browseSortByDesc));
                            browseFolderModel.setSortDirection(BrowseFolderModel.SortDirection.getType(accSetting.browseSortByDesc));
                            if (fsInfoRecyclerViewAdapter != null) {
                                fsInfoRecyclerViewAdapter.setList(new ArrayList<>());
                                fsInfoRecyclerViewAdapter.notifyDataSetChanged();
                            }

                            if (!mSwipeRefreshLayout.isRefreshing()) {
                                // 開始更新
                                new Handler().postDelayed(() -> mSwipeRefreshLayout.setRefreshing(true), 0);
                            }

                            // The upload target follows the folder now shown, before its contents
                            // load through changePageBrowseReturnListener.
                            setUploadFolder(browseFolderModel.getBrowseFolderId());
                            AWSBrowseFolderHelper.getInstance().browseFolder(
                                    context, browseFolderModel, null, true, changePageBrowseReturnListener);
                        }
                    } catch (Exception e) {
                        baseDrawerActivity.finish();
                    }
                }
            }
        }
    }
}
