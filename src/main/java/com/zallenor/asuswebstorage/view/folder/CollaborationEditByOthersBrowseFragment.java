/*
 * Shows a shared collaboration folder that was opened from a Bundle of arguments. It lets the user
 * browse into and back out of its subfolders, and receives toolbar, FAB, broadcast and
 * activity-result events from the host drawer activity. onActivityCreated copies the arguments
 * into fields, builds a BrowseFolderModel for the starting folder and asks AWSBrowseFolderHelper
 * to load page 1. The result comes back through browseReturnListener or
 * changePageBrowseReturnListener, which call successBrowseDisplay or failBrowseDisplay to fill or
 * empty the RecyclerView adapter. browseFolderModel is the shared state: back navigation, sorting,
 * refresh and paging replace or reset it and then browse again. Files picked for upload are
 * checked against the size limit and extension list from the arguments before any upload starts.
 */
package com.zallenor.asuswebstorage.view.folder;

import android.Manifest;
import android.app.Activity;
import android.content.ClipData;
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
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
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
import com.zallenor.asuswebstorage.utility.AccessLogUtility;
import com.zallenor.asuswebstorage.view.util.GoPageUtil;
import com.zallenor.asuswebstorage.utility.MediaUtility;
import com.zallenor.asuswebstorage.utility.PermissionUtil;
import com.zallenor.asuswebstorage.utility.SharedPreferencesUtility;
import com.zallenor.asuswebstorage.utility.UnitConversionUtil;
import com.zallenor.asuswebstorage.AWSBrowseFolderHelper;
import com.zallenor.asuswebstorage.view.BaseDrawerFabInterface;
import com.zallenor.asuswebstorage.view.BaseDrawerToolbarInterface;
import com.zallenor.asuswebstorage.view.BroadcastInterface;
import com.zallenor.asuswebstorage.view.SearchFragment;
import com.zallenor.asuswebstorage.view.component.AlertDialogComponent;
import com.zallenor.asuswebstorage.view.component.FsMenuBottomSheet;
import com.zallenor.asuswebstorage.view.component.SnackBarComponent;
import com.zallenor.asuswebstorage.view.navigate.BrowseActivityUtility;
import com.zallenor.asuswebstorage.view.navigate.FsInfoRecyclerViewAdapter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

/**
 * Fields such as browseFolderModel, fsInfoRecyclerViewAdapter, mSwipeRefreshLayout, emptyView and
 * recyclerView come from BrowseFragment. This class assigns several of them in onActivityCreated,
 * so the listener fields below expect that method to have run before the activity calls them.
 */
public class CollaborationEditByOthersBrowseFragment extends BrowseFragment {
    /**
     * Log tag passed to AccessLogUtility by the upload and offline-download progress callbacks.
     */
    public static final String TAG = "CollaborationEditByOthersBrowseFragment";
    //Intent
    private String shareRootId;//分享folderid
    /**
     * Value of the owner_id argument; successBrowseDisplay copies it onto each listed item's owner
     * field when isFromProjectSpace is true.
     */
    private String ownerId;
    /**
     * Size limit from the filesizelimit argument, -1 when the key is absent and 0 if no bundle was
     * given. It is compared directly with sizes from MediaUtility.getMediaSizeByUri and is only
     * enforced in project space.
     */
    private long filesizelimit;
    /**
     * True when uploadBind lists the only extensions allowed, false when it lists extensions that
     * are refused; only setUploadBind writes it.
     */
    private boolean isPositive = false;
    /**
     * Extensions split from one of the UploadBind arguments. It stays null until initFolderData
     * runs with a bundle, and an empty list means no extension rule applies.
     */
    private List<String> uploadBind = null;
    /**
     * Value of the share_type argument, -1 when absent. A value of 0 hides flagged items in
     * successBrowseDisplay, and the value is forwarded to SearchFragment.
     */
    private int shareType = -1;
    private String contributor, privilege, nonmemberprivilege;
    /**
     * When true, listed items are tagged as project-space folders and given ownerId, and
     * checkFolderUploadSizeLimit enforces filesizelimit.
     */
    private boolean isFromProjectSpace;
    private String entityModeContributor;
    private String entityModeTeamMember;
    private boolean isBulletin;
    //下載完呼叫
    private FsInfo tmpDownloadFs;

    /**
     * The bundle is the only input. initFolderData and setInitBrowseFolder later read keys such as
     * fi.id, fi.display, owner_id, share_type and the UploadBind keys from it.
     */
    public static CollaborationEditByOthersBrowseFragment newInstance(Bundle data) {
        CollaborationEditByOthersBrowseFragment browseFragment = new CollaborationEditByOthersBrowseFragment();
        browseFragment.setArguments(data);

        return browseFragment;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Makes the home button act as back for this screen.
        baseDrawerActivity.setHomeIsBack(true);
        // Browse type kept on the activity; searchClickListener forwards this value as
        // org_browse_type.
        baseDrawerActivity.nowBrowseType = -521;

        // The bind task starts only when no downloadInterface is set yet, so creating this
        // fragment again does not start another bind.
        if (ASUSWebstorage.downloadInterface == null) {
            BindDownloadServiceTask bindDownloadServiceTask = new BindDownloadServiceTask(context, false);
            bindDownloadServiceTask.execute(null, (Void[]) null);
        }

        //初始化folder data
        initFolderData();
        //初始畫面
        setInitContentView();
        //初始檔案清單
        setInitBrowseFolder();

        //set recyclerView
        recyclerView = (RecyclerView) fragmentView.findViewById(R.id.s_browse_recycler_view);
        //初始資料
        initList();
        // Inflate the layout fab
        initFab();
        //set up DrawerInterface
        baseDrawerActivity.setUploadListener(uploadListener);
        // The activity keeps these listener fields and calls them for upload progress, item moves
        // and removals, offline download progress and activity results.
        baseDrawerActivity.setItemEditListener(itemEditListener);
        baseDrawerActivity.setOfflineDownloadListener(offlineDownloadListener);
        baseDrawerActivity.setActivityResultCallbackListener(activityResultListener);

        //set up base ToolBar Click Listener
        setMenuClickListener();

        //set up base Fab Click Listener
        setFabButtonClickListener(fabButtonClickListener);

        //set up child RecyclerViewEvent Listener
        setRecyclerViewEventListener(recyclerViewEventListener);
    }


    /**
     * Must run before setInitBrowseFolder, which reads mSwipeRefreshLayout and may hide emptyView.
     * The empty block starts hidden, so it appears only after a browse finds nothing.
     */
    private void setInitContentView() {
        //view listener
        mSwipeRefreshLayout = (SwipeRefreshLayout) fragmentView.findViewById(R.id.swipe_refresh_layout);
        emptyView = fragmentView.findViewById(R.id.s_browse_empty_msg_block);
        emptyView.setVisibility(View.GONE);
        //set refresh
        mSwipeRefreshLayout.setOnRefreshListener(() -> {
            // A pull keeps the spinner on and reloads page 1 through refreshData; the spinner is
            // turned off by a callback in browseReturnListener.
            mSwipeRefreshLayout.setRefreshing(true);
            refreshData();
        });
    }


