/*
 * Shows a collection folder as a pageable list and handles the actions started from it: browsing
 * folders, multi-select copy, move, download and delete, uploads from pickers and capture screens,
 * and offline-download feedback. onActivityCreated sets up the layout, starts the first browse,
 * then registers this fragment's listener objects with the hosting drawer activity, which calls
 * them back for toolbar, FAB, broadcast and activity-result events. Every browse goes through the
 * shared folder-browse helper with the current BrowseToObject bto, and its results land in
 * successBrowseDisplay or failBrowseDisplay, which fill the adapter and keep the BrowseVo bv that
 * later actions read. Screens are launched with startActivityForResult and their request codes are
 * matched in activityResultListener. Fields such as tmpDownloadFs, fsInfos, folderInfos, moveInfo
 * and PhotoPath carry state from the launch to that callback.
 */
package com.zallenor.asuswebstorage.view;

import android.app.Activity;
import android.content.ClipData;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.v4.app.FragmentActivity;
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
import android.widget.CheckBox;
import android.widget.Toast;

import com.brireria.webstorage.util.FilePickUtils;
import com.brireria.webstorage.util.IntentUtil;
import com.zallenor.asuswebstorage.ASUSWebstorage;
import com.zallenor.asuswebstorage.AWSBrowseFolderHelper;
import com.zallenor.asuswebstorage.AWSUploader;
import com.zallenor.asuswebstorage.DownloadService;
import com.zallenor.asuswebstorage.R;
import com.zallenor.asuswebstorage.ansytask.AddCreateUploadTask;
import com.zallenor.asuswebstorage.ansytask.AddDownloadTask;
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
import com.zallenor.asuswebstorage.view.capture.FileActivity;
import com.zallenor.asuswebstorage.view.capture.FolderActivity;
import com.zallenor.asuswebstorage.view.capture.UploadAudioActivity;
import com.zallenor.asuswebstorage.view.capture.UploadNoteActivity;
import com.zallenor.asuswebstorage.view.capture.action.MultiDWModel;
import com.zallenor.asuswebstorage.view.capture.action.MultiDownloadAction;
import com.zallenor.asuswebstorage.view.component.FsMenuBottomSheet;
import com.zallenor.asuswebstorage.view.component.SnackBarComponent;
import com.zallenor.asuswebstorage.view.navigate.BrowseActivityUtility;
import com.zallenor.asuswebstorage.view.navigate.FsInfoRecyclerViewAdapter;
import com.zallenor.asuswebstorage.view.navigate.action.RemoveAction;
import com.zallenor.asuswebstorage.vo.BrowseVo;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import net.obmevia.aws.api.ApiConfig;

import org.apache.commons.io.FileUtils;

/**
 * 我的收藏
 */
public class MyCollectionFragment extends BrowseFragment {
    /**
     * Used as the log tag, and in the offline download listener it is joined with the download id
     * to build a per-download tag.
     */
    public static final String TAG = MyCollectionFragment.class.getSimpleName();
    private FolderBrowseHandler fbHandler;
    /**
     * Folder entries of the last multi-download selection, built by downloadFiles and read when
     * the request-50 tree picker returns; null when that selection held no folders.
     */
    private FsInfo[] folderInfos;
    /**
     * File entries of the last multi-download selection, built by downloadFiles and read when
     * request 50 returns; null when the selection held no downloadable files.
     */
    private FsInfo[] fsInfos;
    /**
     * Row chosen from the item menu's download entry; the request-48 and request-49 branches build
     * their download from it, so it must be set before the target picker returns.
     */
    private FsInfo tmpDownloadFs;
    /**
     * Formats the capture time as fourteen digits from year down to second, so two photos taken in
     * different seconds get different .jpg names.
     */
    private DateFormat dateFormat = new SimpleDateFormat("yyyyMMddHHmmss");
    /**
     * Static so the camera output path stays readable in the request-0 result even when the camera
     * returns no data intent and the fragment instance has changed.
     */
    private static String PhotoPath;
    /**
     * Title shown instead of the folder name when the browsed folder equals the circle_folder_id
     * argument, both in successBrowseDisplay and in the first-page progress callback.
     */
    private String homeName = "";

    /**
     * The bundle is read later by setInitBrowseFolder (fi.id, fi.display, fi.isbackup,
     * fi.isReadOnly) and by the title logic (circle_folder_id).
     */
    public static MyCollectionFragment newInstance(Bundle bundle) {
        MyCollectionFragment myCollectionFragment = new MyCollectionFragment();
        myCollectionFragment.setArguments(bundle);
        return myCollectionFragment;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Starts with the home button not acting as back; setInitBrowseFolder may turn it on for a
        // numeric non-system folder id.
        baseDrawerActivity.setHomeIsBack(false);
        baseDrawerActivity.getSupportActionBar().setTitle(getString(R.string.navigate_root_my_collections));
        baseDrawerActivity.nowBrowseType = -513;
        ASUSWebstorage.isFirstTimeToAp = false;
        useSearch = true;
        isCircle = false;
        isSameActivity = false;
        // The empty message stays hidden until a browse result decides between the list and the
        // empty view.
        emptyView = fragmentView.findViewById(R.id.s_browse_empty_msg_block);
        emptyView.setVisibility(View.GONE);
        setSearchBar();
        // Must run before setInitBrowseFolder, which reads mSwipeRefreshLayout.isRefreshing() and
        // would fail on a null layout.
        setInitContentView();
        // Builds bto from the arguments and starts the first browse, whose callbacks go to
        // browseReturnListener.
        setInitBrowseFolder();
        recyclerView = (RecyclerView) fragmentView.findViewById(R.id.s_browse_recycler_view);
        initList();
        initFab();
        // Hands the toolbar listeners to the activity; until these registrations run, the activity
        // has no callback into this fragment for menu, back, search or bulk actions.
        setMenuClickListener();
        setFabButtonClickListener(fabButtonClickListener);
        setRecyclerViewEventListener(recyclerViewEventListener);
        // The upload, edit, activity-result and offline listeners registered here are the only
        // route by which broadcasts and picker results reach this fragment.
        baseDrawerActivity.setUploadListener(uploadListener);
        baseDrawerActivity.setItemEditListener(itemEditListener);
        baseDrawerActivity.setActivityResultCallbackListener(activityResultListener);
        baseDrawerActivity.setOfflineDownloadListener(offlineDownloadListener);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        MenuItem item = menu.findItem(R.id.list_view_mode);
        if (item != null) {
            if (getViewMode() == 1) {
                item.setIcon(ContextCompat.getDrawable(context, R.drawable.icon_gridview));
            } else {
                item.setIcon(ContextCompat.getDrawable(context, R.drawable.icon_listview));
            }
        }
        setFabVisibility();
    }

    @Override
    protected void showItemMenu(int itemPosition) {
        super.showItemMenu(itemPosition);
        fsMenuBottomSheet = initBottomSheet(itemPosition);
        fsMenuBottomSheet.setOnItemClickListener(new BottomSheetListener(itemPosition, fsMenuBottomSheet) {
            private FsMenuBottomSheet fsMenuBottomSheet = getBottomSheet();
            private int position = getPosition();

            @Override
            protected void onPermissionSuccess() {
                fsMenuBottomSheet.downloadItem(context, baseDrawerActivity.apiConfig, fsMenuBottomSheet.getFsInfo(), bto);
            }

            @Override
            public void onDownloadClick(FsInfo fsInfo) {
                // Stored before super runs so the request-48 or request-49 result, which arrives
                // later, knows which entry to download.
                tmpDownloadFs = fsInfo;
                super.onDownloadClick(fsInfo);
            }

            @Override
            public void onOpenClick(FsInfo fsInfo) {
                super.onOpenClick(fsInfo);
            }

            @Override
            public void onShare(FsInfo fsInfo) {
                // The adapter and position are passed so the share screen can update this row in
                // place.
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
                // Rename works on the row in place through the shared input dialog, with bto
                // passed along for the follow-up refresh.
                fsMenuBottomSheet.renameItem(context, baseDrawerActivity.apiConfig, fsInfoRecyclerViewAdapter, fsInfo, position, inputFileNameDialog, bto);
            }

            @Override
            public void onDeleteClick(FsInfo fsInfo) {
                // Delete is given the row position and bto rather than the FsInfo, so the sheet
                // locates the entry through the adapter.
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
                // Kept in moveInfo because activityResultListener passes it to
                // moveToByActivityResult when the destination picker returns.
                moveInfo = fsInfo;
                fsMenuBottomSheet.moveItem(context, baseDrawerActivity.apiConfig, fsInfo);
            }

            @Override
            public void onVersionClick(FsInfo fsInfo) {
                fsMenuBottomSheet.goVersionView(context, fsInfo);
            }

            @Override
            public void onOfficeOpenClick(FsInfo fsInfo) {
                fsMenuBottomSheet.officeOpenItem(context, fsInfo, bv);
            }
        });
        fsMenuBottomSheet.showListBottomSheet();
    }

