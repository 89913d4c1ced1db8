/*
 * Shows the entries of a remote folder or search result in a RecyclerView, in list mode (1) or
 * grid mode (2). It turns taps, long presses and row buttons into folder navigation, file opening,
 * multi-select, and control of queued uploads and offline downloads. Navigation and paging are not
 * run here: the fragment builds a BrowseToObject and hands it to a RecyclerViewEventListener,
 * through goNextPage for a folder tap and onLoadMore for the next page. Shared state lives in bv
 * (current folder or search), bto (last request built), the adapter's list and select mode, and
 * fields of the hosting BaseDrawerActivity. Many protected methods are empty hooks for subclasses,
 * and the inner BottomSheetListener runs menu actions behind storage-permission checks.
 */
package com.zallenor.asuswebstorage.view;

import android.Manifest;
import android.app.IconContextMenuItem;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.brireria.webstorage.util.AWSFileType;
import com.brireria.webstorage.util.AnalyticsUtil;
import com.brireria.webstorage.util.FileUtil;
import com.brireria.webstorage.util.IntentUtil;
import com.brireria.webstorage.util.PrefUtil;
import com.brireria.webstorage.util.StringUtil;
import com.zallenor.asuswebstorage.ASUSWebstorage;
import com.zallenor.asuswebstorage.AWSBaseContextMenuDialogCreater;
import com.zallenor.asuswebstorage.AWSConst;
import com.zallenor.asuswebstorage.AWSUploader;
import com.zallenor.asuswebstorage.R;
import com.zallenor.asuswebstorage.ansytask.BrowseToTask;
import com.zallenor.asuswebstorage.ansytask.DownloadAndOpenTask2;
import com.zallenor.asuswebstorage.ansytask.GetEntryInfoTask;
import com.zallenor.asuswebstorage.ansytask.GoFilePreviewTask;
import com.zallenor.asuswebstorage.ansytask.LoginTask;
import com.zallenor.asuswebstorage.ansytask.tasklistener.AsyncTaskListener;
import com.zallenor.asuswebstorage.dto.BrowseToObject;
import com.zallenor.asuswebstorage.handler.entity.CheckPrivilege;
import com.zallenor.asuswebstorage.handler.entity.FsInfo;
import com.zallenor.asuswebstorage.manager.OfflineDownloadManager;
import com.zallenor.asuswebstorage.model.DownloadModel;
import com.zallenor.asuswebstorage.model.InputFileNameDialog;
import com.zallenor.asuswebstorage.offlineaction.OfflineItem;
import com.zallenor.asuswebstorage.sqlite.entity.DownloadItem;
import com.zallenor.asuswebstorage.sqlite.entity.UploadItem;
import com.zallenor.asuswebstorage.sqlite.helper.AccSettingHelper;
import com.zallenor.asuswebstorage.sqlite.helper.DownloadQueueHelper;
import com.zallenor.asuswebstorage.sqlite.helper.OOBEFlagHelper;
import com.zallenor.asuswebstorage.sqlite.helper.OfflineFileListHelper;
import com.zallenor.asuswebstorage.sqlite.helper.UploadQueueHelper;
import com.zallenor.asuswebstorage.view.component.AlertDialogComponent;
import com.zallenor.asuswebstorage.view.component.FsMenuBottomSheet;
import com.zallenor.asuswebstorage.view.component.FsMenuComponent;
import com.zallenor.asuswebstorage.view.component.SnackBarComponent;
import com.zallenor.asuswebstorage.view.navigate.BrowseActivityUtility;
import com.zallenor.asuswebstorage.view.navigate.DividerGridItemDecoration;
import com.zallenor.asuswebstorage.view.navigate.DividerListItemDecoration;
import com.zallenor.asuswebstorage.view.navigate.FsInfoRecyclerViewAdapter;
import com.zallenor.asuswebstorage.view.sharefrom.action.DirectGoCollMemberAction;
import com.zallenor.asuswebstorage.view.snowwidget.ScreenUtil;
import com.zallenor.asuswebstorage.vo.BrowseVo;
import com.facebook.FacebookSdk;
import com.melnykov.fab.FloatingActionButton;
import com.melnykov.fab.ScrollDirectionListener;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import net.obmevia.aws.api.ApiConfig;

/**
 * Must be hosted by a BaseDrawerActivity: onCreateView casts getActivity() to it, and most
 * handlers read or write that activity's nowBrowseType, isMultiMode, multSelectItemCount, fab and
 * action bar title. The inherited fields context, baseDrawerActivity, accSetting, permissionUtil
 * and materialDialogComponent come from BaseFragment.
 */
public class BrowseFragment extends BaseFragment implements AWSConst {

    public static final String TAG = "BrowseFragment";

    /**
     * Found and hidden in initList; the RecyclerView carries the entries, and this list only
     * receives a footer in initFab.
     */
    protected ListView listView;
    protected RecyclerView recyclerView;
    protected View emptyView;
    protected View fragmentView;
    protected View searchBarLayout;
    protected boolean useSearch;
    protected EditText searchEdit;
    protected ImageButton searchBtn;
    protected ImageButton cancelBtn;
    protected ImageView emptyImage;
    /**
     * Menu labels and their icon resources, filled by showItemMenu and read index by index in
     * initBottomSheet and initFabBottomSheet, so the icon array needs at least as many entries as
     * the label array.
     */
    protected String[] itemArray;
    protected TypedArray itemIconArray;
    protected boolean isCircle;
    protected boolean isSameActivity;
    /**
     * Current folder or search result; its folder id, page number and search offset drive paging
     * and upload-progress matching. Many handlers treat null as not ready and show a message
     * instead of acting.
     */
    protected BrowseVo bv;
    /**
     * Last request built by this fragment; it is replaced by each folder tap, page load or jump
     * into a new collaborative folder, and setFabVisibility and initFab read its browse type and
     * backup flag.
     */
    protected BrowseToObject bto;
    protected BrowseToTask browseTask;
    protected FsMenuBottomSheet fsMenuBottomSheet;
    protected DividerListItemDecoration listItemDecoration;
    protected DividerGridItemDecoration gridItemDecoration;
    protected FsInfoRecyclerViewAdapter fsInfoRecyclerViewAdapter;
    protected SwipeRefreshLayout mSwipeRefreshLayout;

    /**
     * This value and isGroupware are passed unchanged to uploadSampleDocument when a sample
     * document is created; both stay 0 unless other code sets them.
     */
    protected long uploadFolder = 0L; // 上傳目標資料夾
    protected int isGroupware = 0; // 是否為 Groupware

    /**
     * 0 means not read yet; getViewMode loads the stored mode on first use, and
     * switchViewToListOrGrid stores 1 for list or 2 for grid.
     */
    private int viewMode = 0;

    /**
     * Set when a next-page request is dispatched; while it is true, further load-more events are
     * dropped and onItemClick stops toggling selection.
     */
    protected boolean isBrowsingMore = false;

    /**
     * Cleared before each folder navigation and browse page load.
     */
    protected boolean updateOffline;
    protected boolean isReadOnly = false;

    private BaseDrawerFabInterface.FabButtonClickListener fabButtonClickListener;
    protected FsMenuBottomSheet fabMenuBottomSheet;
    protected FsInfo moveInfo;

    /**
     * Starts at -1 so the first configuration change always resizes the empty-view image.
     */
    private int oldOrientation = -1;


