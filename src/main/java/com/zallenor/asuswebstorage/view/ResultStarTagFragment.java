/*
 * Shows the user's starred items and lets them open files and walk into starred folders. At the
 * top level, ResultStarredTask fetches the starred list, and items flagged infected or
 * privacy-risky are dropped before display. Inside a folder, AWSBrowseFolderHelper loads the
 * folder and its result reaches changePageBrowseReturnListener. folderIdList and folderNameList
 * form a paired navigation stack seeded with the FIRST_PAGE sentinel, so a size of 1 means the
 * starred top level. The back listener pops that stack before backProcess rebuilds the request for
 * whatever is now on top. Downloads stash the chosen item in tmpDownloadFs and finish in
 * activityResultListener once a destination comes back with request code 48 (file) or 49 (folder).
 */
package com.zallenor.asuswebstorage.view;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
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
import com.zallenor.asuswebstorage.ansytask.FolderDownloadProcessTask;
import com.zallenor.asuswebstorage.ansytask.GoFilePreviewTask;
import com.zallenor.asuswebstorage.ansytask.ResultStarredTask;
import com.zallenor.asuswebstorage.dto.BrowseToObject;
import com.zallenor.asuswebstorage.handler.entity.FsInfo;
import com.zallenor.asuswebstorage.model.DownloadModel;
import com.zallenor.asuswebstorage.model.InputFileNameDialog;
import com.zallenor.asuswebstorage.model.ResultStarredModel;
import com.zallenor.asuswebstorage.offlineaction.OfflineItem;
import com.zallenor.asuswebstorage.sqlite.entity.DownloadItem;
import com.zallenor.asuswebstorage.sqlite.helper.OfflineFileListHelper;
import com.zallenor.asuswebstorage.view.component.FsMenuBottomSheet;
import com.zallenor.asuswebstorage.view.component.SnackBarComponent;
import com.zallenor.asuswebstorage.view.navigate.FsInfoRecyclerViewAdapter;
import com.zallenor.asuswebstorage.vo.BrowseVo;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 搜尋結果頁Tag服務
 */

public class ResultStarTagFragment extends BrowseFragment {
    public static final String TAG = ResultStarTagFragment.class.getSimpleName();

    /**
     * Last starred list from ResultStarredTask after filtering; it is also handed to the adapter,
     * so later adapter edits act on this same list.
     */
    private ArrayList<FsInfo> starredList;
    private final String FIRST_PAGE = "first_page";
    /**
     * Folder ids opened from the starred list, innermost last; index 0 always holds the FIRST_PAGE
     * sentinel once onActivityCreated has run.
     */
    private ArrayList<String> folderIdList;
    /**
     * Display names matching folderIdList entry by entry.
     */
    private ArrayList<String> folderNameList;

    public static ResultStarTagFragment newInstance(Bundle bundle) {
        ResultStarTagFragment fragment = new ResultStarTagFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The top level starts with no back arrow; onSuccess of a folder browse turns it on and
        // backProcess turns it off again at the top.
        baseDrawerActivity.setHomeIsBack(false);
        baseDrawerActivity.getSupportActionBar().setTitle(R.string.home_starred);
        baseDrawerActivity.nowBrowseType = -514;

        folderIdList = new ArrayList<>();
        // Seeding both stacks with the sentinel keeps them the same length and lets
        // setInitBrowseFolder detect a first entry by comparing the top element.
        folderIdList.add(FIRST_PAGE);
        folderNameList = new ArrayList<>();
        folderNameList.add(FIRST_PAGE);

        recyclerView = (RecyclerView) fragmentView.findViewById(R.id.s_browse_recycler_view);

        // Order matters: setInitContentView assigns mSwipeRefreshLayout and emptyView, which
        // setInitBrowseFolder reaches through onRefreshData and runningRefreshLayout.
        initList();
        setInitContentView();
        setMenuClickListener();
        setInitBrowseFolder();

        baseDrawerActivity.setActivityResultCallbackListener(activityResultListener);
        baseDrawerActivity.setOfflineDownloadListener(offlineDownloadListener);
    }

