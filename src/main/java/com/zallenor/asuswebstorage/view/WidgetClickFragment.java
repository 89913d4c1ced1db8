/*
 * Shows a cloud folder opened from a home-screen widget and the folders below it, with upload,
 * download, copy, move and delete actions. onActivityCreated builds bto from the fragment
 * arguments and browses it; results reach successBrowseDisplay or failBrowseDisplay, which fill
 * the adapter and set bv. Launched activities report back by request code to
 * activityResultListener, which relies on fields set beforehand such as tmpDownloadFs, moveInfo,
 * fsInfos, PhotoPath and uploadFolder. Back navigation ends at the widget's folder, and a folder
 * reported missing or owned by another user deletes the widget record and asks for a new target.
 */
package com.zallenor.asuswebstorage.view;

import android.Manifest;
import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.util.AndroidContentFileUtils;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.Toast;

import com.brireria.webstorage.util.AWSUtil;
import com.brireria.webstorage.util.FilePickUtils;
import com.brireria.webstorage.util.IntentUtil;
import com.zallenor.asuswebstorage.ASUSWebstorage;
import com.zallenor.asuswebstorage.AWSBrowseFolderHelper;
import com.zallenor.asuswebstorage.AWSUploader;
import com.zallenor.asuswebstorage.DownloadService;
import com.zallenor.asuswebstorage.R;
import com.zallenor.asuswebstorage.ansytask.AddCreateUploadTask;
import com.zallenor.asuswebstorage.ansytask.AddDownloadTask;
import com.zallenor.asuswebstorage.ansytask.BindDownloadServiceTask;
import com.zallenor.asuswebstorage.ansytask.BrowseToCloudTask;
import com.zallenor.asuswebstorage.ansytask.FolderDownloadProcessTask;
import com.zallenor.asuswebstorage.ansytask.GetEntryInfoTask;
import com.zallenor.asuswebstorage.ansytask.tasklistener.AsyncTaskListener;
import com.zallenor.asuswebstorage.dto.BrowseToObject;
import com.zallenor.asuswebstorage.handler.ExternalStorageHandler;
import com.zallenor.asuswebstorage.handler.FolderBrowseHandler;
import com.zallenor.asuswebstorage.handler.entity.FsInfo;
import com.zallenor.asuswebstorage.model.DownloadModel;
import com.zallenor.asuswebstorage.sqlite.entity.DownloadItem;
import com.zallenor.asuswebstorage.sqlite.entity.UploadItem;
import com.zallenor.asuswebstorage.sqlite.helper.OOBEFlagHelper;
import com.zallenor.asuswebstorage.sqlite.helper.OfflineFileListHelper;
import com.zallenor.asuswebstorage.sqlite.helper.WidgetListHelper;
import com.zallenor.asuswebstorage.view.capture.FileActivity;
import com.zallenor.asuswebstorage.view.capture.FolderActivity;
import com.zallenor.asuswebstorage.view.capture.UploadAudioActivity;
import com.zallenor.asuswebstorage.view.capture.UploadNoteActivity;
import com.zallenor.asuswebstorage.view.capture.action.MultiDWModel;
import com.zallenor.asuswebstorage.view.capture.action.MultiDownloadAction;
import com.zallenor.asuswebstorage.view.component.FsMenuBottomSheet;
import com.zallenor.asuswebstorage.view.component.MaterialDialogComponent;
import com.zallenor.asuswebstorage.view.component.SnackBarComponent;
import com.zallenor.asuswebstorage.view.navigate.BrowseActivityUtility;
import com.zallenor.asuswebstorage.view.navigate.FsInfoRecyclerViewAdapter;
import com.zallenor.asuswebstorage.view.navigate.TargetFolderSelectActivity;
import com.zallenor.asuswebstorage.view.navigate.action.RemoveAction;
import com.zallenor.asuswebstorage.vo.BrowseVo;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import net.obmevia.aws.api.ApiConfig;

import org.apache.commons.io.FileUtils;

/**
 * Reuses the BrowseFragment machinery (list adapter, bottom sheets, dialogs, bto and bv) with
 * widget-specific behaviour: the starting folder comes from the arguments, the host activity's
 * back, menu and result callbacks are pointed at the listeners declared here, and going back from
 * the widget's own folder closes the activity instead of browsing further up.
 */
public class WidgetClickFragment extends BrowseFragment {
    public final static String TAG = WidgetClickFragment.class.getSimpleName();

    /**
     * Formats the current time as a 14-digit stamp, four-digit year through seconds, which names
     * each camera capture in uploadPictureFunction.
     */
    private DateFormat dateFormat = new SimpleDateFormat("yyyyMMddHHmmss");
    /**
     * Absolute path of the last photo file handed to the camera. Being static it outlives this
     * fragment instance; the request-0 branch of activityResultListener falls back to it when the
     * camera returns no data URI, and enters that branch even without RESULT_OK when the file
     * exists.
     */
    private static String PhotoPath;

    /**
     * Widget id from the launch arguments, -511 when absent; showNotExitDialog uses it to delete
     * the widget record and passes it on to TargetFolderSelectActivity.
     */
    private int widgetId;
    /**
     * Folder id the widget points at; backProcess compares the current folder with it and closes
     * the activity once the user is back at this folder.
     */
    private String widgetBrowseId;
    private String widgetBrowseDisplay;

    /**
     * Entry picked for download from the item menu; the 48 and 49 branches of
     * activityResultListener read it after a destination tree is chosen, so it has to be set
     * before that result returns.
     */
    private FsInfo tmpDownloadFs;

    /**
     * Files and folders gathered by downloadFiles, reset on each call that finds something to
     * fetch and read by the request-50 branch once a destination tree has been chosen.
     */
    private FsInfo[] fsInfos;
    private FsInfo[] folderInfos;

    /**
     * Rebuilt on each setInitBrowseFolder call; a non-empty errMsg stops the initial browse and
     * shows the handler's error instead.
     */
    private FolderBrowseHandler fbHandler;
    private int browseType = -1;

    /**
     * Attaches the bundle as arguments; onActivityCreated reads the app-widget id from it and
     * setInitBrowseFolder reads target_folder_id, target_folder_display, fi.isbackup and
     * fi.isReadOnly.
     */
    public static WidgetClickFragment newInstance(Bundle bundle) {
        WidgetClickFragment fragment = new WidgetClickFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Sets up the widget browse screen in a fixed order: host-activity flags, the download service
     * binding, the upload, offline-download and edit listeners, then setInitContentView before
     * setInitBrowseFolder, because the latter reads mSwipeRefreshLayout, which the former assigns.
     * Menu listeners, the list, the floating action button and the activity-result listener
     * follow.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        baseDrawerActivity.setHomeIsBack(true);
        baseDrawerActivity.nowBrowseType = -527; // widget browse type
        ASUSWebstorage.isFirstTimeToAp = false;
        useSearch = true;
        isCircle = false;
        isSameActivity = false;

        widgetId = getArguments().getInt(AppWidgetManager.EXTRA_APPWIDGET_ID, -511);

        emptyView = fragmentView.findViewById(R.id.s_browse_empty_msg_block);
        emptyView.setVisibility(View.GONE);

        // Binds the download service only when no interface is held yet, so coming back to this
        // screen does not start a second binding.
        if (ASUSWebstorage.downloadInterface == null) {
            BindDownloadServiceTask task = new BindDownloadServiceTask(context, false);
            task.execute(null, (Void[]) null);
        }

        baseDrawerActivity.setUploadListener(uploadListener);
        baseDrawerActivity.setOfflineDownloadListener(offlineDownloadListener);
        baseDrawerActivity.setItemEditListener(itemEditListener);

        setInitContentView();
        setSearchBar();
        setInitBrowseFolder();
        setMenuClickListener();

        recyclerView = (RecyclerView) fragmentView.findViewById(R.id.s_browse_recycler_view);
        initList();

        initFab(); //init fab
        setFabButtonClickListener(fabButtonClickListener);
        setRecyclerViewEventListener(recyclerViewEventListener);
        baseDrawerActivity.setActivityResultCallbackListener(activityResultListener);
    }

    /**
     * Shows the grid icon on the view-mode toggle when getViewMode() is 1 and the list icon
     * otherwise, then updates the floating button's visibility.
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);

        MenuItem itemSwitchRecyclerView = menu.findItem(R.id.list_view_mode);
        if (itemSwitchRecyclerView != null) {
            if (getViewMode() == 1) {
                itemSwitchRecyclerView.setIcon(ContextCompat.getDrawable(context, R.drawable.icon_gridview));
            } else {
                itemSwitchRecyclerView.setIcon(ContextCompat.getDrawable(context, R.drawable.icon_listview));
            }
        }
        setFabVisibility();
    }

    /**
     * Opens the per-item bottom sheet for the entry at position. The anonymous BottomSheetListener
     * copies its sheet and position into private fields at construction so each handler acts on
     * the tapped item; most handlers forward to the sheet's own helpers with the shared apiConfig,
     * adapter and bto.
     */
    @Override
    protected void showItemMenu(int position) {
        super.showItemMenu(position);

        //init bottom sheet
        fsMenuBottomSheet = initBottomSheet(position);
        fsMenuBottomSheet.setOnItemClickListener(new BottomSheetListener(position, fsMenuBottomSheet) {
            private FsMenuBottomSheet fsMenuBottomSheet = getBottomSheet();
            private int position = getPosition();

            @Override
            public void onDownloadClick(FsInfo fsInfo) {
                // Stored first so that the 48 and 49 branches of activityResultListener can find
                // the entry once a destination is chosen.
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
                super.onOfflineClick(fsInfo);
            }

            @Override
            public void onRenameClick(FsInfo fsInfo) {
                fsMenuBottomSheet.renameItem(context, baseDrawerActivity.apiConfig, fsInfoRecyclerViewAdapter, fsInfo,
                        position, inputFileNameDialog, bto);
            }

            @Override
            public void onDeleteClick(FsInfo fsInfo) {
                fsMenuBottomSheet.deleteItem(context, baseDrawerActivity.apiConfig, fsInfoRecyclerViewAdapter, position, bto);
            }

            @Override
            public void onMessageClick(FsInfo fsInfo) {
                fsMenuBottomSheet.goMessageView(context, baseDrawerActivity.apiConfig, fsInfo);
            }

            @Override
            public void onCopyClick(FsInfo fsInfo) {
                fsMenuBottomSheet.copyItem(context, baseDrawerActivity.apiConfig, fsInfo, bto);
            }

            @Override
            public void onMoveClick(FsInfo fsInfo) {
                // moveInfo is read by the 899 and 900 branches of activityResultListener when the
                // target-folder picker returns, so it is set before the move flow starts.
                WidgetClickFragment.this.moveInfo = fsInfo;
                fsMenuBottomSheet.moveItem(context, baseDrawerActivity.apiConfig, fsInfo);
            }

            @Override
            public void onVersionClick(FsInfo fsInfo) {
                fsMenuBottomSheet.goVersionView(context, fsInfo);
            }

            @Override
            protected void onPermissionSuccess() { //item menu download
                fsMenuBottomSheet.downloadItem(context, baseDrawerActivity.apiConfig, fsMenuBottomSheet.getFsInfo(), bto);
            }

            @Override
            public void onOfficeOpenClick(FsInfo fsInfo) {
                fsMenuBottomSheet.officeOpenItem(context, fsInfo, bv);
            }
        });

        fsMenuBottomSheet.showListBottomSheet();
    }