    /**
     * Adapter callbacks for taps, long presses, row buttons and the upload and offline controls
     * drawn on rows; initList registers this on the adapter.
     */
    public FsInfoRecyclerViewAdapter.ClickListener recyclerViewItemClickListener = new FsInfoRecyclerViewAdapter.ClickListener() {
        @Override
        public void onItemClick(int position, View v) {
            // While an item's bottom sheet is open, taps on rows behind it are ignored.
            if (fsMenuBottomSheet != null && fsMenuBottomSheet.listMenuIsShowing()) {
                return;
            }

            if (fsInfoRecyclerViewAdapter != null && fsInfoRecyclerViewAdapter.getList() != null) {
                // In select mode a tap toggles the row instead of opening it, unless a page load
                // is in progress. Example: with two rows selected, tapping a third sets
                // multSelectItemCount to 3, formats 3 into the title and rebuilds the options
                // menu.
                if (fsInfoRecyclerViewAdapter.getIsSelectMode() && !isBrowsingMore) {
                    // Rows that stand for queued uploads cannot be selected.
                    if (fsInfoRecyclerViewAdapter.getList().get(position).isUploadQItem) {
                        return;
                    }
                    fsInfoRecyclerViewAdapter.setItemSelect(position);
                    baseDrawerActivity.multSelectItemCount = fsInfoRecyclerViewAdapter.getItemSelectCount();

                    ((BaseDrawerActivity) context).getSupportActionBar().setTitle(String.format(getString(R.string.select_file_result), String.valueOf(fsInfoRecyclerViewAdapter.getItemSelectCount())));
                    baseDrawerActivity.supportInvalidateOptionsMenu();

                    return;
                }

                recyclerViewClickAction(position);
            }
        }

        @Override
        public boolean onItemLongClick(int position, View v) {
            // A long press needs a loaded folder and a network connection; otherwise a toast is
            // shown and the press is still consumed.
            if (bv == null || !ASUSWebstorage.haveInternet()) {
                Toast.makeText(context, getString(R.string.error_msg_folder_open),
                        Toast.LENGTH_LONG).show();
                return true;
            }

            // 產生震動效果
            new Thread(new Runnable() {
                @Override
                public void run() {
                    Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
                    vibrator.vibrate(30);
                }
            }).start();

            // The result of recyclerViewLongClickAction is passed back to the adapter as the
            // consumed flag.
            return recyclerViewLongClickAction(position);
        }

        @Override
        public void onMenuClick(int position, View v) {

        }

        @Override
        public void onButtonClick(int position) {
            // Guards row-button taps on an empty or missing list.
            if (fsInfoRecyclerViewAdapter == null || fsInfoRecyclerViewAdapter.getList() == null || fsInfoRecyclerViewAdapter.getList().size() <= 0) {
                return;
            }

            // Same toggle as in onItemClick, but without the isBrowsingMore check and without
            // skipping upload-queue rows.
            if (fsInfoRecyclerViewAdapter.getIsSelectMode()) {
                fsInfoRecyclerViewAdapter.setItemSelect(position);
                baseDrawerActivity.multSelectItemCount = fsInfoRecyclerViewAdapter.getItemSelectCount();

                ((BaseDrawerActivity) context).getSupportActionBar().setTitle(String.format(getString(R.string.select_file_result), String.valueOf(fsInfoRecyclerViewAdapter.getItemSelectCount())));
                baseDrawerActivity.supportInvalidateOptionsMenu();

                return;
            }

            // Outside select mode the row button opens the item menu; in this class that step only
            // loads the menu arrays.
            showItemMenu(position);
        }

        @Override
        public void onUploadStopClick(int idx) {
            // Upload rows carry the negated queue key as their id, so negating again finds the
            // queue entry; for example id "-12" looks up entry 12.
            long fileId = Long.parseLong(fsInfoRecyclerViewAdapter.getList().get(idx).id) * (-1);
            UploadItem item = UploadQueueHelper.getUploadQueueItem(context, fileId);
            // Entries with status 0 are left alone. Otherwise status -2 is written, the in-memory
            // upload list is reloaded from the database so it matches, and the running upload task
            // is paused.
            if (item != null && item.status != 0) {
                UploadQueueHelper.updateItemStatus(context, item.idx, -2, item.uploadFileName, item.uploadFileId);
                ASUSWebstorage.uploadList = UploadQueueHelper.getAllUploadQueueItem(context,
                        baseDrawerActivity.apiConfig.userid,
                        baseDrawerActivity.apiConfig.deviceId);
                AWSUploader.pauseUploadTask(context);

                // 更新列表中項目的顯示狀態
                fsInfoRecyclerViewAdapter.notifyDataSetChanged();
            }
        }

        @Override
        public void onUploadRestartClick(int idx) {
            // Same key negation as the stop button; a matching entry with status other than 0 gets
            // status -1 and the in-memory upload list is reloaded.
            long fileId = (-1) * Long.parseLong(fsInfoRecyclerViewAdapter.getList().get(idx).id);
            UploadItem item = UploadQueueHelper.getUploadQueueItem(context, fileId);
            if (item != null && item.status != 0) {
                UploadQueueHelper.updateItemStatus(context, item.idx, -1, item.uploadFileName, item.uploadFileId);
                ASUSWebstorage.uploadList = UploadQueueHelper.getAllUploadQueueItem(context,
                        baseDrawerActivity.apiConfig.userid,
                        baseDrawerActivity.apiConfig.deviceId);
                // 如果上傳執行緒未啟動，就重新啟動上傳執行緒
                if (AWSUploader.getUploadingItem() == null) {
                    // When nothing is uploading, the top waiting entry (respecting the Wi-Fi-only
                    // preference) becomes the current upload before the thread is woken.
                    UploadItem waitingItem = UploadQueueHelper.getTopUploadQueueItem(context.getApplicationContext(),
                            baseDrawerActivity.apiConfig.userid,
                            baseDrawerActivity.apiConfig.deviceId,
                            PrefUtil.isUseWifiLimit(context));
                    if (waitingItem != null) { // 如果沒有上傳中的檔案，取佇列第一個項目來上傳
                        AWSUploader.setUploadingItem(waitingItem);
                    }

                    // The uploadTasking check and notify run while holding uploadTaskLock; Java
                    // requires the monitor for notify, and holding it keeps the flag from changing
                    // between the check and the restart.
                    synchronized (ASUSWebstorage.uploadTaskLock) {
                        if (!ASUSWebstorage.uploadTasking) {
                            ASUSWebstorage.uploadTaskLock.notify();
                            AWSUploader.setIsUploading(false);
                            AWSUploader.startUploadTask(context, true);
                        }
                    }
                }

                // 更新列表中項目的顯示狀態
                fsInfoRecyclerViewAdapter.notifyDataSetChanged();
            }
        }

        @Override
        public void onUploadCancelClick(int idx) {
            // Cancel removes the queue entry and the row; if that entry is the one being uploaded,
            // the upload task is restarted and, when no task is running, woken and started again.
            long fileId = (-1) * Long.parseLong(fsInfoRecyclerViewAdapter.getList().get(idx).id);
            UploadItem item = UploadQueueHelper.getUploadQueueItem(context, fileId);
            if (item != null && item.status != 0) {
                // 執行取消上傳工作
                UploadQueueHelper.removeUploadItem(context, item.idx);
                // The row is removed from the adapter's list directly, so idx must still be the
                // row's position in that list.
                fsInfoRecyclerViewAdapter.getList().remove(idx);
                fsInfoRecyclerViewAdapter.notifyDataSetChanged();

                if (AWSUploader.getUploadingItem() != null && item.idx == AWSUploader.getUploadingItem().idx) {
                    AWSUploader.restartUploadTask(context);

                    // 如果上傳執行緒未啟動，就重新啟動上傳執行緒
                    synchronized (ASUSWebstorage.uploadTaskLock) {
                        if (!ASUSWebstorage.uploadTasking) {
                            ASUSWebstorage.uploadTaskLock.notify();
                            AWSUploader.setIsUploading(false);
                            AWSUploader.startUploadTask(context, true);
                        }
                    }
                }
            }
        }

        @Override
        public void onUploadReloadClick(int idx) {
            long fileId = (-1) * Long.parseLong(fsInfoRecyclerViewAdapter.getList().get(idx).id);
            UploadItem item = UploadQueueHelper.getUploadQueueItem(context, fileId);
            if (item != null && item.status != 0) {
                // 清掉 transid 與 offset，下次上傳時從頭開始
                UploadQueueHelper.updateTransidAndOffset(context, item.idx, "", 0, "");
                // After the transfer state is reset, the entry gets status -1 and the in-memory
                // upload list is reloaded.
                UploadQueueHelper.updateItemStatus(context, item.idx, -1, item.uploadFileName, item.uploadFileId);
                ASUSWebstorage.uploadList = UploadQueueHelper.getAllUploadQueueItem(context,
                        baseDrawerActivity.apiConfig.userid,
                        baseDrawerActivity.apiConfig.deviceId);

                // 如果上傳執行緒未啟動，就重新啟動上傳執行緒
                if (AWSUploader.getUploadingItem() == null) {
                    synchronized (ASUSWebstorage.uploadTaskLock) {
                        if (!ASUSWebstorage.uploadTasking) {
                            ASUSWebstorage.uploadTaskLock.notify();
                            AWSUploader.setIsUploading(false);
                            AWSUploader.startUploadTask(context, true);
                        }
                    }
                }

                // 更新列表中項目的顯示狀態
                fsInfoRecyclerViewAdapter.notifyDataSetChanged();
            }
        }

        @Override
        public void onOfflineDownloadCancelClick(String id) {
            Toast.makeText(context, getString(R.string.brireria_offline_cancel), Toast.LENGTH_SHORT).show();

            // Deleting the offline record is enough for the row to redraw without its offline
            // marker on the following refresh of the adapter.
            OfflineFileListHelper.deleteOfflineItem(context, id);

            fsInfoRecyclerViewAdapter.notifyDataSetChanged();
        }

        @Override
        public void onOfflineDownloadRefreshClick(String id) {
            // The stored record for id must exist. It is reset to downloadStatus 0, deleted, and
            // handed back to the offline download manager as a new item before that manager's task
            // is started.
            OfflineItem item = OfflineFileListHelper.getExistOfflineItem(context, id);
            item.downloadStatus = 0;
            OfflineFileListHelper.deleteOfflineItem(context, id);
            // 加到離線下載的列表中
            OfflineDownloadManager.getInstance().addOfflineDownloadItem(item);
            // 開始離線下載
            OfflineDownloadManager.getInstance().startOfflineDownloadTask();

            // 更新列表中項目的顯示狀態
            fsInfoRecyclerViewAdapter.notifyDataSetChanged();
        }
    };

    /**
     * Load-more handler for folder browsing: builds a request for page bv.getBrowsePage() + 1 with
     * the account's sort, so with page 2 loaded, page 3 of fbPageSize entries is requested. It
     * always returns false.
     */
    public FsInfoRecyclerViewAdapter.DisplayEventHandler recyclerViewItemDisplayHandler = new FsInfoRecyclerViewAdapter.DisplayEventHandler() {
        @Override
        public boolean onLoadMoreEvent() {
            if (!isBrowsingMore) {
                // Set before dispatching so that repeated end-of-list events do not queue
                // duplicate page requests.
                isBrowsingMore = true;

                ApiConfig apiCfg = ASUSWebstorage.getApiCfg(String.valueOf(0)); // 用 api 0 來取資料
                bto = new BrowseToObject(apiCfg, bv);
                bto.setBrowsePaging(ASUSWebstorage.fbPageEnable,
                        bv.getBrowsePage() + 1,
                        ASUSWebstorage.fbPageSize);
                bto.setSort(BrowseToObject.SortBy.getType(accSetting.browseSort),
                        BrowseToObject.SortDirection.getType(accSetting.browseSortByDesc));

                updateOffline = false;

                recyclerViewEventListener.onLoadMore(bto);
            }

            return false;
        }
    };

    /**
     * Load-more handler for search results, used in place of the browse handler while searching.
     */
    public FsInfoRecyclerViewAdapter.DisplayEventHandler recyclerViewSearchItemDisplayHandler = new FsInfoRecyclerViewAdapter.DisplayEventHandler() {

        @Override
        public boolean onLoadMoreEvent() {
            if (!isBrowsingMore) {
                isBrowsingMore = true;
                ApiConfig apiCfg = ASUSWebstorage.getApiCfg(String.valueOf(0)); // 用 api 0 來取資料
                bto = new BrowseToObject(apiCfg, bv.getSearch());
                // Search pages by offset rather than by page number: with offset 40 and fbPageSize
                // 20, the next request starts at 60. updateOffline is left unchanged on this path.
                bto.setSearchPaging(ASUSWebstorage.fbPageEnable,
                        bv.getSearchOffset() + ASUSWebstorage.fbPageSize,
                        ASUSWebstorage.fbPageSize);
                bto.setSort(BrowseToObject.SortBy.getType(accSetting.browseSort),
                        BrowseToObject.SortDirection.getType(accSetting.browseSortByDesc));

                recyclerViewEventListener.onLoadMore(bto);
            }

            return false;
        }
    };

    /**
     * Receives every request this fragment builds; it must be set before any folder tap or
     * load-more, since both call it without a null check.
     */
    private RecyclerViewEventListener recyclerViewEventListener = null;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is inflated only on the first call; later calls return the same view object, so
        // views found in it keep pointing at the same widgets.
        if (fragmentView == null) {
            fragmentView = inflater.inflate(R.layout.activity_main_browse_page, container, false);
        }
        // context and the host activity are refreshed on every call, because the fragment may be
        // attached to a new activity instance.
        context = getActivity();
        baseDrawerActivity = (BaseDrawerActivity) getActivity();
        return fragmentView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Open bottom sheets are dismissed when the fragment pauses so they are not left showing
        // over a paused screen.
        if (fsMenuBottomSheet != null)
            fsMenuBottomSheet.dismissListBottomSheet();

