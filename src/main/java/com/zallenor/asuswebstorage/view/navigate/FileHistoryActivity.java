/*
 * Shows the version history of one file passed in through the launching intent and lets the user
 * download or open any listed version. The config is chosen from the intent's area, and the
 * history is then loaded by an asynchronous task whose results arrive through the
 * AsyncTaskListener callbacks; those callbacks build or refresh the adapter with the current
 * version placed first. Tapping a row opens a bottom-sheet menu whose download and open entries
 * first request storage permission and then check the row's privacy and infection flags. Downloads
 * pick a destination and finish in onActivityResult through pendingFileInfo. Opens pass the file
 * to the preview screen through the application's play list, or download and open it directly.
 */
package com.zallenor.asuswebstorage.view.navigate;

import android.content.Intent;
import android.content.res.TypedArray;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zallenor.asuswebstorage.ASUSWebstorage;
import com.zallenor.asuswebstorage.R;
import com.zallenor.asuswebstorage.model.IconContextMenuItem;
import com.zallenor.asuswebstorage.ansytask.AddDownloadTask;
import com.zallenor.asuswebstorage.ansytask.DownloadAndOpenTask;
import com.zallenor.asuswebstorage.ansytask.GetFileHistoryListTask;
import com.zallenor.asuswebstorage.ansytask.tasklistener.AsyncTaskListener;
import com.zallenor.asuswebstorage.DownloadService;
import com.zallenor.asuswebstorage.view.common.BaseToolbarActivity;
import com.zallenor.asuswebstorage.view.present.FilePreviewActivity;
import com.zallenor.asuswebstorage.view.component.DialogHelper;
import com.zallenor.asuswebstorage.view.component.FsMenuBottomSheet;
import com.zallenor.asuswebstorage.view.component.FsMenuComponent;
import com.zallenor.asuswebstorage.view.component.SnackBarComponent;
import com.zallenor.asuswebstorage.view.viewadapter.FileHistoryViewAdapter;
import com.zallenor.asuswebstorage.utility.PermissionUtil;
import com.zallenor.asuswebstorage.utility.SharedPreferencesUtility;
import com.zallenor.asuswebstorage.utility.DateUtility;
import com.zallenor.asuswebstorage.view.util.GoPageUtil;
import com.zallenor.asuswebstorage.utility.ItemFormatUtility;
import com.zallenor.asuswebstorage.utility.MediaUtility;
import com.zallenor.asuswebstorage.handler.entity.FsInfo;
import com.zallenor.asuswebstorage.sqlite.entity.DownloadItem;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import net.obmevia.aws.api.ApiConfig;
import net.obmevia.aws.api.entity.GetFileHistoryResponse;
import net.obmevia.aws.api.entity.HistoryFileInfo;

public class FileHistoryActivity extends BaseToolbarActivity implements AsyncTaskListener {
    private static final String TAG = FileHistoryActivity.class.getSimpleName();

    private RecyclerView recyclerView;