    @Override
    protected void recyclerViewClickAction(int position) {
        // A position of -1 or a missing adapter list is treated as no selection and ignored.
        if (null == fsInfoRecyclerViewAdapter ||
                null == fsInfoRecyclerViewAdapter.getList() || position == -1) {
            return;
        }

        final FsInfo fi = fsInfoRecyclerViewAdapter.getList().get(position);

        // Files need both storage permissions; the real work happens in the callbacks, which run
        // only after requestPermissions below.
        if (fi.entryType == FsInfo.EntryType.File) {  //檔案
            String[] permissinStrings = {Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    Manifest.permission.READ_EXTERNAL_STORAGE};
            permissionUtil = new PermissionUtil(this, permissinStrings, new PermissionUtil.RequestListener() {
                @Override
                public void requestSuccess() {
                    //檢查離線檔案
                    OfflineItem oi = OfflineFileListHelper.getExistOfflineItem(context, fi.id);
                    File file = null;
                    if (oi != null) {
                        // The path is built by plain string joining with no separator added, so
                        // oi.path must already end with one.
                        file = new File(oi.path + fi.display);
                    }
                    // A local offline copy wins; the online preview is used only when no offline
                    // record exists or its file is gone.
                    if (file != null && file.exists()) { // 開啟離線檔案
                        ASUSWebstorage.openFile(context, file, fi.display.trim());
                    } else { //取得檔案預覽位址, 開啟線上播放相關服務
                        ((ASUSWebstorage) baseDrawerActivity.getApplicationContext()).playList = fsInfoRecyclerViewAdapter.getList();
                        ((ASUSWebstorage) baseDrawerActivity.getApplicationContext()).playIdx = position;
                        ((ASUSWebstorage) baseDrawerActivity.getApplicationContext()).playArea = 0;
                        // The application object now holds the whole current list, the clicked
                        // index and area 0, and the preview task itself receives only the item.
                        new GoFilePreviewTask(context, baseDrawerActivity.apiConfig, fi, null).execute(null, null);
                    }
                }

                @Override
                public void requestFail(String[] deniedPermissions) {
                    // On denial, a snackbar is shown whose action button calls
                    // IntentUtil.getDetail.
                    SnackBarComponent.showSnackBar(context, fragmentView, R.string.storage_access_required_download, R.string.tab_seeting_butt, new View.OnClickListener() {
                        @Override
                        public void onClick(View view) { //請至權限管理開啟讀寫
                            IntentUtil.getDetail(context);
                        }
                    });
                }
            });
            permissionUtil.requestPermissions();
        } else if (fi.entryType == FsInfo.EntryType.Folder) {  //資料夾
            //儲存所在資料夾,之後返回可用來判斷
            folderIdList.add(fi.id);
            // Id and name are pushed together so the two stacks stay index-aligned; backProcess
            // reads both from the same top position.
            folderNameList.add(fi.display);

            // A fresh request for the tapped folder: first page, page size and paging flag from
            // ASUSWebstorage, and sort order from the account settings.
            bto = new BrowseToObject(ASUSWebstorage.getApiCfg("0"), fi);
            bto.setBrowsePaging(ASUSWebstorage.fbPageEnable, 1, ASUSWebstorage.fbPageSize);
            bto.setSort(BrowseToObject.SortBy.getType(accSetting.browseSort),
                    BrowseToObject.SortDirection.getType(accSetting.browseSortByDesc));
            updateOffline = false;

            // The spinner starts here; every callback of changePageBrowseReturnListener stops it
            // again, including the failure ones.
            runningRefreshLayout(true);
            recyclerViewEventListener.goNextPage(bto);
        }

    }

    @Override
    protected boolean recyclerViewLongClickAction(int position) {
        // Long presses are consumed with no action.
        return true;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);

