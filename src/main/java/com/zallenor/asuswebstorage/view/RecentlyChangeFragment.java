/*
 * Shows the recent-changes listing in a swipe-to-refresh RecyclerView, fetched through the
 * AWSBrowseFolderHelper singleton, rendered by successBrowseDisplay and cleared by
 * failBrowseDisplay. onActivityCreated wires things in a fixed order: content view and refresh
 * gesture, then setInitBrowseFolder (builds bto and starts the first browse when the handler
 * reports no error), then the list adapter, then toolbar, paging, item-edit, activity-result and
 * offline-download listeners registered on the host activity. Swipe, toolbar refresh, refreshData
 * and move/remove broadcasts all go through onRefreshData, which clears selection and re-browses
 * page 1 with the shared bto. The item bottom sheet saves the item chosen for download in
 * tmpDownloadFs, and the activity-result listener reads it back when a picker returns a Uri for
 * request code 48 or 49.
 */
package com.zallenor.asuswebstorage.view;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.widget.CheckBox;

import com.zallenor.asuswebstorage.ASUSWebstorage;
import com.zallenor.asuswebstorage.AWSBrowseFolderHelper;
import com.zallenor.asuswebstorage.DownloadService;
import com.zallenor.asuswebstorage.R;
import com.zallenor.asuswebstorage.ansytask.AddDownloadTask;
import com.zallenor.asuswebstorage.ansytask.BrowseToCloudTask;
import com.zallenor.asuswebstorage.ansytask.FolderDownloadProcessTask;
import com.zallenor.asuswebstorage.dto.BrowseToObject;
import com.zallenor.asuswebstorage.handler.FolderBrowseHandler;
import com.zallenor.asuswebstorage.handler.entity.FsInfo;
import com.zallenor.asuswebstorage.model.DownloadModel;
import com.zallenor.asuswebstorage.sqlite.entity.DownloadItem;
import com.zallenor.asuswebstorage.sqlite.helper.OOBEFlagHelper;
import com.zallenor.asuswebstorage.sqlite.helper.OfflineFileListHelper;
import com.zallenor.asuswebstorage.view.capture.action.MultiDWModel;
import com.zallenor.asuswebstorage.view.capture.action.MultiDownloadAction;
import com.zallenor.asuswebstorage.view.component.FsMenuBottomSheet;
import com.zallenor.asuswebstorage.view.navigate.BrowseActivityUtility;
import com.zallenor.asuswebstorage.view.navigate.DividerListItemDecoration;
import com.zallenor.asuswebstorage.view.navigate.FsInfoRecyclerViewAdapter;
import com.zallenor.asuswebstorage.vo.BrowseVo;

import java.util.ArrayList;
import java.util.List;

/**
 * Recent-changes browse screen; shares bto, bv, the adapter and the swipe layout with
 * BrowseFragment, and hooks its listeners into the hosting drawer activity.
 */
public class RecentlyChangeFragment extends BrowseFragment {

    /**
     * Also used as a log tag prefix, with the download id appended, in the offline progress
     * callback.
     */
    public static final String TAG = RecentlyChangeFragment.class.getSimpleName();

    /**
     * Built in setInitBrowseFolder; a non-empty errMsg on it decides that no browse is started
     * there.
     */
    private FolderBrowseHandler fbHandler;

    private FsInfo[] folderInfos;

    private FsInfo[] fsInfos;

    /**
     * Reset to false on creation and after every result of browseReturnListener except a
     * connection failure; onRefreshData passes it as browseFolder's fourth argument.
     */
    private boolean isSameActivity;

    /**
     * Item picked from the bottom sheet for download; the picker result handler reads it for
     * request codes 48 and 49, so it must be set before that picker returns.
     */
    private FsInfo tmpDownloadFs;

    /**
     * Title shown by the browse progress callback when bto's id equals the "circle_folder_id"
     * argument.
     */
    private String homeName = "";

    /**
     * Read from the "browseType" argument, -1 when absent, and mapped through
     * BrowseToObject.BrowseType.getType when bto is built.
     */
    private int browseType = -1;


    /**
     * fragment實體化.
     *
     * @param param1 fragment arguments.
     * @return A new instance of fragment RecentlyChangeFragment.
     */
    public static RecentlyChangeFragment newInstance(Bundle param1) {
        // The caller's bundle becomes the arguments as is; onActivityCreated calls
        // getArguments().getInt and the browse listener calls getArguments().getString, so passing
        // null makes both throw.
        RecentlyChangeFragment fragment = new RecentlyChangeFragment();
        Bundle args = param1;
        fragment.setArguments(args);
        return fragment;
    }