    private GetFileHistoryListTask loadTask;
    private DownloadAndOpenTask downloadTask;
    private TextView reserveDaysView;
    private TextView ownerView;
    private FileHistoryViewAdapter historyAdapter;
    private ApiConfig apiConfig;
    /**
     * The file whose history is shown, built from the intent extras. downloadFile and openApiFile
     * overwrite its version, size and flags with those of the chosen row, so later actions see the
     * values of the last row acted on.
     */
    private FsInfo fileInfo;
    /**
     * Set by downloadFile just before the destination picker is shown and read back in
     * onActivityResult. It refers to the same object as fileInfo, so it also sees any later change
     * to fileInfo.
     */
    private FsInfo pendingFileInfo;
    /**
     * Area number from the intent, defaulting to 0. It selects the API config and is passed to
     * DownloadAndOpenTask.
     */
    private int area = 0;
    /**
     * Creation time of the current version in seconds, kept as a string; it is multiplied by 1000
     * before it becomes a Date.
     */
    private String createTime;
    /**
     * Kept in a field so onRequestPermissionsResult can forward the system's answer to the
     * requester that asked.
     */
    private PermissionUtil permissionRequester = null;
    /**
     * Set when the history load reports 219; it makes DownloadAndOpenTask ask for version 0
     * instead of the row's version.
     */
    private boolean noHistory = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        initContentView();
        initList();
    }

    private void initContentView() {
        setContentView(R.layout.activity_file_history);
        getSupportActionBar().setTitle(R.string.pagetitle_versions);
        setNavigationAction(finishAction);

        // This area-0 config is only a default; it is replaced below once the area extra has been
        // read.
        apiConfig = ASUSWebstorage.getApiCfg("0");
        Intent intent = getIntent();
        if (intent != null && intent.getExtras() != null) {
            Bundle bundle = getIntent().getExtras();
            // The FsInfo is built from the whole extras bundle, while area and createTime are read
            // as separate extras.
            fileInfo = new FsInfo(bundle);
            area = intent.getIntExtra("area", 0);
            createTime = intent.getStringExtra("createTime");
        }
        apiConfig = ASUSWebstorage.getApiCfg(String.valueOf(area));
        ownerView = findViewById(R.id.tv_file_history_owner);
        reserveDaysView = findViewById(R.id.tvReserveDays);
        // The reserve notice is hidden when either the minimum reserve days or the minimum reserve
        // versions is zero.
        if(apiConfig.getMinReserveDays() == 0 || apiConfig.getMinReserveVers() == 0) {
            reserveDaysView.setVisibility(View.GONE);
        } else {
            reserveDaysView.setVisibility(View.VISIBLE);

            String reserveString = getString(R.string.dialog_file_history_30days);
            // The string resource holds the literal "30", which is swapped for the configured day
            // count, so a value of 14 turns every "30" in the text into "14".
            reserveString = reserveString.replace("30", String.valueOf(apiConfig.getMinReserveDays()));
            reserveDaysView.setText(reserveString);
        }
    }

    private void initList() {
        recyclerView = findViewById(R.id.rv_file_history);

        // Existing decorations are removed before the divider is added, so that setting up the
        // list again does not stack more dividers.
        DividerListItemDecoration divider = new DividerListItemDecoration(this, LinearLayoutManager.VERTICAL);
        if (recyclerView.getItemDecorationCount() > 0) {
            for (int i = 0; i < recyclerView.getItemDecorationCount(); ++i) {
                recyclerView.removeItemDecorationAt(i);
            }
        }
        recyclerView.addItemDecoration(divider);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));

        // Any history load still in flight is cancelled before a new one starts.
        if (loadTask != null && !loadTask.isCancelled()) loadTask.cancel(true);
        loadTask = new GetFileHistoryListTask(this, apiConfig, fileInfo.id, this);
        loadTask.execute(null, (Void[]) null);
    }

    /**
     * The row is read by position from the adapter's list, whose index 0 is the current version
     * that taskSuccess prepends. On success, action 0 downloads and any other value opens the
     * file; on refusal a snackbar offers a shortcut to the system settings.
     */
    private void checkStoragePermission(final int action, final int position) {//    0=執行下載   1=執行開啟檔案
        final HistoryFileInfo currentItem = historyAdapter.getFileHistoryList().get(position);

        String[] permissions = {android.Manifest.permission.WRITE_EXTERNAL_STORAGE, android.Manifest.permission.READ_EXTERNAL_STORAGE};
        permissionRequester = new PermissionUtil(this, permissions, new PermissionUtil.RequestListener() {
            private void openAppSettings(View view) {
                GoPageUtil.goSystemSetting(FileHistoryActivity.this);
            }

            @Override
            public void requestFail(String[] permissions) {
                SnackBarComponent.showSnackBar(FileHistoryActivity.this, findViewById(R.id.base_layout_main_block),
                        R.string.storage_access_required_download, R.string.tab_seeting_butt, view -> openAppSettings(view));
            }

            @Override
            public void requestSuccess() {
                if (action == 0) {
                    downloadFile(currentItem);
                } else {
                    openFile(currentItem);
                }
            }
        });
        permissionRequester.requestPermissions();
    }

    private void showItemMenu(final int position) {
        // Names and icons come from two parallel resource arrays and are matched by index. Only
        // the preview entry is kept, plus the download entry when enableDownloadAndOpen is 1.
        String[] itemNames = getResources().getStringArray(R.array.file_item_menu);
        TypedArray itemIcons = getResources().obtainTypedArray(R.array.file_item_menu_icon);
        List<IconContextMenuItem> itemList = new ArrayList<>();
        for (int i = 0; i < itemNames.length; i++) {
            IconContextMenuItem item = new IconContextMenuItem(this, itemNames[i], itemIcons.getResourceId(i, -1), i);
            int icon = itemIcons.getResourceId(i, -1);
            if (((icon == R.drawable.icon_menu_download_operating && apiConfig != null && apiConfig.enableDownloadAndOpen == 1)) ||
                    (icon == R.drawable.icon_menu_preview)) {
                itemList.add(item);
            }
        }
        final FsMenuBottomSheet dialog = new FsMenuBottomSheet(this);
        dialog.setFsInfo(fileInfo);
        dialog.setMenuList(itemList);
        // Only the download and open callbacks act; each uses the position captured by
        // showItemMenu rather than the FsInfo it receives. The other callbacks are left empty
        // because this menu never lists those entries.
        dialog.setOnItemClickListener(new FsMenuComponent.OnMenuItemClickListener() {
            @Override
            public void onCreatePPT(FsInfo fileEntry) {

            }

            @Override
            public void onDownloadClick(FsInfo fileEntry) {
                checkStoragePermission(0, position);
            }

            @Override
            public void onOpenClick(FsInfo fileEntry) {
                checkStoragePermission(1, position);
            }

            @Override
            public void onShare(FsInfo fileEntry) {

            }

            @Override
            public void onRenameClick(FsInfo fileEntry) {

            }

            @Override
            public void onDeleteClick(FsInfo fileEntry) {

            }

            @Override
            public void onMoveClick(FsInfo fileEntry) {

            }

            @Override
            public void onCopyClick(FsInfo fileEntry) {

            }

            @Override
            public void onStarClick(FsInfo fileEntry) {

            }

            @Override
            public void onRejectShareClick(FsInfo fileEntry) {

            }

            @Override
            public void onOfficeOpenClick(FsInfo fileEntry) {

            }

            @Override
            public void onCopyShareLink(FsInfo fileEntry) {

            }

            @Override
            public void onMessageClick(FsInfo fileEntry) {

            }

            @Override
            public void onOfflineClick(FsInfo fileEntry) {

            }

            @Override
            public void onCreateFolder(FsInfo fileEntry) {

            }

            @Override
            public void onUploadNote(FsInfo fileEntry) {

            }

            @Override
            public void onUploadPicture(FsInfo fileEntry) {

            }

            @Override
            public void onUploadVideo(FsInfo fileEntry) {

            }

            @Override
            public void onUploadAudio(FsInfo fileEntry) {

            }

            @Override
            public void onUploadFile(FsInfo fileEntry) {

            }

            @Override
            public void onCreateDoc(FsInfo fileEntry) {

            }

            @Override
            public void onCreateSheet(FsInfo fileEntry) {

            }

            @Override
            public void onVersionClick(FsInfo fileEntry) {

            }
        });
        dialog.showListBottomSheet();
    }

    private void downloadFile(HistoryFileInfo currentItem) {
        // A row flagged as privacy risk or suspect is refused only when blockPrivacyRiskDownload
        // is 1. An infected row is refused in any case, and the infection check is reached only
        // when the privacy block does not apply.
        if ((currentItem.isPrivacyRisk() || currentItem.isPrivacySuspect()) && apiConfig.blockPrivacyRiskDownload == 1) {
            DialogHelper.showConfirm(this,
                    getString(R.string.file_long_click_download_to),
                    (fileInfo.isprivacyrisk ?
                            getString(R.string.omniprotect_a_sensitive_nodownload) :
                            getString(R.string.omniprotect_a_doubts_nodownload)),
                    getString(R.string.Btn_confirm), null);
        } else if (currentItem.isIsinfected()) {
            DialogHelper.showMessage(this, getString(R.string.file_long_click_download_to),
                    getString(R.string.data_infected_download_deny), null);
        } else {
            // The chosen row's size and version are copied onto fileInfo, so the download record
            // later built from pendingFileInfo names that version and not the current one.
            fileInfo.fsize = currentItem.getSize();
            fileInfo.version = String.valueOf(currentItem.getVersion());
            pendingFileInfo = fileInfo;
            // The flow continues in onActivityResult once the picker returns a location.
            MediaUtility.selectStorageFolderPath(this);
        }
    }

    private void onItemClick(View view, int position) {
        showItemMenu(position);
    }

    private void openApiFile(final HistoryFileInfo currentItem) {
        // When this check against "1.6.0" returns true, every attribute of the chosen row is
        // copied onto fileInfo. The file then goes straight to the preview screen as a one-item
        // play list with index 0 and browse type -512, and the file-type branches below are
        // skipped.
        if (ASUSWebstorage.getVersionCode(SharedPreferencesUtility.getInfoRelayVersion(FileHistoryActivity.this), "1.6.0")) {
            fileInfo.version = String.valueOf(currentItem.getVersion());
            fileInfo.fsize = currentItem.getSize();
            fileInfo.contributor = currentItem.getContributor();
            fileInfo.contributorNickname = currentItem.getContributorNickname();
            fileInfo.isprivacyrisk = currentItem.isPrivacyRisk();
            fileInfo.isprivacysuspect = currentItem.isPrivacySuspect();
            fileInfo.isinfected = currentItem.isIsinfected();
            // for preview file
            List<FsInfo> cameraUploadFiles = new ArrayList<>();
            cameraUploadFiles.add(fileInfo);
            ((ASUSWebstorage) getApplicationContext()).playList = cameraUploadFiles;
            ((ASUSWebstorage) getApplicationContext()).playIdx = 0;

            Intent intent = new Intent(this, FilePreviewActivity.class);
            intent.putExtra("nowBrowseType", -512);
            startActivity(intent);
            return;
        }

        // Otherwise the branch is chosen from the file's display name: images and documents go to
        // the preview screen, and all other types are downloaded and opened by a task.
        ItemFormatUtility.FileTypeModel fileType = ItemFormatUtility.canConvertFormatFunction(fileInfo.display);
        if (fileType == ItemFormatUtility.FileTypeModel.IMAGE) {
            fileInfo.version = String.valueOf(currentItem.getVersion());
            // for preview file
            List<FsInfo> cameraUploadFiles = new ArrayList<>();
            cameraUploadFiles.add(fileInfo);
            ((ASUSWebstorage) getApplicationContext()).playList = cameraUploadFiles;
            ((ASUSWebstorage) getApplicationContext()).playIdx = 0;
            ((ASUSWebstorage) getApplicationContext()).playArea = 0;
            Intent intent = new Intent(this, FilePreviewActivity.class);
            // Images open read-only, and the play area is reset to 0 for this preview.
            intent.putExtra("isOnlyRead", true);
            startActivity(intent);
        } else if (fileType == ItemFormatUtility.FileTypeModel.DOCUMENT) {
            fileInfo.version = String.valueOf(currentItem.getVersion());
            // for preview file
            List<FsInfo> docUploadFiles = new ArrayList<>();
            docUploadFiles.add(fileInfo);
            ((ASUSWebstorage) getApplicationContext()).playList = docUploadFiles;
            ((ASUSWebstorage) getApplicationContext()).playIdx = 0;
            Intent intent = new Intent(this, com.zallenor.asuswebstorage.view.present.FilePreviewActivity.class);
            // Documents carry the chosen version as an extra, besides the version already written
            // on fileInfo.
            intent.putExtra("version", currentItem.getVersion());
            startActivity(intent);
        } else {
            // A previous download-and-open that is still running is cancelled so that only one
            // runs at a time.
            if (downloadTask != null && !downloadTask.isCancelled()) {
                downloadTask.cancel(true);
            }
            // The row's creation time is passed in milliseconds. When noHistory is set, version 0
            // is requested even though the only row shows version 1.
            downloadTask = new DownloadAndOpenTask(this, area, apiConfig, Long.parseLong(
                    fileInfo.id), fileInfo.display, currentItem.getSize(), currentItem.getCreatedtime().getTime(), (noHistory ? 0 : currentItem.getVersion()));
            downloadTask.execute(null, (Void[]) null);
        }
    }

    private void openFile(HistoryFileInfo currentItem) {
        // Same privacy rule as downloadFile, with an open-specific message. Rows that pass go to
        // openApiFile without an infection check at this point.
        if ((currentItem.isPrivacyRisk() || currentItem.isPrivacySuspect()) && apiConfig.blockPrivacyRiskDownload == 1) {
            DialogHelper.showConfirm(this,
                    getString(R.string.file_long_click_open),
                    (fileInfo.isprivacyrisk ?
                            getString(R.string.sensitive_personal_not_allow_open) :
                            getString(R.string.omniprotect_a_doubts_nodownload)),
                    getString(R.string.Btn_confirm), null);
        } else {
            openApiFile(currentItem);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful result with request code 48 is handled, and pendingFileInfo must
        // already have been set by downloadFile.
        if (resultCode == RESULT_OK && requestCode == 48) {
            Uri localUri = data.getData();

            DownloadItem request = new DownloadItem();

            request.fileid = Long.parseLong(pendingFileInfo.id);
            request.userid = apiConfig.userid;
            request.homeid = apiConfig.deviceId;
            request.filename = pendingFileInfo.display;
            request.size = pendingFileInfo.fsize;
            request.fileuploadtime = pendingFileInfo.fileUploadTime;
            request.status = 0;
            // The version string was written by String.valueOf on an int in downloadFile, so it
            // parses back to that number.
            request.version = Integer.parseInt(pendingFileInfo.version);
            // The status starts at 0 and is overwritten in the order risk, suspect, infected, so
            // the last true flag wins; a file that is both risky and infected is queued as
            // ISINFECTED.
            if (pendingFileInfo.isprivacyrisk) {
                request.status = DownloadItem.PRIVACY_RISK;
            }
            if (pendingFileInfo.isprivacysuspect) {
                request.status = DownloadItem.PRIVACY_SUSPECT;
            }
            if (pendingFileInfo.isinfected) {
                request.status = DownloadItem.ISINFECTED;
            }
            // The download service is told that a single-file download follows before the item is
            // queued.
            DownloadService.downloadType = 1;
            // The returned URI is passed as a string together with the prepared record and the
            // user id.
            AddDownloadTask task = new AddDownloadTask(this, localUri.toString(), request, apiConfig.userid, request.filename);
            task.execute(null, (Void[]) null);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (permissionRequester != null) {
            // Forwarding lets the PermissionUtil created in checkStoragePermission call its
            // requestSuccess or requestFail.
            permissionRequester.requestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    /**
     * Tapping a row opens the bottom-sheet menu for that position.
     */
    private FileHistoryViewAdapter.OnItemClickListener itemClickListener = (view, position) -> onItemClick(view, position);

    /**
     * This listener opens the row at once through openFile, without the menu or the storage
     * permission request.
     */
    private FileHistoryViewAdapter.OnViewClickListener itemActionListener = new FileHistoryViewAdapter.OnViewClickListener() {
        @Override
        public void onClick(HistoryFileInfo currentItem) {
            openFile(currentItem);
        }
    };

    @Override
    public void taskFail(Object trigger) {
        // Any failed history load shows a generic server error dialog, and the list is left as it
        // was.
        DialogHelper.showConfirm(this, getString(R.string.dialog_svr_err), getString(R.string.dialog_na_server_fail), getString(R.string.Btn_confirm), null);
    }

    @Override
    public void taskSuccess(Object trigger, Object data) {
        // Only results triggered by the history task are handled; any other trigger is ignored.
        if (trigger.equals(GetFileHistoryListTask.TAG)) {
            GetFileHistoryResponse response = (GetFileHistoryResponse) data;
            List<HistoryFileInfo> infoList = response.getFilehistory();
            // The server's list is joined by a row for the current version, built from fileInfo
            // and createTime. Inserting it at index 0 puts the current version first and shifts
            // every server row down by one position.
            HistoryFileInfo newest = new HistoryFileInfo();
            // fileInfo.version must be a decimal integer string, or parsing throws.
            newest.setVersion(Integer.parseInt(fileInfo.version));
            newest.setContributor(fileInfo.contributor);
            newest.setContributorNickname(fileInfo.contributorNickname);
            // createTime is trimmed and read as seconds, so " 1600000000" becomes 1600000000000
            // milliseconds. The same value feeds both the Date and the formatted string.
            long time = (Long.parseLong((createTime.trim())) * 1000);
            newest.setCreatedtime(new Date(time));
            newest.setOrigintime(DateUtility.LongTimeConvertToDateString(DateUtility.DATA_AND_TIME_DASH, time));
            newest.setPrivacyRisk(fileInfo.isprivacyrisk);
            newest.setPrivacySuspect(fileInfo.isprivacysuspect);
            newest.setSize(fileInfo.fsize);
            newest.setIsinfected(fileInfo.isinfected);
            infoList.add(0, newest);

            String owner;
            // The owner shown is the nickname if it is non-empty, else the response owner if
            // non-empty, else the owner stored in fileInfo.
            if (response.getOwnerNickname() == null || (response.getOwnerNickname() != null && response.getOwnerNickname().equals("")))
                owner = response.getOwner() == null || (response.getOwner() != null && response.getOwner().equals("")) ? fileInfo.owner : response.getOwner();
            else
                owner = response.getOwnerNickname();

            ownerView.setText(String.format("%s %s", getString(R.string.sharing_list_display_owner), owner));

            // The adapter and its listeners are set up on the first result only; a later result
            // replaces the list and refreshes the view.
            if (historyAdapter == null) {
                historyAdapter = new FileHistoryViewAdapter(FileHistoryActivity.this,
                        fileInfo.display, infoList);
                recyclerView.setAdapter(historyAdapter);
                historyAdapter.setOnItemClickListener(itemClickListener);
                historyAdapter.setOnViewClickListener(itemActionListener);
            } else {
                historyAdapter.setFileHistoryList(infoList);
                historyAdapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    public void taskOtherProblem(Object trigger, Object data) {
        // The value 219 is handled as a file with no stored history: a single row for version 1 is
        // built from createTime and the file's own size and flags. Any other value shows the same
        // server error dialog as taskFail.
        if (data != null && data.toString().equals("219")) {
            // Set before the row is shown, so any later download-and-open from this list requests
            // version 0.
            noHistory = true;
            List<HistoryFileInfo> infoList = new ArrayList<>();
            HistoryFileInfo newest = new HistoryFileInfo();
            // Unlike the row built in taskSuccess, this one uses version 1 instead of
            // fileInfo.version, and it sets no contributor nickname.
            newest.setVersion(1);
            newest.setCreatedtime(new Date(Long.parseLong((createTime)) * 1000));
            newest.setOrigintime(DateUtility.LongTimeConvertToDateString(DateUtility.DATA_AND_TIME_DASH,
                    (Long.parseLong((createTime)) * 1000)));
            newest.setContributor(fileInfo.contributor);
            newest.setSize(fileInfo.fsize);
            newest.setIsinfected(fileInfo.isinfected);
            newest.setPrivacyRisk(fileInfo.isprivacyrisk);
            newest.setPrivacySuspect(fileInfo.isprivacysuspect);
            infoList.add(newest);

            // The adapter is set up as in taskSuccess: created once, then only its list is
            // replaced and refreshed.
            if (historyAdapter == null) {
                historyAdapter = new FileHistoryViewAdapter(FileHistoryActivity.this,
                        fileInfo.display, infoList);
                recyclerView.setAdapter(historyAdapter);
                historyAdapter.setOnItemClickListener(itemClickListener);
                historyAdapter.setOnViewClickListener(itemActionListener);
            } else {
                historyAdapter.setFileHistoryList(infoList);
                historyAdapter.notifyDataSetChanged();
            }
        } else {
            DialogHelper.showConfirm(this, getString(R.string.dialog_svr_err), getString(R.string.dialog_na_server_fail), getString(R.string.Btn_confirm), null);
        }
    }

    /**
     * The toolbar's navigation button simply closes this screen.
     */
    private NavigationAction finishAction = new NavigationAction() {
        @Override
        public void onNavigationClick() {
            finish();
        }
    };
}