        MenuItem menuItem1 = menu.findItem(R.id.list_view_mode);
        if (menuItem1 != null) {
            // View mode 1 is paired with the grid icon, and any other mode with the list icon.
            if (getViewMode() == 1) {
                menuItem1.setIcon(ContextCompat.getDrawable(context, R.drawable.icon_gridview));
            } else {
                menuItem1.setIcon(ContextCompat.getDrawable(context, R.drawable.icon_listview));
            }
        }
    }

    @Override
    protected void showItemMenu(int position) {
        super.showItemMenu(position);

        // The listener's initializer copies the sheet and position from the base listener into its
        // own fields, which the overrides below use.
        fsMenuBottomSheet = initBottomSheet(position);

        fsMenuBottomSheet.setOnItemClickListener(new BottomSheetListener(position, fsMenuBottomSheet) {
            private FsMenuBottomSheet fsMenuBottomSheet;
            private int position;

            {
                fsMenuBottomSheet = getBottomSheet();
                position = getPosition();
            }

            @Override
            protected void onPermissionSuccess() {
                fsMenuBottomSheet.downloadItem(context, baseDrawerActivity.apiConfig, fsMenuBottomSheet.getFsInfo(), bto);
            }

            @Override
            public void onDownloadClick(FsInfo fsInfo) {
                // Saved before the base handler runs so activityResultListener can build the
                // download when the destination picker returns.
                tmpDownloadFs = fsInfo;
                super.onDownloadClick(fsInfo);
            }

            @Override
            public void onOpenClick(FsInfo fsInfo) {
                super.onOpenClick(fsInfo);

            }

            @Override
            public void onStarClick(FsInfo fsInfo) {
                // The row is removed when isStarred is true as read after staredItem returns; it
                // uses the listener's position, not the adapter's current one.
                fsMenuBottomSheet.staredItem(context, baseDrawerActivity.apiConfig, fsInfoRecyclerViewAdapter, fsInfo);
                if (fsInfo.isStarred) {
                    fsInfoRecyclerViewAdapter.removeItem(getPosition());
                    fsInfoRecyclerViewAdapter.notifyDataSetChanged();
                }
                fsMenuBottomSheet.dismissListBottomSheet();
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
            public void onOfficeOpenClick(FsInfo fsInfo) {
                // bv is the last folder browse result; only successBrowseDisplay sets it, and
                // failBrowseDisplay nulls it on a failed first page.
                fsMenuBottomSheet.officeOpenItem(context, fsInfo, bv);
            }

        });

        fsMenuBottomSheet.showListBottomSheet();
    }

    private BaseDrawerToolbarInterface.SwitchRecyclerViewClickListener switchRecyclerViewClickListener = new BaseDrawerToolbarInterface.SwitchRecyclerViewClickListener() {
        @Override
        public void onClick(MenuItem menuItem) {
            switchViewToListOrGrid(menuItem);
        }
    };

    private BaseDrawerToolbarInterface.BackClickListener backClickListener = new BaseDrawerToolbarInterface.BackClickListener() {
        @Override
        public void onClick() {
            // Logs the stack depth at error level on every back press.
            Log.e(TAG, folderIdList.size() + "");
            // The sentinel is never popped, so after this the stack holds at least one entry and
            // backProcess sees the parent on top.
            if (folderIdList.size() > 1) { //移除最後
                folderIdList.remove(folderIdList.size() - 1);
                folderNameList.remove(folderNameList.size() - 1);
            }
            backProcess(null);
        }
    };

    private RecyclerViewEventListener recyclerViewEventListener = new RecyclerViewEventListener() {
        // No further pages are requested, so each folder shows only the page fetched by
        // goNextPage.
        @Override
        public void onLoadMore(BrowseToObject bto) {
        }

        @Override
        public void goNextPage(BrowseToObject bto) {
            // All folder loads from this screen share changePageBrowseReturnListener, which drives
            // the title, list and spinner.
            AWSBrowseFolderHelper.getInstance().browseFolder(context, bto, null, true, baseDrawerActivity.ownerId, baseDrawerActivity.privilege, changePageBrowseReturnListener);
        }
    };

    private AWSBrowseFolderHelper.BrowseReturnListener changePageBrowseReturnListener = new AWSBrowseFolderHelper.BrowseReturnListener() {
        @Override
        public void onConnectFail() {
            runningRefreshLayout(false);
        }

        @Override
        public void onProgress(Integer... progress) {//進度條控制
        }

        @Override
        public void onSuccess(BrowseVo bv) {
            // Once any folder loads, the home button acts as back.
            baseDrawerActivity.setHomeIsBack(true);
            successBrowseDisplay(bv, true);
            runningRefreshLayout(false);
        }

        @Override
        public void onFail(BrowseVo bv) {
            failBrowseDisplay(bv);
            runningRefreshLayout(false);
        }

        @Override
        public void onFailAuth() {
            // The renewToken override also stops the spinner, so stopping twice here has no extra
            // effect.
            renewToken();
            runningRefreshLayout(false);
        }

    };

    /**
     * Must run before the first refresh, since it assigns the spinner and empty-view fields used
     * by the display methods.
     */
    private void setInitContentView() {
        inputFileNameDialog = new InputFileNameDialog(context);

        //Empty view
        emptyView = fragmentView.findViewById(R.id.s_browse_empty_msg_block);
        emptyView.setVisibility(View.GONE);

        ///Swipe to Refresh
        mSwipeRefreshLayout = (SwipeRefreshLayout) fragmentView.findViewById(R.id.swipe_refresh_layout);
        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                onRefreshData();
            }
        });


        // The public-share button is hidden when public sharing is disabled; the null check covers
        // layouts without that button.
        if (baseDrawerActivity.apiConfig.enableCreatePublicShare == 0) {
            if (fragmentView.findViewById(R.id.allSharesBt) != null)
                fragmentView.findViewById(R.id.allSharesBt).setVisibility(View.GONE);

        }
    }

    @Override
    protected void setInitBrowseFolder() {
        // Only loads on first entry, when the top of the stack is still the sentinel.
        if (folderIdList.get(folderIdList.size() - 1).equals(FIRST_PAGE)) { //首次進入
            onRefreshData();
        }
    }

    private void successStarredDisplay(ResultStarredModel resultStarredModel) {


        starredList = resultStarredModel.getSearchResult();
        // An empty or null result shows the starred empty message instead of the list.
        if (emptyView != null && (starredList == null || starredList.size() == 0)) {
            recyclerView.setVisibility(View.GONE);
            showEmptyView(context, R.id.s_browse_empty_img, R.drawable.empty_starred,
                    R.id.s_browse_empty_txt1, context.getString(R.string.feature_description_04),
                    R.id.s_browse_empty_txt2, context.getString(R.string.feature_description_05));
        } else {
            // Flagged items are removed in place, and i is stepped back so the element shifted
            // into slot i is checked too. For [a infected, b infected, c], removing a gives i=-1
            // then 0, b is removed the same way, and only c remains.
            for(int i=0;i<starredList.size();i++){
                if(starredList.get(i).isinfected||starredList.get(i).isprivacyrisk||starredList.get(i).isprivacysuspect) {
                    starredList.remove(i);
                    i--;
                }
            }
            recyclerView.setVisibility(View.VISIBLE);
            emptyView.setVisibility(View.GONE);
        }

        // The adapter gets the filtered list, and the click and display handlers are re-attached
        // on every top-level load.
        fsInfoRecyclerViewAdapter.setList(starredList);
        fsInfoRecyclerViewAdapter.setOnItemClickListener(recyclerViewItemClickListener);
        fsInfoRecyclerViewAdapter.setDisplayEventHandler(recyclerViewItemDisplayHandler);
        fsInfoRecyclerViewAdapter.notifyDataSetChanged();
        runningRefreshLayout(false);
    }

    @Override
    protected void successBrowseDisplay(BrowseVo bv, Boolean append) {
        this.bv = bv;

        // The action bar shows the opened folder's name in place of the starred title.
        baseDrawerActivity.getSupportActionBar().setTitle(this.bv.getBrowseFolderName());

        // The append argument does not change anything; the adapter list is replaced whenever the
        // folder has items.
        if (bv.getFsInfos().size() > 0) {
            fsInfoRecyclerViewAdapter.setList(bv.getFsInfos());
            fsInfoRecyclerViewAdapter.notifyDataSetChanged();

            recyclerView.setVisibility(View.VISIBLE);
            emptyView.setVisibility(View.GONE);
        } else {
            recyclerView.setVisibility(View.GONE);
            showEmptyView(context, R.id.s_browse_empty_img, R.drawable.empty_starred,
                    R.id.s_browse_empty_txt1, context.getString(R.string.feature_description_04),
                    R.id.s_browse_empty_txt2, context.getString(R.string.feature_description_05));
        }

        runningRefreshLayout(false);
    }

    @Override
    protected void failBrowseDisplay(BrowseVo bv) {
        if (bv.getBrowseType() == BrowseToObject.BrowseType.Browse) {
            // Only a first-page plain browse that failed or came back empty clears the list;
            // failures on later pages or of other browse types just stop the spinner.
            if (bv.getErrMsg().length() > 0 || bv.getBrowseTotal() == 0) {
                if (bv.getBrowsePage() == 1) { //fail and empty on first page
                    this.bv = null;
                    recyclerView.setVisibility(View.GONE);

                    // If no adapter exists yet, one is created using the "RecyclerViewMode"
                    // preference from the "aws" store, defaulting to 1, so the recycler view is
                    // left with an empty adapter rather than none.
                    if (fsInfoRecyclerViewAdapter == null) {
                        SharedPreferences sharedPreferences = ASUSWebstorage.applicationContext
                                .getSharedPreferences("aws", Context.MODE_PRIVATE);
                        int viewModeId = sharedPreferences.getInt("RecyclerViewMode", 1);
                        fsInfoRecyclerViewAdapter = new FsInfoRecyclerViewAdapter(
                                context, new ArrayList<FsInfo>(), baseDrawerActivity.apiConfig, viewModeId);
                        recyclerView.setAdapter(fsInfoRecyclerViewAdapter);
                    } else {
                        fsInfoRecyclerViewAdapter.setList(new ArrayList<FsInfo>());
                        fsInfoRecyclerViewAdapter.notifyDataSetChanged();
                    }
                }
            }
        }

        runningRefreshLayout(false);
    }

    @Override
    protected void renewToken() {
        super.renewToken();
        runningRefreshLayout(false);
    }

    @Override
    protected void backProcess(View v) {   //返回上一層按鈕
        super.backProcess(v);

        // An empty stack leaves everything unchanged; the back listener never pops below the
        // sentinel.
        if (folderIdList.isEmpty()) return;
        runningRefreshLayout(true);

        // The old folder's rows are cleared before the parent loads, so stale entries do not show
        // during the request.
        if (fsInfoRecyclerViewAdapter != null) {
            fsInfoRecyclerViewAdapter.setList(new ArrayList<FsInfo>());
            fsInfoRecyclerViewAdapter.notifyDataSetChanged();
        }

        // In a subfolder, the parent is rebuilt from the id and name on top of the navigation
        // stack, and the backup and read-only flags are carried over from the current bto.
        if (folderIdList.size() > 1) { //子層
            baseDrawerActivity.setHomeIsBack(true);

            FsInfo fsInfo = new FsInfo();
            fsInfo.id = folderIdList.get(folderIdList.size() - 1);
            fsInfo.display = folderNameList.get(folderNameList.size() - 1);
            // The backup flag is carried as "1" or "0" and read-only is copied from the request
            // being left. For example, with stack [first_page, A, B] a back press pops B, and A is
            // rebuilt here from the top id and name.
            fsInfo.isbackup = bto.isBackup() ? "1" : "0";
            fsInfo.isReadOnly = bto.isReadOnly();
            bto = new BrowseToObject(ASUSWebstorage.getApiCfg("0"), fsInfo);
            bto.setBrowsePaging(ASUSWebstorage.fbPageEnable, 1, ASUSWebstorage.fbPageSize);
            bto.setSort(BrowseToObject.SortBy.getType(accSetting.browseSort),
                    BrowseToObject.SortDirection.getType(accSetting.browseSortByDesc));

            updateOffline = false;
            recyclerViewEventListener.goNextPage(bto);
        } else if (folderIdList.size() < 2) { //第一層
            baseDrawerActivity.getSupportActionBar().setTitle(R.string.home_starred);
            baseDrawerActivity.setHomeIsBack(false);

            // Rebuilding the options menu lets onCreateOptionsMenu set the view-mode icon again
            // for the top level.
            baseDrawerActivity.supportInvalidateOptionsMenu();
            onRefreshData();
        }

    }

    private void setMenuClickListener() {
        baseDrawerActivity.setSwitchRecyclerViewClickListener(switchRecyclerViewClickListener);
        baseDrawerActivity.setBackClickListener(backClickListener);
        setRecyclerViewEventListener(recyclerViewEventListener);
    }

    private void runningRefreshLayout(final boolean isRunning) {
        if (isRunning) {
            // Starting is posted to the current thread's looper and runs after the current
            // message; a stop issued before that post runs is overridden by the later start.
            if (!mSwipeRefreshLayout.isRefreshing())
                new Handler().postDelayed(new Runnable() {
                    @Override public void run() {
                        mSwipeRefreshLayout.setRefreshing(true);
                    }
                }, 0);

        } else mSwipeRefreshLayout.setRefreshing(false);
    }

    private void onRefreshData() {
        // Inside a folder, a refresh reloads the current request; at the top level, it re-runs the
        // starred query.
        if (folderIdList.size() > 1) { //子層
            recyclerViewEventListener.goNextPage(bto);
        } else if (folderIdList.size() < 2) { //第一層
            // The shared helper is marked busy while the starred task runs and is cleared only in
            // the success callback.
            AWSBrowseFolderHelper.getInstance().isRunning = true;
            runningRefreshLayout(true);
            new ResultStarredTask(context, baseDrawerActivity.apiConfig) {
                @Override
                public void successSearchStarred(ResultStarredModel model) {
                    super.successSearchStarred(model);

                    AWSBrowseFolderHelper.getInstance().isRunning = false;
                    successStarredDisplay(model);
                }
            }.execute(null, null);
        }
    }

    //下載用暫存檔案資訊
    private FsInfo tmpDownloadFs;

    private ActivityResultListener activityResultListener = new ActivityResultListener() { //活動返回事件
        @Override
        public void onActivityResultCallBack(int requestCode, int resultCode, Intent data) {
            if (resultCode == Activity.RESULT_OK) {
                // Only codes 48 (single file) and 49 (folder) are handled; other results are
                // ignored.
                if (requestCode == 48 || requestCode == 49) {
                    Uri uri = null;
                    uri = data.getData();
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                        // From KitKat on, read and write access to the chosen URI is persisted so
                        // it stays usable after this activity ends.
                        context.getContentResolver().takePersistableUriPermission(uri, Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                    }

                    DownloadItem downloadItem = new DownloadItem();
                    switch (requestCode) {
                        case 48: //檔案下載
                            // The stored id must be numeric; Long.valueOf throws
                            // NumberFormatException otherwise.
                            downloadItem.fileid = Long.valueOf(tmpDownloadFs.id);
                            downloadItem.userid = baseDrawerActivity.apiConfig.userid;
                            downloadItem.homeid = baseDrawerActivity.apiConfig.deviceId;
                            downloadItem.filename = tmpDownloadFs.display;
                            downloadItem.size = tmpDownloadFs.fsize;
                            downloadItem.fileuploadtime = tmpDownloadFs.fileUploadTime;
                            downloadItem.areaid = 0;

                            // These checks are not exclusive, so later ones win: an item that is
                            // both privacy-risky and infected ends with ISINFECTED, giving
                            // infected over suspect over risk.
                            if (tmpDownloadFs.isprivacyrisk == true)
                                downloadItem.status = DownloadItem.PRIVACY_RISK;
                            if (tmpDownloadFs.isprivacysuspect == true)
                                downloadItem.status = DownloadItem.PRIVACY_SUSPECT;
                            if (tmpDownloadFs.isinfected == true)
                                downloadItem.status = DownloadItem.ISINFECTED;
                            // The chosen destination is remembered application-wide, and
                            // downloadType records 1 for a file and 2 for a folder.
                            ASUSWebstorage.lastDownloadPath = uri.toString();
                            DownloadService.downloadType = 1;
                            new AddDownloadTask(context, uri.toString(), downloadItem, baseDrawerActivity.apiConfig.userid, downloadItem.filename).execute(null, null);
                            break;
                        case 49: //資料夾下載
                            // The folder task takes an array, so the single saved folder is
                            // wrapped in one.
                            FsInfo fsInfos[] = {tmpDownloadFs};
                            ASUSWebstorage.lastDownloadPath = uri.toString();
                            DownloadService.downloadType = 2;
                            new FolderDownloadProcessTask(context, 0, baseDrawerActivity.apiConfig, fsInfos, uri.toString(), baseDrawerActivity.ownerId, baseDrawerActivity.privilege) {
                                @Override
                                protected void onGetAllDownloadList(List<DownloadItem> sendList) {
                                    super.onGetAllDownloadList(sendList);

                                }
                            }.execute(null, null);
                            break;
                    }
                }
            }
        }
    };
    private BroadcastInterface.OfflineDownloadListener offlineDownloadListener = new BroadcastInterface.OfflineDownloadListener() {
        // One percent value is shared across all download ids, so progress from different
        // downloads overwrites it.
        int nowPercent = 0;

        @Override
        public void onProgress(Intent intent) {
            // A missing id yields -999, which is then looked up as the string key "-999".
            long downloadId = intent.getLongExtra("dlid", -999);
            final int percent = intent.getIntExtra("percent", 0);

            Log.e(TAG + downloadId, String.valueOf(percent));

            DownloadItem downloadItem =
                    ASUSWebstorage.offlineDownloadItems.get(String.valueOf(downloadId));
            if (downloadItem != null) {
                // Any progress for a tracked offline item refreshes the list, and a change in
                // percent triggers one more refresh.
                fsInfoRecyclerViewAdapter.notifyDataSetChanged();
                if (percent != nowPercent) {
                    fsInfoRecyclerViewAdapter.notifyDataSetChanged();
                    nowPercent = percent;
                }
            }
        }

        @Override
        public void onComplete(Intent intent) {
            final long fileId = intent.getLongExtra("dlid", -999);
            int dlstatus = intent.getIntExtra("dlstatus", -1);

            // Each of the three failure statuses shows a dialog whose button deletes the offline
            // record for the id and redraws the list; other statuses, including success, show
            // nothing.
            if (dlstatus == DownloadModel.DownloadStatus.NotEnoughSpace.getInt()) {
                materialDialogComponent.showMessage(null, context.getString(R.string.cloud_status_224), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        OfflineFileListHelper.deleteOfflineItem(context, String.valueOf(fileId));
                        fsInfoRecyclerViewAdapter.notifyDataSetChanged();
                        materialDialogComponent.dismiss();
                    }
                });
                materialDialogComponent.show();
            } else if (dlstatus == DownloadModel.DownloadStatus.Fail.getInt()) {
                materialDialogComponent.showMessage(null, context.getString(R.string.dialog_na_server_fail), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        OfflineFileListHelper.deleteOfflineItem(context, String.valueOf(fileId));
                        fsInfoRecyclerViewAdapter.notifyDataSetChanged();
                        materialDialogComponent.dismiss();
                    }
                });
                materialDialogComponent.show();
            } else if (dlstatus == DownloadModel.DownloadStatus.NoNetwork.getInt()) {
                materialDialogComponent.showMessage(null, context.getString(R.string.dialog_buildtunnel_fail_disconnection_mesg), new View.OnClickListener() {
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
}