    /**
     * Builds a file for fileName under shareRoot and returns null when the name escapes that
     * folder. Both paths are canonicalised, resolving .. segments, and the root gets a trailing
     * separator so a sibling sharing the prefix is rejected: with root /sd/share, the name
     * ../shareX/a becomes /sd/shareX/a, which starts with /sd/share but not /sd/share/, so null
     * comes back. A null fileName makes the File constructor throw NullPointerException, and
     * IOException from canonicalisation reaches the caller.
     */
    private static File resolveShareFile(File shareRoot, String fileName) throws IOException {
        File target = new File(shareRoot.getAbsolutePath(), fileName);
        String rootPath = shareRoot.getCanonicalPath() + File.separator;
        if (!target.getCanonicalPath().startsWith(rootPath)) {
            return null;
        }
        return target;
    }

    /**
     * Turns a picker result into upload queue entries with the given uploadType. Clip data with
     * several items is queued item by item with AWSUploader.addUploadItem and the uploader started
     * once; a single data URI goes through AddCreateUploadTask instead. Each URI becomes a real
     * file path when FilePickUtils finds one, otherwise its content is copied into the share
     * folder under its display name. A null intent, or one with neither clip data nor a data URI,
     * does nothing.
     */
    private void addUploadFile(Intent intent, File uploadFile, int uploadType) {
        if (intent == null) {
            return;
        }

        // uploadFile is only the starting value; both branches replace it with the resolved or
        // copied file before queueing.
        File targetFile = uploadFile;
        int uploadCount = 0;
        ClipData clipData = intent.getClipData();

        if (clipData != null) {
            ClipData.Item item;
            Uri uri;
            for (int i = 0; i < clipData.getItemCount(); i++) {
                item = clipData.getItemAt(i);
                uri = item.getUri();
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    // Keeps only the read grant from the result's flags and asks to persist it on
                    // KitKat and later, so access to the URI lasts beyond this result.
                    final int modeFlags = intent.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION;

                    baseDrawerActivity.getContentResolver().takePersistableUriPermission(uri, modeFlags);
                }

                String filePath = FilePickUtils.getSmartFilePath(context, uri);
                if (filePath != null) {
                    targetFile = new File(filePath);
                } else {
                    // No filesystem path is known, so the content stream is copied out into the
                    // share folder, and resolveShareFile rejects names that would leave it.
                    InputStream input = AndroidContentFileUtils.getInputSteam(context, uri);
                    String fileName = AndroidContentFileUtils.getContentName(baseDrawerActivity.getContentResolver(), uri);

                    if (input != null) {
                        try {
                            File file = new File(ExternalStorageHandler.getSdRoot(), ExternalStorageHandler.getShareFileRoot());
                            // Cleared before resolving so the catch block below deletes only a
                            // file this iteration created, never the previous item's file.
                            targetFile = null;
                            targetFile = resolveShareFile(file, fileName);
                            if (targetFile != null) {
                                FileUtils.copyInputStreamToFile(input, targetFile);
                            }
                        } catch (Exception ex) {
                            ex.printStackTrace();
                            // A failed or partial copy is removed and targetFile cleared, which
                            // keeps the item out of the queue.
                            if (targetFile != null) {
                                FileUtils.deleteQuietly(targetFile);
                                targetFile = null;
                            }
                        }
                    }
                }

                // Only files that exist after resolution are queued; uploadCount lets the uploader
                // start once after the loop, or a failure toast appear when nothing was queued.
                // Three items with resolvable paths give three queue entries and one
                // startUploadTask call.
                if (targetFile != null && targetFile.exists()) {
                    final UploadItem upItem = new UploadItem(baseDrawerActivity.apiConfig.userid, baseDrawerActivity.apiConfig.deviceId,
                            targetFile.getAbsolutePath(), targetFile.getName(), targetFile.length(),
                            uploadType, uploadFolder, "", 0, isGroupware);

                    AWSUploader.addUploadItem(context, upItem);
                    uploadCount++;
                }
            }

            if (uploadCount > 0) {
                AWSUploader.startUploadTask(context, true);
            } else {
                Toast.makeText(baseDrawerActivity, getString(R.string.fail_msg), Toast.LENGTH_LONG).show();
            }
        } else if (intent.getData() != null) {
            Uri uri = intent.getData();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                final int modeFlags = intent.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION;

                baseDrawerActivity.getContentResolver().takePersistableUriPermission(uri, modeFlags);
            }

            try {
                String filePath = FilePickUtils.getSmartFilePath(context, uri);
                if (filePath != null) {
                    targetFile = new File(filePath);
                } else {
                    InputStream input = AndroidContentFileUtils.getInputSteam(context, uri);
                    String fileName = AndroidContentFileUtils.getContentName(baseDrawerActivity.getContentResolver(), uri);

                    if (input != null) {
                        try {
                            File file = new File(ExternalStorageHandler.getSdRoot(), ExternalStorageHandler.getShareFileRoot());
                            targetFile = resolveShareFile(file, fileName);
                            if (targetFile != null) {
                                FileUtils.copyInputStreamToFile(input, targetFile);
                            }
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }
                }

                if (targetFile != null && targetFile.exists()) {
                    final UploadItem upItem = new UploadItem(baseDrawerActivity.apiConfig.userid, baseDrawerActivity.apiConfig.deviceId,
                            targetFile.getAbsolutePath(), targetFile.getName(), targetFile.length(),
                            uploadType, uploadFolder, "", 0, isGroupware);

                    // A single file is handed to AddCreateUploadTask with its name, unlike the
                    // clip-data branch, which queues directly.
                    new AddCreateUploadTask(context, upItem, targetFile.getName()).execute(null, (Void[]) null);
                } else {
                    Toast.makeText(context, getString(R.string.fail_msg), Toast.LENGTH_LONG).show();
                }
            } catch (Exception ex) {
                ex.printStackTrace();
                Toast.makeText(context, getString(R.string.fail_msg), Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Offers the create-folder dialog only for a normal browse of a writable, non-backup folder;
     * otherwise, including before any folder has loaded (bv null), nothing beyond the base call
     * happens.
     */
    @Override
    protected void createFolderFunction() {
        super.createFolderFunction();
        if (bv == null || bv.isBackup() || bv.isReadOnly() || bv.getBrowseType() != BrowseToObject.BrowseType.Browse) {
            ;
        } else {
            uploadFolder = 0L;
            // The home-root id, system.<packageDisplay>.home.root, maps to upload folder 0; any
            // other id is parsed as a decimal long, and a non-numeric id throws
            // NumberFormatException here.
            if (bv.getBrowseFolderId().equals("system." + baseDrawerActivity.apiConfig.packageDisplay + ".home.root")) {
                uploadFolder = 0L;
            } else {
                uploadFolder = Long.valueOf(bv.getBrowseFolderId());
            }

            inputFileNameDialog.showCreateCloudFolderDialog(baseDrawerActivity.apiConfig, fsInfoRecyclerViewAdapter,
                    String.valueOf(uploadFolder), null, false);
        }
    }

    /**
     * Starts a file pick for upload into the current folder, or does nothing before a folder has
     * loaded. From KitKat the system document picker opens with multi-select and persistable read
     * grants, and its result returns as request 8, which activityResultListener passes to
     * addUploadFile with upload type 3. Earlier versions open FileActivity with the folder id and
     * groupware flag in the intent.
     */
    @Override
    protected void fileUploadFunction() {
        super.fileUploadFunction();
        if (bv == null) {
            return;
        }
        ASUSWebstorage.clearBackgroundState = true;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
            intent.addCategory(Intent.CATEGORY_OPENABLE);
            intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
            intent.addFlags(Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.setType("*/*");
            startActivityForResult(intent, 8);

            // uploadFolder is set after the picker launch but before its result can be delivered,
            // since that callback runs later on the main thread; addUploadFile reads it when
            // building each UploadItem.
            uploadFolder = 0L;
            if (bv.getBrowseFolderId().equals("system." + baseDrawerActivity.apiConfig.packageDisplay + ".home.root")) {
                uploadFolder = 0L;
            } else {
                uploadFolder = Long.valueOf(bv.getBrowseFolderId());
            }
            ASUSWebstorage.nowActName = null;
        } else {
            Intent intent = new Intent();
            if (bv.getBrowseFolderId().equals("system." + baseDrawerActivity.apiConfig.packageDisplay + ".home.root")) {
                intent.putExtra("uploadFolder", 0L);
            } else {
                intent.putExtra("uploadFolder", Long.valueOf(bv.getBrowseFolderId()));
            }

            intent.putExtra("isGroupWare", isGroupware);
            intent.putExtra("parent_page", baseDrawerActivity.getLocalClassName());
            intent.setClass(context, FileActivity.class);
            startActivity(intent);
        }
    }

    /**
     * Hooks pull-to-refresh to onRefreshData and hides the all-shares button when the account
     * setting is loaded and enableCreatePublicShare is 0.
     */
    private void setInitContentView() {
        mSwipeRefreshLayout = (SwipeRefreshLayout) fragmentView.findViewById(R.id.swipe_refresh_layout);

        if (accSetting != null) {
            if (baseDrawerActivity.apiConfig.enableCreatePublicShare == 0) {
                if (fragmentView.findViewById(R.id.allSharesBt) != null) {
                    fragmentView.findViewById(R.id.allSharesBt).setVisibility(View.GONE);
                }
            }
        }

        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                mSwipeRefreshLayout.setRefreshing(true);
                onRefreshData();
            }
        });
    }