        if (fabMenuBottomSheet != null)
            fabMenuBottomSheet.dismissAddBottomSheet();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // For browse types -517, -519 and -520 the grid is not rebuilt on rotation; every other
        // type re-lays it out for the new orientation, which needs the adapter to exist.
        if (baseDrawerActivity.nowBrowseType != -517 &&
                baseDrawerActivity.nowBrowseType != -519 &&
                baseDrawerActivity.nowBrowseType != -520) {
            setOrientationRecyclerView(newConfig.orientation, fsInfoRecyclerViewAdapter.getRecyclerViewModeMode());
        }

        // The empty-view image is resized only when the orientation actually changed.
        if (oldOrientation != newConfig.orientation) {
            setOrientationEmptyView(newConfig.orientation);
            oldOrientation = newConfig.orientation;
        }

    }

    /**
     * Portrait lets the image size itself; landscape fixes it to a third of the screen size, so a
     * 1920 x 1080 landscape screen gives 640 x 360. Does nothing until showEmptyView has set
     * emptyImage.
     */
    private void setOrientationEmptyView(int newOrientation) {
        if (emptyView == null || emptyImage == null)
            return;

        if (newOrientation == Configuration.ORIENTATION_PORTRAIT) {
            ViewGroup.LayoutParams params = emptyImage.getLayoutParams();
            params.width = ViewGroup.LayoutParams.WRAP_CONTENT;
            params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            emptyImage.setLayoutParams(params);
        } else {
            ViewGroup.LayoutParams params = emptyImage.getLayoutParams();
            params.width = ScreenUtil.getScreenWidth(context) / 3;
            params.height = ScreenUtil.getScreenHeight(context) / 3;
            emptyImage.setLayoutParams(params);
        }
    }

    /**
     * Reads the stored mode (default 1), creates the adapter with an empty list, and attaches it
     * with a linear manager for mode 1 or a grid manager for any other value. recyclerView must
     * already be set. Both decorations are created here so later switches can swap one for the
     * other.
     */
    protected void initList() {
        this.listView = (ListView) this.fragmentView.findViewById(R.id.s_browse_list);
        listView.setVisibility(View.GONE);

        this.listItemDecoration = new DividerListItemDecoration(context, 1);
        this.gridItemDecoration = (DividerGridItemDecoration) getNewGridDecoration(getResources().getConfiguration().orientation);
        int regularMode = ASUSWebstorage.applicationContext.getSharedPreferences("aws", Context.MODE_PRIVATE).getInt("RecyclerViewMode", 1);
        this.fsInfoRecyclerViewAdapter = new FsInfoRecyclerViewAdapter(this.context, new ArrayList<FsInfo>(), baseDrawerActivity.apiConfig, regularMode);
        this.fsInfoRecyclerViewAdapter.setOnItemClickListener(recyclerViewItemClickListener);
        this.fsInfoRecyclerViewAdapter.setDisplayEventHandler(recyclerViewItemDisplayHandler);

        // 設置RecyclerView 多條目佈局的方法
        if (this.fsInfoRecyclerViewAdapter.getRecyclerViewModeMode() == 1) {
            setRecyclerView(this.recyclerView, this.fsInfoRecyclerViewAdapter, 0, new LinearLayoutManager(this.context), null, null, listItemDecoration);
        } else {
            setRecyclerView(this.recyclerView, this.fsInfoRecyclerViewAdapter, 0, null, this.getNewGridLayoutManager(getResources().getConfiguration().orientation), null, gridItemDecoration);
        }
    }

    /**
     * Ignored during multi-select. Flips mode 1 to 2 and any other mode to 1, applies it, and
     * saves it with commit, which writes synchronously. The menu icon shows the mode a tap would
     * switch to: the grid icon while in list mode.
     */
    protected void switchViewToListOrGrid(MenuItem item) {
        if (baseDrawerActivity.isMultiMode)
            return;

        int changeMode = 1;
        if (this.fsInfoRecyclerViewAdapter.getRecyclerViewModeMode() == 1) {
            changeMode = 2;
        }

        viewMode = changeMode;

        this.switchRecyclerViewMode(changeMode);
        ASUSWebstorage.applicationContext.getSharedPreferences("aws", Context.MODE_PRIVATE).edit()
                .putInt("RecyclerViewMode", changeMode).commit();

        if (this.fsInfoRecyclerViewAdapter.getRecyclerViewModeMode() == 1) {
            item.setIcon(R.drawable.icon_gridview);
        } else {
            item.setIcon(R.drawable.icon_listview);
        }
    }

    /**
     * Loads the stored mode only while the field is still 0, so later changes made through
     * switchViewToListOrGrid are returned directly.
     */
    public int getViewMode() {
        if (this.viewMode == 0) {
            this.viewMode = ASUSWebstorage.applicationContext.getSharedPreferences("aws", Context.MODE_PRIVATE).getInt("RecyclerViewMode", 1);
        }
        return this.viewMode;
    }

    /**
     * The position is read before setRecyclerViewModeMode changes the mode, because
     * getRecyclerPosition casts the attached manager by mode; in list mode a cast to
     * GridLayoutManager would throw ClassCastException.
     */
    private void switchRecyclerViewMode(int mode) {
        // 抓取目前瀏覽位置
        int currentPosition = getRecyclerPosition(this.fsInfoRecyclerViewAdapter.getRecyclerViewModeMode());

        LinearLayoutManager linearLayoutManager = null;
        GridLayoutManager gridLayoutManager = null;
        RecyclerView.ItemDecoration newDecoration = null;
        RecyclerView.ItemDecoration oldDecoration = null;
        if (mode == 1) {
            this.fsInfoRecyclerViewAdapter.setRecyclerViewModeMode(1);
            linearLayoutManager = new LinearLayoutManager(this.context);
            newDecoration = this.listItemDecoration;
            oldDecoration = this.gridItemDecoration;
        } else {
            this.fsInfoRecyclerViewAdapter.setRecyclerViewModeMode(2);
            gridLayoutManager = getNewGridLayoutManager(getResources().getConfiguration().orientation);
            newDecoration = this.gridItemDecoration;
            oldDecoration = this.listItemDecoration;
        }
        this.setRecyclerView(this.recyclerView, this.fsInfoRecyclerViewAdapter, currentPosition, linearLayoutManager, gridLayoutManager, oldDecoration, newDecoration);
    }

    /**
     * Re-attaches the adapter with the fall-down animation so every row is redrawn in or out of
     * select mode, then scrolls back to the first visible row captured beforehand.
     */
    protected void setSelectModeRecyclerView(boolean isSelectMode) {
        // 抓取目前瀏覽位置
        int currentPosition = getRecyclerPosition(this.fsInfoRecyclerViewAdapter.getRecyclerViewModeMode());

        this.fsInfoRecyclerViewAdapter.setIsSelectMode(isSelectMode);
        this.fsInfoRecyclerViewAdapter.setAnimation(R.anim.layout_fall_down);
        this.recyclerView.setAdapter(this.fsInfoRecyclerViewAdapter);
        this.fsInfoRecyclerViewAdapter.notifyDataSetChanged();
        //設置列表位置
        this.recyclerView.scrollToPosition(currentPosition);
    }

    /**
     * Only grid mode depends on orientation, so list mode is left as is. In grid mode a new
     * manager and decoration are built for newOrientation, the previous grid decoration is handed
     * to setRecyclerView for removal, and the field is replaced.
     */
    private void setOrientationRecyclerView(int newOrientation, int mode) {
        int currentPosition = 0;

        if (this.fsInfoRecyclerViewAdapter != null) {
            // 抓取目前瀏覽位置
            currentPosition = getRecyclerPosition(mode);
        }

        if (newOrientation == Configuration.ORIENTATION_PORTRAIT) {
            if (mode == 2) {
                GridLayoutManager gridLayoutManager = getNewGridLayoutManager(newOrientation);
                DividerGridItemDecoration oldDecoration = gridItemDecoration;
                gridItemDecoration = (DividerGridItemDecoration) getNewGridDecoration(newOrientation);
                setRecyclerView(recyclerView, fsInfoRecyclerViewAdapter, currentPosition, null, gridLayoutManager, oldDecoration, gridItemDecoration);
            }

        } else {
            if (mode == 2) {
                GridLayoutManager gridLayoutManager = getNewGridLayoutManager(newOrientation);
                DividerGridItemDecoration oldDecoration = gridItemDecoration;
                gridItemDecoration = (DividerGridItemDecoration) getNewGridDecoration(newOrientation);
                setRecyclerView(recyclerView, fsInfoRecyclerViewAdapter, currentPosition, null, gridLayoutManager, oldDecoration, gridItemDecoration);
            }
        }
    }

    /**
     * Span counts: portrait gives 4 columns on a pad and 2 otherwise, landscape 6 and 3.
     * getNewGridDecoration uses the same counts and has to be kept in step with this table.
     */
    protected GridLayoutManager getNewGridLayoutManager(int newOrientation) {
        if (newOrientation == Configuration.ORIENTATION_PORTRAIT) {
            if (BrowseActivityUtility.isPad(baseDrawerActivity)) {
                return new GridLayoutManager(context, 4);
            } else {
                return new GridLayoutManager(context, 2);
            }
        } else {
            if (BrowseActivityUtility.isPad(baseDrawerActivity)) {
                return new GridLayoutManager(context, 6);
            } else {
                return new GridLayoutManager(context, 3);
            }
        }
    }

    /**
     * Returns the first visible adapter position; findFirstVisibleItemPosition gives
     * RecyclerView.NO_POSITION (-1) when nothing is laid out, and setRecyclerView ignores any
     * position below 1.
     */
    private int getRecyclerPosition(int mode) {
        int currentPosition = 0;
        if (mode == 1) {
            currentPosition = ((LinearLayoutManager) this.recyclerView.getLayoutManager()).findFirstVisibleItemPosition();
        } else {
            currentPosition = ((GridLayoutManager) this.recyclerView.getLayoutManager()).findFirstVisibleItemPosition();
        }

        return currentPosition;
    }

    /**
     * The first argument matches the span count from getNewGridLayoutManager for the same
     * orientation and device class.
     */
    protected RecyclerView.ItemDecoration getNewGridDecoration(int newOrientation) {
        if (newOrientation == Configuration.ORIENTATION_PORTRAIT) {
            if (BrowseActivityUtility.isPad(baseDrawerActivity)) {
                return new DividerGridItemDecoration(4, 10, true);
            } else {
                return new DividerGridItemDecoration(2, 10, true);
            }
        } else {
            if (BrowseActivityUtility.isPad(baseDrawerActivity)) {
                return new DividerGridItemDecoration(6, 10, true);
            } else {
                return new DividerGridItemDecoration(3, 10, true);
            }
        }
    }

    /**
     * Applies whichever layout manager is non-null, with the grid one winning if both are given,
     * swaps decorations, re-attaches the adapter and redraws. It scrolls only when currentPosition
     * is above 0, so both 0 and -1 leave the list at the top.
     */
    protected void setRecyclerView(RecyclerView rv,
                                   FsInfoRecyclerViewAdapter adapter,
                                   int currentPosition,
                                   LinearLayoutManager linearLayoutManager,
                                   GridLayoutManager gridLayoutManager,
                                   RecyclerView.ItemDecoration oldDecoration,
                                   RecyclerView.ItemDecoration newDecoration) {
        if (linearLayoutManager != null)
            rv.setLayoutManager(linearLayoutManager);

        if (gridLayoutManager != null)
            rv.setLayoutManager(gridLayoutManager);

        if (oldDecoration != null)
            rv.removeItemDecoration(oldDecoration);

        // Decorations still attached are removed by index before newDecoration is added.
        if (rv.getItemDecorationCount() > 0) {
            for (int i = 0; i < rv.getItemDecorationCount(); i++) {
                rv.removeItemDecorationAt(i);
            }
        }

        if (newDecoration != null)
            rv.addItemDecoration(newDecoration);

        // Setting the adapter again makes the view rebind all rows under the newly applied
        // manager.
        rv.setAdapter(adapter);

        adapter.notifyDataSetChanged();

        //設置列表位置
        if (currentPosition > 0)
            rv.scrollToPosition(currentPosition);
    }

    public void setRecyclerViewEventListener(RecyclerViewEventListener recyclerViewEventListener) {
        this.recyclerViewEventListener = recyclerViewEventListener;
    }

    /**
     * Implemented by the host: onLoadMore receives next-page requests from the two display
     * handlers, and goNextPage receives page-1 requests from folder taps.
     */
    public interface RecyclerViewEventListener {
        void onLoadMore(BrowseToObject bto);

        void goNextPage(BrowseToObject bto);
    }

    /**
     * For a positive queue id at start (progress 0 or below) or finish (100), the whole list is
     * redrawn, but only when the entry's upload folder, compared as a string, equals the folder
     * being browsed. Any other progress, or a queue id of 0 or below, updates just the row's
     * progress bar found by tag; for example progress 45 sets the bar to 45 without rebinding.
     */
    protected void showUploadingProgress(Context context, long xmlQId, int progress, String tag) {
        // 只在上傳開始與結束時更新上傳狀態
        if (xmlQId > 0 && (progress <= 0 || progress == 100)) {
            UploadItem item = UploadQueueHelper.getUploadQueueItem(context, xmlQId);
            if (fsInfoRecyclerViewAdapter != null && bv != null && item != null && String.valueOf(item.uploadFolder).equals(bv.getBrowseFolderId())) {
                fsInfoRecyclerViewAdapter.notifyDataSetChanged();
            }
        } else {
            if (StringUtil.isEmpty(tag)) {
                return;
            }

            if (fsInfoRecyclerViewAdapter == null)
                return;

            // A row that is not on screen has no view with this tag, so nothing is updated for it.
            View item = recyclerView.findViewWithTag(tag);
            if (item == null)
                return;

            // List rows and grid cells use different progress bar ids, and grid cells also need
            // their upload group made visible.
            if (fsInfoRecyclerViewAdapter.getRecyclerViewModeMode() == 1) {
                ProgressBar pb = (ProgressBar) item.findViewById(R.id.upload_progressbar);
                pb.setVisibility(View.VISIBLE);
                pb.setProgress(progress);
            } else {
                ((RelativeLayout) item.findViewById(R.id.item_grid_upload_group)).setVisibility(View.VISIBLE);
                ProgressBar pb = (ProgressBar) item.findViewById(R.id.item_grid_upload_progressbar);
                pb.setVisibility(View.VISIBLE);
                pb.setProgress(progress);
            }
        }
    }

    /**
     * Lets anonymous listeners pass the fragment to PermissionUtil, where a bare this would mean
     * the listener object.
     */
    private Fragment getThisFragment() {
        return this;
    }

    /**
     * Tapping a folder asks the host to navigate into it; tapping any other real entry requests
     * storage permissions and then opens the file.
     */
    protected void recyclerViewClickAction(final int position) {
        // -1 is RecyclerView.NO_POSITION, given for a row that is no longer in the adapter.
        if (position == -1)
            return;

        baseDrawerActivity.hideKeyBoard();

        if (this.fsInfoRecyclerViewAdapter == null || this.fsInfoRecyclerViewAdapter.getList() == null || position >= this.fsInfoRecyclerViewAdapter.getList().size())
            return;

        if (this.fsInfoRecyclerViewAdapter.getIsSelectMode())
            return;

        final FsInfo fi = this.fsInfoRecyclerViewAdapter.getList().get(position);
        if (fi.entryType == FsInfo.EntryType.Folder && !this.fsInfoRecyclerViewAdapter.getIsSelectMode()) {
            if (ASUSWebstorage.haveInternet()) {
                // Read access is decided by CheckPrivilege from the user of API config 0, the
                // folder's contributor and the activity's owner and privilege.
                CheckPrivilege cp = new CheckPrivilege(ASUSWebstorage.getApiCfg(String.valueOf(0)).userid,
                        fi.contributor, baseDrawerActivity.ownerId, baseDrawerActivity.privilege);
                if (cp.canRead) {
                    ApiConfig apiCfg = ASUSWebstorage.getApiCfg(String.valueOf(0)); // 用 api 0 來取資料
                    // A page-1 request with the account's stored sort replaces bto and goes to
                    // goNextPage; updateOffline is cleared first.
                    bto = new BrowseToObject(apiCfg, fi);
                    bto.setBrowsePaging(ASUSWebstorage.fbPageEnable, 1,
                            ASUSWebstorage.fbPageSize);
                    bto.setSort(BrowseToObject.SortBy.getType(ASUSWebstorage.getAccSetting(apiCfg.userid).browseSort),
                            BrowseToObject.SortDirection.getType(ASUSWebstorage.getAccSetting(apiCfg.userid).browseSortByDesc));

                    updateOffline = false;
                    recyclerViewEventListener.goNextPage(bto);
                } else {
                    Toast.makeText(context.getApplicationContext(), R.string.sharing_245status,
                            Toast.LENGTH_LONG).show();
                    return;
                }
            } else {
                // Without a connection, folder navigation is refused with a server-failure dialog.
                materialDialogComponent.showMessage(getString(R.string.dialog_svr_err),
                        getString(R.string.dialog_na_server_fail),
                        getString(R.string.Btn_confirm));
                materialDialogComponent.show();
            }
        } else {
            // Placeholder rows (BrowseMore, NUll, Separate, Process) are ignored; every other
            // non-folder entry is handled as a file.
            if (fi.entryType != FsInfo.EntryType.BrowseMore && fi.entryType != FsInfo.EntryType.NUll && fi.entryType != FsInfo.EntryType.Separate && fi.entryType != FsInfo.EntryType.Process) {

                String[] permissionArray = new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        Manifest.permission.READ_EXTERNAL_STORAGE};
                // Opening needs both storage permissions; the work is done in requestSuccess, and
                // a denial shows a snackbar whose button calls IntentUtil.getDetail.
                permissionUtil = new PermissionUtil(getThisFragment(), permissionArray, new PermissionUtil.RequestListener() {
                    @Override
                    public void requestSuccess() {
                        // Privacy flags block opening only when the account's
                        // enablePrivacyRiskAlarm is 1, with separate messages for risk and
                        // suspicion; infected files are refused regardless of that setting.
                        if ((fi.isprivacyrisk || fi.isprivacysuspect) && baseDrawerActivity.apiConfig.enablePrivacyRiskAlarm == 1) {
                            materialDialogComponent.showMessage(BrowseFragment.this.getString(R.string.file_long_click_download_to),
                                    fi.isprivacyrisk ? getString(R.string.omniprotect_a_sensitive_nodownload)
                                            : context.getString(R.string.omniprotect_a_doubts_nodownload), getString(R.string.Btn_confirm));
                            materialDialogComponent.show();
                        } else if (fi.isinfected) {
                            materialDialogComponent.showMessage(BrowseFragment.this.getString(R.string.file_long_click_download_to),
                                    BrowseFragment.this.getString(R.string.data_infected_download_deny), BrowseFragment.this.getString(R.string.Btn_confirm));
                            materialDialogComponent.show();
                        } else {
                            // The fragment's read-only flag is copied onto the entry before it is
                            // opened.
                            fi.isReadOnly = isReadOnly;
                            downloadAndOpenFile(fi, position);
                        }
                    }

                    @Override
                    public void requestFail(String[] deniedPermissionArray) {
                        SnackBarComponent.showSnackBar(context, fragmentView,
                                R.string.storage_access_required_download, R.string.tab_seeting_butt,
                                new View.OnClickListener() {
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
    }

    /**
     * Returns true on every path, so the long press is always consumed.
     */
    protected boolean recyclerViewLongClickAction(int position) {
        // Recent-changes listings and queued-upload rows take the long press without entering
        // select mode.
        if (bto != null && bto.getBrowseType() == BrowseToObject.BrowseType.RecentChanges)
            return true;
        if (this.fsInfoRecyclerViewAdapter.getList().get(position).isUploadQItem)
            return true;

        if (this.fsInfoRecyclerViewAdapter != null) {
            // Starting multi-select: the pressed row becomes the first selection, the count and
            // options menu are updated, and multiSelectFunction sets the title and redraws the
            // rows in select mode.
            if (!this.fsInfoRecyclerViewAdapter.getIsSelectMode()) {
                baseDrawerActivity.isMultiMode = true;
                baseDrawerActivity.setDrawerSlideMenuIcon(0);
                this.fsInfoRecyclerViewAdapter.setItemSelect(position);
                baseDrawerActivity.multSelectItemCount = this.fsInfoRecyclerViewAdapter.getItemSelectCount();
                baseDrawerActivity.supportInvalidateOptionsMenu();
                multiSelectFunction();
            }
        }

        return true;
    }

    /**
     * Fills itemArray and itemIconArray for folders or files; for any other entry type the arrays
     * keep whatever they held before.
     */
    protected void showItemMenu(int position) {
        FsInfo fi = this.fsInfoRecyclerViewAdapter.getList().get(position);
        if (fi.entryType == FsInfo.EntryType.Folder) {
            this.itemArray = getResources().getStringArray(R.array.folder_item_menu);
            this.itemIconArray = getResources().obtainTypedArray(R.array.folder_item_menu_icon);
        } else if (fi.entryType == FsInfo.EntryType.File) {
            this.itemArray = getResources().getStringArray(R.array.file_item_menu);
            this.itemIconArray = getResources().obtainTypedArray(R.array.file_item_menu_icon);
        }
    }

    /**
     * Builds the item menu through the context-menu creator from itemArray and itemIconArray, so
     * showItemMenu must have run for this entry first. The flags passed are true, false, false,
     * false for a read-only fragment under browse type -521 and for an entry whose privilege is
     * "44" under -516; every other case passes true, true, true, false.
     */
    protected FsMenuBottomSheet initBottomSheet(int position) {
        FsInfo fi = this.fsInfoRecyclerViewAdapter.getList().get(position);
        AWSBaseContextMenuDialogCreater dc = new AWSBaseContextMenuDialogCreater(baseDrawerActivity, baseDrawerActivity.apiConfig, fsInfoRecyclerViewAdapter, position, 3);
        List<IconContextMenuItem> items = null;

        if (baseDrawerActivity.nowBrowseType == -521) {
            if (this.isReadOnly) {
                items = dc.contextMenuItemCreate(bv, this.itemArray,
                        this.itemIconArray, true, false, false, false);
            } else {
                items = dc.contextMenuItemCreate(bv, this.itemArray,
                        this.itemIconArray, true, true, true, false);
            }

        } else if (baseDrawerActivity.nowBrowseType == -516) {
            if (fi.privilege != null && fi.privilege.equals("44")) {
                items = dc.contextMenuItemCreate(bv, this.itemArray,
                        this.itemIconArray, true, false, false, false);
            } else {
                items = dc.contextMenuItemCreate(bv, this.itemArray,
                        this.itemIconArray, true, true, true, false);
            }
        } else
            items = dc.contextMenuItemCreate(bv, this.itemArray,
                    this.itemIconArray, true, true, true, false);

        FsMenuBottomSheet fsMenuBottomSheet = new FsMenuBottomSheet(context);
        fsMenuBottomSheet.setFsInfo(fi);
        fsMenuBottomSheet.setMenuList(items);

        return fsMenuBottomSheet;
    }

    /**
     * One menu item per label, with the label's index as its id and -1 as the icon when
     * itemIconArray holds no resource at that index.
     */
    protected FsMenuBottomSheet initFabBottomSheet() {
        List<IconContextMenuItem> menuList = new ArrayList<>();

        for (int i = 0; i < this.itemArray.length; i++) {
            IconContextMenuItem item = new IconContextMenuItem(context, this.itemArray[i], this.itemIconArray.getResourceId(i, -1), i);
            menuList.add(item);
        }

        FsMenuBottomSheet fsMenuBottomSheet = new FsMenuBottomSheet(context);
        fsMenuBottomSheet.seFabMenuList(menuList);

        return fsMenuBottomSheet;
    }

    /**
     * For resource multi select
     */
    protected void multiSelectFunction() {
        // Runs only with a non-empty list, a loaded folder and a network connection. The title
        // shows the plain prompt for zero selections or the formatted count otherwise, then the
        // activity is marked as multi-select and the rows switch to select mode.
        if (this.fsInfoRecyclerViewAdapter != null && this.fsInfoRecyclerViewAdapter.getList() != null && this.fsInfoRecyclerViewAdapter.getList().size() > 0) {
            if (bv == null || !ASUSWebstorage.haveInternet()) {
                Toast.makeText(context, getString(R.string.error_msg_folder_open),
                        Toast.LENGTH_LONG).show();
                return;
            }

            if (this.fsInfoRecyclerViewAdapter.getItemSelectCount() == 0) {
                baseDrawerActivity.getSupportActionBar().setTitle(getString(R.string.select_file));
            } else {
                baseDrawerActivity.getSupportActionBar().setTitle(String.format(getString(R.string.select_file_result), String.valueOf(this.fsInfoRecyclerViewAdapter.getItemSelectCount())));
            }

            baseDrawerActivity.isMultiMode = true;
            baseDrawerActivity.supportInvalidateOptionsMenu();
            baseDrawerActivity.setDrawerSlideMenuIcon(0);

            // Swipe-to-refresh is turned off in a runnable posted with zero delay, so it runs
            // after the current callback returns on this thread's looper; refresh gestures stay
            // off while selecting.
            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    mSwipeRefreshLayout.setEnabled(false);
                }
            }, 0);

            setSelectModeIsBack(true);
        }
    }

    /**
     * With selectModeFinishOnly false the activity also runs its own cancel; the list leaves
     * select mode only while the activity still reports multi-select mode.
     */
    public void cancelMultiSelectMode(boolean selectModeFinishOnly) {
        if (!selectModeFinishOnly) {
            baseDrawerActivity.cancelMultiSelectMode();
        }

        if (baseDrawerActivity.isMultiMode)
            setSelectModeIsBack(false);
    }

    /**
     * false restores the title and normal rows; true only redraws in select mode. In both cases
     * the fab visibility is recomputed afterwards.
     */
    public void setSelectModeIsBack(boolean isSelectMode) {
        if (!isSelectMode) {
            // The root sync-folder title is used for browse type -511 when no folder name is
            // known; otherwise bv's folder name is shown.
            if ((this.bv == null || this.bv.getBrowseFolderName() == null) && baseDrawerActivity.nowBrowseType == -511) {
                baseDrawerActivity.getSupportActionBar().setTitle(getString(R.string.navigate_root_my_syncfolder));
            } else {
                baseDrawerActivity.getSupportActionBar().setTitle(this.bv.getBrowseFolderName());
            }

            if (this.fsInfoRecyclerViewAdapter != null) {
                this.fsInfoRecyclerViewAdapter.setIsSelectMode(isSelectMode);
                // The redraw and re-enabling swipe-to-refresh happen only when the list is
                // visible; the runnable is posted so it runs after the redraw call returns.
                if (recyclerView.getVisibility() != View.GONE) {
                    setSelectModeRecyclerView(isSelectMode);
                    Handler handler = new Handler();
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            mSwipeRefreshLayout.setEnabled(true);
                        }
                    }, 0);
                }
            }
        } else {
            setSelectModeRecyclerView(isSelectMode);
        }

        setFabVisibility();
    }

    /**
     * Multi-select, recent changes and backup listings hide the fab; a browse request shows it.
     * Any other case leaves its current visibility unchanged.
     */
    protected void setFabVisibility() {
        if (baseDrawerActivity.fab != null) {
            if (baseDrawerActivity.isMultiMode) {
                baseDrawerActivity.fab.setVisibility(View.GONE);
            } else {
                if (bto != null && (bto.getBrowseType() == BrowseToObject.BrowseType.RecentChanges || bto.isBackup())) {
                    baseDrawerActivity.fab.setVisibility(View.GONE);
                } else if (bto != null && bto.getBrowseType() == BrowseToObject.BrowseType.Browse || baseDrawerActivity.nowBrowseType == -511 || baseDrawerActivity.nowBrowseType == -513) {
                    baseDrawerActivity.fab.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    public void setFabButtonClickListener(BaseDrawerFabInterface.FabButtonClickListener fabButtonClickListener) {
        this.fabButtonClickListener = fabButtonClickListener;
    }

    /**
     * Binds the activity's fab from this fragment's view and forwards taps to
     * fabButtonClickListener, which has to be set before the first tap.
     */
    protected void initFab() {
        baseDrawerActivity.fab = (FloatingActionButton) fragmentView.findViewById(R.id.fab);
        baseDrawerActivity.fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                fabButtonClickListener.onClick();
            }
        });

        if (baseDrawerActivity.fab != null) {

            // Any change of scroll state brings a hidden fab back; the direction callbacks are
            // empty, so scrolling never hides it here.
            final RecyclerView.OnScrollListener onScrollListener = new RecyclerView.OnScrollListener() {
                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                }

                @Override
                public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                    if (!baseDrawerActivity.fab.isVisible()) {
                        baseDrawerActivity.fab.show();
                    }

                }
            };

            baseDrawerActivity.fab.attachToRecyclerView(recyclerView, new ScrollDirectionListener() {
                @Override
                public void onScrollDown() {
                }

                @Override
                public void onScrollUp() {
                }
            }, onScrollListener);

            // Same rule as setFabVisibility but with an explicit hide for every other case; the
            // visible case also adds a non-selectable footer to listView.
            if (bto != null && (bto.getBrowseType() == BrowseToObject.BrowseType.RecentChanges || bto.isBackup())) {
                baseDrawerActivity.fab.setVisibility(View.GONE);
            } else if (bto != null && bto.getBrowseType() == BrowseToObject.BrowseType.Browse || baseDrawerActivity.nowBrowseType == -511 || baseDrawerActivity.nowBrowseType == -513) {
                baseDrawerActivity.fab.setVisibility(View.VISIBLE);

                View listFooter = getLayoutInflater().inflate(R.layout.item_list_footer, null);
                listView.addFooterView(listFooter, null, false);
            } else {
                baseDrawerActivity.fab.setVisibility(View.GONE);
            }
        }
    }

    /**
     * For Search bar
     */
    protected void setSearchBar() {
        // The search bar starts hidden; searchData opens a separate search screen instead of using
        // this bar.
        this.searchBarLayout = this.fragmentView.findViewById(R.id.search_layout);
        this.searchBarLayout.setVisibility(View.GONE);
    }

    protected void searchData(View v) {
        // The first-use flag is cleared both in memory and in the database before the search
        // screen opens, so both agree on later launches.
        ASUSWebstorage.isFirstTimeToUse = false;
        OOBEFlagHelper.updateFirstTimeToUseFlag(context, 0);
        ASUSWebstorage.goSearch(context);
    }

    protected void backProcess(View v) {
        // Dismisses an open item bottom sheet when going back.
        if (fsMenuBottomSheet != null)
            fsMenuBottomSheet.dismissListBottomSheet();
    }

    protected void successByInitCacheBrowse() {
    }

    protected void successBrowseDisplay(BrowseVo bvo, Boolean browseSuccess) {
    }

    protected void failBrowseDisplay(BrowseVo b) {
    }

    /**
     * No-op hook called after the sort dialog saves a choice; override it to reload with the new
     * sort.
     */
    protected void sort_refresh() {
    }

    /**
     * No-op hooks called by BottomSheetListener once its connection and permission checks pass;
     * override them to act.
     */
    protected void createFolderFunction() {
    }

    protected void fileUploadFunction() {
    }

    protected void uploadPictureFunction() {
    }

    protected void uploadVideoFunction() {
    }

    protected void uploadAudioFunction() {
    }

    protected void uploadNoteFunction() {
    }

    protected void showEmptyView(Context context, int layout, int emptyImageId, int titleId, String title, int btnId, String btnValue) {
        // Does nothing before emptyView is set. A value of -1 for emptyImageId, titleId or btnId
        // skips that part; the image view is looked up by the layout argument, which is a view id.
        if (emptyView != null) {
            emptyView.setVisibility(View.VISIBLE);

            if (emptyImageId != -1) {
                this.emptyImage = (ImageView) emptyView.findViewById(layout);
                this.emptyImage.setVisibility(View.VISIBLE);
                this.emptyImage.setImageResource(emptyImageId);
            }

            if (titleId != -1)
                ((TextView) this.emptyView.findViewById(titleId)).setText(title);

            if (btnId != -1)
                ((TextView) this.emptyView.findViewById(btnId)).setText(btnValue);

            // Landscape sizing is applied here too, because onConfigurationChanged fires only on a
            // change and would not resize an empty view first shown in landscape.
            Configuration mConfiguration = this.getResources().getConfiguration(); //获取设置的配置信息
            int ori = mConfiguration.orientation; //获取屏幕方向

            if (ori == Configuration.ORIENTATION_LANDSCAPE) { // 橫向
                setOrientationEmptyView(mConfiguration.orientation);
            }
        }
    }

    /**
     * Left empty here; the dialog hooks, the sample-document listener and the new-folder jump call
     * it, so subclasses reload their data in it.
     */
    @Override
    protected void refreshData() {

    }

    /**
     * Logs in again with the stored credentials of API config 0; the preview task in
     * downloadAndOpenFile calls this when its token is rejected.
     */
    protected void renewToken() {
        ApiConfig apiCgf = ASUSWebstorage.getApiCfg(String.valueOf(0));
        LoginTask loginTask = new LoginTask(context, apiCgf.userid, apiCgf.orgPwd, apiCgf.hashedPwd);
        loginTask.execute(null, (Void[]) null);
    }

    public void setReadOnly(boolean readOnly) {
        isReadOnly = readOnly;
    }

    /**
     * Chooses how to open a file: through the preview task when online or for images, from a local
     * offline copy if one exists, or by downloading it, each behind a read-privilege check.
     */
    protected void downloadAndOpenFile(FsInfo fsInfo, int position) {
        OfflineItem item = OfflineFileListHelper.getExistOfflineItem(context, fsInfo.id);
        File offlineFile = null;
        // The offline path is built by plain string concatenation, so item.path must end with a
        // separator: "/data/off/" and "a.pdf" give "/data/off/a.pdf".
        if (item != null) {
            offlineFile = new File(item.path + fsInfo.display);
        }

        try {
            Long.valueOf(fsInfo.attribute.getLastwritetime()).longValue();
        } catch (Exception e) {
            e.printStackTrace();
        }


        /* Check if any item in download queue has the same file id */
        DownloadItem downloadItem = null;
        // Long.valueOf throws for a non-numeric id; an empty id then ends the method, while any
        // other id continues with downloadItem still null.
        try {
            downloadItem = DownloadQueueHelper.getDownloadQueueItemByFileId(context, baseDrawerActivity.apiConfig.userid, baseDrawerActivity.apiConfig.deviceId, Long.valueOf(fsInfo.id));
        } catch (Exception e) {
            if (fsInfo.id.equals("") || fsInfo.id.length() <= 0) {
                return;
            }
        }

        // Continues only when the download queue has no entry for this file or its entry's status
        // equals Success; any other status stops here without a message.
        if (downloadItem == null || downloadItem.status == DownloadModel.DownloadStatus.Success.getInt()) {

            // Online, or for an image even offline, the file goes through the preview task;
            // otherwise the local offline copy is tried first.
            if (ASUSWebstorage.haveInternet() || FileUtil.getOfflineFileType(fsInfo.display) == AWSFileType.IMAGE) {
                // Without privilege information or a contributor, read access is assumed;
                // enableDownloadAndOpen other than 1 on API config 0 turns it off.
                boolean hasPermission = baseDrawerActivity.privilege != null && fsInfo.contributor != null
                        ? new CheckPrivilege(baseDrawerActivity.apiConfig.userid,
                                fsInfo.contributor, baseDrawerActivity.ownerId, baseDrawerActivity.privilege).canRead
                        : true;

                ApiConfig apiCgf = ASUSWebstorage.getApiCfg(String.valueOf(0));
                if (apiCgf != null && apiCgf.enableDownloadAndOpen != 1) {
                    hasPermission = false;
                }

                // The whole current list and the tapped index are stored on the application object
                // as playList and playIdx, with playArea 0, so the preview can step through
                // neighbouring entries.
                if (hasPermission) {
                    ((ASUSWebstorage) FacebookSdk.getApplicationContext()).playList = this.fsInfoRecyclerViewAdapter.getList();
                    ((ASUSWebstorage) FacebookSdk.getApplicationContext()).playIdx = position;
                    ((ASUSWebstorage) FacebookSdk.getApplicationContext()).playArea = 0;

                    GoFilePreviewTask goFilePreviewTask = new GoFilePreviewTask(context, baseDrawerActivity.apiConfig, this.fsInfoRecyclerViewAdapter.getList().get(position), null) {
                        // On an auth-token failure the preview task calls back here to log in
                        // again.
                        @Override
                        protected void onFailAuthToken() {
                            BrowseFragment.this.renewToken();
                        }
                    };
                    // bv must be set; its folder id is given to the preview task as the parent
                    // folder.
                    goFilePreviewTask.parentFolder = bv.getBrowseFolderId();
                    goFilePreviewTask.execute(null, (Void[]) null);
                }
            } else {
                // 開啟已離線的本機檔案
                if (offlineFile != null && offlineFile.exists()) {
                    ASUSWebstorage.openFile(context, offlineFile, fsInfo.display);
                } else {
                    boolean hasPermission = false;

                    if (baseDrawerActivity.privilege != null &&
                            fsInfo.contributor != null) { // 有權限資訊
                        CheckPrivilege permissionChecker = new CheckPrivilege(baseDrawerActivity.apiConfig.userid,
                                fsInfo.contributor, baseDrawerActivity.ownerId, baseDrawerActivity.privilege);
                        hasPermission = permissionChecker.canRead;
                    } else {
                        hasPermission = true;
                    }

                    ApiConfig apiCgf = ASUSWebstorage.getApiCfg(String.valueOf(0));
                    if (apiCgf != null && apiCgf.enableDownloadAndOpen != 1) {
                        hasPermission = false;
                    }

                    if (hasPermission) {
                        // Offline without a local copy, a permitted file goes to a
                        // download-and-open task with its id, name, size and upload time; a
                        // refusal shows a toast.
                        DownloadAndOpenTask2 task = new DownloadAndOpenTask2(context, 0, baseDrawerActivity.apiConfig, Long.valueOf(fsInfo.id).longValue(), fsInfo.display, fsInfo.fsize, fsInfo.fileUploadTime);
                        task.execute(null, (Void[]) null);
                    } else {
                        Toast.makeText(context.getApplicationContext(), R.string.sharing_245status,
                                Toast.LENGTH_LONG).show();
                        return;
                    }
                }
            }
        }
    }

    /**
     * Shows a two-choice sort dialog preset from accSetting; choosing an option saves it, reloads
     * through sort_refresh and closes the dialogs.
     */
    public void initSortMenu() {
        LayoutInflater layoutInflater = LayoutInflater.from(context);
        View sortMenu = layoutInflater.inflate(R.layout.dialog_sort_out, null);
        final AlertDialog alertSortMethodDialog = AlertDialogComponent.showView(context, sortMenu, getString(R.string.present_sorting_title));
        final RadioGroup radioGroup = (RadioGroup) sortMenu.findViewById(R.id.stp_grp);
        final RadioButton stp_sqs = (RadioButton) sortMenu.findViewById(R.id.stp_sqs);
        final RadioButton stp_fts = (RadioButton) sortMenu.findViewById(R.id.stp_fts);

        // Set to default sort method
        if (accSetting != null) {
            // Stored values 0, 1 and anything unknown check the first button; 2 and 3 check the
            // second, and 2 is rewritten as 3 with direction 1.
            switch (accSetting.browseSort) {
                case 0:
                default:
                    stp_sqs.setChecked(true);
                    break;
                case 1:
                    stp_sqs.setChecked(true);
                    break;
                case 2:
                    stp_fts.setChecked(true);
                    // 改存為排序方式 3
                    updateBrowseSort(baseDrawerActivity.apiConfig.userid, 3, 1);
                    break;
                case 3:
                    stp_fts.setChecked(true);
                    break;
            }
        }

        // The listener is attached after the initial check, so presetting a button neither saves
        // nor refreshes. The first choice saves sort 1 with direction 0, the second sort 3 with
        // direction 1.
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                alertSortMethodDialog.dismiss();
                if (checkedId == stp_sqs.getId()) {
                    if (null != accSetting) {
                        updateBrowseSort(baseDrawerActivity.apiConfig.userid, 1, 0);
                    }
                } else if (checkedId == stp_fts.getId()) {
                    if (null != accSetting) {
                        updateBrowseSort(baseDrawerActivity.apiConfig.userid, 3, 1);
                    }
                }
                sort_refresh();
                // Both the sort dialog and the inherited dialog component are dismissed, then the
                // list is reloaded through sort_refresh just before.
                materialDialogComponent.dismiss();
            }
        });
    }


    /**
     * Changes the shared accSetting object in place and writes it to the database, so every reader
     * of accSetting sees the new sort at once.
     */
    private void updateBrowseSort(String userid, int sortType, int sortDirection) {
        this.accSetting.browseSort = sortType;
        this.accSetting.browseSortByDesc = sortDirection;
        AccSettingHelper.updateBrowseSort(this.context, this.accSetting);
    }

    /**
     * Creates the input-name dialog with hooks that reload after edits, clear the cache of the
     * folder being browsed after a rename, and offer follow-up steps after a collaborative folder
     * is created.
     */
    protected void setInitBrowseFolder() {
        inputFileNameDialog = new InputFileNameDialog(context) {
            @Override
            protected void refreshAdapterData() {
                refreshData();
            }

            @Override
            protected void processFinish() {
                refreshData();
            }

            @Override
            protected void folderRenameFinish() {
                //刪除目前瀏覽目錄的快取
                super.folderRenameFinish();
                // Clearing the cached listing of the current request keeps the old folder name
                // from being shown again on the next browse.
                if (bto != null)
                    bto.removeBtoCache();
            }

            @Override
            protected void newCollCreateFinish(long folderId) {
                super.newCollCreateFinish(folderId);
                showFirstCollCreateFunction(folderId);
            }
        };
    }


    //新建協作資料夾後 顯示後續功能
    private void showFirstCollCreateFunction(final long accessFolderId) {
        // Shows a dialog with two buttons for a newly created collaborative folder; either button
        // fetches the folder's entry info first.
        LayoutInflater inflater = (LayoutInflater) baseDrawerActivity
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        final View popupView = inflater.inflate(
                R.layout.dialog_create_coll, null);
        String btnString = getString(R.string.tour_collaboration_builded_msg_btn_skip);
        materialDialogComponent.showView(popupView, null, btnString, null);
        materialDialogComponent.show();
        View.OnClickListener onClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each tap builds a fresh GetEntryInfoTask for the new folder id, and the button
                // id picks which listener receives its result.
                GetEntryInfoTask task = new GetEntryInfoTask(context, baseDrawerActivity.apiConfig, true, accessFolderId);
                AsyncTaskListener goShareSetting = new AsyncTaskListener() {
                    @Override
                    public void taskSuccess(Object result, Object o) {
                        // The share-setting button opens the member screen for the fetched folder.
                        entryDirectGoCollMember((FsInfo) o);
                    }

                    @Override
                    public void taskFail(Object result) {
                        materialDialogComponent.showMessage(getString(R.string.dialog_error),
                                getString(R.string.dialog_na_server_fail),
                                getString(R.string.Btn_confirm));
                        materialDialogComponent.show();
                    }

                    @Override
                    public void taskOtherProblem(Object result, Object message) {
                        materialDialogComponent.showMessage(getString(R.string.dialog_error),
                                getString(R.string.dialog_na_server_fail),
                                getString(R.string.Btn_confirm));
                        materialDialogComponent.show();
                    }
                };
                AsyncTaskListener goNewFileUpload = new AsyncTaskListener() {
                    @Override
                    public void taskSuccess(Object result, Object o) {
                        // The other button browses into the new folder: bto becomes a page-1
                        // request with the account's sort before refreshData is called, so the
                        // reload sees the new folder.
                        bto = new BrowseToObject(ASUSWebstorage.getApiCfg(String.valueOf(0)), (FsInfo) o);
                        bto.setBrowsePaging(ASUSWebstorage.fbPageEnable, 1,
                                ASUSWebstorage.fbPageSize);
                        bto.setSort(BrowseToObject.SortBy.getType(accSetting.browseSort),
                                BrowseToObject.SortDirection.getType(accSetting.browseSortByDesc));
                        updateOffline = false;
                        refreshData();
                    }

                    @Override
                    public void taskFail(Object result) {
                        materialDialogComponent.showMessage(getString(R.string.dialog_error),
                                getString(R.string.dialog_na_server_fail),
                                getString(R.string.Btn_confirm));
                        materialDialogComponent.show();
                    }

                    @Override
                    public void taskOtherProblem(Object result, Object message) {
                        materialDialogComponent.showMessage(getString(R.string.dialog_error),
                                getString(R.string.dialog_na_server_fail),
                                getString(R.string.Btn_confirm));
                        materialDialogComponent.show();
                    }
                };
                if (v.getId() == R.id.s_dialog_new_coll_go_share_setting) {
                    task.setAsyncTaskInterface(goShareSetting);
                    task.execute(null, (Void[]) null);
                } else if (v.getId() == R.id.s_dialog_new_coll_goto_new_file) {
                    task.setAsyncTaskInterface(goNewFileUpload);
                    task.execute(null, (Void[]) null);
                }
            }
        };
        popupView.findViewById(R.id.s_dialog_new_coll_go_share_setting).setOnClickListener(onClickListener);
        popupView.findViewById(R.id.s_dialog_new_coll_goto_new_file).setOnClickListener(onClickListener);
    }

    private void entryDirectGoCollMember(FsInfo fsInfo) {
        // Does nothing for a null entry or without a connection. isbackup must be non-null; "1"
        // marks the entry as a backup for the member screen.
        if (fsInfo == null || !ASUSWebstorage.haveInternet())
            return;
        DirectGoCollMemberAction goCollMemberAction = new DirectGoCollMemberAction(context,
                baseDrawerActivity.apiConfig,
                fsInfo.entryType == FsInfo.EntryType.Folder,
                fsInfo.isbackup.equals("1"),
                fsInfo.id, fsInfo.fsize);
        goCollMemberAction.goCollMemeberActivity();
    }


    /**
     * Base handler for item and add-menu actions, bound to one row position and bottom sheet.
     * Open, offline, download and each upload or create action run behind storage-permission
     * requests, and the remaining item actions are left empty for subclasses.
     */
    public abstract class BottomSheetListener implements FsMenuComponent.OnMenuItemClickListener {

        private int position = -1;
        private FsMenuBottomSheet bottomSheet = null;

        public BottomSheetListener(int position, FsMenuBottomSheet bottomSheet) {
            this.position = position;
            this.bottomSheet = bottomSheet;
        }

        public int getPosition() {
            return position;
        }

        public FsMenuBottomSheet getBottomSheet() {
            return this.bottomSheet;
        }

        /**
         * Opens the entry through the fragment's item sheet with the current request, privilege
         * and owner once storage permissions are granted.
         */
        @Override
        public void onOpenClick(final FsInfo fsInfo) {
            String[] permissionArray = new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE};

            permissionUtil = new PermissionUtil(getThisFragment(), permissionArray, new PermissionUtil.RequestListener() {
                @Override
                public void requestSuccess() {
                    fsMenuBottomSheet.openItem(context, baseDrawerActivity.apiConfig, fsInfo, bto, baseDrawerActivity.privilege, baseDrawerActivity.ownerId);
                }

                @Override
                public void requestFail(String[] deniedPermissionArray) {
                    SnackBarComponent.showSnackBar(context, fragmentView,
                            R.string.storage_access_required_download, R.string.tab_seeting_butt,
                            new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    IntentUtil.getDetail(context);
                                }
                            });
                }
            });
            permissionUtil.requestPermissions();
        }

        /**
         * Marks the entry for offline use through the fragment's item sheet after permissions are
         * granted.
         */
        @Override
        public void onOfflineClick(final FsInfo fsInfo) {
            String[] permissionArray = new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE};

            permissionUtil = new PermissionUtil(getThisFragment(), permissionArray, new PermissionUtil.RequestListener() {
                @Override
                public void requestSuccess() {
                    fsMenuBottomSheet.offlineItem(context, baseDrawerActivity.apiConfig, fsInfoRecyclerViewAdapter, fsInfo);
                }

                @Override
                public void requestFail(String[] deniedPermissionArray) {
                    SnackBarComponent.showSnackBar(context, fragmentView,
                            R.string.storage_access_required_download, R.string.tab_seeting_butt,
                            new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    IntentUtil.getDetail(context);
                                }
                            });
                }
            });
            permissionUtil.requestPermissions();
        }

        @Override
        public void onDownloadClick(final FsInfo fsInfo) {
            String[] permissionArray = new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE};

            permissionUtil = new PermissionUtil(getThisFragment(), permissionArray, new PermissionUtil.RequestListener() {
                @Override
                public void requestSuccess() {
                    // Sends a download analytics event keyed by item type and operation target,
                    // then calls onPermissionSuccess for the actual download.
                    HashMap<String, String> data = new HashMap<String, String>();
                    data.put(AnalyticsUtil.getItemType(fsInfo.display, fsInfo.entryType == FsInfo.EntryType.Folder),
                            AnalyticsUtil.getOperationTarget(baseDrawerActivity.nowBrowseType, fsInfo.isProjectSpaceFolder));
                    AnalyticsUtil.sendEvent(context, data, "下載");
                    onPermissionSuccess();
                }

                @Override
                public void requestFail(String[] deniedPermissionArray) {
                    SnackBarComponent.showSnackBar(context, fragmentView,
                            R.string.storage_access_required_download, R.string.tab_seeting_butt,
                            new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    IntentUtil.getDetail(context);
                                }
                            });
                }
            });
            permissionUtil.requestPermissions();
        }

        /**
         * Empty handlers for subclasses to override.
         */
        @Override
        public void onDeleteClick(FsInfo fsInfo) {

        }

        @Override
        public void onCopyClick(FsInfo fsInfo) {

        }

        @Override
        public void onMoveClick(FsInfo fsInfo) {

        }

        @Override
        public void onRenameClick(FsInfo fsInfo) {

        }

        /**
         * Opens the version screen for the entry through the sheet given to this listener.
         */
        @Override
        public void onVersionClick(FsInfo fsInfo) {
            bottomSheet.goVersionView(context, fsInfo);
        }

        @Override
        public void onShare(FsInfo fsInfo) {

        }

        @Override
        public void onStarClick(FsInfo fsInfo) {

        }

        @Override
        public void onMessageClick(FsInfo fsInfo) {

        }

        @Override
        public void onCopyShareLink(FsInfo fsInfo) {

        }

        @Override
        public void onOfficeOpenClick(FsInfo fsInfo) {

        }

        @Override
        public void onRejectShareClick(FsInfo fsInfo) {

        }

        /**
         * Called only after a download's permissions are granted; empty here.
         */
        protected void onPermissionSuccess() {

        }

        /**
         * Creating a folder needs a loaded folder and a connection but no storage permission; it
         * closes the add sheet, logs an analytics event and calls createFolderFunction.
         */
        @Override
        public void onCreateFolder(FsInfo parentFolder) {
            if (bv == null || !ASUSWebstorage.haveInternet()) {
                Toast.makeText(context, getString(R.string.dialog_buildtunnel_fail_disconnection_mesg),
                        Toast.LENGTH_SHORT).show();
                return;
            }

            fabMenuBottomSheet.dismissAddBottomSheet();

            HashMap<String, String> data = new HashMap<String, String>();
            data.put("資料夾", AnalyticsUtil.getOperationTarget(baseDrawerActivity.nowBrowseType,
                    parentFolder != null && parentFolder.isProjectSpaceFolder));
            AnalyticsUtil.sendEvent(context, data, "上傳");

            createFolderFunction();
        }

        /**
         * Upload handlers share one pattern: check for a loaded folder and a connection, request
         * storage permissions, then close the add sheet, log an analytics event for the upload
         * type and call the matching hook.
         */
        @Override
        public void onUploadFile(final FsInfo parentFolder) {
            if (bv == null || !ASUSWebstorage.haveInternet()) {
                Toast.makeText(context, getString(R.string.dialog_buildtunnel_fail_disconnection_mesg),
                        Toast.LENGTH_SHORT).show();
                return;
            }

            String[] permissionArray = new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE};

            permissionUtil = new PermissionUtil(getThisFragment(), permissionArray, new PermissionUtil.RequestListener() {
                @Override
                public void requestSuccess() {
                    fabMenuBottomSheet.dismissAddBottomSheet();

                    HashMap<String, String> data = new HashMap<String, String>();
                    data.put("檔案", AnalyticsUtil.getOperationTarget(baseDrawerActivity.nowBrowseType,
                            parentFolder != null && parentFolder.isProjectSpaceFolder));
                    AnalyticsUtil.sendEvent(context, data, "上傳");

                    fileUploadFunction();
                }

                @Override
                public void requestFail(String[] deniedPermissionArray) {
                    SnackBarComponent.showSnackBar(context, fragmentView,
                            R.string.storage_access_required_upload, R.string.tab_seeting_butt,
                            new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    IntentUtil.getDetail(context);
                                }
                            });
                }
            });
            permissionUtil.requestPermissions();
        }

        @Override
        public void onUploadPicture(final FsInfo parentFolder) {
            if (bv == null || !ASUSWebstorage.haveInternet()) {
                Toast.makeText(context, getString(R.string.dialog_buildtunnel_fail_disconnection_mesg),
                        Toast.LENGTH_SHORT).show();
                return;
            }

            String[] permissionArray = new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE};

            permissionUtil = new PermissionUtil(getThisFragment(), permissionArray, new PermissionUtil.RequestListener() {
                @Override
                public void requestSuccess() {
                    fabMenuBottomSheet.dismissAddBottomSheet();

                    HashMap<String, String> data = new HashMap<String, String>();
                    data.put("拍照", AnalyticsUtil.getOperationTarget(baseDrawerActivity.nowBrowseType,
                            parentFolder != null && parentFolder.isProjectSpaceFolder));
                    AnalyticsUtil.sendEvent(context, data, "上傳");

                    uploadPictureFunction();
                }

                @Override
                public void requestFail(String[] deniedPermissionArray) {
                    SnackBarComponent.showSnackBar(context, fragmentView,
                            R.string.storage_access_required_upload, R.string.tab_seeting_butt,
                            new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    IntentUtil.getDetail(context);
                                }
                            });
                }
            });
            permissionUtil.requestPermissions();
        }

        @Override
        public void onUploadVideo(final FsInfo parentFolder) {
            if (bv == null || !ASUSWebstorage.haveInternet()) {
                Toast.makeText(context, getString(R.string.dialog_buildtunnel_fail_disconnection_mesg),
                        Toast.LENGTH_SHORT).show();
                return;
            }

            String[] permissionArray = new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE};

            permissionUtil = new PermissionUtil(getThisFragment(), permissionArray, new PermissionUtil.RequestListener() {
                @Override
                public void requestSuccess() {
                    fabMenuBottomSheet.dismissAddBottomSheet();

                    HashMap<String, String> data = new HashMap<String, String>();
                    data.put("錄影", AnalyticsUtil.getOperationTarget(baseDrawerActivity.nowBrowseType,
                            parentFolder != null && parentFolder.isProjectSpaceFolder));
                    AnalyticsUtil.sendEvent(context, data, "上傳");

                    uploadVideoFunction();
                }

                @Override
                public void requestFail(String[] deniedPermissionArray) {
                    SnackBarComponent.showSnackBar(context, fragmentView,
                            R.string.storage_access_required_upload, R.string.tab_seeting_butt,
                            new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    IntentUtil.getDetail(context);
                                }
                            });
                }
            });
            permissionUtil.requestPermissions();
        }

        @Override
        public void onUploadAudio(final FsInfo parentFolder) {
            if (bv == null || !ASUSWebstorage.haveInternet()) {
                Toast.makeText(context, getString(R.string.dialog_buildtunnel_fail_disconnection_mesg),
                        Toast.LENGTH_SHORT).show();
                return;
            }

            // Audio recording also needs RECORD_AUDIO, so all three permissions have to be granted
            // before uploadAudioFunction runs.
            String[] permissionArray = new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO};

            permissionUtil = new PermissionUtil(getThisFragment(), permissionArray, new PermissionUtil.RequestListener() {
                @Override
                public void requestSuccess() {
                    fabMenuBottomSheet.dismissAddBottomSheet();

                    HashMap<String, String> data = new HashMap<String, String>();
                    data.put("錄音", AnalyticsUtil.getOperationTarget(baseDrawerActivity.nowBrowseType,
                            parentFolder != null && parentFolder.isProjectSpaceFolder));
                    AnalyticsUtil.sendEvent(context, data, "上傳");

                    uploadAudioFunction();
                }

                @Override
                public void requestFail(String[] deniedPermissionArray) {
                    SnackBarComponent.showSnackBar(context, fragmentView,
                            R.string.storage_access_required_upload, R.string.tab_seeting_butt,
                            new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    IntentUtil.getDetail(context);
                                }
                            });
                }
            });
            permissionUtil.requestPermissions();
        }

        @Override
        public void onUploadNote(final FsInfo parentFolder) {
            if (bv == null || !ASUSWebstorage.haveInternet()) {
                Toast.makeText(context, getString(R.string.dialog_buildtunnel_fail_disconnection_mesg),
                        Toast.LENGTH_SHORT).show();
                return;
            }

            String[] permissionArray = new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE};

            permissionUtil = new PermissionUtil(getThisFragment(), permissionArray, new PermissionUtil.RequestListener() {
                @Override
                public void requestSuccess() {
                    fabMenuBottomSheet.dismissAddBottomSheet();

                    HashMap<String, String> data = new HashMap<String, String>();
                    data.put("記事", AnalyticsUtil.getOperationTarget(baseDrawerActivity.nowBrowseType,
                            parentFolder != null && parentFolder.isProjectSpaceFolder));
                    AnalyticsUtil.sendEvent(context, data, "上傳");

                    uploadNoteFunction();
                }

                @Override
                public void requestFail(String[] deniedPermissionArray) {
                    SnackBarComponent.showSnackBar(context, fragmentView,
                            R.string.storage_access_required_upload, R.string.tab_seeting_butt,
                            new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    IntentUtil.getDetail(context);
                                }
                            });
                }
            });
            permissionUtil.requestPermissions();
        }

        /**
         * Shared by the three sample-document handlers: success reloads the list through
         * refreshData, failure shows a toast, and other problems are ignored.
         */
        private AsyncTaskListener listener = new AsyncTaskListener() {

            @Override
            public void taskSuccess(Object result, Object o) {
                refreshData();
            }

            @Override
            public void taskFail(Object result) {
                Toast.makeText(context, context.getString(R.string.fail_msg), Toast.LENGTH_SHORT).show();
            }

            @Override
            public void taskOtherProblem(Object result, Object message) {

            }
        };

        /**
         * Sample documents need the same checks as uploads; the add sheet then uploads the named
         * template into uploadFolder with isGroupware.
         */
        @Override
        public void onCreatePPT(FsInfo parentFolder) {
            if (bv == null || !ASUSWebstorage.haveInternet()) {
                Toast.makeText(context, getString(R.string.dialog_buildtunnel_fail_disconnection_mesg),
                        Toast.LENGTH_SHORT).show();
                return;
            }

            String[] permissionArray = new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE};

            permissionUtil = new PermissionUtil(getThisFragment(), permissionArray, new PermissionUtil.RequestListener() {
                @Override
                public void requestSuccess() {
                    fabMenuBottomSheet.dismissAddBottomSheet();
                    fabMenuBottomSheet.uploadSampleDocument("ppt", uploadFolder, isGroupware, listener);
                }

                @Override
                public void requestFail(String[] deniedPermissionArray) {
                    SnackBarComponent.showSnackBar(context, fragmentView,
                            R.string.storage_access_required_upload, R.string.tab_seeting_butt,
                            new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    IntentUtil.getDetail(context);
                                }
                            });
                }
            });
            permissionUtil.requestPermissions();
        }

        /**
         * Same flow as onCreatePPT with the "sheet" template.
         */
        @Override
        public void onCreateSheet(FsInfo parentFolder) {
            if (bv == null || !ASUSWebstorage.haveInternet()) {
                Toast.makeText(context, getString(R.string.dialog_buildtunnel_fail_disconnection_mesg),
                        Toast.LENGTH_SHORT).show();
                return;
            }

            String[] permissionArray = new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE};

            permissionUtil = new PermissionUtil(getThisFragment(), permissionArray, new PermissionUtil.RequestListener() {
                @Override
                public void requestSuccess() {
                    fabMenuBottomSheet.dismissAddBottomSheet();
                    fabMenuBottomSheet.uploadSampleDocument("sheet", uploadFolder, isGroupware, listener);
                }

                @Override
                public void requestFail(String[] deniedPermissionArray) {
                    SnackBarComponent.showSnackBar(context, fragmentView,
                            R.string.storage_access_required_upload, R.string.tab_seeting_butt,
                            new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    IntentUtil.getDetail(context);
                                }
                            });
                }
            });
            permissionUtil.requestPermissions();
        }

        /**
         * Same flow as onCreatePPT with the "doc" template.
         */
        @Override
        public void onCreateDoc(FsInfo parentFolder) {
            if (bv == null || !ASUSWebstorage.haveInternet()) {
                Toast.makeText(context, getString(R.string.dialog_buildtunnel_fail_disconnection_mesg),
                        Toast.LENGTH_SHORT).show();
                return;
            }

            String[] permissionArray = new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE};

            permissionUtil = new PermissionUtil(getThisFragment(), permissionArray, new PermissionUtil.RequestListener() {
                @Override
                public void requestSuccess() {
                    fabMenuBottomSheet.dismissAddBottomSheet();

                    fabMenuBottomSheet.uploadSampleDocument("doc", uploadFolder, isGroupware, listener);
                }

                @Override
                public void requestFail(String[] deniedPermissionArray) {
                    SnackBarComponent.showSnackBar(context, fragmentView,
                            R.string.storage_access_required_upload, R.string.tab_seeting_butt,
                            new View.OnClickListener() {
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
}