    /**
     * initBrowseFolder 流程:
     * 1.browseFolder
     * 2.成功出現successBrowseDisplay
     * 3.失敗出現failBrowseDisplay
     */
    @Override
    protected void setInitBrowseFolder() {
        super.setInitBrowseFolder();
        // The handler is built only to check errorMessage. When errorMessage is non-empty the
        // error is shown and no browse starts.
        FolderBrowseHandler handler = new FolderBrowseHandler(context, baseDrawerActivity.apiConfig);

        if (handler.errorMessage.length() > 0) {//get area info fail
            handler.showErrorMessage(materialDialogComponent, baseDrawerActivity);
        } else {//get area info success
            // The starting folder comes from fi.id, fi.display and fi.isbackup. A missing key
            // leaves that FsInfo field at its default.
            FsInfo fsInfo = new FsInfo();
            if (getArguments().getString("fi.id") != null) {
                fsInfo.id = getArguments().getString("fi.id");
                // FAB uploads target the folder on screen, so the upload folder follows fi.id here
                // and the parent id in backProcess.
                setUploadFolder(fsInfo.id);
            }

            if (getArguments().getString("fi.display") != null) {
                fsInfo.display = getArguments().getString("fi.display");
            }

            if (getArguments().getString("fi.isbackup") != null) {
                fsInfo.isbackup = getArguments().getString("fi.isbackup");
                if (fsInfo.isbackup.equals("1")) {
                    emptyView.setVisibility(View.GONE);
                }
            }
            // The new model starts at page 1 with the account's saved sort field and direction.
            browseFolderModel = new BrowseFolderModel(baseDrawerActivity.apiConfig, fsInfo);
            //set paging网络数据的分组
            browseFolderModel.setBrowsePaging(ASUSWebstorage.fbPageEnable, 1, ASUSWebstorage.fbPageSize);
            //set sort 设置排序
            browseFolderModel.setSort(
                    BrowseFolderModel.SortBy.getType(accSetting.browseSort),
                    BrowseFolderModel.SortDirection.getType(accSetting.browseSortByDesc)
            );
            if (!mSwipeRefreshLayout.isRefreshing()) {
                // Posting with zero delay puts the spinner change on the current thread's message
                // queue instead of setting it inside this call.
                new Handler().postDelayed(() -> mSwipeRefreshLayout.setRefreshing(true), 0);
            }
            //browse folder
            AWSBrowseFolderHelper.getInstance().browseFolder(context, browseFolderModel, null, true, browseReturnListener);
        }
    }


    @Override
    protected void successBrowseDisplay(BrowseFolderModel result, Boolean resetSelectMode) {
        super.successBrowseDisplay(result, resetSelectMode);
        this.browseFolderModel = result;
        baseDrawerActivity.supportInvalidateOptionsMenu();
        // Outside select mode the title shows the folder name; in select mode it holds the
        // selection count that allSelectClickListener writes.
        if (!fsInfoRecyclerViewAdapter.getIsSelectMode()) {
            baseDrawerActivity.getSupportActionBar().setTitle(result.getBrowseFolderName());
        }

        if (result.getFsInfos().size() > 0) {
            List<FsInfo> fsList = new ArrayList<>();
            for (FsInfo tmp : result.getFsInfos()) {
                // Every item gets isFromProjectSpace, and in project space its owner is replaced
                // by ownerId.
                tmp.isProjectSpaceFolder = isFromProjectSpace;
                if (tmp.isProjectSpaceFolder) {
                    tmp.owner = ownerId;
                }
                // An item is dropped when any risk flag is set and shareType is 0.
                // Any other share type keeps the item.
                if ((tmp.isprivacyrisk || tmp.isprivacysuspect || tmp.isinfected) && shareType == 0) {   //已感染病毒的檔案不能分享
                    continue;
                }
                fsList.add(tmp);
            }

            // Filtering can empty a page that had items. For example, with shareType 0 and a page
            // of three infected files, fsList ends empty and the same empty message appears as for
            // an empty folder.
            if (fsList.size() > 0) {
                recyclerView.setVisibility(View.VISIBLE);
                emptyView.setVisibility(View.GONE);

                // The click and display handlers are set again after each list replacement.
                fsInfoRecyclerViewAdapter.setList(fsList);
                fsInfoRecyclerViewAdapter.notifyDataSetChanged();
                fsInfoRecyclerViewAdapter.setOnItemClickListener(recyclerViewItemClickListener);
                fsInfoRecyclerViewAdapter.setDisplayEventHandler(recyclerViewItemDisplayHandler);
            } else {
                recyclerView.setVisibility(View.GONE);
                showEmptyView(
                        context,
                        R.id.s_browse_empty_img,
                        R.drawable.empty_folder,
                        R.id.s_browse_empty_txt1,
                        context.getString(R.string.common_folder_no_item_found1) + "\n" + context.getString(R.string.common_folder_no_item_found2),
                        R.id.s_browse_empty_txt2,
                        ""
                );
            }
        } else {
            recyclerView.setVisibility(View.GONE);
            showEmptyView(
                    context,
                    R.id.s_browse_empty_img,
                    R.drawable.empty_folder,
                    R.id.s_browse_empty_txt1,
                    context.getString(R.string.common_folder_no_item_found1) + "\n" + context.getString(R.string.common_folder_no_item_found2),
                    R.id.s_browse_empty_txt2,
                    ""
            );
        }

        // Select mode is reset only when the caller asks for it and the adapter is not currently
        // selecting; both browse listeners pass true.
        if (resetSelectMode && fsInfoRecyclerViewAdapter != null && !fsInfoRecyclerViewAdapter.getIsSelectMode()) {
            cancelMultiSelectMode(false);
        }

        baseDrawerActivity.supportInvalidateOptionsMenu();
    }

    @Override
    protected void failBrowseDisplay(BrowseFolderModel result, String errorMessage) {
        super.failBrowseDisplay(result, errorMessage);

        // Statuses 218 and 219 each show their own non-cancelable error dialog. Confirming the
        // dialog pops the back stack, which leaves this fragment.
        if (result.getStatus() == 218) {
            AlertDialogComponent.showMessage(context, context.getString(R.string.dialog_error), context.getString(R.string.cloud_status_218), (dialogInterface, i) -> baseDrawerActivity.getSupportFragmentManager().popBackStack()).setCancelable(false);

        } else if (result.getStatus() == 219) {
            AlertDialogComponent.showMessage(context, context.getString(R.string.dialog_error), context.getString(R.string.cloud_status_219), (dialogInterface, i) -> baseDrawerActivity.getSupportFragmentManager().popBackStack()).setCancelable(false);

        } else if (result.getBrowseType() == BrowseFolderModel.BrowseType.Browse
                && (errorMessage.length() > 0 || result.getPageItemTotalCount() == 0) && result.getBrowsePage() == 1) {
            // Reached only for a page-1 plain browse that failed or returned a total count of 0.
            // Failures on later pages keep the rows already shown.
            recyclerView.setVisibility(View.GONE);

            // With no adapter yet, an empty one is built in the saved list or grid mode and
            // attached; otherwise the existing adapter is emptied and redrawn.
            if (fsInfoRecyclerViewAdapter == null) {
                int recyclerViewMode = SharedPreferencesUtility.getRecyclerViewMode(context);
                fsInfoRecyclerViewAdapter = new FsInfoRecyclerViewAdapter(context, new ArrayList<>(), baseDrawerActivity.apiConfig, recyclerViewMode);
                recyclerView.setAdapter(fsInfoRecyclerViewAdapter);
            } else {
                fsInfoRecyclerViewAdapter.setList(new ArrayList<>());
                fsInfoRecyclerViewAdapter.notifyDataSetChanged();
            }
        }
    }


