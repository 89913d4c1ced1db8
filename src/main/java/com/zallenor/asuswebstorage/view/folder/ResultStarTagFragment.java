/*
 * Shows the user's starred items and lets them open starred folders level by level. The root list
 * comes from ResultStarredTask, which reports back through this fragment's AsyncTaskListener
 * methods. Deeper levels are loaded through AWSBrowseFolderHelper, which reports to
 * changePageBrowseReturnListener. folderIdList works as the navigation stack: a FIRST_PAGE marker
 * sits at the bottom and each opened folder id is pushed on top. Its size decides whether refresh
 * and back reload the starred query or browse a folder. The fragment also handles item
 * bottom-sheet actions, offline-download broadcasts, and download destinations returned as
 * activity results for request codes 48 and 49.
 */
package com.zallenor.asuswebstorage.view.folder;

import android.Manifest;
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
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.zallenor.asuswebstorage.ASUSWebstorage;
import com.zallenor.asuswebstorage.R;
import com.zallenor.asuswebstorage.ansytask.AddDownloadTask;
import com.zallenor.asuswebstorage.ansytask.FolderDownloadProcessTask;
import com.zallenor.asuswebstorage.ansytask.GoFilePreviewTask;
import com.zallenor.asuswebstorage.ansytask.ResultStarredTask;
import com.zallenor.asuswebstorage.handler.entity.FsInfo;
import com.zallenor.asuswebstorage.view.ActivityResultListener;
import com.zallenor.asuswebstorage.ansytask.tasklistener.AsyncTaskListener;
import com.zallenor.asuswebstorage.model.BrowseFolderModel;
import com.zallenor.asuswebstorage.model.DownloadModel;
import com.zallenor.asuswebstorage.model.InputFileNameDialog;
import com.zallenor.asuswebstorage.offlineaction.OfflineItem;
import com.zallenor.asuswebstorage.model.ResultStarredModel;
import com.zallenor.asuswebstorage.DownloadService;
import com.zallenor.asuswebstorage.sqlite.entity.DownloadItem;
import com.zallenor.asuswebstorage.sqlite.helper.OfflineFileListHelper;
import com.zallenor.asuswebstorage.utility.AccessLogUtility;
import com.zallenor.asuswebstorage.view.util.GoPageUtil;
import com.zallenor.asuswebstorage.utility.PermissionUtil;
import com.zallenor.asuswebstorage.utility.SharedPreferencesUtility;
import com.zallenor.asuswebstorage.AWSBrowseFolderHelper;
import com.zallenor.asuswebstorage.view.BaseDrawerToolbarInterface;
import com.zallenor.asuswebstorage.view.BroadcastInterface;
import com.zallenor.asuswebstorage.view.component.FsMenuBottomSheet;
import com.zallenor.asuswebstorage.view.component.SnackBarComponent;
import com.zallenor.asuswebstorage.view.navigate.FsInfoRecyclerViewAdapter;

import java.io.File;
import java.util.ArrayList;

/**
 * Registers itself as the listener for ResultStarredTask, so root-level results arrive in
 * taskSuccess, taskFail and taskOtherProblem.
 */
public class ResultStarTagFragment extends BrowseFragment implements AsyncTaskListener {
    public static final String TAG = ResultStarTagFragment.class.getSimpleName();

    /**
     * Marks the root starred list at the bottom of folderIdList. The back listener only pops while
     * the list holds more than one entry, so this marker is never removed.
     */
    private final String FIRST_PAGE = "first_page";

    /**
     * Created in onActivityCreated before any listener that reads it is registered with the
     * activity. A size of 1 means the root starred list is showing; a larger size means a folder
     * is open.
     */
    private ArrayList<String> folderIdList;

    //draw menu click handler
    private BaseDrawerToolbarInterface.SwitchRecyclerViewClickListener switchRecyclerViewClickListener = this::switchViewToListOrGrid;
    /**
     * Pops the current folder before calling backProcess, so backProcess sees the depth after
     * going back. Example: [first_page, A, B] becomes [first_page, A] and browses A's parent
     * level; [first_page, A] becomes [first_page] and reloads the starred list.
     */
    private BaseDrawerToolbarInterface.BackClickListener backClickListener = new BaseDrawerToolbarInterface.BackClickListener() {
        @Override
        public void onClick() {
            // Keeps the FIRST_PAGE marker, so pressing back at the root leaves the list at size 1
            // and only reloads the root.
            if (folderIdList.size() > 1) {
                folderIdList.remove(folderIdList.size() - 1);
            }
            ResultStarTagFragment.this.backProcess(null);
        }
    };