    /**
     * Creates the FolderBrowseHandler and, when it reports no error, builds bto for the widget's
     * folder with page 1, the app's page size and the saved sort, then asks AWSBrowseFolderHelper
     * to load it with browseReturnListener.
     */
    @Override
    protected void setInitBrowseFolder() {
        super.setInitBrowseFolder();

        fbHandler = new FolderBrowseHandler(context, baseDrawerActivity.apiConfig, baseDrawerActivity.ownerId,
                baseDrawerActivity.privilege);

        if (fbHandler.errMsg.length() > 0) {
            fbHandler.showErrorMessage(materialDialogComponent, baseDrawerActivity);
        } else {
            FsInfo fsInfo = new FsInfo();
            // The folder id and display name from the arguments seed the FsInfo that starts the
            // browse; fi.isbackup is applied only when present, and fi.isReadOnly defaults to
            // false.
            widgetBrowseId = getArguments().getString("target_folder_id");
            widgetBrowseDisplay = getArguments().getString("target_folder_display");

            fsInfo.id = widgetBrowseId;
            fsInfo.display = widgetBrowseDisplay;
            if (getArguments().getString("fi.isbackup") != null) {
                fsInfo.isbackup = getArguments().getString("fi.isbackup");
            }

            fsInfo.isReadOnly = getArguments().getBoolean("fi.isReadOnly", false);
            bto = new BrowseToObject(ASUSWebstorage.getApiCfg("0"), fsInfo);
            bto.setBrowsePaging(ASUSWebstorage.fbPageEnable, 1, ASUSWebstorage.fbPageSize);

            // A failure reading or applying the saved sort is ignored, leaving bto with the sort
            // BrowseToObject starts with.
            try {
                bto.setSort(BrowseToObject.SortBy.getType(accSetting.browseSort),
                        BrowseToObject.SortDirection.getType(accSetting.browseSortByDesc));
            } catch (Exception ex) {
            }

            updateOffline = false;
            // The spinner call is posted rather than made directly, so it runs on a later pass of
            // the main looper after the current setup has returned; the check avoids posting while
            // a refresh is already showing.
            if (!mSwipeRefreshLayout.isRefreshing()) {
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mSwipeRefreshLayout.setRefreshing(true);
                    }
                }, 0);
            }

            AWSBrowseFolderHelper.getInstance().browseFolder(context, bto, null, true,
                    baseDrawerActivity.ownerId, baseDrawerActivity.privilege, browseReturnListener);
        }
    }

    /**
     * Routes the host activity's toolbar actions (multi-select, select all, sort, refresh,
     * list/grid switch, back, cancel selection, search and the four bulk actions) to the listener
     * fields declared at the end of this class.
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
    public void refreshData() {
        onRefreshData();
    }

    /**
     * Reloads page 1 of the current folder: shows the spinner, leaves multi-select mode, drops any
     * selection, refreshes apiConfig from getApiCfg("0") and pushes it into bto before browsing.
     * When bto is still null only the UI is reset.
     */
    private void onRefreshData() {
        if (!mSwipeRefreshLayout.isRefreshing()) {
            mSwipeRefreshLayout.setRefreshing(true);
        }
        cancelMultiSelectMode(true);
        if (fsInfoRecyclerViewAdapter != null && fsInfoRecyclerViewAdapter.getSelectItems() != null) {
            fsInfoRecyclerViewAdapter.getSelectItems().clear();
            fsInfoRecyclerViewAdapter.setSelectItems(null);
        }
        if (bto != null) {
            baseDrawerActivity.apiConfig = ASUSWebstorage.getApiCfg("0");
            bto.setApicfg(baseDrawerActivity.apiConfig);
            bto.setBrowsePage(1);
            updateOffline = false;
            // isSameActivity is set true by sort_refresh; browseReturnListener resets it to false
            // on success, failure or auth failure.
            AWSBrowseFolderHelper.getInstance().browseFolder(context, bto, null, isSameActivity,
                    baseDrawerActivity.ownerId, baseDrawerActivity.privilege, browseReturnListener);
        }
    }

    /**
     * Applies a newly chosen sort: rebuilds bto for the folder in bv as a non-backup, writable
     * browse at page 1 with the saved sort key and direction, empties the list and reloads through
     * onRefreshData. It also clears the first-time-use flag in memory and in the database. bv has
     * to be loaded; the sort menu listener opens the menu only when it is.
     */
    @Override
    protected void sort_refresh() {
        super.sort_refresh();

        isSameActivity = true;
        ASUSWebstorage.isFirstTimeToUse = false; //設為false
        useSearch = true;
        OOBEFlagHelper.updateFirstTimeToUseFlag(context, 0); // 將原本db中記錄值改為0

        if (fsInfoRecyclerViewAdapter != null) {
            fsInfoRecyclerViewAdapter.setList(new ArrayList<FsInfo>());
        }

        baseDrawerActivity.apiConfig.MySyncFolderId = AWSUtil.getmysyncfolder(context);
        FsInfo fsInfo = new FsInfo();
        fsInfo.id = bv.getBrowseFolderId();
        fsInfo.display = bv.getBrowseFolderName();
        fsInfo.isbackup = "0";
        fsInfo.isReadOnly = false;
        bto = new BrowseToObject(ASUSWebstorage.getApiCfg("0"), fsInfo);
        bto.setBrowsePaging(ASUSWebstorage.fbPageEnable, 1, ASUSWebstorage.fbPageSize);
        bto.setSort(BrowseToObject.SortBy.getType(accSetting.browseSort),
                BrowseToObject.SortDirection.getType(accSetting.browseSortByDesc));
        bto.setSortDirection(BrowseToObject.SortDirection.getType(accSetting.browseSortByDesc));

        emptyView.setVisibility(View.GONE);
        onRefreshData();
    }

    public void refreshData(View v) {
        onRefreshData();
    }

    /**
     * Collects the ids of the selected folders, leaving files out, and opens the move-target flow
     * with request code 900, whose result activityResultListener handles while select mode is
     * still on. With no folder selected the list passed on is null rather than empty.
     */
    public void moveto(View v) {
        fsInfoRecyclerViewAdapter.getSelectItems();
        Set set = fsInfoRecyclerViewAdapter.getSelectItems().keySet();
        Iterator it = set.iterator();
        ArrayList<String> map = null;
        while (it.hasNext()) {
            FsInfo fsItemInfo = (FsInfo) fsInfoRecyclerViewAdapter.getSelectItems().get(it.next());
            if (fsItemInfo.entryType == FsInfo.EntryType.Folder) {
                if (map == null) {
                    map = new ArrayList<>();
                }
                map.add(fsItemInfo.id);
            }
        }

        BrowseActivityUtility.moveToFunction(context, baseDrawerActivity.apiConfig, map, 900);
    }

    /**
     * Bulk download with a content check first: the first selected entry that is privacy-flagged
     * (when the account's privacy alarm is 1) or infected stops the whole batch with a dialog.
     * With the alarm at 1, a clean file, a suspect file and an infected file stop at the suspect
     * one with risk 2; with the alarm at 0 the suspect flag is skipped and the infected file gives
     * risk 3. Only an unflagged selection reaches downloadFiles.
     */
    public void downloadAll(View v) {
        ArrayList<FsInfo> list = new ArrayList<>();
        Iterator it = fsInfoRecyclerViewAdapter.getSelectItems().keySet().iterator();
        while (it.hasNext()) {
            FsInfo fsItemInfo = (FsInfo) fsInfoRecyclerViewAdapter.getSelectItems().get(it.next());
            list.add(fsItemInfo);
        }
        // -1 means nothing flagged; 1 is privacy risk, 2 privacy suspect, 3 infected. An entry
        // flagged both risk and suspect counts as 1.
        int risk = -1;
        for (int i = 0; i < list.size(); ++i) {
            FsInfo fsItemInfo = list.get(i);
            if ((fsItemInfo.isprivacyrisk || fsItemInfo.isprivacysuspect) && baseDrawerActivity.apiConfig.enablePrivacyRiskAlarm == 1) {
                risk = (fsItemInfo.isprivacyrisk) ? 1 : 2;
                break;
            } else if (fsItemInfo.isinfected) {
                risk = 3;
                break;
            }
        }

        if (risk > 0 && risk < 3) {
            materialDialogComponent.showMessage(getString(R.string.file_long_click_download_to),
                    getString((risk == 1) ? R.string.omniprotect_a_sensitive_nodownload : R.string.omniprotect_a_doubts_nodownload),
                    getString(R.string.Btn_confirm));
            materialDialogComponent.show();
        } else if (risk == 3) {
            materialDialogComponent.showMessage(getString(R.string.file_long_click_download_to),
                    getString(R.string.data_infected_download_deny), getString(R.string.Btn_confirm));
            materialDialogComponent.show();
        } else {
            downloadFiles(list);
        }
    }

    /**
     * Bulk copy of the selected files. An infected entry or a selected folder each shows a warning
     * dialog and blocks the whole copy, so the copy call runs only when neither was found.
     * folderlist stays empty, and bto supplies the collaboration owner id.
     */
    public void copyAll(View v) {
        boolean isfoldchk = false;
        boolean isvirus = false;
        ArrayList<String> infolist = new ArrayList<>();
        ArrayList<String> folderlist = new ArrayList<>();
        Iterator it = fsInfoRecyclerViewAdapter.getSelectItems().keySet().iterator();
        while (it.hasNext()) {
            FsInfo fsItemInfo = (FsInfo) fsInfoRecyclerViewAdapter.getSelectItems().get(it.next());
            if (fsItemInfo.isinfected == true) {
                isvirus = true;
            } else {
                if (fsItemInfo.entryType == FsInfo.EntryType.File) {
                    infolist.add(fsItemInfo.id);
                } else if (fsItemInfo.entryType == FsInfo.EntryType.Folder) {
                    isfoldchk = true;
                }
            }
        }

        if (isfoldchk) {
            materialDialogComponent.showMessage(getString(R.string.dialog_warning), getString(R.string.copy_item_folder), getString(R.string.Btn_confirm));
            materialDialogComponent.show();
        }
        if (isvirus) {
            materialDialogComponent.showMessage(getString(R.string.dialog_warning), getString(R.string.data_infected_cannot_copy), getString(R.string.Btn_confirm));
            materialDialogComponent.show();
        }

        if (!isfoldchk && !isvirus) {
            BrowseActivityUtility.copyFile(context, baseDrawerActivity.apiConfig, infolist, folderlist, bto.getCollOwnerId(), -1, -1, bto);
        }
    }

    /**
     * Asks for confirmation with the number of selected files and folders, so three selected
     * entries format the prompt with "3", and on confirmation runs RemoveAction over the adapter's
     * selection, reloading the folder when removal finishes. Null entries and other entry types
     * are left out of the count.
     */
    public void removeFiles(View v) {
        int selFileSize = 0;
        Iterator it = fsInfoRecyclerViewAdapter.getSelectItems().keySet().iterator();
        while (it.hasNext()) {
            final FsInfo fsItemInfo = (FsInfo) fsInfoRecyclerViewAdapter.getSelectItems().get(it.next());
            if (fsItemInfo != null && (
                    fsItemInfo.entryType == FsInfo.EntryType.File
                            || fsItemInfo.entryType == FsInfo.EntryType.Folder)) {
                selFileSize++;
            }
        }

        String msg = String.format(getString(R.string.popup_msg_confirm_muti_delete), String.valueOf(selFileSize));
        materialDialogComponent.showMessage(msg, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                materialDialogComponent.dismiss();
                RemoveAction removeAction = new RemoveAction(context, baseDrawerActivity.apiConfig, fsInfoRecyclerViewAdapter) {
                    @Override
                    public void onFinishRemove() {
                        super.onFinishRemove();
                        onRefreshData();
                    }
                };

                removeAction.action();
            }
        });
        materialDialogComponent.show();
    }

    /**
     * Shows a successful browse result. A folder whose owner is not the current user goes to
     * showNotExitDialog before anything is displayed. Otherwise it resets the check-all box,
     * starts a cloud browse when the result came from cache, sets the title unless
     * multi-selecting, appends listed ids to bto's ancestor list, fills the list or shows the
     * empty view, settles the first-time-use flag and restores the selection controls.
     */
    @Override
    protected void successBrowseDisplay(BrowseVo vo, Boolean resetCheckboxCount) {
        bv = vo;
        if (!bv.getOwner().equals(baseDrawerActivity.apiConfig.userid)) {
            showNotExitDialog();
            return;
        }
        if (fragmentView.findViewById(R.id.btn_check_all) != null) {
            ((CheckBox) fragmentView.findViewById(R.id.btn_check_all)).setChecked(false);
        }

        // Cached data is shown at once while BrowseToCloudTask is started for the same bto.
        if (vo.isCachData()) {
            BrowseToCloudTask task = new BrowseToCloudTask(context, bto, null);
            task.execute(null, (Void[]) null);
        }

        if (!fsInfoRecyclerViewAdapter.getIsSelectMode()) {
            if (bv.getBrowseFolderName().equals("MySyncFolder")) {
                baseDrawerActivity.getSupportActionBar().setTitle(getString(R.string.navigate_root_my_syncfolder));
            } else {
                baseDrawerActivity.getSupportActionBar().setTitle(bv.getBrowseFolderName());
            }
        }

        // Every id in this page is appended to bto's ancestor list; the search button later passes
        // that list to SearchFragment.
        if (vo.getFsInfos() != null && vo.getFsInfos().size() > 0) {
            ArrayList<String> ancestorIds = bto.getAncestorIds();
            for (int i = 0; i < vo.getFsInfos().size(); i++) {
                ancestorIds.add(((FsInfo) vo.getFsInfos().get(i)).id);
            }
            bto.setAncestorIds(ancestorIds);
        }

        // set recycler view
        if (bv.getFsInfos().size() > 0) {
            // The item click and display handlers are reattached with each new list.
            recyclerView.setVisibility(View.VISIBLE);
            fsInfoRecyclerViewAdapter.setList(bv.getFsInfos());
            fsInfoRecyclerViewAdapter.setOnItemClickListener(recyclerViewItemClickListener);
            fsInfoRecyclerViewAdapter.setDisplayEventHandler(recyclerViewItemDisplayHandler);
            fsInfoRecyclerViewAdapter.notifyDataSetChanged();
        } else {
            recyclerView.setVisibility(View.GONE);
            showEmptyView(context, R.id.s_browse_empty_img,
                    baseDrawerActivity.isHomeIsBack() ? R.drawable.empty_folder : R.drawable.empty_mysyncfolder,
                    R.id.s_browse_empty_txt1,
                    getString(R.string.common_folder_no_item_found1) + "\n" + getString(R.string.common_folder_no_item_found2),
                    R.id.s_browse_empty_txt2, "");
        }

        // When the isFirstTimeToUse resource is false the flag is cleared in memory and in the
        // database. When the resource is true and the in-memory flag is still set, only the
        // database value is cleared, and not on an xlarge screen in landscape.
        if (!getResources().getBoolean(R.bool.isFirstTimeToUse)) {
            ASUSWebstorage.isFirstTimeToUse = false; //設為false
            OOBEFlagHelper.updateFirstTimeToUseFlag(context, 0); // 將原本db中記錄值改為0
        } else if (getResources().getBoolean(R.bool.isFirstTimeToUse) && ASUSWebstorage.isFirstTimeToUse) {
            if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT ||
                    (getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) != Configuration.SCREENLAYOUT_SIZE_XLARGE) {
                OOBEFlagHelper.updateFirstTimeToUseFlag(context, 0); // 將原本db中記錄值改為0
            }
        }

        // With resetCheckboxCount set, select mode is fully cancelled when the adapter is not
        // selecting; otherwise the check-all box is kept visible.
        if (resetCheckboxCount) {
            if (fsInfoRecyclerViewAdapter != null && !fsInfoRecyclerViewAdapter.getIsSelectMode()) {
                cancelMultiSelectMode(false);
            } else {
                if (fragmentView.findViewById(R.id.btn_check_all) != null) {
                    fragmentView.findViewById(R.id.btn_check_all).setVisibility(View.VISIBLE);
                }
            }
        }
    }

    /**
     * Handles a failed browse. A NotExited status leads to showNotExitDialog. A first-page normal
     * browse that failed with a message or returned zero entries clears bv and shows an empty
     * list, creating the adapter with the saved RecyclerViewMode (1 when unset) if none exists
     * yet. Failures on later pages or other browse types change nothing.
     */
    @Override
    protected void failBrowseDisplay(BrowseVo vo) {
        if (vo.getStatus() == BrowseVo.BrowseStatus.NotExited) {
            showNotExitDialog();
            return;
        } else if (vo.getBrowseType() == BrowseToObject.BrowseType.Browse && (vo.getErrMsg().length() > 0 || vo.getBrowseTotal() == 0) && vo.getBrowsePage() == 1) { // browse
            bv = null;
            recyclerView.setVisibility(View.GONE);

            if (fsInfoRecyclerViewAdapter == null) {
                // get view mode
                SharedPreferences sp;
                sp = ASUSWebstorage.applicationContext.getSharedPreferences("aws", Context.MODE_PRIVATE);
                int viewMode = sp.getInt("RecyclerViewMode", 1);

                fsInfoRecyclerViewAdapter = new FsInfoRecyclerViewAdapter(context, new ArrayList<FsInfo>(), baseDrawerActivity.apiConfig, viewMode);
                recyclerView.setAdapter(fsInfoRecyclerViewAdapter);
            } else {
                fsInfoRecyclerViewAdapter.setList(new ArrayList<FsInfo>());
                fsInfoRecyclerViewAdapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    protected void renewToken() {
        super.renewToken();
    }

    /**
     * A dialog appears only when deleteWidget reports the widget record removed; its confirm
     * button opens TargetFolderSelectActivity for the same widget id and closes the host activity.
     * When deleteWidget returns false nothing is shown.
     */
    private void showNotExitDialog() {
        if (WidgetListHelper.deleteWidget(context, widgetId)) {
            final MaterialDialogComponent materialDialogComponent = new MaterialDialogComponent(context);

            materialDialogComponent.showMessage("找不到資料夾", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    materialDialogComponent.dismiss();
                    Intent intent = new Intent(context, TargetFolderSelectActivity.class);
                    intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId);
                    startActivity(intent);
                    baseDrawerActivity.finish();
                }
            });
            materialDialogComponent.show();
        }
    }

    /**
     * Mirrors upload progress into the list. nowPercent holds the last percentage seen so the
     * adapter is redrawn only when the percentage changes, not on every callback.
     */
    private BroadcastInterface.UploadListener uploadListener = new BroadcastInterface.UploadListener() {
        int nowPercent = 0;

        @Override
        public void onProgress(long currentUploadingId, String currentUploading, int percent) {
            Log.d(TAG, currentUploading + ":" + percent + "%");

            // Queue items sit in the list under their negated row id, and the display name starts
            // with it: upload id 42 for a.txt gives -42a.txt, since the long is converted and
            // joined to the string.
            String displayName = -1 * currentUploadingId + currentUploading;

            // With no upload active, late callbacks above 0 percent are dropped; a 0 percent
            // callback still reaches showUploadingProgress.
            if (AWSUploader.getUploadingItem() == null && percent > 0) {
                return;
            }
            showUploadingProgress(context, currentUploadingId, percent, displayName);

            if (percent != nowPercent) {
                fsInfoRecyclerViewAdapter.notifyDataSetChanged();
                nowPercent = percent;
            }
        }

        // Swaps a finished upload's placeholder for the real entry, only when the upload targets
        // the folder on screen: a positive UploadFolder equal to bv's id, or 0 while bv's id is
        // "0". The placeholder is the item flagged isUploadQItem whose id is the negated row, so
        // row 42 matches "-42". A positive FileId becomes its id and GetEntryInfoTask refreshes
        // it, redrawing on success; FileId -9999 only redraws. The loop returns at the first
        // match.
        @Override
        public void onComplete(Bundle mBundle) {
            long uploadFolder = mBundle.getLong("UploadFolder", -999);
            if ((uploadFolder > 0 && bv != null && String.valueOf(uploadFolder).equals(bv.getBrowseFolderId())) // Browse
                    || ((uploadFolder == 0) &&
                    (bv != null && bv.getBrowseFolderId().equals("0")) //Browse & RootHome
            )) {
                long uRow = mBundle.getLong("UploadRow", -999);
                long FileId = mBundle.getLong("FileId", -999);
                boolean isSameFile = mBundle.getBoolean("IsSameFile", false);

                if (uRow > 0) {
                    uRow = -1 * uRow;
                    FsInfo fsInfo;
                    for (int i = 0; i < fsInfoRecyclerViewAdapter.getList().size(); i++) {
                        fsInfo = (FsInfo) fsInfoRecyclerViewAdapter.getList().get(i);
                        if (fsInfo.isUploadQItem && fsInfo.id.equals(String.valueOf(uRow))) {

                            if (FileId > 0) {  // update
                                fsInfo.id = String.valueOf(FileId);
                                fsInfo.isReadOnly = false;
                                fsInfo.isUploadQItem = false;

                                GetEntryInfoTask task = new GetEntryInfoTask(context, baseDrawerActivity.apiConfig, false, FileId, fsInfo);
                                task.setAsyncTaskInterface(new AsyncTaskListener() {
                                    @Override
                                    public void taskSuccess(Object result, Object extra) {
                                        fsInfoRecyclerViewAdapter.notifyDataSetChanged();
                                    }

                                    @Override
                                    public void taskFail(Object error) {
                                    }

                                    @Override
                                    public void taskOtherProblem(Object struct, Object param) {
                                    }
                                });
                                task.execute(null, (Void[]) null);
                            } else if (FileId == -9999) {
                                fsInfoRecyclerViewAdapter.notifyDataSetChanged();
                            }
                            return;
                        }
                    }
                }
            }
        }
    };

    /**
     * Reacts to offline-download broadcasts. On completion with NotEnoughSpace, Fail or NoNetwork
     * status a dialog appears whose confirm button removes the offline record for the file id and
     * redraws the list; other statuses show nothing.
     */
    private BroadcastInterface.OfflineDownloadListener offlineDownloadListener = new BroadcastInterface.OfflineDownloadListener() {
        int nowPercent = 0;

        @Override
        public void onComplete(Intent intent) {
            final long fileId = intent.getLongExtra("dlid", -999);
            int dlstatus = intent.getIntExtra("dlstatus", -1);

            if (dlstatus == DownloadModel.DownloadStatus.NotEnoughSpace.getInt()) {
                materialDialogComponent.showMessage(null, getString(R.string.cloud_status_224),
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                OfflineFileListHelper.deleteOfflineItem(context, String.valueOf(fileId));
                                fsInfoRecyclerViewAdapter.notifyDataSetChanged();
                                materialDialogComponent.dismiss();
                            }
                        });
                materialDialogComponent.show();
            } else if (dlstatus == DownloadModel.DownloadStatus.Fail.getInt()) {
                materialDialogComponent.showMessage(null, getString(R.string.dialog_na_server_fail),
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                OfflineFileListHelper.deleteOfflineItem(context, String.valueOf(fileId));
                                fsInfoRecyclerViewAdapter.notifyDataSetChanged();
                                materialDialogComponent.dismiss();
                            }
                        });
                materialDialogComponent.show();
            } else if (dlstatus == DownloadModel.DownloadStatus.NoNetwork.getInt()) {
                materialDialogComponent.showMessage(null, getString(R.string.dialog_buildtunnel_fail_disconnection_mesg),
                        new View.OnClickListener() {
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

        @Override
        public void onProgress(Intent intent) {
            long fileId = intent.getLongExtra("dlid", -999);
            int percent = intent.getIntExtra("percent", 0);
            Log.e(TAG + fileId, String.valueOf(percent));

            // Progress for a file missing from ASUSWebstorage.offlineDownloadItems is ignored; for
            // tracked files the list is redrawn on each callback.
            DownloadItem item = (DownloadItem) ASUSWebstorage.offlineDownloadItems.get(String.valueOf(fileId));
            if (item == null) {
                return;
            }

            fsInfoRecyclerViewAdapter.notifyDataSetChanged();

            if (percent != nowPercent) {
                fsInfoRecyclerViewAdapter.notifyDataSetChanged();
                nowPercent = percent;
            }
        }
    };

    /**
     * A move or removal reported by the host activity reloads the folder from page 1.
     */
    private BroadcastInterface.ItemEditListener itemEditListener = new BroadcastInterface.ItemEditListener() {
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
     * Paging events from the list. goNextPage empties the list, shows the spinner and loads btObj
     * through changePageBrowseReturnListener; onLoadMore passes the current list to
     * AWSBrowseFolderHelper, with false where goNextPage passes true, and answers through
     * browseReturnListener.
     */
    private RecyclerViewEventListener recyclerViewEventListener = new RecyclerViewEventListener() {
        @Override
        public void goNextPage(BrowseToObject btObj) {
            if (fsInfoRecyclerViewAdapter != null) {
                fsInfoRecyclerViewAdapter.setList(new ArrayList<FsInfo>());
                fsInfoRecyclerViewAdapter.notifyDataSetChanged();
            }

            if (!mSwipeRefreshLayout.isRefreshing()) {
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mSwipeRefreshLayout.setRefreshing(true);
                    }
                }, 0);
            }

            AWSBrowseFolderHelper.getInstance().browseFolder(context, btObj, null, true,
                    baseDrawerActivity.ownerId, baseDrawerActivity.privilege, changePageBrowseReturnListener);
        }

        @Override
        public void onLoadMore(BrowseToObject btObj) {
            AWSBrowseFolderHelper.getInstance().browseFolder(
                    context, btObj,
                    fsInfoRecyclerViewAdapter.getList(),
                    false,
                    baseDrawerActivity.ownerId,
                    baseDrawerActivity.privilege,
                    browseReturnListener);
        }
    };

    /**
     * Listener for the initial load, refreshes and load-more. Besides handing results to
     * successBrowseDisplay or failBrowseDisplay, or renewing the token on auth failure, it clears
     * isBrowsingMore and isSameActivity and stops the toolbar progress and the swipe spinner; a
     * connection failure only stops the spinner.
     */
    AWSBrowseFolderHelper.BrowseReturnListener browseReturnListener = new AWSBrowseFolderHelper.BrowseReturnListener() {
        @Override
        public void onProgress(Integer... values) {
            // Progress value 0 sets the toolbar title from bto, using the localized name for
            // MySyncFolder, except in select mode, where the title shows the selection count.
            if (values[0] == 0) {
                if (!fsInfoRecyclerViewAdapter.getIsSelectMode()) {
                    if (bto.getBrowseName().equals("MySyncFolder")) {
                        baseDrawerActivity.getSupportActionBar().setTitle(getString(R.string.navigate_root_my_syncfolder));
                    } else {
                        baseDrawerActivity.getSupportActionBar().setTitle(bto.getBrowseName());
                    }
                }
                baseDrawerActivity.setSupportProgress(Window.PROGRESS_END);
                baseDrawerActivity.setSupportProgressBarIndeterminate(true);
            }
        }

        @Override
        public void onSuccess(BrowseVo vo) {
            isBrowsingMore = false;
            isSameActivity = false;
            successBrowseDisplay(vo, true);
            baseDrawerActivity.setSupportProgressBarIndeterminate(false);
            mSwipeRefreshLayout.setRefreshing(false);
        }

        @Override
        public void onFail(BrowseVo vo) {
            isBrowsingMore = false;
            isSameActivity = false;
            failBrowseDisplay(vo);
            baseDrawerActivity.setSupportProgressBarIndeterminate(false);
            mSwipeRefreshLayout.setRefreshing(false);
        }

        @Override
        public void onFailAuth() {
            isBrowsingMore = false;
            isSameActivity = false;
            renewToken();
            baseDrawerActivity.setSupportProgressBarIndeterminate(false);
            mSwipeRefreshLayout.setRefreshing(false);
        }

        @Override
        public void onConnectFail() {
            mSwipeRefreshLayout.setRefreshing(false);
        }
    };

    /**
     * Listener for page changes and back navigation. It delivers results like browseReturnListener
     * but leaves isBrowsingMore, isSameActivity and the toolbar progress bar untouched, only
     * stopping the swipe spinner.
     */
    AWSBrowseFolderHelper.BrowseReturnListener changePageBrowseReturnListener = new AWSBrowseFolderHelper.BrowseReturnListener() {
        @Override
        public void onProgress(Integer... values) {
            if (values[0] == 0) {
                if (!fsInfoRecyclerViewAdapter.getIsSelectMode()) {
                    if (bto.getBrowseName().equals("MySyncFolder")) {
                        baseDrawerActivity.getSupportActionBar().setTitle(getString(R.string.navigate_root_my_syncfolder));
                    } else {
                        baseDrawerActivity.getSupportActionBar().setTitle(bto.getBrowseName());
                    }
                }
            }
        }

        @Override
        public void onSuccess(BrowseVo vo) {
            successBrowseDisplay(vo, true);
            mSwipeRefreshLayout.setRefreshing(false);
        }

        @Override
        public void onFail(BrowseVo vo) {
            failBrowseDisplay(vo);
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
     * Dispatches results by request code, checked in order: 900 (move, only in select mode), 901
     * (copy), 899 (move), 8 (document picker upload), 48 to 50 (download destination tree), then
     * the capture and upload codes 0 to 3 and 9. The chain stops at the first match, so a 900
     * result outside select mode falls through to the later branches.
     */
    private ActivityResultListener activityResultListener = new ActivityResultListener() {
        @Override
        public void onActivityResultCallBack(int requestCode, int resultCode, Intent data) {
            if (fsInfoRecyclerViewAdapter != null && fsInfoRecyclerViewAdapter.getIsSelectMode() &&
                    requestCode == 900) {
                if (resultCode == Activity.RESULT_OK && data != null) {
                    Bundle extras = data.getExtras();
                    if (extras != null) {
                        String currentTargetFolder = extras.getString("currentTargetFolder", null);
                        boolean isgroupaware = extras.getBoolean("isgroupaware", true);

                        BrowseActivityUtility.moveToByActivityResult(context, baseDrawerActivity.apiConfig,
                                fsInfoRecyclerViewAdapter, currentTargetFolder, isgroupaware,
                                900, moveInfo, bv);
                    }
                }
            } else if (fsInfoRecyclerViewAdapter != null &&
                    requestCode == 901) {
                // Copy results carry file and folder id lists, the target folder and owner
                // details; select mode is cancelled before the copy starts.
                if (resultCode == Activity.RESULT_OK && data != null) {
                    Bundle extras = data.getExtras();
                    if (extras != null) {
                        ArrayList<String> fileId = extras.getStringArrayList("fileIds");
                        ArrayList<String> folderId = extras.getStringArrayList("folderIds");
                        String currentTargetFolder = extras.getString("currentTargetFolder");
                        boolean isgroupaware = extras.getBoolean("isgroupaware");
                        String provide_user_id = extras.getString("provide_user_id");
                        String owner = extras.getString("owner");

                        cancelMultiSelectMode(true);

                        BrowseActivityUtility.copyToByActivityResult(context, baseDrawerActivity.apiConfig,
                                fsInfoRecyclerViewAdapter, fileId, folderId, currentTargetFolder,
                                isgroupaware, provide_user_id, owner);
                    }
                }
            } else if (fsInfoRecyclerViewAdapter != null &&
                    requestCode == 899) {
                if (resultCode == Activity.RESULT_OK && data != null) {
                    Bundle extras = data.getExtras();
                    if (extras != null) {
                        String currentTargetFolder = extras.getString("currentTargetFolder");
                        boolean isgroupaware = extras.getBoolean("isgroupaware");

                        BrowseActivityUtility.moveToByActivityResult(context, baseDrawerActivity.apiConfig,
                                fsInfoRecyclerViewAdapter, currentTargetFolder, isgroupaware,
                                899, moveInfo, bv);
                    }
                }
            } else if (resultCode == Activity.RESULT_OK && requestCode == 8) {
                // Request 8 comes from fileUploadFunction's document picker; files are queued with
                // upload type 3 into the uploadFolder set at launch.
                addUploadFile(data, null, 3);
            } else if (resultCode == Activity.RESULT_OK && (
                    requestCode == 48
                            || requestCode == 49
                            || requestCode == 50
            )) {
                // data has to hold the chosen tree URI; its read and write grants are persisted on
                // KitKat and later so the download can keep writing into it.
                final Uri treeUri = data.getData();

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    // Persist access permissions.
                    context.getContentResolver().takePersistableUriPermission(treeUri, Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
                }

                DownloadItem downloadItem;
                MultiDWModel multiDWModel;

                // DownloadService.downloadType is set to 1 for a single file, 2 for one folder and
                // 3 for a bulk selection before the work starts.
                switch (requestCode) {
                    case 48:
                        downloadItem = new DownloadItem();
                        downloadItem.fileid = Long.valueOf(tmpDownloadFs.id);
                        downloadItem.userid = baseDrawerActivity.apiConfig.userid;
                        downloadItem.homeid = baseDrawerActivity.apiConfig.deviceId;
                        downloadItem.filename = tmpDownloadFs.display;
                        downloadItem.size = tmpDownloadFs.fsize;
                        downloadItem.fileuploadtime = tmpDownloadFs.fileUploadTime;
                        downloadItem.areaid = 0;
                        // The status checks run in a fixed order, so the last matching flag wins:
                        // an infected file that is also privacy-flagged ends as ISINFECTED.
                        if (tmpDownloadFs.isprivacyrisk) {
                            downloadItem.status = DownloadItem.PRIVACY_RISK;
                        }
                        if (tmpDownloadFs.isprivacysuspect) {
                            downloadItem.status = DownloadItem.PRIVACY_SUSPECT;
                        }
                        if (tmpDownloadFs.isinfected) {
                            downloadItem.status = DownloadItem.ISINFECTED;
                        }
                        // The chosen tree is also remembered in ASUSWebstorage.lastDownloadPath.
                        ASUSWebstorage.lastDownloadPath = treeUri.toString();
                        DownloadService.downloadType = 1;
                        // 下載檔案
                        new AddDownloadTask(context, treeUri.toString(),
                                downloadItem,
                                baseDrawerActivity.apiConfig.userid, downloadItem.filename).execute(null, (Void[]) null);
                        break;
                    case 49:
                        // The single folder in tmpDownloadFs is handed to
                        // FolderDownloadProcessTask with area 0 and the tree URI.
                        FsInfo[] downloadFolderInfos = {tmpDownloadFs};
                        ASUSWebstorage.lastDownloadPath = treeUri.toString();
                        DownloadService.downloadType = 2;
                        FolderDownloadProcessTask downloadProcessTask =
                                new FolderDownloadProcessTask(context, 0, baseDrawerActivity.apiConfig,
                                        downloadFolderInfos, treeUri.toString(), baseDrawerActivity.ownerId,
                                        baseDrawerActivity.privilege) {
                                    @Override
                                    protected void onGetAllDownloadList(List<DownloadItem> list) {
                                        super.onGetAllDownloadList(list);
                                    }
                                };

                        downloadProcessTask.execute(null, (Void[]) null);
                        break;
                    case 50:
                        multiDWModel = new MultiDWModel();
                        multiDWModel.area = 0;
                        // fsInfos and folderInfos come from the last downloadFiles call; either
                        // may be null when the selection held no files or no folders to fetch.
                        multiDWModel.fileInfos = fsInfos;
                        multiDWModel.folderInfos = folderInfos;
                        multiDWModel.path = treeUri.toString();
                        multiDWModel.privilege = baseDrawerActivity.privilege;
                        multiDWModel.ownerId = baseDrawerActivity.ownerId;
                        DownloadService.downloadType = 3;
                        MultiDownloadAction downloadAction = new MultiDownloadAction(context, baseDrawerActivity.apiConfig, multiDWModel) {
                            @Override
                            protected void successAction() {
                                super.successAction();
                            }
                        };

                        downloadAction.action();
                        break;
                }
            } else if ((resultCode == Activity.RESULT_OK && (data != null || requestCode == 0 || requestCode == 9)) ||
                    (requestCode == 0 && PhotoPath != null && new File(PhotoPath).exists())) {
                // uploadFolder is recomputed from bv as in fileUploadFunction, so bv has to be
                // loaded. The branch is entered for any RESULT_OK with data, for RESULT_OK on
                // codes 0 and 9 even without data, and for code 0 without RESULT_OK when the photo
                // file exists.
                uploadFolder = 0;
                if (bv.getBrowseFolderId().equals("system." + baseDrawerActivity.apiConfig.packageDisplay + ".home.root")) {
                    uploadFolder = 0L;
                } else {
                    uploadFolder = Long.valueOf(bv.getBrowseFolderId());
                }

                switch (requestCode) {
                    case 0: { // 一般的拍貼
                        String path = "";
                        // A camera that returns a URI has it resolved to a path; otherwise the
                        // file written at PhotoPath by uploadPictureFunction is used.
                        if (data != null && data.getData() != null) {
                            Uri uri = data.getData();
                            Log.d(TAG, uri.toString());
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                                final int modeFlags = data.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION;
                                baseDrawerActivity.getContentResolver().takePersistableUriPermission(uri, modeFlags);
                            }
                            path = FilePickUtils.getSmartFilePath(context, uri);
                        } else {
                            path = PhotoPath;
                        }

                        // The picture is queued directly with upload type 0, unlike video, audio
                        // and notes, which go through the rename-before-upload dialog.
                        File uploadF = new File(path);
                        if (uploadF.exists()) {
                            // upload file
                            final UploadItem upItem = new UploadItem(baseDrawerActivity.apiConfig.userid, baseDrawerActivity.apiConfig.deviceId,
                                    uploadF.getAbsolutePath(), uploadF.getName(), uploadF.length(),
                                    0, uploadFolder, "", 0, isGroupware);

                            AddCreateUploadTask task = new AddCreateUploadTask(context, upItem, uploadF.getName());
                            task.execute(null, (Void[]) null);
                        } else {
                            Toast.makeText(context, getString(R.string.fail_msg), Toast.LENGTH_LONG).show();
                        }
                        break;
                    }
                    case 1: // camcorder
                    {
                        Uri uri = data.getData();
                        // The video path comes from the _data column behind the returned URI.
                        String uploadFileName = FilePickUtils.getRealPathFromURI(context, uri, "_data");
                        File uploadF = new File(uploadFileName);
                        // upload file
                        final UploadItem upItem = new UploadItem(baseDrawerActivity.apiConfig.userid, baseDrawerActivity.apiConfig.deviceId,
                                uploadF.getAbsolutePath(), uploadF.getName(), uploadF.length(),
                                0, uploadFolder, "", 0, isGroupware);

                        inputFileNameDialog.showRenameToUploadDialog(upItem);
                        break;
                    }
                    case 2: {
                        Bundle bundle = data.getExtras();
                        if (bundle != null) {
                            // Audio and note screens return the saved file's path in the fileuri
                            // extra; audio is queued with type 1 and notes with type 2, each after
                            // the rename dialog.
                            String audioName = bundle.getString("fileuri");
                            File uploadF = new File(audioName);
                            final UploadItem upItem = new UploadItem(baseDrawerActivity.apiConfig.userid, baseDrawerActivity.apiConfig.deviceId,
                                    uploadF.getAbsolutePath(), uploadF.getName(), uploadF.length(),
                                    1, uploadFolder, "", 0, isGroupware);
                            inputFileNameDialog.showRenameToUploadDialog(upItem);
                        }
                        break;
                    }
                    case 3: {
                        Bundle bundle = data.getExtras();
                        if (bundle != null) {
                            String noteName = bundle.getString("fileuri");

                            File uploadF = new File(noteName);
                            final UploadItem upItem = new UploadItem(baseDrawerActivity.apiConfig.userid, baseDrawerActivity.apiConfig.deviceId,
                                    uploadF.getAbsolutePath(), uploadF.getName(), uploadF.length(),
                                    2, uploadFolder, "", 0, isGroupware);
                            inputFileNameDialog.showRenameToUploadDialog(upItem);
                        }
                        break;
                    }
                    case 9: {
                        // Request 9 goes through addUploadFile with upload type 0.
                        addUploadFile(data, null, 0);
                        break;
                    }
                }
            }
        }
    };

    public BaseDrawerToolbarInterface.BaseDrawerToolbarMenuInterface.MultiSelectClickListener menuMultiSelectClickListener = new BaseDrawerToolbarInterface.BaseDrawerToolbarMenuInterface.MultiSelectClickListener() {
        @Override
        public void onClick() {
            multiSelectFunction();
        }
    };

    /**
     * Selects every row, then writes the selection count into the title and into the host's
     * multSelectItemCount before rebuilding the options menu.
     */
    public BaseDrawerToolbarInterface.AllSelectClickListener allSelectClickListener = new BaseDrawerToolbarInterface.AllSelectClickListener() {
        @Override
        public void onClick() {
            fsInfoRecyclerViewAdapter.selectAllItem();

            baseDrawerActivity.getSupportActionBar().setTitle(
                    String.format(getString(R.string.select_file_result),
                            String.valueOf(fsInfoRecyclerViewAdapter.getItemSelectCount())));

            baseDrawerActivity.multSelectItemCount = fsInfoRecyclerViewAdapter.getItemSelectCount();
            baseDrawerActivity.supportInvalidateOptionsMenu();
        }
    };

    /**
     * Sorting needs a loaded folder and a network connection; without either a connection-failure
     * toast appears instead.
     */
    public BaseDrawerToolbarInterface.BaseDrawerToolbarMenuInterface.SortClickListener menuSortClickListener = new BaseDrawerToolbarInterface.BaseDrawerToolbarMenuInterface.SortClickListener() {
        @Override
        public void onClick() {
            if (bv == null || !ASUSWebstorage.haveInternet()) {
                Toast.makeText(context, getString(R.string.dialog_buildtunnel_fail_disconnection_mesg), Toast.LENGTH_SHORT).show();
            } else {
                initSortMenu();
            }
        }
    };

    public BaseDrawerToolbarInterface.BaseDrawerToolbarMenuInterface.RefreshClickListener menuRefreshClickListener = new BaseDrawerToolbarInterface.BaseDrawerToolbarMenuInterface.RefreshClickListener() {
        @Override
        public void onClick() {
            onRefreshData();
        }
    };

    public BaseDrawerToolbarInterface.SwitchRecyclerViewClickListener switchRecyclerViewClickListener = new BaseDrawerToolbarInterface.SwitchRecyclerViewClickListener() {
        @Override
        public void onClick(MenuItem item) {
            switchViewToListOrGrid(item);
        }
    };

    /**
     * Back first leaves multi-select mode; only outside it does backProcess navigate.
     */
    public BaseDrawerToolbarInterface.BackClickListener backClickListener = new BaseDrawerToolbarInterface.BackClickListener() {
        @Override
        public void onClick() {
            if (fsInfoRecyclerViewAdapter != null && fsInfoRecyclerViewAdapter.getIsSelectMode()) {
                cancelMultiSelectMode(false);
            } else {
                backProcess(null);
            }
        }
    };

    /**
     * Search opens only while no browse is running. SearchFragment gets the current browse type,
     * the fixed value -523 as its own type and bto's ancestor ids, and replaces this fragment in
     * the main container.
     */
    public BaseDrawerToolbarInterface.SearchClickListener searchClickListener = new BaseDrawerToolbarInterface.SearchClickListener() {
        @Override
        public void onClick() {
            if (AWSBrowseFolderHelper.getInstance().isRunning == false) {
                Bundle bundle = new Bundle();
                bundle.putInt("org_browse_type", baseDrawerActivity.nowBrowseType);
                bundle.putInt("now_browse_type", -523);
                bundle.putStringArrayList("ancestor_ids", bto.getAncestorIds());

                SearchFragment fragment = SearchFragment.newInstance(bundle);
                FragmentTransaction transaction = ((FragmentActivity) context).getSupportFragmentManager().beginTransaction();
                transaction.replace(R.id.mainFragment, fragment).commit();
            }
        }
    };

    public BaseDrawerToolbarInterface.CancelSelectModeClickListener cancelSelectModeClickListener = new BaseDrawerToolbarInterface.CancelSelectModeClickListener() {
        @Override
        public void onClick() {
            setSelectModeIsBack(false);
        }
    };

    /**
     * Bulk download needs select mode, at least one selected item and both storage permissions. A
     * grant runs downloadAll; a refusal shows a snackbar whose action calls IntentUtil.getDetail.
     */
    public BaseDrawerToolbarInterface.BaseDrawerToolbarMenuInterface.AllDownloadFilesClickListener menuAllDownloadFilesClickListener = new BaseDrawerToolbarInterface.BaseDrawerToolbarMenuInterface.AllDownloadFilesClickListener() {
        @Override
        public void onClick() {
            if (fsInfoRecyclerViewAdapter != null && fsInfoRecyclerViewAdapter.getIsSelectMode() && fsInfoRecyclerViewAdapter.getItemSelectCount() > 0) {
                String[] permissionArray = new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE};
                permissionUtil = new PermissionUtil(WidgetClickFragment.this, permissionArray, new PermissionUtil.RequestListener() {
                    @Override
                    public void requestSuccess() {
                        downloadAll(null);
                    }

                    @Override
                    public void requestFail(String[] permissions) {
                        SnackBarComponent.showSnackBar(context, fragmentView, R.string.storage_access_required_download, R.string.tab_seeting_butt,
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
    };

    /**
     * Like the download action, copy runs only in select mode with at least one item selected.
     */
    public BaseDrawerToolbarInterface.BaseDrawerToolbarMenuInterface.AllCopyFilesClickListener menuAllCopyFilesClickListener = new BaseDrawerToolbarInterface.BaseDrawerToolbarMenuInterface.AllCopyFilesClickListener() {
        @Override
        public void onClick() {
            if (fsInfoRecyclerViewAdapter != null && fsInfoRecyclerViewAdapter.getIsSelectMode() && fsInfoRecyclerViewAdapter.getItemSelectCount() > 0) {
                copyAll(null);
            }
        }
    };

    /**
     * Move follows the same guard and hands off to moveto.
     */
    public BaseDrawerToolbarInterface.BaseDrawerToolbarMenuInterface.AllMoveFilesClickListener menuAllMoveFilesClickListener = new BaseDrawerToolbarInterface.BaseDrawerToolbarMenuInterface.AllMoveFilesClickListener() {
        @Override
        public void onClick() {
            if (fsInfoRecyclerViewAdapter != null && fsInfoRecyclerViewAdapter.getIsSelectMode() && fsInfoRecyclerViewAdapter.getItemSelectCount() > 0) {
                moveto(null);
            }
        }
    };

    /**
     * Remove follows the same guard and hands off to removeFiles, which asks for confirmation
     * first.
     */
    public BaseDrawerToolbarInterface.BaseDrawerToolbarMenuInterface.AllRemoveFilesClickListener menuAllRemoveFilesClickListener = new BaseDrawerToolbarInterface.BaseDrawerToolbarMenuInterface.AllRemoveFilesClickListener() {
        @Override
        public void onClick() {
            if (fsInfoRecyclerViewAdapter != null && fsInfoRecyclerViewAdapter.getIsSelectMode() && fsInfoRecyclerViewAdapter.getItemSelectCount() > 0) {
                removeFiles(null);
            }
        }
    };

    /**
     * Loads the add menu's labels and icons into the base fields, then shows the add bottom sheet
     * with a listener whose handlers defer to BottomSheetListener.
     */
    public BaseDrawerFabInterface.FabButtonClickListener fabButtonClickListener = new BaseDrawerFabInterface.FabButtonClickListener() {
        @Override
        public void onClick() {
            itemArray = getResources().getStringArray(R.array.bottom_sheet_dialog_items);
            itemIconArray = getResources().obtainTypedArray(R.array.bottom_sheet_dialog_items_icon);

            //init bottom sheet
            fabMenuBottomSheet = initFabBottomSheet();
            fabMenuBottomSheet.setOnItemClickListener(new BottomSheetListener(0, fabMenuBottomSheet) {
                private int position = getPosition();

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
     * Goes up one level or closes the screen. The activity finishes when a browse is running, no
     * folder is loaded, the folder has no parent, or the current folder is the widget's own;
     * parent ids -5 and -999 are left alone. A negative parent other than -3 defers to the
     * activity's back handling; any other parent is browsed with a fresh bto keeping the backup
     * and read-only state, and a parent id that fails to parse closes the activity.
     */
    @Override
    protected void backProcess(View view) {
        super.backProcess(view);
        if (!AWSBrowseFolderHelper.getInstance().isRunning && bv != null &&
                bv.getParentFolderId() != null && bv.getParentFolderId().length() > 0) {

            // The widget's folder is the top of this screen, so going back from it closes the
            // activity instead of showing its parent.
            if (bv.getBrowseFolderId().equals(widgetBrowseId)) {
                baseDrawerActivity.finish();
            } else if (!bv.getParentFolderId().equals("-5") && !bv.getParentFolderId().equals("-999")) {
                try {
                    long parentFolderId = Long.valueOf(bv.getParentFolderId());
                    if (parentFolderId < 0 && parentFolderId != -3) {
                        baseDrawerActivity.onBackPressed();
                    } else {
                        FsInfo fsInfo = new FsInfo();
                        fsInfo.id = bv.getParentFolderId();
                        fsInfo.display = bv.getParentFolderName();
                        fsInfo.isbackup = (bto.isBackup()) ? "1" : "0";
                        fsInfo.isReadOnly = bto.isReadOnly();
                        bto = new BrowseToObject(ASUSWebstorage.getApiCfg("0"), fsInfo);
                        bto.setBrowsePaging(ASUSWebstorage.fbPageEnable, 1, ASUSWebstorage.fbPageSize);
                        bto.setSort(BrowseToObject.SortBy.getType(accSetting.browseSort),
                                BrowseToObject.SortDirection.getType(accSetting.browseSortByDesc));
                        bto.setSortDirection(BrowseToObject.SortDirection.getType(accSetting.browseSortByDesc));
                        updateOffline = false;

                        if (fsInfoRecyclerViewAdapter != null) {
                            fsInfoRecyclerViewAdapter.setList(new ArrayList<FsInfo>());
                            fsInfoRecyclerViewAdapter.notifyDataSetChanged();
                        }

                        if (!mSwipeRefreshLayout.isRefreshing()) {
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    mSwipeRefreshLayout.setRefreshing(true);
                                }
                            }, 0);
                        }

                        AWSBrowseFolderHelper.getInstance().browseFolder(context, bto, null, true,
                                baseDrawerActivity.ownerId, baseDrawerActivity.privilege, changePageBrowseReturnListener);
                    }
                } catch (Exception e) {
                    baseDrawerActivity.finish();
                }
            }
        } else {
            // Leaving this way also clears a pending first-time-use flag in memory and in the
            // database.
            if (getResources().getBoolean(R.bool.isFirstTimeToUse) && ASUSWebstorage.isFirstTimeToUse) {
                ASUSWebstorage.isFirstTimeToUse = false;
                OOBEFlagHelper.updateFirstTimeToUseFlag(context, 0); // 將原本db中記錄值改為0
            }

            baseDrawerActivity.finish();
        }
    }

    /**
     * Launches the camera to save a photo into the open-cache folder, named by dateFormat plus
     * .jpg. From Android N the location is passed as a FileProvider content URI, since file URIs
     * may not be exposed to other apps there; earlier versions pass a file URI. PhotoPath keeps
     * the path for the request-0 result.
     */
    @Override
    protected void uploadPictureFunction() {
        super.uploadPictureFunction();
        if (ASUSWebstorage.DEBUG) {
            Log.d(TAG, "Camera is pressed");
        }
        String root = ExternalStorageHandler.getOpenCacheRoot();
        // A null cache root shows the storage error toast and no camera is launched.
        if (root == null) {
            Toast.makeText(context, R.string.dialog_sdcard_error, Toast.LENGTH_LONG).show();
        } else {
            File cacheRoot = new File(root);
            cacheRoot.mkdirs();
            String fileName = dateFormat.format(new Date(System.currentTimeMillis())) + ".jpg";
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

            File photo = new File(cacheRoot.getPath(), fileName);
            Uri uri;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                // The authority has to match a FileProvider declared for this app; getUriForFile
                // throws IllegalArgumentException when the file lies outside its configured paths.
                uri = FileProvider.getUriForFile(context, "com.zallenor.asuswebstorage.fileProvider", photo);
            } else {
                uri = Uri.fromFile(photo);
            }
            intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
            PhotoPath = photo.getAbsolutePath();
            Log.e("BrowseActivity", photo.getAbsolutePath());
            Log.e("BrowseActivity", PhotoPath);
            ASUSWebstorage.nowActName = null;
            startActivityForResult(intent, 0);
        }
    }

    /**
     * Starts the system video recorder with request 1; the folder and groupware extras travel with
     * the intent, and the returned URI is uploaded after the rename dialog.
     */
    @Override
    protected void uploadVideoFunction() {
        super.uploadVideoFunction();
        if (ASUSWebstorage.DEBUG) {
            Log.d(TAG, "Camcord is pressed");
        }
        Intent intent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
        intent.putExtra("uploadFolder", uploadFolder);
        intent.putExtra("isGroupWare", isGroupware);
        ASUSWebstorage.nowActName = null;
        startActivityForResult(intent, 1);
    }

    /**
     * Opens UploadAudioActivity with request 2 when the audio root is available, passing the
     * upload folder and groupware flag; a null root shows the storage error toast.
     */
    @Override
    protected void uploadAudioFunction() {
        super.uploadAudioFunction();
        if (ASUSWebstorage.DEBUG) {
            Log.d(TAG, "Audio is pressed");
        }
        String root = ExternalStorageHandler.getAdoRoot();
        if (root == null) {
            Toast.makeText(context, R.string.dialog_sdcard_error, Toast.LENGTH_LONG).show();
        } else {
            Intent intent = new Intent(context, UploadAudioActivity.class);
            intent.putExtra("uploadFolder", uploadFolder);
            intent.putExtra("isGroupWare", isGroupware);
            startActivityForResult(intent, 2);
        }
    }

    /**
     * Same pattern for notes: UploadNoteActivity with request 3, guarded by the note root.
     */
    @Override
    protected void uploadNoteFunction() {
        super.uploadNoteFunction();
        if (ASUSWebstorage.DEBUG) {
            Log.d(TAG, "Note is pressed");
        }

        String root = ExternalStorageHandler.getNotRoot();
        if (root == null) {
            Toast.makeText(context, R.string.dialog_sdcard_error, Toast.LENGTH_LONG).show();
        } else {
            Intent intent = new Intent(context, UploadNoteActivity.class);
            intent.putExtra("uploadFolder", uploadFolder);
            intent.putExtra("isGroupWare", isGroupware);
            startActivityForResult(intent, 3);
        }
    }

    /**
     * 多選全部下載
     */
    protected void downloadFiles(ArrayList<FsInfo> list) {
        // Sorts the selection into files opened from cache and entries fetched from the cloud,
        // keeping per-field parallel lists that are created on first use; they stay null when no
        // entry of that kind needs fetching.
        ArrayList<String> filesname = null;      //for download file names
        ArrayList<Long> filesId = null;          //for download file Ids
        ArrayList<Long> filesSize = null;        //for download file sizes
        ArrayList<Long> filesUploadTime = null;  //for download file upload time
        ArrayList<Boolean> fileIsInfected = null;
        ArrayList<Boolean> fileIsPrivacyRisk = null;
        ArrayList<Boolean> fileIsPrivacySuspect = null;
        ArrayList<String> foldersname = null;    //for download folder names
        ArrayList<Long> foldersId = null;        //for download folder Ids
        ArrayList<Boolean> folderIsInfected = null;
        ArrayList<Boolean> folderIsPrivacyRisk = null;
        ArrayList<Boolean> folderIsPrivacySuspect = null;

        // set once something needs to be downloaded from the cloud
        boolean isDownloadable = false;
        // Bulk download goes ahead only when the account config exists and enableDownloadAndOpen
        // equals 1; otherwise the method returns silently.
        ApiConfig apiConfig = ASUSWebstorage.getApiCfg("0");
        if (apiConfig == null || apiConfig.enableDownloadAndOpen != 1) {
            return;
        }

        for (int i = 0; i < list.size(); i++) {
            if (list.get(i).entryType == FsInfo.EntryType.File) {
                long lastModify = 0L;

                //get file extension
                String ext = "";
                // The extension is the lowercased text after the last dot, empty for a name
                // without a dot or one starting with it: Report.PDF gives pdf, .profile gives
                // nothing.
                int index = list.get(i).display.lastIndexOf(".");
                if (index > 0) {
                    ext = list.get(i).display.substring(index + 1).toLowerCase();
                }
                try {
                    // lastwritetime is in seconds and is scaled to milliseconds; a missing or
                    // non-numeric value leaves lastModify at 0.
                    lastModify = Long.valueOf(list.get(i).attribute.getLastwritetime()) * 1000L;
                } catch (Exception e) {
                }
                // Cached copies are named id.lastModify.ext, so file id 123 with lastwritetime
                // 1500000000 and extension pdf is looked up as 123.1500000000000.pdf in the
                // open-cache folder.
                File fileCache = new File(ExternalStorageHandler.getOpenCacheRoot(),
                        list.get(i).id + "." + lastModify + "." + ext);

                // A cached copy counts as current only when its length equals fsize and its
                // modification time equals lastModify; such files are opened locally and never
                // queued. A missing cache file reports length 0 and time 0, so it matches only a
                // zero-size entry whose lastModify is also 0.
                if (fileCache.length() == list.get(i).fsize && fileCache.lastModified() == lastModify) {
                    BrowseActivityUtility.downloadOfflineFile(context, list.get(i), fileCache.getAbsolutePath());
                } else {
                    // Each entry that needs the cloud checks connectivity; no connection at any
                    // point shows a toast, clears isDownloadable and abandons the whole batch,
                    // including entries gathered earlier.
                    if (ASUSWebstorage.haveInternet()) {
                        if (filesname == null) {
                            filesname = new ArrayList<>();
                            filesId = new ArrayList<>();
                            filesSize = new ArrayList<>();
                            filesUploadTime = new ArrayList<>();
                            fileIsInfected = new ArrayList<>();
                            fileIsPrivacyRisk = new ArrayList<>();
                            fileIsPrivacySuspect = new ArrayList<>();
                        }

                        filesname.add(list.get(i).display);
                        filesId.add(Long.valueOf(list.get(i).id));
                        filesSize.add(Long.valueOf(list.get(i).fsize));
                        filesUploadTime.add(Long.valueOf(list.get(i).fileUploadTime));
                        fileIsInfected.add(Boolean.valueOf(list.get(i).isinfected));
                        fileIsPrivacyRisk.add(Boolean.valueOf(list.get(i).isprivacyrisk));
                        fileIsPrivacySuspect.add(Boolean.valueOf(list.get(i).isprivacysuspect));
                        isDownloadable = true;
                    } else {
                        Toast.makeText(context, R.string.dialog_na_server_fail, Toast.LENGTH_LONG).show();
                        isDownloadable = false;
                        break;
                    }
                }
            } else if (list.get(i).entryType == FsInfo.EntryType.Folder) {
                if (ASUSWebstorage.haveInternet()) {
                    if (foldersId == null) {
                        foldersname = new ArrayList<>();
                        foldersId = new ArrayList<>();
                        folderIsInfected = new ArrayList<>();
                        folderIsPrivacyRisk = new ArrayList<>();
                        folderIsPrivacySuspect = new ArrayList<>();
                    }
                    foldersname.add(list.get(i).display);
                    foldersId.add(Long.parseLong(list.get(i).id));
                    folderIsInfected.add(Boolean.valueOf(list.get(i).isinfected));
                    folderIsPrivacyRisk.add(Boolean.valueOf(list.get(i).isprivacyrisk));
                    folderIsPrivacySuspect.add(Boolean.valueOf(list.get(i).isprivacysuspect));
                    isDownloadable = true;
                } else {
                    Toast.makeText(context, R.string.dialog_na_server_fail, Toast.LENGTH_LONG).show();
                    isDownloadable = false;
                    break;
                }
            }
        }

        // Runs only when at least one entry was gathered: the parallel lists become FsInfo arrays
        // kept in fsInfos and folderInfos, and primitive arrays placed as extras on mIntent. Both
        // fields are reset first so a previous selection cannot carry into this one.
        if (isDownloadable) {
            Intent mIntent = new Intent();
            mIntent.putExtra("all_download", true);
            fsInfos = null;
            folderInfos = null;

            if (filesname != null && !filesname.isEmpty()) {
                fsInfos = new FsInfo[filesname.size()];
                String[] fileNames = new String[filesname.size()];
                filesname.toArray(fileNames);

                long[] fileId = new long[filesId.size()];
                long[] fileSize = new long[filesSize.size()];
                long[] fileUploadTime = new long[filesUploadTime.size()];
                boolean[] isinfected = new boolean[fileIsInfected.size()];
                boolean[] privacyrisk = new boolean[fileIsPrivacyRisk.size()];
                boolean[] privacysuspect = new boolean[fileIsPrivacySuspect.size()];

                for (int i = 0; i < fsInfos.length; i++) {
                    fsInfos[i] = new FsInfo();
                    fsInfos[i].display = filesname.get(i);
                    fsInfos[i].id = Long.toString(filesId.get(i));
                    fsInfos[i].fsize = filesSize.get(i);
                    fsInfos[i].fileUploadTime = filesUploadTime.get(i);
                    fsInfos[i].entryType = FsInfo.EntryType.File;
                    fsInfos[i].isinfected = fileIsInfected.get(i);
                    fsInfos[i].isprivacyrisk = fileIsPrivacyRisk.get(i);
                    fsInfos[i].isprivacysuspect = fileIsPrivacySuspect.get(i);

                    fileId[i] = filesId.get(i);
                    fileSize[i] = filesSize.get(i);
                    fileUploadTime[i] = filesUploadTime.get(i);
                    isinfected[i] = fileIsInfected.get(i);
                    privacyrisk[i] = fileIsPrivacyRisk.get(i);
                    privacysuspect[i] = fileIsPrivacySuspect.get(i);
                }
                mIntent.putExtra("fi.display", fileNames);
                mIntent.putExtra("fi.id", fileId);
                mIntent.putExtra("fi.si", fileSize);
                mIntent.putExtra("fi.fileUploadTime", fileUploadTime);
                mIntent.putExtra("fi.isinfected", isinfected);

                mIntent.putExtra("fi.privacyrisk", privacyrisk);
                mIntent.putExtra("fi.privacysuspect", privacysuspect);
            }

            if (foldersname != null && !foldersname.isEmpty()) {
                folderInfos = new FsInfo[foldersId.size()];
                String[] folderNames = new String[foldersname.size()];
                foldersname.toArray(folderNames);

                long[] folderId = new long[foldersId.size()];
                boolean[] isinfected = new boolean[folderIsInfected.size()];
                boolean[] privacyrisk = new boolean[folderIsPrivacyRisk.size()];
                boolean[] privacysuspect = new boolean[folderIsPrivacySuspect.size()];

                for (int i = 0; i < folderInfos.length; i++) {
                    folderInfos[i] = new FsInfo();
                    folderInfos[i].id = Long.toString(foldersId.get(i));
                    folderInfos[i].display = foldersname.get(i);
                    folderInfos[i].isinfected = folderIsInfected.get(i);
                    folderInfos[i].isprivacyrisk = folderIsPrivacyRisk.get(i);
                    folderInfos[i].entryType = FsInfo.EntryType.Folder;
                    folderInfos[i].isprivacysuspect = folderIsPrivacySuspect.get(i);

                    folderId[i] = foldersId.get(i);
                    isinfected[i] = folderIsInfected.get(i);
                    privacyrisk[i] = folderIsPrivacyRisk.get(i);
                    privacysuspect[i] = folderIsPrivacySuspect.get(i);
                }
                mIntent.putExtra("folder.display", folderNames);
                mIntent.putExtra("folder.id", folderId);
                mIntent.putExtra("folder.isinfected", isinfected);
                mIntent.putExtra("folder.privacyrisk", privacyrisk);
                mIntent.putExtra("folder.privacysuspect", privacysuspect);
            }

            // From Lollipop the user picks a destination tree with persistable read, write and
            // prefix grants, answered as request 50, which downloads fsInfos and folderInfos
            // through MultiDownloadAction. Earlier versions send mIntent with the arrays to
            // FolderActivity instead.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT_TREE);
                intent.addFlags(Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION
                        | Intent.FLAG_GRANT_WRITE_URI_PERMISSION
                        | Intent.FLAG_GRANT_READ_URI_PERMISSION
                        | Intent.FLAG_GRANT_PREFIX_URI_PERMISSION);
                startActivityForResult(intent, 50);
            } else {
                mIntent.setClass(context, FolderActivity.class);
                startActivity(mIntent);
            }
        }
    }
}