    /**
     * Queues picked documents for upload. A ClipData result (multi-select) queues each existing
     * file and starts the uploader once; a single data URI goes through AddCreateUploadTask. Each
     * URI is first mapped to a real path; when that fails, the content is copied into the share
     * folder under the SD root and that copy is uploaded. uploadType is stored on every
     * UploadItem, and uploadFolder must already hold the target folder id.
     */
    private void addUploadFile(Intent intent, File f, int uploadType) {
        String fileurl;
        Uri fileuri;
        // A null result intent queues nothing and shows no message.
        if (intent != null) {
            ClipData clipData = intent.getClipData();
            if (clipData != null) {
                // Counts only entries whose file was found or copied, so a selection where nothing
                // resolved ends in the failure toast instead of an idle uploader start.
                int quantity = 0;
                for (int i = 0; i < clipData.getItemCount(); i++) {
                    ClipData.Item item = clipData.getItemAt(i);
                    fileuri = item.getUri();

                    // takeFlags keeps only the read bit from the result's flags; persisting that
                    // grant lets the uploader still open the URI after this callback returns. API
                    // 19 is where takePersistableUriPermission appeared.
                    if (Build.VERSION.SDK_INT >= 19) {
                        int takeFlags = intent.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION;
                        baseDrawerActivity.getContentResolver().takePersistableUriPermission(fileuri, takeFlags);
                    }
                    // Returns null when the URI cannot be mapped to a file path, which sends the
                    // entry to the stream-copy fallback.
                    fileurl = FilePickUtils.getSmartFilePath(context, fileuri);
                    if (fileurl == null) {
                        InputStream is = AndroidContentFileUtils.getInputSteam(
                                context, fileuri);
                        String name = AndroidContentFileUtils.getContentName(
                                baseDrawerActivity.getContentResolver(), fileuri);
                        if (is != null) {
                            try {
                                File file = new File(ExternalStorageHandler
                                        .getSdRoot(), ExternalStorageHandler
                                        .getShareFileRoot());
                                // new File(name).getName() drops any directory parts of the
                                // provider's display name, so "a/b/c.txt" becomes "c.txt" inside
                                // the share folder.
                                f = new File(file.getAbsolutePath(),
                                        new File(name).getName());
                                // A target whose canonical path is not under the share folder gets
                                // f = null and is skipped, so nothing is written outside that
                                // folder.
                                if (!isInsideFolder(file, f)) {
                                    f = null;
                                } else {
                                    FileUtils.copyInputStreamToFile(is, f);
                                }
                            } catch (Exception e) {
                                // Copy errors are only printed; whether the entry is queued then
                                // depends on the existence check below.
                                e.printStackTrace();
                            }
                        }
                    } else {
                        f = new File(fileurl);

                    }
                    // 先確定檔案存在
                    if (f != null && f.exists()) {
                        UploadItem item2 = new UploadItem(
                                baseDrawerActivity.apiConfig.userid,
                                baseDrawerActivity.apiConfig.deviceId,
                                f.getAbsolutePath(), f.getName(),
                                f.length(), uploadType,
                                uploadFolder, "", 0, isGroupware);
                        // Only adds to the upload queue; the transfer starts once, after the loop,
                        // through startUploadTask.
                        AWSUploader.addUploadItem(context, item2);
                        quantity++;
                    }
                }
                if (quantity > 0) {
                    AWSUploader.startUploadTask(context, true);
                } else {
                    Toast.makeText(baseDrawerActivity, getString(R.string.fail_msg), Toast.LENGTH_LONG).show();
                }
            } else {
                //如果未選取檔案，多以null視之
                if (intent.getData() != null) {
                    fileuri = intent.getData();
                    if (Build.VERSION.SDK_INT >= 19) {
                        int takeFlags = intent.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION;
                        baseDrawerActivity.getContentResolver().takePersistableUriPermission(fileuri, takeFlags);
                    }
                    // Android 來源
                    try {
                        // Same path mapping and copy fallback as the multi-select loop, but the
                        // whole step sits inside a try so any failure ends in the failure toast.
                        fileurl = FilePickUtils.getSmartFilePath(context, fileuri);

                        if (fileurl == null) {
                            InputStream is = AndroidContentFileUtils.getInputSteam(
                                    context, fileuri);
                            String name = AndroidContentFileUtils.getContentName(
                                    baseDrawerActivity.getContentResolver(), fileuri);
                            if (is != null) {
                                try {
                                    File file = new File(ExternalStorageHandler
                                            .getSdRoot(), ExternalStorageHandler
                                            .getShareFileRoot());
                                    f = new File(file.getAbsolutePath(),
                                            new File(name).getName());
                                    if (!isInsideFolder(file, f)) {
                                        f = null;
                                    } else {
                                        FileUtils.copyInputStreamToFile(is, f);
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        } else {
                            f = new File(fileurl);
                        }
                        // 先確定檔案存在
                        if (f != null && f.exists()) {
                            UploadItem item = new UploadItem(
                                    baseDrawerActivity.apiConfig.userid,
                                    baseDrawerActivity.apiConfig.deviceId,
                                    f.getAbsolutePath(), f.getName(),
                                    f.length(), uploadType,
                                    uploadFolder, "", 0, isGroupware);
                            // A single file is handed to AddCreateUploadTask instead of being
                            // queued directly as in the multi-select branch.
                            new AddCreateUploadTask(context, item, f
                                    .getName()).execute(null, (Void[]) null);
                        } else {
                            Toast.makeText(context, getString(R.string.fail_msg), Toast.LENGTH_LONG)
                                    .show();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        Toast.makeText(context, getString(R.string.fail_msg), Toast.LENGTH_LONG)
                                .show();
                    }

                }
            }
        }
    }

    /**
     * Compares canonical paths, which resolve ".." and symbolic links; the added separator keeps a
     * sibling from matching by prefix. Example: dir /sd/share with target /sd/share/x.txt gives
     * true, /sd/share2/x.txt gives false, and the dir itself gives false. getCanonicalPath can
     * throw IOException, which both callers catch.
     */
    private static boolean isInsideFolder(File dir, File target) throws IOException {
        return target.getCanonicalPath().startsWith(dir.getCanonicalPath() + File.separator);
    }

    @Override
    protected void fileUploadFunction() {
        super.fileUploadFunction();
        if (bv == null) {
            return;
        }
        ASUSWebstorage.clearBackgroundState = true;
        // From KitKat the system document picker is used with multi-select, any MIME type and
        // persistable read grants; its result comes back as request 8 and goes through
        // addUploadFile with type 3.
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            Intent upload = new Intent(Intent.ACTION_OPEN_DOCUMENT);
            upload.addCategory(Intent.CATEGORY_OPENABLE);
            upload.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
            upload.addFlags(Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION);
            upload.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            upload.setType("*/*");
            // uploadFolder is set after the launch but before the result, since results are
            // delivered later on the main thread; the result handler reads it.
            startActivityForResult(upload, 8);
            uploadFolder = 0L;
            // The home-root system id maps to folder 0; any other id is parsed as a number.
            if (bv.getBrowseFolderId().equals(
                    "system." + baseDrawerActivity.apiConfig.packageDisplay + ".home.root")) {
                uploadFolder = 0L;
            } else {
                uploadFolder = Long.valueOf(bv.getBrowseFolderId());
            }
            ASUSWebstorage.nowActName = null;
        } else {
            // 呼叫檔案瀏覽器
            Intent it = new Intent();
            if (bv.getBrowseFolderId().equals(
                    "system." + baseDrawerActivity.apiConfig.packageDisplay + ".home.root")) {
                it.putExtra("uploadFolder", (long) 0);
            } else {
                it.putExtra("uploadFolder", Long.valueOf(bv.getBrowseFolderId()));
            }
            it.putExtra("isGroupWare", isGroupware);
            it.putExtra("parent_page", baseDrawerActivity.getLocalClassName());
            it.setClass(context, FileActivity.class);
            startActivity(it);
        }
    }

    /**
     * Binds the swipe layout, whose pull gesture runs onRefreshData, and hides the all-shares
     * button when account settings exist and public share creation is disabled
     * (enableCreatePublicShare == 0).
     */
    private void setInitContentView() {
        mSwipeRefreshLayout = (SwipeRefreshLayout) fragmentView.findViewById(R.id.swipe_refresh_layout);
        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                mSwipeRefreshLayout.setRefreshing(true);
                onRefreshData();
            }
        });
        // The button lookup is checked for null because the layout may lack that view.
        if (accSetting != null && baseDrawerActivity.apiConfig.enableCreatePublicShare == 0) {
            if (fragmentView.findViewById(R.id.allSharesBt) != null) {
                fragmentView.findViewById(R.id.allSharesBt).setVisibility(View.GONE);
            }
        }
    }