    @Override
    protected boolean recyclerViewLongClickAction(int position) {
        boolean isLongClick = super.recyclerViewLongClickAction(position);

        return isLongClick;
    }


    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // The menu is cleared first because each inflate call adds items, and this method runs
        // again on every supportInvalidateOptionsMenu.
        menu.clear();
        //search menu
        inflater.inflate(R.menu.search_menu, menu);
        //view mode menu
        inflater.inflate(R.menu.view_mode_menu, menu);
        //sort and refresh menu
        if (browseFolderModel != null && !browseFolderModel.isBackup() && !baseDrawerActivity.isMultiMode) {
            // folder_menu is used only for a loaded, non-backup folder outside multi-select mode.
            // Before the first browse, for backups, or while multi-selecting, the sort and refresh
            // menu is used instead.
            inflater.inflate(R.menu.folder_menu, menu);
        } else {
            inflater.inflate(R.menu.sort_refresh_menu, menu);
        }

        MenuItem item = menu.findItem(R.id.list_view_mode);
        if (item != null) {
            // The icon shows the mode the user would switch to: a vertical list shows the grid
            // icon, and any other mode shows the list icon.
            if (getViewMode() == RecyclerView.VERTICAL) {
                item.setIcon(ContextCompat.getDrawable(context, R.drawable.icon_gridview));
            } else {
                item.setIcon(ContextCompat.getDrawable(context, R.drawable.icon_listview));
            }
        }
        this.setFabVisibility();
    }


    @Override
    protected void showItemMenu(int position) {
        super.showItemMenu(position);

        // The listener's fields copy the sheet and position passed to the BottomSheetListener
        // constructor, so each action targets the row whose menu was opened.
        fsMenuBottomSheet = initBottomSheet(position);
        fsMenuBottomSheet.setOnItemClickListener(new BottomSheetListener(position, fsMenuBottomSheet) {
            private FsMenuBottomSheet fsMenuBottomSheet = getBottomSheet();
            private int position = getPosition();

            @Override
            protected void onPermissionSuccess() {
                // Runs after the storage permission request succeeds, and downloads the item the
                // sheet was opened for.
                fsMenuBottomSheet.downloadItem(context, baseDrawerActivity.apiConfig, fsMenuBottomSheet.getFsInfo());
            }

            @Override
            public void onDownloadClick(FsInfo fsInfo) {
                // Stored before the base handler runs. The activity result for request 48 or 49
                // carries only the chosen target Uri and reads this field to know which file or
                // folder to download.
                tmpDownloadFs = fsInfo;
                super.onDownloadClick(fsInfo);
            }

            @Override
            public void onOpenClick(FsInfo fsInfo) {
                super.onOpenClick(fsInfo);
            }

            @Override
            public void onShare(FsInfo fsInfo) {
                // Share, link copy, rename and delete pass the adapter and position so the sheet
                // can act on that row.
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
                fsMenuBottomSheet.goMessageView(context, baseDrawerActivity.apiConfig, fsInfo);
            }

            @Override
            public void onCopyClick(FsInfo fsInfo) {
                // Copy passes along the current folder's group-aware flag from the model.
                fsMenuBottomSheet.copyItem(context, baseDrawerActivity.apiConfig, fsInfo, browseFolderModel.isGroupAware());
            }

            @Override
            public void onMoveClick(FsInfo fsInfo) {
                //update
                moveInfo = fsInfo;
                // moveInfo is read back when the move-target result arrives with request 900 or
                // 899.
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


    /**
     * Copies the argument bundle into fields before any view work. With a null bundle every field
     * keeps its declared default: shareType -1, filesizelimit 0 and uploadBind null.
     */
    private void initFolderData() {
        // apiConfig is replaced with the config returned for "0"; refreshData does the same before
        // every reload.
        baseDrawerActivity.apiConfig = ASUSWebstorage.getApiCfg("0");
        // The first load uses false. sort_refresh switches it to true, and refreshData passes it
        // to browseFolder.
        isSameActivity = false;
        Bundle data = getArguments();
        if (data != null) {
            shareRootId = data.getString("fi.id");
            ownerId = data.getString("owner_id");
            contributor = data.getString("contributor");
            privilege = data.getString("fi.privilege");
            nonmemberprivilege = data.getString("fi.nonmemberprivilege");
            isCircle = data.getBoolean("is_circle", false);//圈圈
            isBulletin = data.getBoolean("is_bulletin", false);
            filesizelimit = data.getLong("filesizelimit", -1);
            isFromProjectSpace = data.getBoolean("isFromProjectSpace", false);
            // Missing keys fall back to -1 for share_type and filesizelimit, and to false for the
            // boolean flags.
            shareType = data.getInt("share_type", -1);
            entityModeContributor = data.getString("fi.entityModeContributor");
            entityModeTeamMember = data.getString("fi.entityModeTeamMember");

            {//setUploadBind
                // This local isPositive shadows the field; setUploadBind writes the field. If both
                // keys are present, extNotPositive wins because it is read last. If neither is
                // present, the empty string gives an empty list and no extension rule.
                String bind = "";
                boolean isPositive = false;
                if (data.getString("UploadBind.extPositive") != null) {
                    bind = data.getString("UploadBind.extPositive");
                    isPositive = true;
                }

                if (data.getString("UploadBind.extNotPositive") != null) {
                    bind = data.getString("UploadBind.extNotPositive");
                    isPositive = false;
                }

                setUploadBind(bind, isPositive);
            }
        }

        // isGroupware 1 becomes true for the create-folder dialog; useSearch is set again by
        // sort_refresh.
        this.isGroupware = 1;
        this.useSearch = true;
    }


    @Override
    protected void refreshData() {
        super.refreshData();

        if (!mSwipeRefreshLayout.isRefreshing()) {
            mSwipeRefreshLayout.setRefreshing(true);
        }

        // Leaves multi-select before reloading, then clears and drops the adapter's selection so
        // no old row stays selected once the list changes.
        cancelMultiSelectMode(true);

        //清空勾選的列表
        if (fsInfoRecyclerViewAdapter != null && fsInfoRecyclerViewAdapter.getSelectItems() != null) {
            fsInfoRecyclerViewAdapter.getSelectItems().clear();
            fsInfoRecyclerViewAdapter.setSelectItems(null);
        }

        //重新取得檔案清單，清單重browse ui流程再跑一次
        if (browseFolderModel != null) {
            // Only reached when a model exists. The model keeps its folder and sort but gets a
            // fresh apiConfig and page 1, so refreshing while on page 3 returns to page 1.
            baseDrawerActivity.apiConfig = ASUSWebstorage.getApiCfg("0");

            this.browseFolderModel.setApiConfig(baseDrawerActivity.apiConfig);
            this.browseFolderModel.setBrowsePage(1);
            //browse folder
            AWSBrowseFolderHelper.getInstance().browseFolder(context, browseFolderModel, null, isSameActivity, browseReturnListener);
        }
    }


    @Override
    protected void sort_refresh() {
        super.sort_refresh();
        // The true value here reaches browseFolder through the refreshData call at the end.
        isSameActivity = true;
        useSearch = true;

        if (fsInfoRecyclerViewAdapter != null) {
            fsInfoRecyclerViewAdapter.setList(new ArrayList<>());
        }

        // Rebuilds the model for the current folder so the sort now in accSetting applies.
        // isbackup is set to "0", so the rebuilt model reports a non-backup folder.
        FsInfo fsInfo = new FsInfo();
        fsInfo.id = browseFolderModel.getBrowseFolderId();
        fsInfo.display = browseFolderModel.getBrowseFolderName();
        fsInfo.isbackup = "0";
        browseFolderModel = new BrowseFolderModel(baseDrawerActivity.apiConfig, fsInfo);
        //set paging
        browseFolderModel.setBrowsePaging(ASUSWebstorage.fbPageEnable, 1, ASUSWebstorage.fbPageSize);
        //set sort
        browseFolderModel.setSort(BrowseFolderModel.SortBy.getType(accSetting.browseSort), BrowseFolderModel.SortDirection.getType(accSetting.browseSortByDesc));
        browseFolderModel.setSortDirection(BrowseFolderModel.SortDirection.getType(accSetting.browseSortByDesc));

        // The empty block is hidden until the reload started by refreshData decides again whether
        // the folder is empty.
        emptyView.setVisibility(View.GONE);

        this.refreshData();
    }

    /**
     * 設定向上事件
     */
    private BaseDrawerToolbarInterface.BaseDrawerToolbarMenuInterface.MultiSelectClickListener menuMultiSelectClickListener = () -> {
        multiSelectFunction();
    };
    private BaseDrawerToolbarInterface.AllSelectClickListener allSelectClickListener = () -> {
        // Selects every row, then copies the count to the activity and into the title so the
        // toolbar and menus match the selection.
        fsInfoRecyclerViewAdapter.selectAllItem();
        baseDrawerActivity.multSelectItemCount = fsInfoRecyclerViewAdapter.getItemSelectCount();
        baseDrawerActivity.getSupportActionBar().setTitle(String.format(context.getString(R.string.select_file_result), String.valueOf(fsInfoRecyclerViewAdapter.getItemSelectCount())));
        baseDrawerActivity.supportInvalidateOptionsMenu();
    };
    public BaseDrawerToolbarInterface.BaseDrawerToolbarMenuInterface.SortClickListener menuSortClickListener = () -> {
        // Sorting needs a loaded model and a connection; without either, only a disconnection
        // toast appears.
        if (browseFolderModel == null || !ASUSWebstorage.haveInternet()) {
            Toast.makeText(context, context.getString(R.string.dialog_buildtunnel_fail_disconnection_mesg), Toast.LENGTH_SHORT).show();
        } else {
            initSortMenu();
        }
    };
    public BaseDrawerToolbarInterface.BaseDrawerToolbarMenuInterface.RefreshClickListener menuRefreshClickListener = () -> {
        refreshData();
    };
    private BaseDrawerToolbarInterface.CancelSelectModeClickListener cancelSelectModeClickListener = () -> {
        setSelectModeIsBack(false);
    };
    private BaseDrawerToolbarInterface.RefreshClickListener refreshClickListener = () -> {
        refreshData();
    };
    public BaseDrawerToolbarInterface.SwitchRecyclerViewClickListener switchRecyclerViewClickListener = item -> {
        switchViewToListOrGrid(item);
    };
    public BaseDrawerToolbarInterface.BackClickListener backClickListener = () -> {
        // Back first leaves select mode. Only when no selection is active does it climb folders
        // through backProcess.
        if (fsInfoRecyclerViewAdapter != null && fsInfoRecyclerViewAdapter.getIsSelectMode()) {
            cancelMultiSelectMode(false);
        } else {
            backProcess(null);
        }
    };
    private BaseDrawerToolbarInterface.SearchClickListener searchClickListener = () -> {
        // Ignored while a browse is running. SearchFragment receives this screen's browse type,
        // share type and the current folder's ancestor ids, and it replaces this fragment in
        // mainFragment without a back stack entry.
        if (!AWSBrowseFolderHelper.getInstance().isRunning) {
            Bundle data = new Bundle();
            data.putInt("org_browse_type", baseDrawerActivity.nowBrowseType);
            data.putInt("share_type", shareType);
            data.putStringArrayList("ancestor_ids", browseFolderModel.getAncestorIds());

            SearchFragment searchFragment = SearchFragment.newInstance(data);
            FragmentManager fragmentManager = ((FragmentActivity) context).getSupportFragmentManager();
            fragmentManager.beginTransaction()
                    .replace(R.id.mainFragment, searchFragment)
                    .commit();
        }
    };
    private BaseDrawerToolbarInterface.BaseDrawerToolbarMenuInterface.AllDownloadFilesClickListener menuAllDownloadFilesClickListener = () -> {
        // Bulk download runs only in select mode with at least one item selected, and only after
        // both storage permissions are granted. A refusal shows a snackbar whose action opens the
        // system settings.
        if (fsInfoRecyclerViewAdapter != null && fsInfoRecyclerViewAdapter.getIsSelectMode() && fsInfoRecyclerViewAdapter.getItemSelectCount() > 0) {
            String[] permissions = new String[]{
                    Manifest.permission.WRITE_EXTERNAL_STORAGE,//寫入檔案
                    Manifest.permission.READ_EXTERNAL_STORAGE//read file
            };
            permissionUtil = new PermissionUtil(this, permissions, new PermissionUtil.RequestListener() {
                @Override
                public void requestSuccess() {
                    multiDownloadFunction();
                }

                @Override
                public void requestFail(String[] permissions) {
                    SnackBarComponent.showSnackBar(context, fragmentView, R.string.storage_access_required_download, R.string.tab_seeting_butt, new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            GoPageUtil.goSystemSetting(context);
                        }
                    });
                }
            });
            permissionUtil.requestPermissions();
        }
    };
    private BaseDrawerToolbarInterface.BaseDrawerToolbarMenuInterface.AllCopyFilesClickListener menuAllCopyFilesClickListener = () -> {
        // Copy, move and remove likewise act only in select mode with at least one item selected.
        if (fsInfoRecyclerViewAdapter != null && fsInfoRecyclerViewAdapter.getIsSelectMode() && fsInfoRecyclerViewAdapter.getItemSelectCount() > 0) {
            multiCopyFunction();
        }
    };
    private BaseDrawerToolbarInterface.BaseDrawerToolbarMenuInterface.AllMoveFilesClickListener menuAllMoveFilesClickListener = () -> {
        if (fsInfoRecyclerViewAdapter != null && fsInfoRecyclerViewAdapter.getIsSelectMode() && fsInfoRecyclerViewAdapter.getItemSelectCount() > 0) {
            multiMoveFunction();
        }
    };
    private BaseDrawerToolbarInterface.BaseDrawerToolbarMenuInterface.AllRemoveFilesClickListener menuAllRemoveFilesClickListener = () -> {
        if (fsInfoRecyclerViewAdapter != null && fsInfoRecyclerViewAdapter.getIsSelectMode() && fsInfoRecyclerViewAdapter.getItemSelectCount() > 0) {
            multiRemoveFunction();
        }
    };

    /**
     * Hands every toolbar listener field to the activity, which keeps them and calls back into
     * this fragment.
     */
    private void setMenuClickListener() {
        {//search
            baseDrawerActivity.setMenuMultiSelectClickListener(menuMultiSelectClickListener);
            baseDrawerActivity.setAllSelectClickListener(allSelectClickListener);
            baseDrawerActivity.setMenuSortClickListener(menuSortClickListener);
            baseDrawerActivity.setMenuRefreshClickListener(menuRefreshClickListener);
            baseDrawerActivity.setCancelSelectModeClickListener(cancelSelectModeClickListener);
            baseDrawerActivity.setRefreshClickListener(refreshClickListener);
        }
        {//search view
            baseDrawerActivity.setSwitchRecyclerViewClickListener(switchRecyclerViewClickListener);
            baseDrawerActivity.setBackClickListener(backClickListener);
            baseDrawerActivity.setSearchClickListener(searchClickListener);
        }
        {//multi
            baseDrawerActivity.setMenuAllDownloadFilesClickListener(menuAllDownloadFilesClickListener);
            baseDrawerActivity.setMenuAllCopyFilesClickListener(menuAllCopyFilesClickListener);
            baseDrawerActivity.setMenuAllMoveFilesClickListener(menuAllMoveFilesClickListener);
            baseDrawerActivity.setMenuAllRemoveFilesClickListener(menuAllRemoveFilesClickListener);
        }
    }

    @Override
    protected void backProcess(View view) {
        super.backProcess(view);
        // Climbing needs an idle browse helper, a model, and a non-empty parent id that is neither
        // "-5" nor "-999"; in any other case back does nothing here.
        if (!AWSBrowseFolderHelper.getInstance().isRunning && browseFolderModel != null && browseFolderModel.getParentFolderId() != null && browseFolderModel.getParentFolderId().length() > 0
                && !browseFolderModel.getParentFolderId().equals("-5") && !browseFolderModel.getParentFolderId().equals("-999")
        ) {
            try {
                // A non-numeric parent id throws here, and the catch pops the back stack instead
                // of browsing.
                long parentFolderID = Long.parseLong(browseFolderModel.getParentFolderId());
                // Back from the share root leaves the fragment instead of opening the root's
                // parent.
                if (browseFolderModel.getBrowseFolderId().equals(shareRootId)) {
                    baseDrawerActivity.getSupportFragmentManager().popBackStack();
                } else if (parentFolderID >= 0 || parentFolderID == -3) {
                    FsInfo fsInfo = new FsInfo();
                    fsInfo.id = browseFolderModel.getParentFolderId();
                    fsInfo.display = browseFolderModel.getParentFolderName();
                    fsInfo.isbackup = browseFolderModel.isBackup() ? "1" : "0";
                    browseFolderModel = new BrowseFolderModel(baseDrawerActivity.apiConfig, fsInfo);
                    //set paging
                    browseFolderModel.setBrowsePaging(ASUSWebstorage.fbPageEnable, 1, ASUSWebstorage.fbPageSize);
                    //set sort
                    browseFolderModel.setSort(BrowseFolderModel.SortBy.getType(accSetting.browseSort), BrowseFolderModel.SortDirection.getType(accSetting.browseSortByDesc));

                    if (fsInfoRecyclerViewAdapter != null) {
                        fsInfoRecyclerViewAdapter.setList(new ArrayList<>());
                        fsInfoRecyclerViewAdapter.notifyDataSetChanged();
                    }
                    if (!mSwipeRefreshLayout.isRefreshing()) {
                        new Handler().postDelayed(() -> mSwipeRefreshLayout.setRefreshing(true), 0);
                    }
                    // The upload target follows the folder that is about to be shown.
                    setUploadFolder(browseFolderModel.getBrowseFolderId());
                    // Uses changePageBrowseReturnListener, whose onConnectFail keeps this fragment
                    // open, unlike browseReturnListener.
                    AWSBrowseFolderHelper.getInstance().browseFolder(context, browseFolderModel, null, true, changePageBrowseReturnListener);
                }
            } catch (Exception e) {
                baseDrawerActivity.getSupportFragmentManager().popBackStack();
            }
        }
    }


    @Override
    protected void createFolderFunction() {
        super.createFolderFunction();
        // Folder creation is offered only for a loaded, non-backup plain browse, and the new
        // folder goes under uploadFolder.
        if (browseFolderModel != null && !browseFolderModel.isBackup() && browseFolderModel.getBrowseType() == BrowseFolderModel.BrowseType.Browse) {
            inputFileNameDialog.showCreateCloudFolderDialog(baseDrawerActivity.apiConfig, String.valueOf(uploadFolder), null, isGroupware == 1);
        }
    }


    private BaseDrawerFabInterface.FabButtonClickListener fabButtonClickListener = new BaseDrawerFabInterface.FabButtonClickListener() {
        @Override
        public void onClick() {
            // Labels and icons are loaded before initFabBottomSheet builds the sheet; each
            // override below only defers to the base listener.
            itemArray = context.getResources().getStringArray(R.array.bottom_sheet_dialog_items);
            itemIconArray = context.getResources().obtainTypedArray(R.array.bottom_sheet_dialog_items_icon);
            fabMenuBottomSheet = initFabBottomSheet();

            fabMenuBottomSheet.setOnItemClickListener(new BrowseFragment.BottomSheetListener(0, fabMenuBottomSheet) {
                private FsMenuBottomSheet fsMenuBottomSheet = getBottomSheet();
                private int position = getPosition();

                /**
                 * Create Folder操作
                 *
                 * @param fsInfo 檔案資訊
                 */
                @Override
                public void onCreateFolder(FsInfo fsInfo) {
                    super.onCreateFolder(fsInfo);
                }

                /**
                 * Upload File操作
                 *
                 * @param fsInfo 檔案資訊
                 */
                @Override
                public void onUploadFile(FsInfo fsInfo) {
                    super.onUploadFile(fsInfo);
                }

                /**
                 * Upload Picture操作
                 *
                 * @param fsInfo 檔案資訊
                 */
                @Override
                public void onUploadPicture(FsInfo fsInfo) {
                    super.onUploadPicture(fsInfo);
                }

                /**
                 * Upload Video操作
                 *
                 * @param fsInfo 檔案資訊
                 */
                @Override
                public void onUploadVideo(FsInfo fsInfo) {
                    super.onUploadVideo(fsInfo);
                }

                /**
                 * Upload Audio操作
                 *
                 * @param fsInfo 檔案資訊
                 */
                @Override
                public void onUploadAudio(FsInfo fsInfo) {
                    super.onUploadAudio(fsInfo);
                }

                /**
                 * Upload Note操作
                 *
                 * @param fsInfo 檔案資訊
                 */
                @Override
                public void onUploadNote(FsInfo fsInfo) {
                    super.onUploadNote(fsInfo);
                }
            });
            fabMenuBottomSheet.showAddBottomSheet();
        }
    };

    /**
     * 設定UploadBind
     *
     * @param bind       限制附檔名
     * @param isPositive 是否為允許清單
     */
    private void setUploadBind(String bind, boolean isPositive) {
        // Always replaces uploadBind with a new list, even for an empty bind. Splitting on commas
        // does no trimming, so "jpg,png" gives [jpg, png], and "jpg, png" keeps a leading space on
        // the second entry.
        this.isPositive = isPositive;
        uploadBind = new ArrayList<>();
        if (bind != null && !bind.equals("")) {
            uploadBind.addAll(Arrays.asList(bind.split(",")));//copyArray to ArrayList
        }
    }

    /**
     * 檢查檔案大小是否在限制范圍
     *
     * @param fileSize
     * @return
     */
    private boolean checkFolderUploadSizeLimit(long fileSize) {
        boolean flag = true;
        // Outside project space every size passes. Inside it, a limit of 0 or less rejects every
        // file, and a file rejects when its size equals the limit. For example, with a limit of
        // 1000, 999 passes and 1000 fails.
        if (isFromProjectSpace && (filesizelimit <= 0 || filesizelimit <= fileSize)) {
            flag = false;
        }

        return flag;
    }


    /**
     * 檢查檔案格式是否在限制范圍
     *
     * @param fileName
     * @return
     */
    private boolean checkFolderUploadFormatLimit(String fileName) {
        boolean flag = true;
        // Takes the text after the last dot: "a.tar.gz" gives "gz", "a." gives "", and "README"
        // has no dot, so lastIndexOf returns -1 and the whole name is used. Matching is
        // case-sensitive, so "JPG" never equals "jpg".
        String ext = fileName.substring(fileName.lastIndexOf('.') + 1, fileName.length());
        if (uploadBind != null && uploadBind.size() > 0) {
            Iterator<String> iterator = uploadBind.iterator();
            while (iterator.hasNext()) {
                String str = iterator.next();
                // For an allow list, flag ends false when no entry matches. For example, with
                // [jpg, png], "x.png" passes on the second entry and "x.gif" fails.
                if (isPositive) {
                    // allowed when any listed extension matches
                    flag = str.equals(ext);
                    if (flag) {
                        break;
                    }
                } else if (str.equals(ext)) {
                    flag = false;
                    break;
                }
            }
        }
        return flag;
    }


    private AWSBrowseFolderHelper.BrowseFolderReturnListener browseReturnListener = new AWSBrowseFolderHelper.BrowseFolderReturnListener() {
        @Override
        public void onProgress(Integer... values) {
            // Only a progress value of 0 updates the title, and only outside select mode.
            if (values[0] == 0) {
                if (!fsInfoRecyclerViewAdapter.getIsSelectMode()) {
                    //title 顯示 目前資料夾名稱
                    baseDrawerActivity.getSupportActionBar().setTitle(browseFolderModel.getBrowseFolderName());
                }
            }
        }

        @Override
        public void onSuccess(BrowseFolderModel browseFolderModel) {
            // Passing true lets successBrowseDisplay leave select mode once the new list is shown.
            successBrowseDisplay(browseFolderModel, true);

            //no more item,,,disable loading listener
            mSwipeRefreshLayout.setRefreshing(false);
        }

        @Override
        public void onFail(BrowseFolderModel browseFolderModel, String errorMessage) {
            failBrowseDisplay(browseFolderModel, errorMessage);

            //no more item,,,disable loading listener
            mSwipeRefreshLayout.setRefreshing(false);
        }

        @Override
        public void onFailAuth() {
            // An auth failure only calls renewToken; this listener does not retry the browse.
            renewToken();
            //no more item,,,disable loading listener
            mSwipeRefreshLayout.setRefreshing(false);
        }

        @Override
        public void onConnectFail() {
            //no more item,,,disable loading listener
            mSwipeRefreshLayout.setRefreshing(false);
            // A connection failure on this listener closes the fragment, while the change-page
            // listener only stops the spinner.
            baseDrawerActivity.getSupportFragmentManager().popBackStack();
        }
    };

    private AWSBrowseFolderHelper.BrowseFolderReturnListener changePageBrowseReturnListener = new AWSBrowseFolderHelper.BrowseFolderReturnListener() {
        @Override
        public void onProgress(Integer... values) {
            if (values[0] == 0) {
                if (!fsInfoRecyclerViewAdapter.getIsSelectMode()) {
                    baseDrawerActivity.getSupportActionBar().setTitle(browseFolderModel.getBrowseFolderName());
                }
                // Home is set back to act as back again after a page change or a climb to the
                // parent.
                baseDrawerActivity.setHomeIsBack(true);
            }
        }

        @Override
        public void onSuccess(BrowseFolderModel result) {
            successBrowseDisplay(result, true);
            //no more item,,,disable loading listener
            mSwipeRefreshLayout.setRefreshing(false);
        }

        @Override
        public void onFail(BrowseFolderModel result, String errorMessage) {
            failBrowseDisplay(result, errorMessage);
            //no more item,,,disable loading listener
            mSwipeRefreshLayout.setRefreshing(false);
        }

        @Override
        public void onFailAuth() {
            renewToken();
            //no more item,,,disable loading listener
            mSwipeRefreshLayout.setRefreshing(false);
        }

        @Override
        public void onConnectFail() {
            //no more item,,,disable loading listener
            mSwipeRefreshLayout.setRefreshing(false);
        }
    };

    private BroadcastInterface.UploadListener uploadListener = new BroadcastInterface.UploadListener() {
        int nowPercent = 0;

        @Override
        public void onProgress(long upid, String key, int percent) {
            AccessLogUtility.showInfoMessage(true, TAG, key + ":" + percent + "%", null);
            // Joins the negated upload id with the key; for example, upid 7 and key "abc" give
            // "-7abc".
            String key2 = -1 * upid + key;

            // Progress is shown while AWSUploader reports an uploading item, or for any percent of
            // 0 or less.
            if (AWSUploader.getUploadingItem() != null || percent <= 0) {
                showUploadingProgress(context, upid, percent, key2);
                // The whole list is redrawn only when the percent changes. nowPercent is shared by
                // every upload reported to this listener.
                if (percent != nowPercent) {
                    fsInfoRecyclerViewAdapter.notifyDataSetChanged();
                    nowPercent = percent;
                }
            }
        }

        @Override
        public void onComplete(Bundle bundle) {
            // The -999 default matches neither test below, so a bundle without UploadFolder is
            // ignored.
            long uploadFolder = bundle.getLong("UploadFolder", -999);

            // Acts only when the upload landed in the folder on screen. For example, UploadFolder
            // 55 matches folder id "55", and 0 matches only the folder with id "0".
            if ((uploadFolder > 0 && browseFolderModel != null && String.valueOf(uploadFolder).equals(browseFolderModel.getBrowseFolderId()))
                    || (uploadFolder == 0 && browseFolderModel != null && browseFolderModel.getBrowseFolderId().equals("0"))
            ) {
                long nowUploadRow = bundle.getLong("UploadRow", -999);
                long nowUploadFileId = bundle.getLong("FileId", -999);
                boolean nowUploadIsSameFile = bundle.getBoolean("IsSameFile", false);
                if (nowUploadRow > 0) {
                    // Queued uploads are listed under the negated row id, so row 12 is found as
                    // the placeholder "-12".
                    long id = -1 * nowUploadRow;
                    for (int i = 0; i < fsInfoRecyclerViewAdapter.getList().size(); i++) {
                        FsInfo fsInfo = fsInfoRecyclerViewAdapter.getList().get(i);
                        if (fsInfo.isUploadQItem && fsInfo.id.equals(String.valueOf(id))) {
                            if (nowUploadFileId > 0) {//上傳結束
                                // A positive FileId turns the queue row into the real file: the id
                                // changes to the server file id, and entry info is fetched before
                                // the list is redrawn.
                                fsInfo.id = String.valueOf(nowUploadFileId);
                                fsInfo.isUploadQItem = false;

                                GetEntryInfoTask task = new GetEntryInfoTask(context, baseDrawerActivity.apiConfig, false, nowUploadFileId, fsInfo);
                                task.setAsyncTaskInterface(new AsyncTaskListener() {
                                    @Override
                                    public void taskSuccess(Object tag, Object result) {
                                        fsInfoRecyclerViewAdapter.notifyDataSetChanged();
                                    }

                                    @Override
                                    public void taskFail(Object tag) {

                                    }

                                    @Override
                                    public void taskOtherProblem(Object tag, Object result) {

                                    }
                                });
                                task.execute(null, (Void[]) null);
                            } else if (nowUploadFileId == -9999) {
                                // A FileId of -9999 only redraws the list and leaves the row as a
                                // queue item.
                                fsInfoRecyclerViewAdapter.notifyDataSetChanged();
                            }

                            // Stops at the first matching placeholder.
                            break;
                        }
                    }
                }
            }
        }
    };

    private BroadcastInterface.OfflineDownloadListener offlineDownloadListener = new BroadcastInterface.OfflineDownloadListener() {
        int nowPercent = 0;

        @Override
        public void onProgress(Intent intent) {
            long downloadId = intent.getLongExtra("dlid", -999);
            int percent = intent.getIntExtra("percent", 0);
            AccessLogUtility.showInfoMessage(true, TAG, downloadId + ":" + percent, null);

            // Progress redraws the list only for download ids registered in
            // ASUSWebstorage.offlineDownloadItems.
            DownloadItem dItem = ASUSWebstorage.offlineDownloadItems.get(String.valueOf(downloadId));
            if (dItem != null) {
                fsInfoRecyclerViewAdapter.notifyDataSetChanged();
                if (percent != nowPercent) {
                    fsInfoRecyclerViewAdapter.notifyDataSetChanged();
                    nowPercent = percent;
                }
            }
        }

        @Override
        public void onComplete(Intent intent) {
            long downloadId = intent.getLongExtra("dlid", -999);
            int dlStatus = intent.getIntExtra("dlstatus", -1);
            String message = "";
            // Known statuses map to their own text; any other status, including a missing one read
            // as -1, gets the generic server-failure text.
            if (dlStatus == DownloadModel.DownloadStatus.NotEnoughSpace.getInt()) {
                message = context.getString(R.string.cloud_status_224);
            } else if (dlStatus == DownloadModel.DownloadStatus.Fail.getInt()) {
                message = context.getString(R.string.dialog_na_server_fail);
            } else if (dlStatus == DownloadModel.DownloadStatus.NoNetwork.getInt()) {
                message = context.getString(R.string.dialog_buildtunnel_fail_disconnection_mesg);
            } else if (dlStatus == DownloadModel.DownloadStatus.NotInDownloadWhiteList.getInt()) {
                message = getString(R.string.package_not_allow_download_message);
            } else {
                message = context.getString(R.string.dialog_na_server_fail);
            }

            //download fail開啟詢問視窗
            materialDialogComponent.showMessage(
                    null,
                    message,
                    view -> {
                        // Confirming removes the offline record for this download id, then redraws
                        // the list so the row no longer shows it.
                        OfflineFileListHelper.deleteOfflineItem(context, String.valueOf(downloadId));
                        fsInfoRecyclerViewAdapter.notifyDataSetChanged();
                        materialDialogComponent.dismiss();
                    }
            );
            materialDialogComponent.show();
        }
    };


    private BroadcastInterface.ItemEditListener itemEditListener = new BroadcastInterface.ItemEditListener() {
        @Override
        public void onMove() {
            // After a move or removal, the current folder reloads from page 1.
            refreshData();
        }

        @Override
        public void onRemove() {
            refreshData();
        }
    };

    private ActivityResultListener activityResultListener = new ActivityResultListener() {
        @Override
        public void onActivityResultCallBack(int requestCode, int resultCode, Intent data) {
            // Request 900 is handled only in select mode; requests 901 and 899 only need an
            // adapter. Every other code falls through to the RESULT_OK branch.
            if (fsInfoRecyclerViewAdapter != null && fsInfoRecyclerViewAdapter.getIsSelectMode() && requestCode == 900) {
                if (resultCode == Activity.RESULT_OK && data != null) {
                    Bundle bundle = data.getExtras();
                    if (bundle != null) {
                        String cUniId = bundle.getString("currentTargetFolder", null);
                        // moveInfo holds the item stored by the single-item move action, and the
                        // current folder id is passed as the source.
                        BrowseActivityUtility.moveToByActivityResult(context, baseDrawerActivity.apiConfig, fsInfoRecyclerViewAdapter, cUniId, true, requestCode, moveInfo, browseFolderModel.getBrowseFolderId());
                    }
                }
            } else if (fsInfoRecyclerViewAdapter != null && requestCode == 901) {
                if (resultCode == Activity.RESULT_OK && data != null) {
                    Bundle bundle = data.getExtras();
                    if (bundle != null) {
                        ArrayList<String> fileIds = bundle.getStringArrayList("fileIds");
                        ArrayList<String> folderIds = bundle.getStringArrayList("folderIds");
                        String cUniId = bundle.getString("currentTargetFolder");
                        String sourceUid = bundle.getString("provide_user_id");//provider
                        String owner = bundle.getString("owner");//my account
                        // Leaves select mode, then copies the file and folder ids the picker
                        // returned to the chosen target.
                        cancelMultiSelectMode(true);
                        BrowseActivityUtility.copyToByActivityResult(context, baseDrawerActivity.apiConfig, fsInfoRecyclerViewAdapter, fileIds, folderIds, cUniId, true, sourceUid, owner);
                    }
                }
            } else if (fsInfoRecyclerViewAdapter != null && requestCode == 899) {
                if (resultCode == Activity.RESULT_OK && data != null) {
                    Bundle bundle = data.getExtras();
                    if (bundle != null) {
                        String cUniId = bundle.getString("currentTargetFolder");
                        BrowseActivityUtility.moveToByActivityResult(context, baseDrawerActivity.apiConfig, fsInfoRecyclerViewAdapter, cUniId, true, requestCode, moveInfo, browseFolderModel.getBrowseFolderId());
                    }
                }
            } else if (resultCode == Activity.RESULT_OK) {
                if (requestCode == 48
                        || requestCode == 49
                        || requestCode == 50
                ) {
                    // Codes 48, 49 and 50 return a target Uri picked for a download. On KitKat and
                    // later, persisting read and write permission keeps the Uri usable after this
                    // result.
                    Uri uri = data.getData();
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                        context.getContentResolver().takePersistableUriPermission(uri, Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    }

                    DownloadItem nowDItem = new DownloadItem();
                    switch (requestCode) {
                        case 48:
                            nowDItem.fileid = Long.parseLong(tmpDownloadFs.id);
                            nowDItem.userid = baseDrawerActivity.apiConfig.userid;
                            nowDItem.homeid = baseDrawerActivity.apiConfig.deviceId;
                            nowDItem.filename = tmpDownloadFs.display;
                            nowDItem.size = tmpDownloadFs.fsize;
                            nowDItem.fileuploadtime = tmpDownloadFs.fileUploadTime;
                            nowDItem.areaid = 0;
                            // Later flags overwrite earlier ones, so a file that is both at
                            // privacy risk and infected gets ISINFECTED.
                            if (tmpDownloadFs.isprivacyrisk) {
                                nowDItem.status = DownloadItem.PRIVACY_RISK;
                            }
                            if (tmpDownloadFs.isprivacysuspect) {
                                nowDItem.status = DownloadItem.PRIVACY_SUSPECT;
                            }
                            if (tmpDownloadFs.isinfected) {
                                nowDItem.status = DownloadItem.ISINFECTED;
                            }
                            ASUSWebstorage.lastDownloadPath = uri.toString();
                            // downloadType is set before each start: 1 for one file, 2 for a
                            // folder from tmpDownloadFs, and 3 for the multi-select lists held in
                            // BrowseActivityUtility.
                            DownloadService.downloadType = 1;
                            new AddDownloadTask(context, uri.toString(), nowDItem, baseDrawerActivity.apiConfig.userid, nowDItem.filename).execute(null, (Void[]) null);
                            break;
                        case 49:
                            FsInfo nowFsInfos[] = {tmpDownloadFs};

                            ASUSWebstorage.lastDownloadPath = uri.toString();
                            DownloadService.downloadType = 2;
                            FolderDownloadProcessTask nowFolderDownloadProcessTask = new FolderDownloadProcessTask(context, 0, baseDrawerActivity.apiConfig, nowFsInfos, uri.toString());
                            nowFolderDownloadProcessTask.execute(null, (Void[]) null);
                            break;
                        case 50:
                            MultiDWModel dwModel = new MultiDWModel();
                            dwModel.area = 0;
                            // Uses the file and folder lists kept in BrowseActivityUtility, not
                            // tmpDownloadFs.
                            dwModel.fileInfos = BrowseActivityUtility.fsInfos;
                            dwModel.folderInfos = BrowseActivityUtility.folderInfos;
                            dwModel.path = uri.toString();

                            DownloadService.downloadType = 3;
                            new MultiDownloadHandler(context, baseDrawerActivity.apiConfig, dwModel).action();
                            break;
                    }
                } else if (requestCode == 0
                        || requestCode == 1
                        || requestCode == 2
                        || requestCode == 3
                ) {
                    {
                        // Codes 0 to 3 are captured media. The Uri comes from an "output" extra
                        // when present, and otherwise from MediaUtility.getMediaPathUri.
                        Uri uri;
                        if (data != null && data.getExtras() != null) {
                            String outputStr = data.getExtras().getString("output");
                            uri = outputStr != null ? Uri.parse(outputStr) : MediaUtility.getMediaPathUri();
                        } else {
                            uri = MediaUtility.getMediaPathUri();
                        }

                        // Asks the system media scanner to index the captured file.
                        MediaScannerConnection.scanFile(context.getApplicationContext(), new String[]{uri.toString()}, null, null);

                        String fileName = MediaUtility.getMediaNameByUri(baseDrawerActivity, uri, requestCode);
                        long mediafileSize = MediaUtility.getMediaSizeByUri(baseDrawerActivity, uri, requestCode);
                        // Size is checked before format, so a file that breaks both rules gets
                        // only the size message.
                        if (!checkFolderUploadSizeLimit(mediafileSize)) {//大小在限制范圍
                            Toast.makeText(context, context.getString(R.string.dialog_upload_limitation_msg_size, (UnitConversionUtil.getFileSizeFormatFunction(filesizelimit))), Toast.LENGTH_LONG).show();
                        } else {//在檔案容量限制內
                            if (!checkFolderUploadFormatLimit(fileName)) {//格式在限制范圍
                                Toast.makeText(context, context.getString(R.string.dialog_upload_limitation_msg_filetype), Toast.LENGTH_LONG).show();

                            } else {
                                startUploadMediaFunction(requestCode, uri);
                            }
                        }
                    }
                } else if (requestCode == 8) {
                    {
                        // Several picked files arrive as ClipData. The loop stops at the first
                        // failing file. For example, if the second of three files is too large,
                        // state becomes 1, a dialog appears and none are uploaded.
                        if (data.getClipData() != null) {
                            ClipData clipData = data.getClipData();

                            int state = 0;//0:ok,1:sizeError,2:fileTypeError
                            boolean isOkForPermit = true;
                            for (int i = 0; i < clipData.getItemCount(); i++) {
                                Uri uri = clipData.getItemAt(i).getUri();
                                long fileSize = MediaUtility.getMediaSizeByUri(baseDrawerActivity, uri, requestCode);
                                if (!checkFolderUploadSizeLimit(fileSize)) {//size error
                                    state = 1;
                                    isOkForPermit = false;
                                    break;
                                } else {
                                    String fileName = MediaUtility.getMediaNameByUri(baseDrawerActivity, uri, requestCode);
                                    if (!checkFolderUploadFormatLimit(fileName)) {//file type error
                                        state = 2;
                                        isOkForPermit = false;
                                        break;
                                    }
                                }
                            }

                            if (isOkForPermit && state == 0) {
                                startUploadFileFunction(data);
                            } else if (state == 1) {
                                String message = String.format(context.getString(R.string.multfile_size_exceed), UnitConversionUtil.getFileSizeFormatFunction(filesizelimit));
                                AlertDialogComponent.showMessage(context, null, message);
                            } else {
                                Toast.makeText(context, context.getString(R.string.dialog_upload_limitation_msg_filetype), Toast.LENGTH_LONG).show();
                            }
                        } else if (data.getData() != null) {//單檔
                            // A single picked file goes through the same size check and then the
                            // format check before upload.
                            Uri uri = data.getData();
                            long mediafileSize = MediaUtility.getMediaSizeByUri(baseDrawerActivity, uri, requestCode);
                            if (!checkFolderUploadSizeLimit(mediafileSize)) {
                                Toast.makeText(context, context.getString(R.string.dialog_upload_limitation_msg_size, (UnitConversionUtil.getFileSizeFormatFunction(filesizelimit))), Toast.LENGTH_LONG).show();
                            } else {//大小在檔案容量限制內
                                String fileName = MediaUtility.getMediaNameByUri(baseDrawerActivity, uri, requestCode);
                                if (!checkFolderUploadFormatLimit(fileName)) {
                                    Toast.makeText(context, context.getString(R.string.dialog_upload_limitation_msg_filetype), Toast.LENGTH_LONG).show();
                                } else {//上傳
                                    startUploadFileFunction(data);
                                }
                            }
                        }
                    }
                }
            }
        }
    };

    private RecyclerViewEventListener recyclerViewEventListener = new RecyclerViewEventListener() {
        @Override
        public void goNextPage(BrowseFolderModel browseFolderModel) {
            // A page change empties the list before loading the given model, and it uses the
            // change-page listener.
            if (fsInfoRecyclerViewAdapter != null) {
                fsInfoRecyclerViewAdapter.setList(new ArrayList<>());
                fsInfoRecyclerViewAdapter.notifyDataSetChanged();
            }
            if (!mSwipeRefreshLayout.isRefreshing()) {
                new Handler().postDelayed(() -> mSwipeRefreshLayout.setRefreshing(true), 0);
            }

            AWSBrowseFolderHelper.getInstance().browseFolder(context, browseFolderModel, null, true, changePageBrowseReturnListener);
        }

        @Override
        public void onLoadMore(BrowseFolderModel browseFolderModel) {
            // Load-more passes the current list and false to browseFolder, unlike goNextPage,
            // which clears the list first.
            AWSBrowseFolderHelper.getInstance().browseFolder(context, browseFolderModel, fsInfoRecyclerViewAdapter.getList(), false, browseReturnListener);
        }
    };
}