    /**
     * event listener
     */
    private RecyclerViewEventListener recyclerViewEventListener = new RecyclerViewEventListener() {
        // Sends every folder-level load, whether forward, back or refresh, to the shared browse
        // helper. The result comes back asynchronously through changePageBrowseReturnListener.
        @Override
        public void goNextPage(BrowseFolderModel browseFolderModel) {
            AWSBrowseFolderHelper.getInstance().browseFolder(context, browseFolderModel, null,
                    true, changePageBrowseReturnListener);
        }

        @Override
        public void onLoadMore(BrowseFolderModel browseFolderModel) {

        }
    };

    /**
     * Receives folder-level browse results. Every branch except onProgress ends by stopping the
     * refresh spinner, so a failed browse never leaves it spinning.
     */
    private AWSBrowseFolderHelper.BrowseFolderReturnListener changePageBrowseReturnListener = new AWSBrowseFolderHelper.BrowseFolderReturnListener() {
        @Override
        public void onSuccess(BrowseFolderModel browseFolderModel) {
            // While inside a folder, the toolbar's home button acts as back, which routes to
            // backClickListener.
            baseDrawerActivity.setHomeIsBack(true);
            successBrowseDisplay(browseFolderModel, true);
            runningRefreshLayout(false);
        }

        @Override
        public void onFail(BrowseFolderModel browseFolderModel, String message) {
            failBrowseDisplay(browseFolderModel, message);
            runningRefreshLayout(false);
        }

        @Override
        public void onFailAuth() {
            renewToken();
            runningRefreshLayout(false);
        }

        @Override
        public void onProgress(Integer[] values) {
        }

        @Override
        public void onConnectFail() {
            // A connection failure only stops the spinner and leaves the current list on screen.
            runningRefreshLayout(false);
        }
    };

    //task
    private FsInfo tmpDownloadFs;

    //broadcast
    private BroadcastInterface.OfflineDownloadListener offlineDownloadListener = new BroadcastInterface.OfflineDownloadListener() {
        // Holds the last percent seen. It is shared across all download ids, not kept per
        // download.
        int nowPercent = 0;

        // Looks up the broadcast's download id, as a string key, in the application-wide offline
        // item map. A missing extra becomes -999. The list is redrawn only when the id is tracked
        // there.
        @Override
        public void onProgress(Intent intent) {
            long id = intent.getLongExtra("dlid", -999);
            int percent = intent.getIntExtra("percent", 0);
            AccessLogUtility.showInfoMessage(true, TAG, id + ":" + percent, null);
            DownloadItem nowItem = ASUSWebstorage.offlineDownloadItems.get(String.valueOf(id));
            if (nowItem != null) {
                fsInfoRecyclerViewAdapter.notifyDataSetChanged();
                if (percent != nowPercent) {
                    fsInfoRecyclerViewAdapter.notifyDataSetChanged();
                    nowPercent = percent;
                }
            }
        }

        @Override
        public void onComplete(Intent intent) {
            // Maps the broadcast status to a message. Any status not listed, including the -1
            // default for a missing extra, falls through to the generic server-failure text.
            long id = intent.getLongExtra("dlid", -999);
            int status = intent.getIntExtra("dlstatus", -1);
            String message;
            if (status == DownloadModel.DownloadStatus.NotEnoughSpace.getInt()) {
                message = ResultStarTagFragment.this.context.getString(R.string.cloud_status_224);
            } else if (status == DownloadModel.DownloadStatus.Fail.getInt()) {
                message = ResultStarTagFragment.this.context.getString(R.string.dialog_na_server_fail);
            } else if (status == DownloadModel.DownloadStatus.NoNetwork.getInt()) {
                message = ResultStarTagFragment.this.context.getString(R.string.dialog_buildtunnel_fail_disconnection_mesg);
            } else if (status == DownloadModel.DownloadStatus.NotInDownloadWhiteList.getInt()) {
                message = ResultStarTagFragment.this.context.getString(R.string.package_not_allow_download_message);
            } else {
                message = ResultStarTagFragment.this.context.getString(R.string.dialog_na_server_fail);
            }
            // The offline record is deleted and the list redrawn only when the user confirms the
            // dialog, not when the broadcast arrives.
            materialDialogComponent.showMessage(null, message, view -> {
                OfflineFileListHelper.deleteOfflineItem(context, String.valueOf(id));
                ResultStarTagFragment.this.fsInfoRecyclerViewAdapter.notifyDataSetChanged();
                materialDialogComponent.dismiss();
            });
            materialDialogComponent.show();
        }
    };