    @Override
    protected void setInitBrowseFolder() {
        super.setInitBrowseFolder();
        // FolderBrowse初始化Handler
        fbHandler = new FolderBrowseHandler(context, baseDrawerActivity.apiConfig, baseDrawerActivity.ownerId, baseDrawerActivity.privilege);
        if (fbHandler.errMsg.length() > 0) {
            fbHandler.showErrorMessage(materialDialogComponent, baseDrawerActivity);
        } else {
            FsInfo fsInfo = new FsInfo();
            if (getArguments().getString("fi.id") != null) {
                fsInfo.id = getArguments().getString("fi.id");
                // i stays 0 when fi.id is not numeric, because the parse error is swallowed; the
                // home button then stays non-back.
                int i = 0;
                try {
                    if (fsInfo.id != null) {
                        i = Integer.valueOf(fsInfo.id);
                    }
                } catch (Exception e) {

                }
                // The home-root id changes nothing, keeping the non-back state set in
                // onActivityCreated.
                if (!fsInfo.id.equals(
                        "system." +
                                baseDrawerActivity.apiConfig.packageDisplay + ".home.root")
                        ) {
                    // Example: "12345" is positive and turns on back when not in circle mode; the
                    // sync folder id or any "system." id leaves back off; "0" or a negative id
                    // counts as root.
                    if (fsInfo.id.equals(
                            baseDrawerActivity.apiConfig.MySyncFolderId)) {
                        baseDrawerActivity.setHomeIsBack(false);
                    } else if (fsInfo.id.startsWith("system.")) {
                        // System folder is not allowed to go back
                        baseDrawerActivity.setHomeIsBack(false);
                    } else {
                        if (i > 0) {
                            if (isCircle == false) {
                                baseDrawerActivity.setHomeIsBack(true);
                            }
                        } else {
                            // Root
                            baseDrawerActivity.setHomeIsBack(false);
                        }
                    }
                }
            }
            fsInfo.display = getArguments().getString("fi.display");
            fsInfo.isbackup = getArguments().getString("fi.isbackup");
            fsInfo.isReadOnly = getArguments().getBoolean("fi.isReadOnly", false);
            // bto always uses the shared API config under key "0" and starts at page 1 with the
            // app's paging settings.
            bto = new BrowseToObject(ASUSWebstorage.getApiCfg("0"), fsInfo);
            bto.setBrowsePaging(ASUSWebstorage.fbPageEnable, 1, ASUSWebstorage.fbPageSize);
            // Errors while reading the saved sort are swallowed, so a missing accSetting leaves
            // bto's default sort.
            try {
                bto.setSort(BrowseToObject.SortBy.getType(accSetting.browseSort),
                            BrowseToObject.SortDirection.getType(accSetting.browseSortByDesc));
            } catch (Exception e) {
            }

            updateOffline = false;
            // Posted with no delay, so setRefreshing runs after the current message finishes
            // rather than inside this call.
            if (!mSwipeRefreshLayout.isRefreshing()) {
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mSwipeRefreshLayout.setRefreshing(true);
                    }
                }, 0);
            }
            // Result goes to browseReturnListener, whose success path calls successBrowseDisplay.
            AWSBrowseFolderHelper.getInstance().browseFolder(context, bto, null, true, baseDrawerActivity.ownerId, baseDrawerActivity.privilege, browseReturnListener);
        }
    }

    /**
     * Sends the ids of selected folders to the move flow under request 900, which
     * activityResultListener handles only while select mode is still on. Selected files are not
     * added, and item_ary stays null when no folder is selected.
     */
    public void moveto(View view) {
        ArrayList<String> item_ary = null;
        fsInfoRecyclerViewAdapter.getSelectItems();
        for (Object bfItemId : fsInfoRecyclerViewAdapter.getSelectItems().keySet()) {
            FsInfo _fi = (FsInfo) fsInfoRecyclerViewAdapter.getSelectItems().get(bfItemId);
            if (_fi.entryType == FsInfo.EntryType.Folder) {
                if (item_ary == null) {
                    item_ary = new ArrayList<String>();
                }
                item_ary.add((_fi.id));
            }
        }
        BrowseActivityUtility.moveToFunction(context, baseDrawerActivity.apiConfig, item_ary, 900);
    }

    /**
     * Checks the selection before downloading. The loop stops at the first blocking entry: privacy
     * risk (1) or suspect (2) count only when enablePrivacyRiskAlarm is 1, infected (3) always
     * counts. Example: [clean, suspect, infected] with the alarm on stops at the suspect entry
     * with type 2; with the alarm off it reaches the infected entry and gets 3. Any blocking type
     * shows a dialog and nothing is downloaded.
     */
    public void downloadAll(View view) {
        ArrayList<FsInfo> selectItems = new ArrayList<>();
        for (Object id : fsInfoRecyclerViewAdapter.getSelectItems().keySet()) {
            FsInfo _fi = (FsInfo) fsInfoRecyclerViewAdapter.getSelectItems().get(id);
            selectItems.add(_fi);
        }
        int downloadCheckType = -1;
        for (int i = 0; i < selectItems.size(); i++) {
            FsInfo fsInfo = selectItems.get(i);
            if (fsInfo.isprivacyrisk || fsInfo.isprivacysuspect) {
                if (baseDrawerActivity.apiConfig.enablePrivacyRiskAlarm == 1) {
                    if (fsInfo.isprivacyrisk) {
                        downloadCheckType = 1;
                    } else {
                        downloadCheckType = 2;
                    }
                    break;
                }
            }
            if (fsInfo.isinfected) {
                downloadCheckType = 3;
                break;
            }
        }
        if (downloadCheckType > 0 && downloadCheckType < 3) {
            materialDialogComponent.showMessage(
                    getString(R.string.file_long_click_download_to),
                    getString(downloadCheckType == 1 ? R.string.omniprotect_a_sensitive_nodownload : R.string.omniprotect_a_doubts_nodownload),
                    getString(R.string.Btn_confirm));
            materialDialogComponent.show();
        } else if (downloadCheckType == 3) {
            materialDialogComponent.showMessage(
                    getString(R.string.file_long_click_download_to),
                    getString(R.string.data_infected_download_deny),
                    getString(R.string.Btn_confirm));
            materialDialogComponent.show();
        } else {
            // No blocking entry was found, so the whole selection goes to downloadFiles.
            downloadFiles(selectItems);
        }
    }

    /**
     * Copies the selected files. Infected entries set a flag and are skipped, folders set
     * notAllowAll; either flag shows its warning, both can show in turn, and then nothing is
     * copied. alsoRemoveFileItems is passed empty.
     */
    public void copyAll(View view) {
        boolean notAllowAll = false;
        boolean isInfected = false;
        ArrayList<String> fileItems = new ArrayList<>();
        ArrayList<String> alsoRemoveFileItems = new ArrayList<>();
        for (Object id : fsInfoRecyclerViewAdapter.getSelectItems().keySet()) {
            FsInfo _fi = (FsInfo) fsInfoRecyclerViewAdapter.getSelectItems().get(id);
            if (_fi.isinfected) {
                isInfected = true;
                continue;
            }
            if (_fi.entryType == FsInfo.EntryType.File) {
                fileItems.add((_fi.id));
            } else if (_fi.entryType == FsInfo.EntryType.Folder) {
                notAllowAll = true;
            }
        }
        if (notAllowAll) {
            materialDialogComponent.showMessage(getString(R.string.dialog_warning), getString(R.string.copy_item_folder), getString(R.string.Btn_confirm));
            materialDialogComponent.show();
        }
        if (isInfected) {
            materialDialogComponent.showMessage(getString(R.string.dialog_warning), getString(R.string.data_infected_cannot_copy), getString(R.string.Btn_confirm));
            materialDialogComponent.show();
        }
        if (!notAllowAll && !isInfected) {
            // The collection owner id from bto tells the copy which owner's space the files come
            // from.
            BrowseActivityUtility.copyFile(context, baseDrawerActivity.apiConfig, fileItems, alsoRemoveFileItems, bto.getCollOwnerId(), -1, -1, bto);
        }
    }

    /**
     * Counts selected files and folders for the confirmation text, e.g. 3 files and 1 folder gives
     * 4. RemoveAction reads the selection from the adapter itself, and the list is reloaded once
     * removal finishes.
     */
    public void removeFiles(View view) {
        int totalCount = 0;
        for (Object id : fsInfoRecyclerViewAdapter.getSelectItems().keySet()) {
            FsInfo fsInfo = (FsInfo) fsInfoRecyclerViewAdapter.getSelectItems().get(id);
            if (fsInfo != null) {
                if (fsInfo.entryType == FsInfo.EntryType.File ||
                        fsInfo.entryType == FsInfo.EntryType.Folder) {
                    totalCount++;
                }
            }
        }
        materialDialogComponent.showMessage(String.format(getString(R.string.popup_msg_confirm_muti_delete), String.valueOf(totalCount)),
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The dialog is closed before removal starts, so the confirm button cannot
                        // start a second RemoveAction.
                        materialDialogComponent.dismiss();
                        new RemoveAction(context, baseDrawerActivity.apiConfig, fsInfoRecyclerViewAdapter) {
                            @Override
                            public void onFinishRemove() {
                                super.onFinishRemove();
                                onRefreshData();
                            }
                        }.action();
                    }
                });
        materialDialogComponent.show();
    }

    @Override
    protected void successBrowseDisplay(BrowseVo bv, Boolean restBrowseAction) {
        this.bv = bv;
        baseDrawerActivity.supportInvalidateOptionsMenu();
        if (fragmentView.findViewById(R.id.btn_check_all) != null) {
            ((CheckBox) fragmentView.findViewById(R.id.btn_check_all)).setChecked(false);
        }
        uploadFolder = Long.valueOf(bv.getBrowseFolderId());
        if (bv.isCachData()) {
            new BrowseToCloudTask(context, bto, null).execute(null, (Void[]) null);
        }
        if (!fsInfoRecyclerViewAdapter.getIsSelectMode()) {
            if (getArguments().getString("circle_folder_id") != null && bv.getBrowseFolderId().equals(getArguments().getString("circle_folder_id"))) {
                //根目錄為circle的情況則抓home name來顯示
                baseDrawerActivity.getSupportActionBar().setTitle(homeName);
            } else {
                baseDrawerActivity.getSupportActionBar().setTitle(bv.getBrowseFolderName());
            }
        }
        // A non-empty result replaces the adapter list and re-binds the click and display
        // handlers; an empty result hides the list and uses the folder icon when home acts as
        // back, otherwise the collection icon with an extra line of text.
        if (bv.getFsInfos() != null && bv.getFsInfos().size() > 0) {
            recyclerView.setVisibility(View.VISIBLE);
            emptyView.setVisibility(View.GONE);
            fsInfoRecyclerViewAdapter.setList(bv.getFsInfos());
            fsInfoRecyclerViewAdapter.notifyDataSetChanged();
            fsInfoRecyclerViewAdapter.setOnItemClickListener(recyclerViewItemClickListener);
            fsInfoRecyclerViewAdapter.setDisplayEventHandler(recyclerViewItemDisplayHandler);
        } else {
            recyclerView.setVisibility(View.GONE);
            showEmptyView(context, R.id.s_browse_empty_img, baseDrawerActivity.isHomeIsBack() ? R.drawable.empty_folder : R.drawable.empty_mycollection,
                    R.id.s_browse_empty_txt1,
                    getString(R.string.common_folder_no_item_found1) + "\n" + getString(R.string.common_folder_no_item_found2),
                    R.id.s_browse_empty_txt2,
                    baseDrawerActivity.isHomeIsBack() ? "" : getString(R.string.mycollection_common_no_item_found));
        }
        // When the isFirstTimeToUse resource is false, the flag is cleared and stored at once;
        // when it is true, the stored flag is cleared only in portrait or on a screen that is not
        // extra-large, so a landscape extra-large screen keeps it.
        if (!getResources().getBoolean(R.bool.isFirstTimeToUse)) {
            ASUSWebstorage.isFirstTimeToUse = false;
            OOBEFlagHelper.updateFirstTimeToUseFlag(context, 0);
        } else if (getResources().getBoolean(R.bool.isFirstTimeToUse) && ASUSWebstorage.isFirstTimeToUse) {
            if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT
                    || (getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) != Configuration.SCREENLAYOUT_SIZE_XLARGE) {
                OOBEFlagHelper.updateFirstTimeToUseFlag(context, 0);
            }
        }
        // After a reset-style browse, normal mode runs cancelMultiSelectMode(false) to restore the
        // toolbar, while select mode keeps the selection and shows the check-all box.
        if (restBrowseAction) {
            if (fsInfoRecyclerViewAdapter != null && !fsInfoRecyclerViewAdapter.getIsSelectMode()) {
                cancelMultiSelectMode(false);
            } else {
                if (fragmentView.findViewById(R.id.btn_check_all) != null) {
                    fragmentView.findViewById(R.id.btn_check_all).setVisibility(View.VISIBLE);
                }
            }
        }
    }

    @Override
    protected void failBrowseDisplay(BrowseVo bv) {
        if (bv.getBrowseType() == BrowseToObject.BrowseType.Browse) {
            if (bv.getErrMsg().length() > 0 || bv.getBrowseTotal() == 0) {
                if (bv.getBrowsePage() == 1) {
                    // 請求第一頁時回傳failure
                    this.bv = null;
                    recyclerView.setVisibility(View.GONE);
                    if (fsInfoRecyclerViewAdapter == null) {
                        // An adapter is created if none exists yet, using the stored
                        // RecyclerViewMode with 1 as the default, so the list is bound even when
                        // the first browse fails.
                        SharedPreferences prefs = ASUSWebstorage.applicationContext.getSharedPreferences(
                                "aws", 0);
                        int defaultRecyclerViewMode = prefs.getInt("RecyclerViewMode", 1);
                        fsInfoRecyclerViewAdapter = new FsInfoRecyclerViewAdapter(context,
                                                                                  new ArrayList<FsInfo>(),
                                                                                  baseDrawerActivity.apiConfig,
                                                                                  defaultRecyclerViewMode);
                        recyclerView.setAdapter(fsInfoRecyclerViewAdapter);
                    } else {
                        fsInfoRecyclerViewAdapter.setList(new ArrayList<FsInfo>());
                        fsInfoRecyclerViewAdapter.notifyDataSetChanged();
                    }
                }
            }
        }
    }


    @Override
    protected void renewToken() {
        super.renewToken();
    }

    @Override
    protected void refreshData() {
        //加自行刷新畫面功能
        onRefreshData();
    }

    /**
     * 重新fresh畫面並取消選取模式
     */
    private void onRefreshData() {
        if (!mSwipeRefreshLayout.isRefreshing()) {
            mSwipeRefreshLayout.setRefreshing(true);
        }
        cancelMultiSelectMode(true);
        if ((fsInfoRecyclerViewAdapter != null) && (fsInfoRecyclerViewAdapter.getSelectItems() != null)) {
            // The map is cleared before being replaced with null, since other code may still hold
            // a reference to the same map.
            fsInfoRecyclerViewAdapter.getSelectItems().clear();
            fsInfoRecyclerViewAdapter.setSelectItems(null);
        }
        if (bto != null) {
            baseDrawerActivity.apiConfig = ASUSWebstorage.getApiCfg("0");
            bto.setApicfg(baseDrawerActivity.apiConfig);
            bto.setBrowsePage(1);
            updateOffline = false;
            AWSBrowseFolderHelper.getInstance().browseFolder(context, bto, null, isSameActivity, baseDrawerActivity.ownerId, baseDrawerActivity.privilege, browseReturnListener);
        }
    }

    @Override
    protected void sort_refresh() {
        super.sort_refresh();
        isSameActivity = true;
        ASUSWebstorage.isFirstTimeToUse = false;
        useSearch = true;
        OOBEFlagHelper.updateFirstTimeToUseFlag(context, 0);
        if (fsInfoRecyclerViewAdapter != null) {
            // The list is emptied at once so rows in the old order are not shown while the new
            // order loads.
            fsInfoRecyclerViewAdapter.setList(new ArrayList<FsInfo>());
        }
        FsInfo fi = new FsInfo();
        fi.id = bv.getBrowseFolderId();
        fi.display = bv.getBrowseFolderName();
        fi.isbackup = "0";
        fi.isReadOnly = false;
        bto = new BrowseToObject(ASUSWebstorage.getApiCfg("0"), fi);
        bto.setBrowsePaging(ASUSWebstorage.fbPageEnable, 1, ASUSWebstorage.fbPageSize);


        bto.setSort(BrowseToObject.SortBy.getType(accSetting.browseSort),
                    BrowseToObject.SortDirection.getType(accSetting.browseSortByDesc));
        bto.setSortDirection(BrowseToObject.SortDirection.getType(accSetting.browseSortByDesc));
        emptyView.setVisibility(View.GONE);

        onRefreshData();
    }

    @Override
    protected void backProcess(View homeBt) {
        super.backProcess(homeBt);
        if (AWSBrowseFolderHelper.getInstance().isRunning || bv == null || bv.getParentFolderId() == null || bv.getParentFolderId().length() <= 0 ||
                bv.getParentFolderId().equals("-5") || bv.getParentFolderId().equals("-999")) {
            if (getResources().getBoolean(R.bool.isFirstTimeToUse) && ASUSWebstorage.isFirstTimeToUse) {
                ASUSWebstorage.isFirstTimeToUse = false;
                OOBEFlagHelper.updateFirstTimeToUseFlag(context, 0);
            }
            if (homeBt == null) {
                baseDrawerActivity.finish();
            }
        } else {
            try {
                // A negative parent other than -3 leaves the screen: finish when called without a
                // button, onBackPressed when called from the home button. Example: "-7" exits,
                // "-3" and "42" are browsed.
                long parentId = Long.valueOf(bv.getParentFolderId());
                if (parentId < 0) {
                    if (parentId != Long.valueOf(-3)) {
                        if (homeBt == null) {
                            baseDrawerActivity.finish();
                        } else {
                            baseDrawerActivity.onBackPressed();
                        }
                        return;
                    }
                }
                FsInfo fi = new FsInfo();
                fi.id = bv.getParentFolderId();
                fi.display = bv.getParentFolderName();
                // The parent is browsed with the current folder's backup and read-only state,
                // since a parent is taken to share them.
                fi.isbackup = (bto.isBackup() ? "1" : "0");
                fi.isReadOnly = bto.isReadOnly();

                bto = new BrowseToObject(ASUSWebstorage.getApiCfg("0"),
                        fi);
                bto.setBrowsePaging(ASUSWebstorage.fbPageEnable, 1, ASUSWebstorage.fbPageSize);
                bto.setSort(BrowseToObject.SortBy.getType(accSetting.browseSort),
                            BrowseToObject.SortDirection.getType(accSetting.browseSortByDesc));
                bto.setSortDirection(BrowseToObject.SortDirection.getType(accSetting.browseSortByDesc));
                // A browse task still running is cancelled, so an older result does not arrive
                // after the parent's.
                if (browseTask != null && !browseTask.isCancelled()) {
                    browseTask.cancel(true);
                }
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
                // Uses the page-change listener, which also decides from the new folder id whether
                // home acts as back.
                AWSBrowseFolderHelper.getInstance().browseFolder(context, bto, null, true, baseDrawerActivity.ownerId, baseDrawerActivity.privilege, changePageBrowseReturnListener);
            } catch (Exception e) {
                // A parent id that does not parse as a number ends the activity instead of staying
                // on a folder with no way up.
                baseDrawerActivity.finish();
            }
        }
    }

    /**
     * Receives results from the initial browse, refreshes and load-more; each end state clears
     * isBrowsingMore and isSameActivity and stops the spinner, apart from a connection failure,
     * which only stops the spinner.
     */
    private AWSBrowseFolderHelper.BrowseReturnListener browseReturnListener = new AWSBrowseFolderHelper.BrowseReturnListener() {
        @Override
        public void onProgress(Integer... integers) {
            // Progress value 0 marks the start of a browse; the title and indeterminate bar are
            // set only then, and the title is left alone in select mode.
            if (integers[0] == 0) {
                if (!fsInfoRecyclerViewAdapter.getIsSelectMode()) {
                    if (getArguments().getString("circle_folder_id") != null && bto.getBrowseId().equals(getArguments().getString("circle_folder_id"))) {
                        //根目錄為circle的情況則抓home name來顯示
                        baseDrawerActivity.getSupportActionBar().setTitle(homeName);
                    } else {
                        baseDrawerActivity.getSupportActionBar().setTitle(bto.getBrowseName());
                    }
                }
                baseDrawerActivity.setSupportProgress(10000);
                baseDrawerActivity.setSupportProgressBarIndeterminate(true);
            }
        }

        @Override
        public void onSuccess(BrowseVo browseVo) {
            isBrowsingMore = false;
            isSameActivity = false;
            successBrowseDisplay(browseVo, true);
            baseDrawerActivity.setSupportProgressBarIndeterminate(false);
            mSwipeRefreshLayout.setRefreshing(false);
        }

        @Override
        public void onFail(BrowseVo browseVo) {
            isBrowsingMore = false;
            isSameActivity = false;
            failBrowseDisplay(browseVo);
            baseDrawerActivity.setSupportProgressBarIndeterminate(false);
            mSwipeRefreshLayout.setRefreshing(false);
        }

        @Override
        public void onFailAuth() {
            isBrowsingMore = false;
            isSameActivity = false;
            // An auth failure gets a token renewal; the browse itself is not retried here.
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
     * 由分頁換頁造成的瀏覽處理
     */
    private AWSBrowseFolderHelper.BrowseReturnListener changePageBrowseReturnListener = new AWSBrowseFolderHelper.BrowseReturnListener() {
        @Override
        public void onProgress(Integer... integers) {
            if (integers[0] == 0) {
                if (!fsInfoRecyclerViewAdapter.getIsSelectMode()) {
                    baseDrawerActivity.getSupportActionBar().setTitle(bto.getBrowseName());
                }
                // Home acts as back for any folder other than the sync folder, "0", "-3" and "-5";
                // e.g. "42" turns back on, "0" turns it off.
                if (!bto.getBrowseId().equals(baseDrawerActivity.apiConfig.MySyncFolderId)
                        && !bto.getBrowseId().equals("0") && !bto.getBrowseId().equals("-3") && !bto.getBrowseId().equals("-5")) {
                    baseDrawerActivity.setHomeIsBack(true);
                } else {
                    baseDrawerActivity.setHomeIsBack(false);
                }
            }
        }

        @Override
        public void onSuccess(BrowseVo browseVo) {
            successBrowseDisplay(browseVo, true);
            mSwipeRefreshLayout.setRefreshing(false);
        }

        @Override
        public void onFail(BrowseVo browseVo) {
            failBrowseDisplay(browseVo);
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
     * goNextPage empties the list and fetches the requested page through the page-change listener;
     * onLoadMore keeps the rows and passes the adapter's current list to the helper with the
     * reload flag false.
     */
    private RecyclerViewEventListener recyclerViewEventListener = new RecyclerViewEventListener() {
        @Override
        public void goNextPage(BrowseToObject bto) {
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
            AWSBrowseFolderHelper.getInstance().browseFolder(context, bto, null, true, baseDrawerActivity.ownerId, baseDrawerActivity.privilege, changePageBrowseReturnListener);
        }

        @Override
        public void onLoadMore(BrowseToObject bto) {
            AWSBrowseFolderHelper.getInstance().browseFolder(context, bto, fsInfoRecyclerViewAdapter.getList(), false, baseDrawerActivity.ownerId, baseDrawerActivity.privilege, browseReturnListener);
        }
    };

    /**
     * Routes every activity result. The else-if order matters: the move, copy and single-move
     * destination codes are checked first, then the document upload code 8, then download targets
     * 48 to 50, and last the capture and upload codes. A RESULT_OK result with data whose code
     * matches no earlier branch reaches the last one and only recomputes uploadFolder.
     */
    private ActivityResultListener activityResultListener = new ActivityResultListener() {
        @Override
        public void onActivityResultCallBack(final int requestCode, final int resultCode, final Intent data) {
            // Request 900 comes from moveto and counts only while select mode is still on;
            // isgroupaware defaults to true here but to false in the 899 branch.
            if (fsInfoRecyclerViewAdapter != null && fsInfoRecyclerViewAdapter.getIsSelectMode()
                    && requestCode == 900) {
                if (resultCode == Activity.RESULT_OK && data != null) {
                    Bundle extras = data.getExtras();
                    if (extras != null) {
                        String currentTargetFolder = extras.getString("currentTargetFolder", null);
                        boolean isgroupaware = extras.getBoolean("isgroupaware", true);
                        BrowseActivityUtility.moveToByActivityResult(context, baseDrawerActivity.apiConfig, fsInfoRecyclerViewAdapter, currentTargetFolder, isgroupaware, requestCode, moveInfo, bv);
                    }
                }
            } else if (fsInfoRecyclerViewAdapter != null && requestCode == 901) {
                if (resultCode == Activity.RESULT_OK && data != null) {
                    final Bundle extras = data.getExtras();
                    if (extras != null) {
                        // Copy targets come from the result extras rather than the adapter
                        // selection, so select mode can be cancelled before the copy starts.
                        ArrayList<String> fileIds = (ArrayList<String>) extras.getStringArrayList("fileIds");
                        ArrayList<String> folderIds = (ArrayList<String>) extras.getStringArrayList("folderIds");
                        String currentTargetFolder = extras.getString("currentTargetFolder");
                        boolean isgroupaware = extras.getBoolean("isgroupaware");
                        String provideUserId = extras.getString("provide_user_id");
                        String owner = extras.getString("owner");
                        cancelMultiSelectMode(true);
                        BrowseActivityUtility.copyToByActivityResult(context, baseDrawerActivity.apiConfig, fsInfoRecyclerViewAdapter, fileIds, folderIds, currentTargetFolder, isgroupaware, provideUserId, owner);
                    }
                }
            } else if (fsInfoRecyclerViewAdapter != null && requestCode == 899) {
                if (resultCode == Activity.RESULT_OK && data != null) {
                    Bundle extras = data.getExtras();
                    if (extras != null) {
                        String currentTargetFolder = extras.getString("currentTargetFolder");
                        boolean isgroupaware = extras.getBoolean("isgroupaware");
                        // Request 899 moves the single item kept in moveInfo by the item menu.
                        BrowseActivityUtility.moveToByActivityResult(context, baseDrawerActivity.apiConfig, fsInfoRecyclerViewAdapter, currentTargetFolder, isgroupaware, requestCode, moveInfo, bv);
                    }
                }
            } else if (resultCode == Activity.RESULT_OK && requestCode == 8) {
                // Request 8 results from the system document picker are queued with upload type 3.
                addUploadFile(data, null, 3);
            } else if (resultCode == Activity.RESULT_OK && (requestCode == 48 || requestCode == 49 || requestCode == 50)) {
                Uri fullPath = data.getData();
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    // Download targets need write access as well as read, and persisting the grant
                    // lets the download service write there after this callback returns.
                    final int takeFlags = Intent.FLAG_GRANT_READ_URI_PERMISSION
                            | Intent.FLAG_GRANT_WRITE_URI_PERMISSION;
                    context.getContentResolver().takePersistableUriPermission(
                            fullPath, takeFlags);
                }

                // Status checks run in order and a later match overwrites an earlier one, so
                // infected outranks suspect, which outranks risk; e.g. risk plus infected ends as
                // ISINFECTED.
                DownloadItem item = new DownloadItem();
                switch (requestCode) {
                    case 48://下載單個檔案
                        item.fileid = Long.valueOf(tmpDownloadFs.id);
                        item.userid = baseDrawerActivity.apiConfig.userid;
                        item.homeid = baseDrawerActivity.apiConfig.deviceId;
                        item.filename = tmpDownloadFs.display;
                        item.size = tmpDownloadFs.fsize;
                        item.fileuploadtime = tmpDownloadFs.fileUploadTime;
                        item.areaid = 0;
                        if (tmpDownloadFs.isprivacyrisk) {
                            item.status = DownloadItem.PRIVACY_RISK;
                        }
                        if (tmpDownloadFs.isprivacysuspect) {
                            item.status = DownloadItem.PRIVACY_SUSPECT;
                        }
                        if (tmpDownloadFs.isinfected) {
                            item.status = DownloadItem.ISINFECTED;
                        }
                        // The chosen target is remembered in lastDownloadPath and downloadType is
                        // set per case: 1 for a single file, 2 for a single folder, 3 for a
                        // multi-selection.
                        ASUSWebstorage.lastDownloadPath = fullPath.toString();
                        DownloadService.downloadType = 1;
                        new AddDownloadTask(context, fullPath.toString(), item, baseDrawerActivity.apiConfig.userid, item.filename)
                                .execute(null, (Void[]) null);
                        break;
                    case 49://下載單個資料夾
                        // A single folder is wrapped in a one-element array because the folder
                        // task takes a list of entries.
                        FsInfo[] tmpFs = new FsInfo[]{ tmpDownloadFs };
                        ASUSWebstorage.lastDownloadPath = fullPath.toString();
                        DownloadService.downloadType = 2;
                        new FolderDownloadProcessTask(context, 0, baseDrawerActivity.apiConfig, tmpFs, fullPath.toString(), baseDrawerActivity.ownerId, baseDrawerActivity.privilege) {
                            @Override
                            protected void onGetAllDownloadList(List<DownloadItem> list) {
                                super.onGetAllDownloadList(list);
                            }
                        }.execute(null, (Void[]) null);
                        break;
                    case 50://下載多個檔案或資料夾
                        MultiDWModel model = new MultiDWModel();
                        model.area = 0;
                        // Uses the arrays left by the last downloadFiles call; either may be null
                        // when that selection had no entries of that kind.
                        model.fileInfos = fsInfos;
                        model.folderInfos = folderInfos;
                        model.path = fullPath.toString();
                        model.privilege = baseDrawerActivity.privilege;
                        model.ownerId = baseDrawerActivity.ownerId;
                        DownloadService.downloadType = 3;
                        new MultiDownloadAction(context, baseDrawerActivity.apiConfig, model) {
                            @Override
                            protected void successAction() {
                                super.successAction();
                            }
                        }.action();
                        break;
                }
            } else if ((resultCode == Activity.RESULT_OK && (data != null || requestCode == 0 || requestCode == 9))//拍照回傳的data為null
                    || (requestCode == 0 && PhotoPath != null && new File(PhotoPath).exists())//快速點取消時，data為null，檔案存在則還認定為成功
            ) {
                // Every upload below targets the folder in bv, home root mapped to 0; bv must be
                // set by an earlier browse.
                uploadFolder = Long.valueOf(0);
                if (bv.getBrowseFolderId().equals(
                        "system." + baseDrawerActivity.apiConfig.packageDisplay + ".home.root")) {
                    uploadFolder = Long.valueOf(0);
                } else {
                    uploadFolder = Long.valueOf(bv.getBrowseFolderId());
                }
                switch (requestCode) {
                    case 0: {
                        File f = null;
                        String fileurl = "";
                        // With no data or no URI the camera wrote to the EXTRA_OUTPUT file, so the
                        // stored PhotoPath is used; otherwise the returned URI is resolved to a
                        // path.
                        if(data == null || data.getData() == null){
                            fileurl = PhotoPath;
                        }else{
                            Uri fileuri = null;
                            fileuri = data.getData();
                            Log.d(TAG, fileuri.toString());
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                                int takeFlags = data.getFlags();
                                takeFlags &= Intent.FLAG_GRANT_READ_URI_PERMISSION;
                                baseDrawerActivity.getContentResolver()
                                        .takePersistableUriPermission(fileuri,
                                                takeFlags);
                            }
                            fileurl = FilePickUtils.getSmartFilePath(context, fileuri);
                        }
                        // A path that cannot be resolved leaves f null and ends in the failure
                        // toast.
                        if (fileurl != null) {
                            f = new File(fileurl);
                        }
                        // 先確定檔案存在
                        if (f != null && f.exists()) {
                            // Photos are uploaded with type 0 straight away, without the rename
                            // dialog the video, audio and note cases use.
                            UploadItem item2 = new UploadItem(
                                    baseDrawerActivity.apiConfig.userid,
                                    baseDrawerActivity.apiConfig.deviceId,
                                    f.getAbsolutePath(), f.getName(),
                                    f.length(), 0, uploadFolder, "",
                                    0, isGroupware);

                            new AddCreateUploadTask(context, item2,
                                                    f.getName()).execute(null, (Void[]) null);
                        } else {
                            Toast.makeText(context, getString(R.string.fail_msg), Toast.LENGTH_LONG).show();
                        }
                        break;
                    }
                    case 1: {
                        File f = null;
                        String fileurl = "";
                        Uri fileuri = null;
                        fileuri = data.getData();
                        // The video URI is resolved through the MediaStore data column, and the
                        // item goes to the rename dialog, which queues it once confirmed.
                        fileurl = FilePickUtils.getRealPathFromURI(context, fileuri, MediaStore.Images.Media.DATA);
                        f = new File(fileurl);
                        // 加入上傳佇列
                        UploadItem item = new UploadItem(
                                baseDrawerActivity.apiConfig.userid,
                                baseDrawerActivity.apiConfig.deviceId,
                                f.getAbsolutePath(), f.getName(), f.length(), 0,
                                uploadFolder, "", 0, isGroupware);
                        inputFileNameDialog.showRenameToUploadDialog(item);
                        break;
                    }
                    case 2: {
                        // 語音上傳回復Listener
                        Bundle b = data.getExtras();
                        if (b != null) {
                            // The audio screen returns its file path in the "fileuri" extra; audio
                            // items use upload type 1.
                            String fileurl = b.getString("fileuri");
                            File f = new File(fileurl);
                            UploadItem item = new UploadItem(
                                    baseDrawerActivity.apiConfig.userid,
                                    baseDrawerActivity.apiConfig.deviceId,
                                    f.getAbsolutePath(), f.getName(), f.length(), 1,
                                    uploadFolder, "", 0, isGroupware);
                            inputFileNameDialog.showRenameToUploadDialog(item);
                        }
                        break;
                    }
                    case 3: {
                        // 筆記上傳回覆listener
                        Bundle b = data.getExtras();
                        if (b != null) {
                            // The note screen also returns its path in "fileuri"; notes use upload
                            // type 2.
                            String fileurl = b.getString("fileuri");
                            File f = new File(fileurl);
                            UploadItem item = new UploadItem(
                                    baseDrawerActivity.apiConfig.userid,
                                    baseDrawerActivity.apiConfig.deviceId,
                                    f.getAbsolutePath(), f.getName(), f.length(), 2,
                                    uploadFolder, "", 0, isGroupware);
                            inputFileNameDialog.showRenameToUploadDialog(item);
                        }
                        break;
                    }
                    case 9: {
                        // Request 9 results take the same document path as code 8 but with upload
                        // type 0.
                        addUploadFile(data, null, 0);
                    }
                }
            }
        }
    };

    /**
     * Redraws the list as queued uploads progress and swaps a finished placeholder row for the
     * server entry.
     */
    private BroadcastInterface.UploadListener uploadListener = new BroadcastInterface.UploadListener() {
        int nowPercent = 0;

        @Override
        public void onProgress(long uploadRow, String category, int percent) {
            Log.d(TAG, category + ":" + percent + "%");
            // Queue rows appear in the list under the negated row number, e.g. row 17 with
            // category "img" gives "-17img" for the progress display.
            String uid = uploadRow * -1 + category;
            // Once nothing is uploading, late progress above zero is ignored so a finished row is
            // not shown as in progress again.
            if (AWSUploader.getUploadingItem() == null && percent > 0) {
                return;
            }
            showUploadingProgress(context,
                    uploadRow,
                    percent, uid);
            // nowPercent is shared by all rows, so the list is redrawn only when the reported
            // percent changes.
            if (percent != nowPercent) {
                fsInfoRecyclerViewAdapter.notifyDataSetChanged();
                nowPercent = percent;
            }

        }

        @Override
        public void onComplete(Bundle data) {
            // && binds tighter than ||, so the test is (positive folder matching bv's id) or
            // (folder 0 while bv shows "0"). A missing extra gives -999, which matches neither.
            long uploadFolder = data.getLong("UploadFolder", -999);
            if (uploadFolder > 0
                    && bv != null && String.valueOf(uploadFolder).equals(bv.getBrowseFolderId()) ||
                    uploadFolder == 0 && bv != null && bv.getBrowseFolderId().equals("0")) {
                long uploadRow = data.getLong("UploadRow", -999);
                long fileId = data.getLong("FileId", -999);
                boolean isSameFile = data.getBoolean("IsSameFile", false);
                // Placeholders carry the negated row as id, e.g. row 17 matches id "-17"; only the
                // first matching row is updated.
                if (uploadRow > 0) {
                    uploadRow = uploadRow * -1;
                    for (int i = 0; i < fsInfoRecyclerViewAdapter.getList().size(); i++) {
                        FsInfo fi = (FsInfo) fsInfoRecyclerViewAdapter.getList().get(i);
                        if (fi.isUploadQItem && fi.id.equals(String.valueOf(uploadRow))) {
                            // 更新ID
                            if (fileId > 0) {
                                fi.id = String.valueOf(fileId);
                                fi.isReadOnly = false;
                                fi.isUploadQItem = false;
                                GetEntryInfoTask task = new GetEntryInfoTask(context, baseDrawerActivity.apiConfig, false, fileId, fi);
                                task.setAsyncTaskInterface(new AsyncTaskListener() {

                                    @Override
                                    public void taskSuccess(Object object,
                                                            Object object2) {
                                        fsInfoRecyclerViewAdapter.notifyDataSetChanged();

                                    }

                                    @Override
                                    public void taskFail(Object result) {

                                    }

                                    @Override
                                    public void taskOtherProblem(Object result,
                                                                 Object object2) {

                                    }

                                });
                                task.execute(null, (Void[]) null);
                            } else {
                                // -9999 only redraws the list; the placeholder row is not changed.
                                if (fileId == -9999) {
                                    fsInfoRecyclerViewAdapter.notifyDataSetChanged();
                                }
                            }
                            break;
                        }
                    }
                }
            }
        }

    };

    /**
     * Redraws rows while offline downloads run and reports failed downloads.
     */
    private BroadcastInterface.OfflineDownloadListener offlineDownloadListener = new BroadcastInterface.OfflineDownloadListener() {
        int nowPercent = 0;

        @Override
        public void onProgress(Intent intent) {
            long dlid = intent.getLongExtra("dlid", -999);
            int percent = intent.getIntExtra("percent", 0);
            Log.e(TAG + dlid, String.valueOf(percent));
            // Only downloads listed in offlineDownloadItems, keyed by id string, cause a redraw.
            DownloadItem download = (DownloadItem) ASUSWebstorage.offlineDownloadItems
                    .get(String.valueOf(dlid));
            if (download != null) {
                fsInfoRecyclerViewAdapter.notifyDataSetChanged();
                if (percent != nowPercent) {
                    fsInfoRecyclerViewAdapter.notifyDataSetChanged();
                    nowPercent = percent;
                }
            }
        }

        @Override
        public void onComplete(Intent intent) {
            long fileId = intent.getLongExtra("dlid", -999);
            int dlStatus = intent.getIntExtra("dlstatus", -1);
            // No space, server failure and no network each show a message whose confirm button
            // deletes the offline record and redraws the list; other final statuses show nothing.
            if (dlStatus == DownloadModel.DownloadStatus.NotEnoughSpace.getInt()) {
                materialDialogComponent.showMessage(null,
                        getString(R.string.cloud_status_224), new View.OnClickListener() {
                            public void onClick(View v) {
                                OfflineFileListHelper.deleteOfflineItem(context, String.valueOf(fileId));
                                fsInfoRecyclerViewAdapter.notifyDataSetChanged();
                                materialDialogComponent.dismiss();
                            }
                        });
                materialDialogComponent.show();
            } else if (dlStatus == DownloadModel.DownloadStatus.Fail.getInt()) {
                materialDialogComponent.showMessage(null,
                        getString(R.string.dialog_na_server_fail), new View.OnClickListener() {
                            public void onClick(View v) {
                                OfflineFileListHelper.deleteOfflineItem(context, String.valueOf(fileId));
                                fsInfoRecyclerViewAdapter.notifyDataSetChanged();
                                materialDialogComponent.dismiss();
                            }
                        });
                materialDialogComponent.show();
            } else if (dlStatus == DownloadModel.DownloadStatus.NoNetwork.getInt()) {
                materialDialogComponent.showMessage(null,
                        getString(R.string.dialog_buildtunnel_fail_disconnection_mesg), new View.OnClickListener() {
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

    /**
     * The FAB opens the add sheet. itemArray and itemIconArray are assigned before
     * initFabBottomSheet is called, and each upload entry is left to the base listener, which
     * calls back into the upload functions below.
     */
    public BaseDrawerFabInterface.FabButtonClickListener fabButtonClickListener = new BaseDrawerFabInterface.FabButtonClickListener() {
        @Override
        public void onClick() {
            itemArray = getResources().getStringArray(R.array.bottom_sheet_dialog_items);
            itemIconArray = getResources().obtainTypedArray(R.array.bottom_sheet_dialog_items_icon);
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
     * Both move and remove broadcasts reload the current folder, which also leaves select mode.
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

    private BaseDrawerToolbarInterface.BaseDrawerToolbarMenuInterface.MultiSelectClickListener menuMultiSelectClickListener =
            new BaseDrawerToolbarInterface.BaseDrawerToolbarMenuInterface.MultiSelectClickListener() {
                @Override
                public void onClick() {
                    multiSelectFunction();
                }
            };
    /**
     * Selects every row, keeps the count on the activity for the menu, shows the count as the
     * title, and rebuilds the menu.
     */
    private BaseDrawerToolbarInterface.AllSelectClickListener allSelectClickListener = new BaseDrawerToolbarInterface.AllSelectClickListener() {
        @Override
        public void onClick() {
            fsInfoRecyclerViewAdapter.selectAllItem();
            baseDrawerActivity.multSelectItemCount = fsInfoRecyclerViewAdapter.getItemSelectCount();
            baseDrawerActivity.getSupportActionBar().setTitle(
                    String.format(getString(R.string.select_file_result),
                            String.valueOf(fsInfoRecyclerViewAdapter.getItemSelectCount())));
            baseDrawerActivity.supportInvalidateOptionsMenu();
        }
    };

    private BaseDrawerToolbarInterface.BaseDrawerToolbarMenuInterface.SortClickListener menuSortClickListener =
            new BaseDrawerToolbarInterface.BaseDrawerToolbarMenuInterface.SortClickListener() {
                @Override
                public void onClick() {
                    // Sorting needs a loaded folder and a network connection; otherwise only a
                    // disconnection toast appears.
                    if (bv != null && ASUSWebstorage.haveInternet()) {
                        initSortMenu();
                    } else {
                        Toast.makeText(context, getString(R.string.dialog_buildtunnel_fail_disconnection_mesg), Toast.LENGTH_SHORT).show();
                    }
                }
            };

    private BaseDrawerToolbarInterface.BaseDrawerToolbarMenuInterface.RefreshClickListener menuRefreshClickListener =
            new BaseDrawerToolbarInterface.BaseDrawerToolbarMenuInterface.RefreshClickListener() {
                @Override
                public void onClick() {
                    refreshData();
                }
            };

    private BaseDrawerToolbarInterface.SwitchRecyclerViewClickListener switchRecyclerViewClickListener = new BaseDrawerToolbarInterface.SwitchRecyclerViewClickListener() {
        @Override
        public void onClick(MenuItem item) {
            switchViewToListOrGrid(item);
        }
    };

    /**
     * In select mode back leaves selection only; otherwise it goes to backProcess with no button,
     * which may finish the activity.
     */
    private BaseDrawerToolbarInterface.BackClickListener backClickListener = new BaseDrawerToolbarInterface.BackClickListener() {
        @Override
        public void onClick() {
            if (fsInfoRecyclerViewAdapter != null && fsInfoRecyclerViewAdapter.getIsSelectMode()) {
                cancelMultiSelectMode(false);
            } else {
                backProcess(null);
            }
        }
    };

    private BaseDrawerToolbarInterface.CancelSelectModeClickListener cancelSelectModeClickListener = new BaseDrawerToolbarInterface.CancelSelectModeClickListener() {
        @Override
        public void onClick() {
            setSelectModeIsBack(false);
        }
    };

    public BaseDrawerToolbarInterface.SearchClickListener searchClickListener = new BaseDrawerToolbarInterface.SearchClickListener() {
        @Override
        public void onClick() {
            // Search is ignored while a browse is running. The bundle records the current browse
            // type, the search type and the ancestor ids from bto, and the search fragment
            // replaces this one in the main container.
            if (!AWSBrowseFolderHelper.getInstance().isRunning) {
                //將進入搜尋模式的原因包成bundle
                Bundle data = new Bundle();
                data.putInt("org_browse_type", baseDrawerActivity.nowBrowseType); //原本的瀏覽頁類型
                data.putInt("now_browse_type", -523);
                data.putStringArrayList("ancestor_ids", bto.getAncestorIds());
                //Fragment左彈顯示search fragment
                SearchFragment searchFragment = SearchFragment.newInstance(data);
                ((FragmentActivity) context).getSupportFragmentManager().beginTransaction().replace(R.id.mainFragment, searchFragment).commit();
            }
        }
    };

    /**
     * Bulk download runs only in select mode with at least one item selected, and only after both
     * storage permissions are granted; a refusal shows a snackbar that opens the app's details
     * screen.
     */
    public BaseDrawerToolbarInterface.BaseDrawerToolbarMenuInterface.AllDownloadFilesClickListener menuAllDownloadFilesClickListener = new BaseDrawerToolbarInterface.BaseDrawerToolbarMenuInterface.AllDownloadFilesClickListener() {
        @Override
        public void onClick() {
            if (fsInfoRecyclerViewAdapter != null && fsInfoRecyclerViewAdapter.getIsSelectMode() && fsInfoRecyclerViewAdapter.getItemSelectCount() > 0) {
                String[] permissionStrs = {"android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.READ_EXTERNAL_STORAGE"};
                permissionUtil = new PermissionUtil(MyCollectionFragment.this, permissionStrs, new PermissionUtil.RequestListener() {
                    @Override
                    public void requestSuccess() {
                        downloadAll(null);
                    }

                    @Override
                    public void requestFail(java.lang.String[] permissions) {
                        SnackBarComponent.showSnackBar(context, fragmentView, R.string.storage_access_required_download, R.string.tab_seeting_butt, new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                IntentUtil.getDetail(context);
                            }
                        });
                    }
                });
                permissionUtil.requestPermissions();
            }
        }
    };

    public BaseDrawerToolbarInterface.BaseDrawerToolbarMenuInterface.AllCopyFilesClickListener menuAllCopyFilesClickListener = new BaseDrawerToolbarInterface.BaseDrawerToolbarMenuInterface.AllCopyFilesClickListener() {
        @Override
        public void onClick() {
            // Bulk copy, like move and remove below, needs select mode and at least one selected
            // item.
            if (fsInfoRecyclerViewAdapter != null && fsInfoRecyclerViewAdapter.getIsSelectMode() && fsInfoRecyclerViewAdapter.getItemSelectCount() > 0) {
                copyAll(null);
            }
        }
    };

    public BaseDrawerToolbarInterface.BaseDrawerToolbarMenuInterface.AllMoveFilesClickListener menuAllMoveFilesClickListener = new BaseDrawerToolbarInterface.BaseDrawerToolbarMenuInterface.AllMoveFilesClickListener() {
        @Override
        public void onClick() {
            if (fsInfoRecyclerViewAdapter != null && fsInfoRecyclerViewAdapter.getIsSelectMode() && fsInfoRecyclerViewAdapter.getItemSelectCount() > 0) {
                moveto(null);
            }
        }
    };

    public BaseDrawerToolbarInterface.BaseDrawerToolbarMenuInterface.AllRemoveFilesClickListener menuAllRemoveFilesClickListener = new BaseDrawerToolbarInterface.BaseDrawerToolbarMenuInterface.AllRemoveFilesClickListener() {
        @Override
        public void onClick() {
            if (fsInfoRecyclerViewAdapter != null && fsInfoRecyclerViewAdapter.getIsSelectMode() && fsInfoRecyclerViewAdapter.getItemSelectCount() > 0) {
                removeFiles(null);
            }
        }
    };

    /**
     * 統一將menu click的listen設定至mainactivity中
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
    protected void uploadPictureFunction() {
        super.uploadPictureFunction();
        if (ASUSWebstorage.DEBUG) {
            Log.d(TAG, "Camera is pressed");
        }
        String state;
        state = ExternalStorageHandler
                .getOpenCacheRoot();

        if (state == null) {
            Toast.makeText(context, R.string.dialog_sdcard_error, Toast.LENGTH_LONG).show();
        } else {
            File sendFile = new File(state);
            sendFile.mkdirs(); // mkdir
            String time = dateFormat.format(new Date(System
                    .currentTimeMillis()));
            // The name comes from the current time, so captures at different seconds do not
            // overwrite each other.
            String fileName = time + ".jpg";

            Intent imgIntent = new Intent(
                    MediaStore.ACTION_IMAGE_CAPTURE);
            imgIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            File f = new File(sendFile.getPath(), fileName);

            Uri photoURI;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                imgIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                photoURI = FileProvider.getUriForFile(context, "com.zallenor.asuswebstorage.fileProvider",
                        f);
            } else {
                photoURI = Uri.fromFile(f);
            }
            imgIntent.putExtra(MediaStore.EXTRA_OUTPUT,
                    photoURI);

            // Stored before launch so the request-0 branch can find the photo even when the camera
            // returns no data.
            PhotoPath = f.getAbsolutePath();
            Log.e("BrowseActivity", f.getAbsolutePath());
            Log.e("BrowseActivity", PhotoPath);
            ASUSWebstorage.nowActName = null;
            // 啟動photo intent
            startActivityForResult(imgIntent, 0);
        }
    }

    @Override
    protected void uploadVideoFunction() {
        super.uploadVideoFunction();
        if (ASUSWebstorage.DEBUG) {
            Log.d(TAG, "Camcord is pressed");
        }
        Intent camcordIntent = new Intent(
                MediaStore.ACTION_VIDEO_CAPTURE);
        camcordIntent.putExtra("uploadFolder", uploadFolder);
        camcordIntent.putExtra("isGroupWare", isGroupware);
        ASUSWebstorage.nowActName = null;
        startActivityForResult(camcordIntent, 1);

    }

    @Override
    protected void uploadAudioFunction() {
        super.uploadAudioFunction();
        if (ASUSWebstorage.DEBUG) {
            Log.d(TAG, "Audio is pressed");
        }
        if (ExternalStorageHandler.getAdoRoot() != null) {
            Intent audioIntent = new Intent(context,
                    UploadAudioActivity.class);
            audioIntent.putExtra("uploadFolder", uploadFolder);
            audioIntent.putExtra("isGroupWare", isGroupware);

            startActivityForResult(audioIntent, 2);
        } else {
            Toast.makeText(context, R.string.dialog_sdcard_error, Toast.LENGTH_LONG).show();
        }
    }

    @Override
    protected void uploadNoteFunction() {
        super.uploadNoteFunction();
        if (ASUSWebstorage.DEBUG) {
            Log.d(TAG, "Note is pressed");
        }
        if (ExternalStorageHandler.getNotRoot() != null) {
            Intent noteIntent = new Intent(context,
                    UploadNoteActivity.class);
            noteIntent.putExtra("uploadFolder", uploadFolder);
            noteIntent.putExtra("isGroupWare", isGroupware);

            startActivityForResult(noteIntent, 3);
        } else {
            Toast.makeText(context, R.string.dialog_sdcard_error, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Downloads a selection, serving files from the local cache where possible. Does nothing
     * unless the config under key "0" has enableDownloadAndOpen set to 1. Files and folders are
     * sorted into parallel lists; the first entry needing the network while offline shows a toast
     * and cancels the whole batch.
     */
    protected void downloadFiles(ArrayList<FsInfo> fi_ary) {
        ApiConfig _ac = ASUSWebstorage.getApiCfg("0");
        if (
                (_ac != null) && (_ac.enableDownloadAndOpen == 1)
                        ) {
            ArrayList<String> f_dis_ls = new ArrayList<String>();
            ArrayList<Long> f_id_ls = new ArrayList<Long>();
            ArrayList<Long> f_si_ls = new ArrayList<Long>();
            ArrayList<Long> f_fut_ls = new ArrayList<Long>();
            ArrayList<Boolean> f_infected_ls = new ArrayList<Boolean>();
            ArrayList<Boolean> f_privacyrisk_ls = new ArrayList<Boolean>();
            ArrayList<Boolean> f_privacysuspect_ls = new ArrayList<Boolean>();

            ArrayList<String> d_dis_ls = new ArrayList<String>();
            ArrayList<Long> d_id_ls = new ArrayList<Long>();
            ArrayList<Boolean> d_infected_ls = new ArrayList<Boolean>();
            ArrayList<Boolean> d_privacyrisk_ls = new ArrayList<Boolean>();
            ArrayList<Boolean> d_privacysuspect_ls = new ArrayList<Boolean>();


            boolean downloadAllVailed = true;
            for (int _j = 0; _j < fi_ary.size(); _j++) {
                FsInfo.EntryType type = fi_ary.get(_j).entryType;
                if (type == FsInfo.EntryType.File) {
                    String ext = "";
                    int index = fi_ary.get(_j).display.lastIndexOf(".");
                    // index > 0 means a name starting with a dot, such as ".cfg", gets no
                    // extension, while "a.PDF" gives "pdf".
                    if (index > 0) {
                        ext = fi_ary.get(_j).display.substring(index + 1).toLowerCase();

                    }
                    long filetime = 0;
                    try {
                        // lastwritetime is read in seconds and turned into milliseconds; a missing
                        // or bad value leaves 0.
                        filetime = Long.valueOf(fi_ary.get(_j).attribute.getLastwritetime()) * 1000;
                    } catch (Exception e) {
                    }
                    // Cache files are named id.milliseconds.ext, e.g. id 42, lastwritetime 1700
                    // and "a.pdf" give "42.1700000.pdf"; size and modification time must both
                    // match for the cached copy to be used.
                    File f = new File(ExternalStorageHandler.getOpenCacheRoot(), fi_ary.get(_j).id + "." + filetime + "." + ext);
                    if ((f.length() == fi_ary.get(_j).fsize) &&
                            (f.lastModified() == filetime)) {
                        // Yes, download from local
                        BrowseActivityUtility.downloadOfflineFile(context, fi_ary.get(_j), f.getAbsolutePath());
                    } else {
                        if (ASUSWebstorage.haveInternet()) {
                            f_dis_ls
                                    .add(fi_ary.get(_j).display);
                            f_id_ls
                                    .add(Long
                                            .valueOf(fi_ary.get(_j).id));
                            f_si_ls
                                    .add(Long
                                            .valueOf(fi_ary.get(_j).fsize));
                            f_fut_ls.add(fi_ary.get(_j).fileUploadTime);
                            f_infected_ls.add(fi_ary.get(_j).isinfected);
                            f_privacyrisk_ls.add(fi_ary.get(_j).isprivacyrisk);
                            f_privacysuspect_ls.add(fi_ary.get(_j).isprivacysuspect);
                        } else {
                            downloadAllVailed = false;
                            Toast.makeText(context, R.string.dialog_na_server_fail, Toast.LENGTH_LONG).show();
                            break;
                        }
                    }

                } else if (type == FsInfo.EntryType.Folder) {
                    // Folders are never served from cache, so each one needs the network.
                    if (ASUSWebstorage.haveInternet()) {
                        d_dis_ls
                                .add(fi_ary.get(_j).display);
                        d_id_ls
                                .add(Long
                                        .valueOf(fi_ary.get(_j).id));
                        d_infected_ls.add(fi_ary.get(_j).isinfected);
                        d_privacyrisk_ls.add(fi_ary.get(_j).isprivacyrisk);
                        d_privacysuspect_ls.add(fi_ary.get(_j).isprivacysuspect);
                    } else {
                        downloadAllVailed = false;
                        Toast.makeText(context, R.string.dialog_na_server_fail, Toast.LENGTH_LONG).show();
                        break;
                    }
                }
            }
            // fsInfos and folderInfos are reset first, so the request-50 result never sees arrays
            // from an earlier selection.
            if (downloadAllVailed) {
                Intent intent = new Intent();
                intent.putExtra("all_download", true);
                fsInfos = null;
                folderInfos = null;
                if (!f_dis_ls.isEmpty()) {
                    // fsInfos and folderInfos are kept in fields so the request-50 result can hand
                    // them to MultiDownloadAction after the picker returns. A later call
                    // overwrites them. If one kind is absent, its field is left null.
                    fsInfos = new FsInfo[f_dis_ls
                            .size()];
                    String dis[] = new String[f_dis_ls.size()];
                    f_dis_ls.toArray(dis);
                    long id[] = new long[f_id_ls.size()];
                    long si[] = new long[f_si_ls.size()];
                    long fut[] = new long[f_fut_ls.size()];
                    boolean infected[] = new boolean[f_infected_ls.size()];
                    boolean privacyrisk[] = new boolean[f_privacyrisk_ls.size()];
                    boolean privacysuspect[] = new boolean[f_privacysuspect_ls.size()];
                    for (int i = 0; i < fsInfos.length; i++) {
                        fsInfos[i] = new FsInfo();
                        fsInfos[i].display = (f_dis_ls
                                .get(i));
                        fsInfos[i].id = Long.toString(f_id_ls
                                .get(i));
                        fsInfos[i].fsize = (f_si_ls
                                .get(i));
                        fsInfos[i].fileUploadTime = (f_fut_ls
                                .get(i));
                        fsInfos[i].entryType = FsInfo.EntryType.File;
                        fsInfos[i].isinfected = (f_infected_ls.get(i));
                        fsInfos[i].isprivacyrisk = (f_privacyrisk_ls.get(i));
                        fsInfos[i].isprivacysuspect = (f_privacysuspect_ls.get(i));

                        id[i] = f_id_ls.get(i);

                        si[i] = f_si_ls.get(i);
                        fut[i] = f_fut_ls.get(i);
                        infected[i] = f_infected_ls.get(i);
                        privacyrisk[i] = f_privacyrisk_ls.get(i);
                        privacysuspect[i] = f_privacysuspect_ls.get(i);


                    }

                    // These extras are read only by FolderActivity on the pre-Lollipop path; the
                    // tree picker path uses the fields instead.
                    intent.putExtra("fi.display", dis);
                    intent.putExtra("fi.id", id);
                    intent.putExtra("fi.si", si);
                    intent.putExtra("fi.fileUploadTime", fut);
                    intent.putExtra("fi.isinfected", infected);
                    intent.putExtra("fi.privacyrisk", privacyrisk);
                    intent.putExtra("fi.privacysuspect", privacysuspect);
                }

                if (!d_dis_ls.isEmpty()) {
                    folderInfos = new FsInfo[d_id_ls
                            .size()];
                    String dis[] = new String[d_dis_ls
                            .size()];
                    d_dis_ls.toArray(dis);
                    long id[] = new long[d_id_ls
                            .size()];
                    boolean infected[] = new boolean[d_infected_ls.size()];
                    boolean privacyrisk[] = new boolean[d_privacyrisk_ls.size()];
                    boolean privacysuspect[] = new boolean[d_privacysuspect_ls.size()];
                    for (int i = 0; i < folderInfos.length; i++) {
                        folderInfos[i] = new FsInfo();

                        folderInfos[i].id = Long.toString(d_id_ls.get(i));
                        folderInfos[i].display = d_dis_ls.get(i);
                        folderInfos[i].isinfected = (d_infected_ls.get(i));
                        folderInfos[i].isprivacyrisk = (d_privacyrisk_ls.get(i));
                        folderInfos[i].entryType = FsInfo.EntryType.Folder;
                        folderInfos[i].isprivacysuspect = (d_privacysuspect_ls.get(i));


                        id[i] = d_id_ls.get(i);

                        infected[i] = d_infected_ls.get(i);
                        privacyrisk[i] = d_privacyrisk_ls.get(i);
                        privacysuspect[i] = d_privacysuspect_ls.get(i);


                    }
                    intent.putExtra("folder.display", dis);
                    intent.putExtra("folder.id", id);
                    intent.putExtra("folder.isinfected", infected);
                    intent.putExtra("folder.privacyrisk", privacyrisk);
                    intent.putExtra("folder.privacysuspect", privacysuspect);
                }
                {
                    // From Lollipop the system folder-tree picker chooses the target under request
                    // 50 with persistable read and write grants; older versions open
                    // FolderActivity with the extras.
                    if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
                        Intent intent2 = new Intent(Intent.ACTION_OPEN_DOCUMENT_TREE);
                        intent2.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION
                                | Intent.FLAG_GRANT_WRITE_URI_PERMISSION
                                | Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION
                                | Intent.FLAG_GRANT_PREFIX_URI_PERMISSION
                        );
                        startActivityForResult(intent2, 50);
                    } else {
                        intent.setClass(context, FolderActivity.class);
                        startActivity(intent);
                    }
                }
            }
        }
    }

    @Override
    protected void createFolderFunction() {
        super.createFolderFunction();
        if (bv == null || bv.isBackup() || bv.isReadOnly() || !(bv
            .getBrowseType() == BrowseToObject.BrowseType.Browse)) {
            return;
        }
        uploadFolder = Long.valueOf(0);
        if (bv.getBrowseFolderId().equals(
                "system." + baseDrawerActivity.apiConfig.packageDisplay + ".home.root")) {
            uploadFolder = Long.valueOf(0);
        } else {
            uploadFolder = Long.valueOf(bv.getBrowseFolderId());
        }
        inputFileNameDialog.showCreateCloudFolderDialog(baseDrawerActivity.apiConfig, fsInfoRecyclerViewAdapter, String.valueOf(uploadFolder), null, false);
    }
}