    /**
     * Setup order matters: setInitContentView assigns mSwipeRefreshLayout, which
     * setInitBrowseFolder reads through isRefreshing(), and emptyView must exist before any result
     * can call showEmptyView.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        baseDrawerActivity.setHomeIsBack(false);
        baseDrawerActivity.getSupportActionBar().setTitle(R.string.home_starred);
        baseDrawerActivity.nowBrowseType = -515;

        ASUSWebstorage.isFirstTimeToAp = false; //not First Time

        useSearch = false;

        this.isCircle = false;

        isSameActivity = false;

        // Falls back to -1 when the argument bundle has no "browseType" entry.
        browseType = getArguments().getInt("browseType", -1);

        emptyView = fragmentView.findViewById(R.id.s_browse_empty_msg_block);

        // Kept hidden until a browse returns no items, at which point successBrowseDisplay fills
        // it through showEmptyView.
        emptyView.setVisibility(View.GONE);

        setInitContentView();

        setSearchBar();

        setInitBrowseFolder();

        // Assigned again inside initList from the same view id, so both point at the same
        // RecyclerView.
        recyclerView = (RecyclerView) fragmentView.findViewById(R.id.s_browse_recycler_view);

        initList();

        setMenuClickListener();

        //設定瀏覽相關監聽器
        setRecyclerViewEventListener(recyclerViewEventListener);

        //設定檔案異動監聽器
        baseDrawerActivity.setItemEditListener(itemEditListener);

        //設定Activity came back監聽器
        baseDrawerActivity.setActivityResultCallbackListener(activityResultListener);

        // Download progress and completion broadcasts reach offlineDownloadListener only after
        // this registration.
        baseDrawerActivity.setOfflineDownloadListener(offlineDownloadListener);
    }

    /**
     * Adds nothing beyond the base menu setup.
     */
    @Override
    public void onCreateOptionsMenu(final Menu menu, final MenuInflater menuInflater) {
        super.onCreateOptionsMenu(menu, menuInflater);

    }

    /**
     * Builds the bottom sheet for one row and attaches a listener whose callbacks each forward to
     * a sheet method with this fragment's context, the activity's apiConfig and, where needed, the
     * adapter, the row position and bto.
     */
    @Override
    protected void showItemMenu(int position) {

        super.showItemMenu(position);

        fsMenuBottomSheet = initBottomSheet(position);

        fsMenuBottomSheet.setOnItemClickListener(new BottomSheetListener(position, fsMenuBottomSheet) {

            // Copied from the listener's own getters when the listener is created, so callbacks
            // keep targeting this sheet and row even if a later showItemMenu call replaces the
            // fragment's fsMenuBottomSheet field.
            private FsMenuBottomSheet fsMenuBottomSheet = getBottomSheet();

            private int position = getPosition();

            @Override
            protected void onPermissionSuccess() {

                fsMenuBottomSheet.downloadItem(
                        RecentlyChangeFragment.this.context,
                        baseDrawerActivity.apiConfig,
                        fsMenuBottomSheet.getFsInfo(),
                        bto
                );
            }

            @Override
            public void onDownloadClick(FsInfo f) {
                // Saved before the base handling runs, because the picker result for code 48 or 49
                // arrives later and only finds the item through this field.
                tmpDownloadFs = f;
                super.onDownloadClick(f);
            }

            @Override
            public void onOpenClick(FsInfo f) {
                super.onOpenClick(f);
            }

            @Override
            public void onShare(FsInfo fs) {

                // The position is passed so the sheet can act on that row of the adapter.
                fsMenuBottomSheet.goShareSettingView(
                        RecentlyChangeFragment.this.context,
                        baseDrawerActivity.apiConfig,
                        fsInfoRecyclerViewAdapter,
                        fs,
                        position
                );
            }

            @Override
            public void onCopyShareLink(FsInfo fs) {

                fsMenuBottomSheet.copyShareLink(
                        RecentlyChangeFragment.this.context,
                        baseDrawerActivity.apiConfig,
                        fs,
                        fsInfoRecyclerViewAdapter,
                        position
                );
            }

            @Override
            public void onStarClick(FsInfo fs) {

                // Passes the adapter so the sheet can reflect the star change in the list.
                fsMenuBottomSheet.staredItem(
                        RecentlyChangeFragment.this.context,
                        baseDrawerActivity.apiConfig,
                        fsInfoRecyclerViewAdapter,
                        fs
                );
            }

            @Override
            public void onOfflineClick(FsInfo f) {
                super.onOfflineClick(f);
            }

            @Override
            public void onRenameClick(FsInfo fs) {

                // Renaming goes through the shared inputFileNameDialog and gets the row position
                // and bto along with the item.
                fsMenuBottomSheet.renameItem(
                        RecentlyChangeFragment.this.context,
                        baseDrawerActivity.apiConfig,
                        fsInfoRecyclerViewAdapter,
                        fs,
                        position,
                        inputFileNameDialog,
                        bto
                );
            }

            @Override
            public void onDeleteClick(FsInfo fs) {

                // The row to delete is given to the sheet by adapter position together with the
                // adapter and bto.
                fsMenuBottomSheet.deleteItem(
                        RecentlyChangeFragment.this.context,
                        baseDrawerActivity.apiConfig,
                        fsInfoRecyclerViewAdapter,
                        position,
                        bto
                );
            }

            @Override
            public void onMessageClick(FsInfo fs) {

                fsMenuBottomSheet.goMessageView(
                        RecentlyChangeFragment.this.context,
                        baseDrawerActivity.apiConfig,
                        fs
                );
            }

            @Override
            public void onCopyClick(FsInfo fs){

                // Copy receives the item and bto but neither the adapter nor a position.
                fsMenuBottomSheet.copyItem(
                        RecentlyChangeFragment.this.context,
                        baseDrawerActivity.apiConfig,
                        fs,
                        bto
                );
            }
        });


        // Shown only after the listener is attached, so every menu tap is handled.
        fsMenuBottomSheet.showListBottomSheet();
    }