    //activity result listener
    private ActivityResultListener activityResultListener = new ActivityResultListener() {
        @Override
        public void onActivityResultCallBack(int requestCode, int resultCode, Intent data) {
            // Acts only on a successful result for request code 48 (single file) or 49 (folder).
            // tmpDownloadFs must already have been set by onDownloadClick before the destination
            // picker returned.
            if (resultCode == Activity.RESULT_OK) {
                if (requestCode == 48 || requestCode == 49) {
                    Uri uri = data.getData();
                    // Takes persistable read and write access so the chosen URI stays usable
                    // later. The guard is there because takePersistableUriPermission exists only
                    // from KitKat onward.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                        final int takeFlags = Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION;
                        context.getContentResolver().takePersistableUriPermission(uri, takeFlags);
                    }
                    DownloadItem downloadItem = new DownloadItem();
                    switch (requestCode) {
                        case 48:
                            // Long.parseLong throws NumberFormatException if the FsInfo id is not
                            // a decimal number.
                            downloadItem.fileid = Long.parseLong(tmpDownloadFs.id);
                            downloadItem.userid = baseDrawerActivity.apiConfig.userid;
                            downloadItem.homeid = baseDrawerActivity.apiConfig.deviceId;
                            downloadItem.filename = tmpDownloadFs.display;
                            downloadItem.size = tmpDownloadFs.fsize;
                            downloadItem.fileuploadtime = tmpDownloadFs.fileUploadTime;
                            downloadItem.areaid = 0;
                            // The three checks run in order, and each later match overwrites the
                            // status. Infected wins over privacy suspect, which wins over privacy
                            // risk. Example: an item flagged both risk and infected ends with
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
                            // Static state is written before the task starts. The last download
                            // path is remembered as the URI string, and the service type is set to
                            // 1 for a file or 2 for a folder.
                            ASUSWebstorage.lastDownloadPath = uri.toString();
                            DownloadService.downloadType = 1;
                            new AddDownloadTask(context, uri.toString(), downloadItem, baseDrawerActivity.apiConfig.userid,
                                    downloadItem.filename).execute(null, (Void[]) null);
                            break;
                        case 49:
                            // The folder task takes an array, so the single chosen item is wrapped
                            // in a one-element array.
                            FsInfo[] fsInfos = new FsInfo[1];
                            fsInfos[0] = tmpDownloadFs;
                            ASUSWebstorage.lastDownloadPath = uri.toString();
                            DownloadService.downloadType = 2;
                            new FolderDownloadProcessTask(context, 0, baseDrawerActivity.apiConfig, fsInfos, uri.toString()).execute(null, (Void[]) null);
                            break;
                    }
                }
            }
        }
    };

    /**
     * Stores the bundle as the fragment's arguments, so it is recreated with the fragment.
     */
    public static ResultStarTagFragment newInstance(Bundle bundle) {
        ResultStarTagFragment resultStarTagFragment = new ResultStarTagFragment();
        resultStarTagFragment.setArguments(bundle);
        return resultStarTagFragment;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // Order matters here. folderIdList must exist before setMenuClickListener hands the back
        // listener to the activity and before setInitBrowseFolder reads it. At that point its size
        // is 1, so the first load is the starred query.
        super.onActivityCreated(savedInstanceState);
        baseDrawerActivity.setHomeIsBack(false);
        baseDrawerActivity.getSupportActionBar().setTitle(R.string.home_starred);
        baseDrawerActivity.nowBrowseType = -514;
        folderIdList = new ArrayList<>();
        folderIdList.add(FIRST_PAGE);
        // Assigned before initList and setInitContentView, which run next and work with the list.
        recyclerView = (RecyclerView) fragmentView.findViewById(R.id.s_browse_recycler_view);
        initList();
        setInitContentView();
        setMenuClickListener();
        setInitBrowseFolder();

        baseDrawerActivity.setActivityResultCallbackListener(activityResultListener);
        baseDrawerActivity.setOfflineDownloadListener(offlineDownloadListener);
    }

    @Override
    protected void recyclerViewClickAction(int position) {
        // Returns early when the adapter or its list is missing or the click has no position (-1),
        // so the get below never runs on them.
        if (fsInfoRecyclerViewAdapter == null || fsInfoRecyclerViewAdapter.getList() == null || position == -1) {
            return;
        }

        FsInfo fi = fsInfoRecyclerViewAdapter.getList().get(position);
        if (fi.entryType == FsInfo.EntryType.File) {
            // Files need storage permission first. The open or preview happens in requestSuccess
            // only after permission is granted.
            String[] permissions = new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE};
            permissionUtil = new PermissionUtil(this, permissions, new PermissionUtil.RequestListener() {
                @Override
                public void requestSuccess() {
                    // The local copy is looked up as the offline record's path joined directly to
                    // the display name. When that file exists it opens without a network call.
                    OfflineItem offlineItemModel = OfflineFileListHelper.getExistOfflineItem(context, fi.id);
                    File nowFile = null;
                    if (offlineItemModel != null) {
                        nowFile = new File(offlineItemModel.path + fi.display);
                    }
                    // With no local copy, the application object's play list, index and area are
                    // set to the current list, the clicked position and 0 before GoFilePreviewTask
                    // loads the preview.
                    if (nowFile != null && nowFile.exists()) {
                        ASUSWebstorage.openFile(context, nowFile, fi.display.trim());
                    } else {
                        ((ASUSWebstorage) baseDrawerActivity.getApplicationContext()).playList = fsInfoRecyclerViewAdapter.getList();
                        ((ASUSWebstorage) baseDrawerActivity.getApplicationContext()).playIdx = position;
                        ((ASUSWebstorage) baseDrawerActivity.getApplicationContext()).playArea = 0;
                        new GoFilePreviewTask(context, baseDrawerActivity.apiConfig, fi, null).execute(null, (Void[]) null);
                    }
                }

                @Override
                public void requestFail(String[] permissionArray) {
                    // The snackbar's action opens the system settings page so the user can grant
                    // storage access.
                    SnackBarComponent.showSnackBar(context, fragmentView, R.string.storage_access_required_download, R.string.tab_seeting_butt, (Void) -> GoPageUtil.goSystemSetting(context));
                }
            });
            permissionUtil.requestPermissions();
        } else if (fi.entryType == FsInfo.EntryType.Folder) {
            // Pushes the folder id, then builds the new model with the current model's folder id
            // and name as its parent. Example: inside A, opening B gives [first_page, A, B] and a
            // model for B whose parent is A. backProcess later reads that parent.
            folderIdList.add(fi.id);
            browseFolderModel = new BrowseFolderModel(baseDrawerActivity.apiConfig, fi, browseFolderModel.getBrowseFolderId(), browseFolderModel.getBrowseFolderName());
            // A newly opened folder always starts at page 1, using the application-wide paging
            // switch and page size.
            browseFolderModel.setBrowsePaging(ASUSWebstorage.fbPageEnable, 1, ASUSWebstorage.fbPageSize);
            browseFolderModel.setSort(BrowseFolderModel.SortBy.getType(accSetting.browseSort),
                    BrowseFolderModel.SortDirection.getType(accSetting.browseSortByDesc));
            // The spinner starts before the request. Every path in changePageBrowseReturnListener
            // stops it again.
            runningRefreshLayout(true);
            recyclerViewEventListener.goNextPage(browseFolderModel);
        }
    }

    @Override
    protected boolean recyclerViewLongClickAction(int position) {
        // Reports the long press as handled without taking any action.
        return true;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        MenuItem menuItem = menu.findItem(R.id.list_view_mode);
        // The menu may not contain the view-mode item, hence the null check. View mode 1 shows the
        // grid icon and any other mode shows the list icon.
        if (menuItem != null) {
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
        fsMenuBottomSheet = initBottomSheet(position);
        fsMenuBottomSheet.setOnItemClickListener(new BottomSheetListener(position, fsMenuBottomSheet) {
            // Shadows the fragment's field of the same name with the sheet from this listener's
            // getBottomSheet().
            private FsMenuBottomSheet fsMenuBottomSheet = getBottomSheet();

            @Override
            protected void onPermissionSuccess() {
                fsMenuBottomSheet.downloadItem(context, baseDrawerActivity.apiConfig, fsMenuBottomSheet.getFsInfo());
            }

            @Override
            public void onDownloadClick(FsInfo fsInfo) {
                // Stored before the base handler runs, because onActivityResultCallBack reads it
                // when the destination result for request 48 or 49 comes back.
                tmpDownloadFs = fsInfo;
                super.onDownloadClick(fsInfo);
            }

            @Override
            public void onOpenClick(FsInfo fsInfo) {
                super.onOpenClick(fsInfo);
            }

            @Override
            public void onStarClick(FsInfo fsInfo) {
                // After staredItem, the row at this listener's position is removed only if
                // isStarred is still true. The sheet is dismissed in either case.
                fsMenuBottomSheet.staredItem(context, baseDrawerActivity.apiConfig, fsInfoRecyclerViewAdapter, fsInfo);
                if (fsInfo.isStarred) {
                    //from starred tag cancel starred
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
                fsMenuBottomSheet.officeOpenItem(context, baseDrawerActivity.apiConfig, fsInfo);
            }
        });
        fsMenuBottomSheet.showListBottomSheet();
    }

    @Override
    public void taskSuccess(Object tag, Object result) {
        // Clears the helper's running flag set in refreshData. The result is cast to
        // ResultStarredModel, the type this screen's task returns.
        AWSBrowseFolderHelper.getInstance().isRunning = false;
        successStarredDisplay((ResultStarredModel) result);
    }

    @Override
    public void taskFail(Object tag) {
        // Clears the running flag, stops the spinner and shows a long toast. The current list is
        // left as it was.
        AWSBrowseFolderHelper.getInstance().isRunning = false;
        runningRefreshLayout(false);
        Toast.makeText(context.getApplicationContext(), context.getString(R.string.dialog_na_server), Toast.LENGTH_LONG).show();
    }

    @Override
    public void taskOtherProblem(Object tag, Object result) {
        // State 2 renews the token, and state -3 shows the folder-open error. Any other state
        // shows the generic server-failure toast. Example: state -3 shows error_msg_folder_open.
        AWSBrowseFolderHelper.getInstance().isRunning = false;
        runningRefreshLayout(false);
        ResultStarredModel resultStarredModel = (ResultStarredModel) result;
        if (resultStarredModel.getState() == 2) {
            renewToken();
        } else {
            String errorMessage = context.getString(R.string.dialog_na_server_fail);
            if (resultStarredModel.getState() == -3) {
                errorMessage = context.getString(R.string.error_msg_folder_open);
            }
            Toast.makeText(context.getApplicationContext(), errorMessage, Toast.LENGTH_LONG).show();
        }
    }

    private void setInitContentView() {
        // Creates mSwipeRefreshLayout, which runningRefreshLayout needs, so this must run before
        // any load. Pull-to-refresh calls refreshData, which uses the same root-or-folder
        // branching as the other loads.
        inputFileNameDialog = new InputFileNameDialog(context);
        emptyView = fragmentView.findViewById(R.id.s_browse_empty_msg_block);
        emptyView.setVisibility(View.GONE);
        mSwipeRefreshLayout = (SwipeRefreshLayout) fragmentView.findViewById(R.id.swipe_refresh_layout);
        mSwipeRefreshLayout.setOnRefreshListener(this::refreshData);
    }

    @Override
    protected void setInitBrowseFolder() {
        // Loads only when the top of the stack is the FIRST_PAGE marker, which is always true
        // right after onActivityCreated.
        if (folderIdList.get(folderIdList.size() - 1).equals(FIRST_PAGE)) {
            refreshData();
        }
    }

    /**
     * success browse display
     */
    private void successStarredDisplay(ResultStarredModel resultStarredModel) {
        // Renders a starred-query result. browseFolderModel is replaced with a model built from
        // the result list, so a folder opened from the root takes its parent id and name from this
        // model.
        ArrayList<FsInfo> fsInfos = resultStarredModel.getSearchResult();
        browseFolderModel = new BrowseFolderModel(fsInfos, "", "", 20);
        // The empty illustration is used only when emptyView exists and the result is null or
        // empty.
        if (emptyView != null && (fsInfos == null || fsInfos.size() == 0)) {
            recyclerView.setVisibility(View.GONE);
            showEmptyView(context, R.id.s_browse_empty_img, R.drawable.empty_starred,
                    R.id.s_browse_empty_txt1, context.getString(R.string.feature_description_04),
                    R.id.s_browse_empty_txt2, context.getString(R.string.feature_description_05));
        } else {
            // Drops infected and privacy-flagged items in place. Example: [ok, infected, risk, ok]
            // removes index 1, checks index 1 again, finds risk there, removes it, and ends as
            // [ok, ok].
            for (int i = 0; i < fsInfos.size(); i++) {
                if (fsInfos.get(i).isinfected || fsInfos.get(i).isprivacyrisk || fsInfos.get(i).isprivacysuspect) {
                    fsInfos.remove(i);
                    // stay on this index, the next item has moved into it
                    i--;
                }
            }
            recyclerView.setVisibility(View.VISIBLE);
            emptyView.setVisibility(View.GONE);
        }
        // The adapter receives the filtered list and the base class's click and display handlers
        // on every root load.
        fsInfoRecyclerViewAdapter.setList(fsInfos);
        fsInfoRecyclerViewAdapter.setOnItemClickListener(recyclerViewItemClickListener);
        fsInfoRecyclerViewAdapter.setDisplayEventHandler(recyclerViewItemDisplayHandler);
        fsInfoRecyclerViewAdapter.notifyDataSetChanged();
        runningRefreshLayout(false);
    }

    @Override
    protected void successBrowseDisplay(BrowseFolderModel browseFolderModel, Boolean setCurrent) {
        super.successBrowseDisplay(browseFolderModel, setCurrent);
        this.browseFolderModel = browseFolderModel;
        baseDrawerActivity.getSupportActionBar().setTitle(this.browseFolderModel.getBrowseFolderName());
        if (browseFolderModel.getFsInfos().size() > 0) {
            fsInfoRecyclerViewAdapter.setList(browseFolderModel.getFsInfos());
            fsInfoRecyclerViewAdapter.notifyDataSetChanged();
            recyclerView.setVisibility(View.VISIBLE);
            emptyView.setVisibility(View.GONE);
        } else {
            // An empty folder shows the same empty illustration and texts as an empty starred
            // list.
            recyclerView.setVisibility(View.GONE);
            showEmptyView(context, R.id.s_browse_empty_img, R.drawable.empty_starred,
                    R.id.s_browse_empty_txt1, context.getString(R.string.feature_description_04),
                    R.id.s_browse_empty_txt2, context.getString(R.string.feature_description_05));
        }
        runningRefreshLayout(false);
    }

    @Override
    protected void failBrowseDisplay(BrowseFolderModel browseFolderModel, String message) {
        super.failBrowseDisplay(browseFolderModel, message);
        // The list is cleared only for a Browse-type load on page 1 that has a message or a zero
        // item count. Other failures only stop the spinner.
        if (browseFolderModel.getBrowseType() == BrowseFolderModel.BrowseType.Browse) {
            if ((message.length() > 0 || browseFolderModel.getPageItemTotalCount() == 0) &&
                    browseFolderModel.getBrowsePage() == 1) {
                recyclerView.setVisibility(View.GONE);
                // If no adapter exists yet, an empty one is created with the saved view mode.
                // Otherwise the existing adapter's list is emptied.
                if (fsInfoRecyclerViewAdapter == null) {
                    int viewMode = SharedPreferencesUtility.getRecyclerViewMode(context);
                    fsInfoRecyclerViewAdapter = new FsInfoRecyclerViewAdapter(context, new ArrayList<FsInfo>(), baseDrawerActivity.apiConfig, viewMode);
                    recyclerView.setAdapter(fsInfoRecyclerViewAdapter);
                } else {
                    fsInfoRecyclerViewAdapter.setList(new ArrayList<FsInfo>());
                    fsInfoRecyclerViewAdapter.notifyDataSetChanged();
                }
            }
        }
        runningRefreshLayout(false);
    }

    @Override
    protected void renewToken() {
        // Adds a spinner stop to the base token renewal, so a load that ends in re-authentication
        // does not leave the spinner on.
        super.renewToken();
        runningRefreshLayout(false);
    }

    @Override
    protected void backProcess(View view) {
        // Runs after backClickListener has already popped the stack, so the size here is the depth
        // being returned to.
        super.backProcess(view);

        if (folderIdList.isEmpty()) {
            //沒有資料則不動作
        } else {
            runningRefreshLayout(true);

            if (fsInfoRecyclerViewAdapter != null) {
                // Clears the visible list right away so old rows are not shown while the parent
                // level loads.
                fsInfoRecyclerViewAdapter.setList(new ArrayList<FsInfo>());
                fsInfoRecyclerViewAdapter.notifyDataSetChanged();
            }

            // The parent id and name come from the browseFolderModel of the folder being left: the
            // folder it was opened from, or after a browse success the server's parent.
            if (folderIdList.size() > 1) {
                baseDrawerActivity.setHomeIsBack(true);
                FsInfo fi = new FsInfo();
                fi.id = browseFolderModel.getParentFolderId();
                fi.display = browseFolderModel.getParentFolderName();
                // The backup flag is carried over as the string "1" or "0", and the read-only flag
                // is copied as is.
                fi.isbackup = browseFolderModel.isBackup() ? "1" : "0";
                fi.isReadOnly = browseFolderModel.isReadOnly();
                browseFolderModel = new BrowseFolderModel(baseDrawerActivity.apiConfig, fi);
                browseFolderModel.setBrowsePaging(ASUSWebstorage.fbPageEnable, 1, ASUSWebstorage.fbPageSize);
                browseFolderModel.setSort(BrowseFolderModel.SortBy.getType(accSetting.browseSort),
                        BrowseFolderModel.SortDirection.getType(accSetting.browseSortByDesc));
                recyclerViewEventListener.goNextPage(browseFolderModel);
            } else {
                // Back at the root, the toolbar title and home button are restored and the menu is
                // rebuilt, which runs onCreateOptionsMenu again. The starred list is then
                // reloaded.
                baseDrawerActivity.getSupportActionBar().setTitle(R.string.home_starred);
                baseDrawerActivity.setHomeIsBack(false);
                baseDrawerActivity.supportInvalidateOptionsMenu();
                this.refreshData();
            }
        }
    }

    @Override
    protected void refreshData() {
        super.refreshData();
        // Inside a folder, it reloads the current browseFolderModel with its existing paging and
        // sort. At the root, it starts the starred query instead.
        if (folderIdList.size() > 1) {
            recyclerViewEventListener.goNextPage(browseFolderModel);
        } else {
            // Marks the shared browse helper as running until one of the task callbacks clears the
            // flag.
            AWSBrowseFolderHelper.getInstance().isRunning = true;
            runningRefreshLayout(true);
            ResultStarredTask resultStarredTask = new ResultStarredTask(context, baseDrawerActivity.apiConfig, this);
            resultStarredTask.execute(null, (Void[]) null);
        }
    }

    /**
     * 設定menu click events
     */
    private void setMenuClickListener() {
        // Hands the view-mode and back listeners to the activity and gives the base class the
        // page-navigation listener.
        baseDrawerActivity.setSwitchRecyclerViewClickListener(switchRecyclerViewClickListener);
        baseDrawerActivity.setBackClickListener(backClickListener);
        setRecyclerViewEventListener(recyclerViewEventListener);
    }

    /**
     * A start is posted to a new Handler with zero delay, so setRefreshing(true) runs on a later
     * pass of the calling thread's Looper. This requires a thread that has a Looper. A stop takes
     * effect immediately.
     */
    private void runningRefreshLayout(boolean run) {
        if (run) {
            // Skips posting when the spinner is already showing, so repeated start calls do not
            // queue several runnables.
            if (!mSwipeRefreshLayout.isRefreshing()) {
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mSwipeRefreshLayout.setRefreshing(true);
                    }
                }, 0);
            }
        } else {
            mSwipeRefreshLayout.setRefreshing(false);
        }
    }
}