    /**
     * Builds the list with a divider decoration, a scroll listener that only forwards to the base
     * callbacks, an empty adapter and a vertical LinearLayoutManager.
     */
    @Override
    protected void initList(){

        listItemDecoration = new DividerListItemDecoration(context, 1);

        recyclerView = (RecyclerView) fragmentView.findViewById(R.id.s_browse_recycler_view);

        //
        // set list listener
        //
        recyclerView.setOnScrollListener(new RecyclerView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
            }
        });

        // Starts empty; successBrowseDisplay or successByInitCacheBrowse later replaces the list
        // through setList.
        fsInfoRecyclerViewAdapter = new FsInfoRecyclerViewAdapter(context, new ArrayList<FsInfo>(), baseDrawerActivity.apiConfig, 1);

        //選單觸發事件
        fsInfoRecyclerViewAdapter.setOnItemClickListener(recyclerViewItemClickListener);

        setRecyclerView(recyclerView, fsInfoRecyclerViewAdapter, 0, new LinearLayoutManager(context), null, null, listItemDecoration);
    }


    /**
     * Binds the swipe layout and, when account settings exist and public share creation is
     * disabled (0), hides the all-shares button if the layout contains one.
     */
    private void setInitContentView(){

        mSwipeRefreshLayout = (SwipeRefreshLayout) fragmentView.findViewById(R.id.swipe_refresh_layout);

        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Spinner is turned on first; onRefreshData only calls setRefreshing(true) when it
                // is off, so the repeat has no effect.
                mSwipeRefreshLayout.setRefreshing(true);

                RecentlyChangeFragment.this.onRefreshData();
            }
        });

        //設定更多內容
        if(accSetting != null && baseDrawerActivity.apiConfig.enableCreatePublicShare == 0){
            if(fragmentView.findViewById(R.id.allSharesBt) != null)
                fragmentView.findViewById(R.id.allSharesBt).setVisibility(View.GONE);
        }
    }


    /**
     * Creates the browse handler; on error it shows the handler's message and does not assign bto
     * here, otherwise it builds bto, sets title, paging and sort, shows the spinner and starts the
     * first browse.
     */
    @Override
    protected void setInitBrowseFolder(){

        super.setInitBrowseFolder();

        fbHandler = new FolderBrowseHandler(this.context, baseDrawerActivity.apiConfig, baseDrawerActivity.ownerId, baseDrawerActivity.privilege);

        if(fbHandler.errMsg.length() > 0) {
            fbHandler.showErrorMessage(materialDialogComponent, baseDrawerActivity);
        }else{

            // Uses the config fetched with key "0", the same key onRefreshData re-reads before
            // each refresh.
            bto = new BrowseToObject(ASUSWebstorage.getApiCfg("0"), BrowseToObject.BrowseType.getType(browseType));

            bto.setBrowseName(getString(R.string.home_recent_changes));
            // Paging starts at page 1, the page onRefreshData resets to on every refresh.
            bto.setBrowsePaging(false, 1, 20);

            //修改步驟欄的首頁文字
            baseDrawerActivity.getSupportActionBar().setTitle(bto.getBrowseName());

            //設置預設排序
            try {
                // Any exception here, including the NullPointerException a null accSetting would
                // cause, is swallowed and bto keeps whatever sort it had.
                bto.setSort(BrowseToObject.SortBy.getType(accSetting.browseSort), BrowseToObject.SortDirection.getType(accSetting.browseSortByDesc));
            } catch (Exception s){

            }

            updateOffline = false;

            // The spinner is switched on through a Handler post with zero delay, so
            // setRefreshing(true) runs on a later turn of the main message loop rather than inside
            // this call.
            if(!mSwipeRefreshLayout.isRefreshing()) {

                //顯示等待圖
                final Handler delayPopHandler = new Handler();

                final Runnable delayPopRunner = new Runnable() {
                    @Override
                    public void run() {
                        mSwipeRefreshLayout.setRefreshing(true);
                    }
                };
                delayPopHandler.postDelayed(delayPopRunner, 0);
            }

            // Results arrive at browseReturnListener, which both displays them and stops the
            // spinner started above.
            AWSBrowseFolderHelper.getInstance().browseFolder(context, bto, null, true, baseDrawerActivity.ownerId, baseDrawerActivity.privilege, browseReturnListener);
        }
    }

    /**
     * 當取得檔案或資料夾清單時要執行的事情(To Override).
     *
     * @param bv browse vo.
     */
    @Override
    protected void successBrowseDisplay(BrowseVo bv, Boolean alsoFailUpdateDisplay){

        // Keeps the result so later move requests from the picker results can pass it to
        // BrowseActivityUtility.
        this.bv = bv;

        // The check-all box, when present in the layout, is unchecked on every new result.
        if (fragmentView.findViewById(R.id.btn_check_all) != null) {
            ((CheckBox)fragmentView.findViewById(R.id.btn_check_all)).setChecked(false);
        }

        // A result served from cache triggers a BrowseToCloudTask with the same bto.
        if(bv.isCachData()){
            new BrowseToCloudTask(context, bto, null).execute(null,(Void[])null);
        }

        // A null list and an empty list both lead to the empty-view branch.
        if(bv.getFsInfos() != null && bv.getFsInfos().size() > 0){

            recyclerView.setVisibility(View.VISIBLE);

            emptyView.setVisibility(View.GONE);
            fsInfoRecyclerViewAdapter.setList(bv.getFsInfos());
            fsInfoRecyclerViewAdapter.notifyDataSetChanged();

            //選單觸發事件
            fsInfoRecyclerViewAdapter.setOnItemClickListener(recyclerViewItemClickListener);

            //選單顯示事件
            fsInfoRecyclerViewAdapter.setDisplayEventHandler(recyclerViewItemDisplayHandler);
        } else {

            recyclerView.setVisibility(View.GONE);

            // Shows the recent-changes empty image and message, with an empty second text line.
            showEmptyView(
                    context,
                    R.id.s_browse_empty_img,
                    R.drawable.empty_recently_change,
                    R.id.s_browse_empty_txt1,
                    getString(R.string.recent_changed_empty),
                    R.id.s_browse_empty_txt2,
                    ""
            );
        }

        // With the resource flag false, the static first-use flag is cleared and 0 is persisted;
        // the else branch runs whenever the resource is true and persists 0 only when the static
        // flag is still set and the screen is portrait or not extra-large, so an extra-large
        // screen in landscape keeps it, while the same screen in portrait clears it.
        if((!getResources().getBoolean(R.bool.isFirstTimeToUse))){
            ASUSWebstorage.isFirstTimeToUse = false;
            OOBEFlagHelper.updateFirstTimeToUseFlag(context, 0);
        }else if((getResources().getBoolean(R.bool.isFirstTimeToUse))){

            if(ASUSWebstorage.isFirstTimeToUse) {

                if ((getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) ||
                        (getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) != Configuration.SCREENLAYOUT_SIZE_XLARGE) {

                    OOBEFlagHelper.updateFirstTimeToUseFlag(context, 0);
                }
            }
        }

        // Both browse listeners pass true; outside select mode this leaves multi-select with
        // false, inside it re-shows the check-all button.
        if(alsoFailUpdateDisplay){

            if(fsInfoRecyclerViewAdapter != null && !fsInfoRecyclerViewAdapter.getIsSelectMode()) {
                cancelMultiSelectMode(false);
            }else if(fragmentView.findViewById(R.id.btn_check_all) != null){

                fragmentView.findViewById(R.id.btn_check_all).setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * By Cache瀏覽.
     */
    @Override
    protected void successByInitCacheBrowse() {

        // Starts another browse with fourth argument false; only a success matters, replacing the
        // adapter list without changing list or empty-view visibility, and every failure callback
        // is empty.
        AWSBrowseFolderHelper.getInstance().browseFolder(context, bto, null, false, baseDrawerActivity.ownerId, baseDrawerActivity.privilege, new AWSBrowseFolderHelper.BrowseReturnListener() {
            @Override
            public void onProgress(Integer... values) {
            }

            @Override
            public void onSuccess(BrowseVo result) {

                if(fsInfoRecyclerViewAdapter != null){
                    fsInfoRecyclerViewAdapter.setList(result.getFsInfos());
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
     * Only a Browse-type result on page 1 that has an error message or zero total is cleared; a
     * failure on page 2, for example, leaves the rows already loaded untouched.
     */
    @Override
    protected void failBrowseDisplay(BrowseVo bv){

        if(bv.getBrowseType() == BrowseToObject.BrowseType.Browse){

            if ((bv.getErrMsg().length() > 0 || bv.getBrowseTotal() == 0) && bv.getBrowsePage() == 1) {

                // Dropping bv means later move results receive null as their browse result until
                // the next success.
                this.bv = null;

                recyclerView.setVisibility(View.GONE);

                // Creates and installs a fresh empty adapter if none exists, otherwise empties the
                // current one in place; the empty view is not shown here.
                if(fsInfoRecyclerViewAdapter == null){
                    fsInfoRecyclerViewAdapter = new FsInfoRecyclerViewAdapter(this.context, new ArrayList<FsInfo>(), baseDrawerActivity.apiConfig, 1);

                    //重置RecyclerView
                    recyclerView.setAdapter(fsInfoRecyclerViewAdapter);
                }else{
                    fsInfoRecyclerViewAdapter.setList(new ArrayList<FsInfo>());
                    fsInfoRecyclerViewAdapter.notifyDataSetChanged();
                }
            }
        }
    }


    /**
     * Adds nothing beyond the base token renewal, which runs when a browse reports an auth
     * failure.
     */
    @Override
    protected void renewToken(){

        super.renewToken();
    }

    /**
     * View-taking variant of refreshData; the view argument is ignored.
     */
    public void refreshData(View v){
        onRefreshData();
    }

    @Override
    protected void refreshData() {
        onRefreshData();
    }

    /**
     * Common refresh path: ensures the spinner, leaves multi-select, discards the selection,
     * re-reads apiConfig into bto, returns to page 1 and browses again into browseReturnListener;
     * without bto only the first three steps happen.
     */
    private void onRefreshData() {

        if (!mSwipeRefreshLayout.isRefreshing()) {

            mSwipeRefreshLayout.setRefreshing(true);
        }

        cancelMultiSelectMode(true);

        if(fsInfoRecyclerViewAdapter != null && fsInfoRecyclerViewAdapter.getSelectItems() != null) {

            // clear() empties the list object itself, so every other reference to it also sees it
            // empty, before the adapter's reference is set to null.
            fsInfoRecyclerViewAdapter.getSelectItems().clear();
            fsInfoRecyclerViewAdapter.setSelectItems(null);
        }

        if (bto != null) {

            //update apicfg
            baseDrawerActivity.apiConfig = ASUSWebstorage.getApiCfg("0");
            bto.setApicfg(baseDrawerActivity.apiConfig);

            //正常回到第一頁
            bto.setBrowsePage(1);

            updateOffline = false;

            AWSBrowseFolderHelper.getInstance().browseFolder(context, bto, null, isSameActivity, baseDrawerActivity.ownerId, baseDrawerActivity.privilege, browseReturnListener);
        }
    }

    /**
     * Set Menu Item Click Listener
     */
    private void setMenuClickListener(){

        // Routes the toolbar refresh action to this fragment's refresh path.
        baseDrawerActivity.setRefreshClickListener(refreshClickListener);
    }

    /**
     * 重新整理監聽器
     */
    public BaseDrawerToolbarInterface.RefreshClickListener refreshClickListener = new BaseDrawerToolbarInterface.RefreshClickListener() {
        @Override
        public void onClick() {
            // Same path as swipe-to-refresh and the move/remove broadcasts.
            RecentlyChangeFragment.this.onRefreshData();
        }
    };

    /**
     * 仔細的Browse動作監聽器
     */
    private AWSBrowseFolderHelper.BrowseReturnListener browseReturnListener = new AWSBrowseFolderHelper.BrowseReturnListener() {

        @Override
        public void onProgress(Integer... values) {

            // Only progress value 0 is handled: the title becomes homeName when bto's id matches
            // the "circle_folder_id" argument, else bto's name, and the activity progress bar is
            // set to 10000 and made indeterminate.
            switch (values[0]) {
                case 0: {

                    if (RecentlyChangeFragment.this.getArguments().getString("circle_folder_id") != null &&
                            RecentlyChangeFragment.this.bto.getBrowseId().equals(getArguments().getString("circle_folder_id"))) {

                        baseDrawerActivity.getSupportActionBar().setTitle(homeName);
                    } else {

                        baseDrawerActivity.getSupportActionBar().setTitle(bto.getBrowseName());
                    }

                    baseDrawerActivity.setSupportProgress(10000);
                    baseDrawerActivity.setSupportProgressBarIndeterminate(true);
                    break;
                }
            }
        }

        @Override
        public void onSuccess(BrowseVo result) {

            // Flags are reset before the display step; the progress bar and spinner are stopped
            // only afterwards, on success, failure and auth failure alike.
            isBrowsingMore = false;
            isSameActivity = false;

            successBrowseDisplay(result, true);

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

            // The token is renewed; the refresh is not retried from this listener.
            renewToken();

            baseDrawerActivity.setSupportProgressBarIndeterminate(false);
            mSwipeRefreshLayout.setRefreshing(false);
        }

        @Override
        public void onConnectFail() {

            // Only the spinner is stopped; isBrowsingMore, isSameActivity and the indeterminate
            // progress bar keep their current state.
            mSwipeRefreshLayout.setRefreshing(false);
        }

    };

    /**
     * Listener used by goNextPage; unlike browseReturnListener it never touches the spinner,
     * progress bar or browsing flags.
     */
    private AWSBrowseFolderHelper.BrowseReturnListener changePageBrowseReturnListener = new AWSBrowseFolderHelper.BrowseReturnListener() {

        @Override
        public void onProgress(Integer... values) {

            switch (values[0]){
                case 0 :{

                    baseDrawerActivity.getSupportActionBar().setTitle(bto.getBrowseName());

                    // Home stays a menu button when bto's id equals MySyncFolderId, "0", "-3" or
                    // "-5"; any other id turns it into a back arrow.
                    if(bto.getBrowseId().equals(baseDrawerActivity.apiConfig.MySyncFolderId)  || bto.getBrowseId().equals("0") || bto.getBrowseId().equals("-3") || bto.getBrowseId().equals("-5")){

                        baseDrawerActivity.setHomeIsBack(false);
                    }else{

                        baseDrawerActivity.setHomeIsBack(true);
                    }

                    break;
                }
            }
        }

        @Override
        public void onSuccess(BrowseVo result) {

            successBrowseDisplay(result, true);
        }

        @Override
        public void onFail(BrowseVo bv) {

            failBrowseDisplay(bv);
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
     * 設定翻頁監聽器.
     */
    private RecyclerViewEventListener recyclerViewEventListener = new RecyclerViewEventListener(){

        // Empties the adapter first so the old page's rows are gone while the requested page
        // loads, then browses with no existing list and fourth argument true into
        // changePageBrowseReturnListener.
        @Override
        public void goNextPage(BrowseToObject result) {

            if(fsInfoRecyclerViewAdapter != null){
                fsInfoRecyclerViewAdapter.setList(new ArrayList<FsInfo>());
                fsInfoRecyclerViewAdapter.notifyDataSetChanged();
            }

            AWSBrowseFolderHelper.getInstance().browseFolder(context, result, null, true, baseDrawerActivity.ownerId, baseDrawerActivity.privilege, changePageBrowseReturnListener);
        }

        @Override
        public void onLoadMore(BrowseToObject result) {
            // Hands the helper the adapter's current list with fourth argument false; results
            // arrive at browseReturnListener, which also resets isBrowsingMore.
            AWSBrowseFolderHelper.getInstance().browseFolder(context, result, fsInfoRecyclerViewAdapter.getList(), false, baseDrawerActivity.ownerId, baseDrawerActivity.privilege, browseReturnListener);
        }
    };


    /**
     * 異動監聽器
     */
    private BroadcastInterface.ItemEditListener itemEditListener = new BroadcastInterface.ItemEditListener() {
        // Moves and removals both trigger a full reload from page 1 rather than local list edits.
        @Override
        public void onMove() {
            onRefreshData();
        }

        @Override
        public void onRemove() {
            onRefreshData();
        }
    };


    /**
     * Offline Download Listener by Broadcast
     */
    private BroadcastInterface.OfflineDownloadListener offlineDownloadListener = new BroadcastInterface.OfflineDownloadListener() {

        // A single value shared by every download this listener hears about, so progress from two
        // alternating downloads replaces it each time.
        private int nowPercent = 0;

        @Override
        public void onProgress(Intent intent) {

            // Missing extras default to id -999 and 0 percent; only ids present in the static
            // offline-download map cause a redraw.
            long dlid = intent.getLongExtra("dlid", -999);
            int percent = intent.getIntExtra("percent", 0);

            // Logged at error level with the tag TAG plus the download id, e.g.
            // "RecentlyChangeFragment42".
            Log.e(RecentlyChangeFragment.TAG + dlid, String.valueOf(percent));

            DownloadItem di = (DownloadItem) ASUSWebstorage.offlineDownloadItems.get(String.valueOf(dlid));

            if (di != null) {

                fsInfoRecyclerViewAdapter.notifyDataSetChanged();

                if(percent != nowPercent){

                    fsInfoRecyclerViewAdapter.notifyDataSetChanged();
                    nowPercent = percent;
                }
            }
        }

        @Override
        public void onComplete(final Intent intent) {

            // Three failure statuses (not enough space, server failure, no network) each open a
            // dialog whose button deletes the offline record for this id and redraws the list; any
            // other status, or -1 when the extra is absent, shows nothing.
            final long fileid = intent.getLongExtra("dlid", -999);

            int status = intent.getIntExtra("dlstatus", -1);

            if(status == DownloadModel.DownloadStatus.NotEnoughSpace.getInt()){

                materialDialogComponent.showMessage(null, getString(R.string.cloud_status_224), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        // The id is converted to String because the offline list helper takes the
                        // key as text.
                        OfflineFileListHelper.deleteOfflineItem(context, String.valueOf(fileid));
                        fsInfoRecyclerViewAdapter.notifyDataSetChanged();
                        materialDialogComponent.dismiss();
                    }
                });
                materialDialogComponent.show();
            }else if(status == DownloadModel.DownloadStatus.Fail.getInt()){

                materialDialogComponent.showMessage(null, getString(R.string.dialog_na_server_fail), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        OfflineFileListHelper.deleteOfflineItem(context, String.valueOf(fileid));
                        fsInfoRecyclerViewAdapter.notifyDataSetChanged();
                        materialDialogComponent.dismiss();
                    }
                });
                materialDialogComponent.show();
            }else if(status == DownloadModel.DownloadStatus.NoNetwork.getInt()){

                materialDialogComponent.showMessage(null, getString(R.string.dialog_buildtunnel_fail_disconnection_mesg), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        OfflineFileListHelper.deleteOfflineItem(context, String.valueOf(fileid));
                        fsInfoRecyclerViewAdapter.notifyDataSetChanged();
                        materialDialogComponent.dismiss();
                    }
                });
                materialDialogComponent.show();
            }
        }
    };

    /**
     * Activity Result Listener by Broadcast
     */
    private ActivityResultListener activityResultListener = new ActivityResultListener() {
        @Override
        public void onActivityResultCallBack(int requestCode, int resultCode, Intent data) {

            // Request 900 is handled only while the adapter is in select mode; 901 and 899 need
            // only an adapter, and 48 to 50 need RESULT_OK; a 900 result outside select mode
            // matches no branch and is ignored.
            if(fsInfoRecyclerViewAdapter != null && fsInfoRecyclerViewAdapter.getIsSelectMode() && requestCode == 900) {
                if (resultCode == Activity.RESULT_OK && data != null) {

                    Bundle bundle = data.getExtras();

                    if (bundle != null) {

                        // Defaults here are null target and group-aware true, whereas the 899 and
                        // 901 branches use getBoolean without a default and so fall back to false.
                        String currentTargetFolder = bundle.getString("currentTargetFolder", null);
                        boolean isgroupaware = bundle.getBoolean("isgroupaware", true);

                        // Passes moveInfo and the last stored bv, which is null after a page-1
                        // failure.
                        BrowseActivityUtility.moveToByActivityResult(context,
                                baseDrawerActivity.apiConfig,
                                fsInfoRecyclerViewAdapter,
                                currentTargetFolder,
                                isgroupaware,
                                requestCode,
                                moveInfo,
                                bv
                        );
                    }
                }
            }else if(fsInfoRecyclerViewAdapter != null && requestCode == 901){
                if (resultCode == Activity.RESULT_OK && data != null) {

                    Bundle bundle = data.getExtras();

                    if(bundle != null) {

                        ArrayList<String> fileids = bundle.getStringArrayList("fileIds");
                        ArrayList<String> folderids = bundle.getStringArrayList("folderIds");
                        String currentTargetFolder = bundle.getString("currentTargetFolder");
                        boolean isgroupaware = bundle.getBoolean("isgroupaware");
                        String provider_user_id = bundle.getString("provide_user_id");
                        String owner = bundle.getString("owner");

                        // Multi-select is left before the copy is started.
                        cancelMultiSelectMode(true);

                        BrowseActivityUtility.copyToByActivityResult(context, baseDrawerActivity.apiConfig, fsInfoRecyclerViewAdapter, fileids, folderids, currentTargetFolder, isgroupaware, provider_user_id, owner);
                    }
                }

            }else if(fsInfoRecyclerViewAdapter != null && requestCode == 899){
                if (resultCode == Activity.RESULT_OK && data != null) {

                    Bundle bundle = data.getExtras();

                    if(bundle != null){

                        String currentTargetFolder = bundle.getString("currentTargetFolder");
                        boolean isgroupaware = bundle.getBoolean("isgroupaware");

                        // Same move call as the 900 branch, but select mode is not required for
                        // 899.
                        BrowseActivityUtility.moveToByActivityResult(
                                context,
                                baseDrawerActivity.apiConfig,
                                fsInfoRecyclerViewAdapter,
                                currentTargetFolder,
                                isgroupaware,
                                requestCode,
                                moveInfo,
                                bv
                        );
                    }
                }
            }else if(resultCode == Activity.RESULT_OK && (requestCode == 48 || requestCode == 49 || requestCode == 50)){

                // On KitKat and later the read/write grant is persisted so the picked Uri stays
                // usable after this result, across process and device restarts, while the download
                // runs.
                Uri uri = data.getData();

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    context.getContentResolver().takePersistableUriPermission(uri, Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                }

                // Only the single-file case fills this item; the folder and multi-item cases build
                // their own requests.
                DownloadItem di = new DownloadItem();

                switch (requestCode){

                    // single file download
                    case 48: {


                        // tmpDownloadFs is the item saved in onDownloadClick before the picker was
                        // opened. A fragment recreated meanwhile has lost it, and the result is
                        // dropped.
                        if (tmpDownloadFs == null)
                            break;

                        // Fields come from the item saved in onDownloadClick, with area 0 and the
                        // active config's user and device ids.
                        di.fileid = Long.valueOf(tmpDownloadFs.id);
                        di.userid = baseDrawerActivity.apiConfig.userid;
                        di.homeid = baseDrawerActivity.apiConfig.deviceId;
                        di.filename = tmpDownloadFs.display;
                        di.size = tmpDownloadFs.fsize;
                        di.fileuploadtime = tmpDownloadFs.fileUploadTime;
                        di.areaid = 0;

                        // The later checks override the earlier ones, so an item flagged both
                        // privacy-risk and infected ends with ISINFECTED.
                        if(tmpDownloadFs.isprivacyrisk)
                            di.status = DownloadItem.PRIVACY_RISK;

                        if(tmpDownloadFs.isprivacysuspect)
                            di.status = DownloadItem.PRIVACY_SUSPECT;

                        if(tmpDownloadFs.isinfected)
                            di.status = DownloadItem.ISINFECTED;

                        //記錄上次宣告的dlpath
                        ASUSWebstorage.lastDownloadPath = uri.toString();
                        // The static download type (1 single, 2 folder, 3 multi-item here) is set
                        // before the task starts.
                        DownloadService.downloadType = 1;
                        new AddDownloadTask(context, uri.toString(), di,  baseDrawerActivity.apiConfig.userid, di.filename).execute(null,(Void[])null);

                        break;
                    }
                    // folder download
                    case 49: {

                        // The saved item is wrapped as a one-element array because the folder task
                        // takes an array of folders.
                        FsInfo[] folders = new FsInfo[1];

                        folders[0] = tmpDownloadFs;

                        // The picked Uri is remembered as the last download path, as in the
                        // single-file case.
                        ASUSWebstorage.lastDownloadPath = uri.toString();
                        DownloadService.downloadType = 2;
                        new FolderDownloadProcessTask(context, 0, baseDrawerActivity.apiConfig, folders, uri.toString(), baseDrawerActivity.ownerId, baseDrawerActivity.privilege){

                            @Override
                            protected void onGetAllDownloadList(List<DownloadItem> previewItems) {
                                // Overridden only to call the base implementation.
                                super.onGetAllDownloadList(previewItems);

                            }
                        }.execute(null,(Void[])null);

                        break;
                    }
                    // multi-item download
                    case 50: {

                        // Builds the multi-item request from the selection BrowseActivityUtility
                        // kept when it opened the picker, with area 0 and the picked Uri as the
                        // destination path.
                        MultiDWModel mdm = new MultiDWModel();
                        mdm.area = 0;
                        mdm.fileInfos = BrowseActivityUtility.fsInfos;
                        mdm.folderInfos = BrowseActivityUtility.folderInfos;
                        mdm.path = uri.toString();
                        mdm.privilege = baseDrawerActivity.privilege;
                        mdm.ownerId = baseDrawerActivity.ownerId;

                        // The multi-item case does not update lastDownloadPath.
                        DownloadService.downloadType = 3;

                        // action() starts the multi-item download; the successAction override only
                        // calls the base implementation.
                        new MultiDownloadAction(context, baseDrawerActivity.apiConfig, mdm){

                            @Override
                            protected void successAction() {
                                super.successAction();

                            }
                        }.action();

                        break;
                    }
                }
            }
        }
    };
}
