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
import com.zallenor.asuswebstorage.model.FileMenuItem;
import com.zallenor.asuswebstorage.task.FileCreateTask;
import com.zallenor.asuswebstorage.task.FileDownloadTask;
import com.zallenor.asuswebstorage.task.FileHistoryTask;
import com.zallenor.asuswebstorage.callback.TaskCallback;
import com.zallenor.asuswebstorage.services.DownloadService;
import com.zallenor.asuswebstorage.view.common.BaseToolbarActivity;
import com.zallenor.asuswebstorage.view.component.FilePreviewActivity;
import com.zallenor.asuswebstorage.view.component.DialogHelper;
import com.zallenor.asuswebstorage.view.component.FileMenuDialog;
import com.zallenor.asuswebstorage.view.component.FileActionMenu;
import com.zallenor.asuswebstorage.view.component.SnackbarHelper;
import com.zallenor.asuswebstorage.view.viewadapter.FileHistoryViewAdapter;
import com.zallenor.asuswebstorage.utility.PermissionRequest;
import com.zallenor.asuswebstorage.utility.PreferenceStore;
import com.zallenor.asuswebstorage.utility.DateFormats;
import com.zallenor.asuswebstorage.utility.Navigator;
import com.zallenor.asuswebstorage.utility.FileTypeUtil;
import com.zallenor.asuswebstorage.data.entity.FileEntry;
import com.zallenor.asuswebstorage.transfer.entity.DownloadRequest;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import net.obmevia.aws.api.ApiConfig;
import net.obmevia.aws.api.entity.GetFileHistoryResponse;
import net.obmevia.aws.api.entity.HistoryFileInfo;

public class FileHistoryActivity extends BaseToolbarActivity implements TaskCallback {
    private static final String TAG = FileHistoryActivity.class.getSimpleName();

    private RecyclerView recyclerView;

    private FileHistoryTask loadTask;
    private FileDownloadTask downloadTask;
    private TextView reserveDaysView;
    private TextView ownerView;
    private FileHistoryViewAdapter historyAdapter;
    private ApiConfig apiConfig;
    private FileEntry fileInfo;
    private FileEntry pendingFileInfo;
    private int area = 0;
    private String createTime;
    private PermissionRequest permissionRequester = null;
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

        apiConfig = ASUSWebstorage.getApiConfig("0");
        Intent intent = getIntent();
        if (intent != null && intent.getExtras() != null) {
            Bundle bundle = getIntent().getExtras();
            fileInfo = new FileEntry(bundle);
            area = intent.getIntExtra("area", 0);
            createTime = intent.getStringExtra("createTime");
        }
        // The first lookup uses area "0". The config is fetched again here with the area from the
        // intent, or 0 when the intent carries no extras.
        apiConfig = ASUSWebstorage.getApiConfig(String.valueOf(area));
        ownerView = findViewById(R.id.tv_file_history_owner);
        reserveDaysView = findViewById(R.id.tvReserveDays);
        // The retention note is shown only when both the minimum days and the minimum versions are
        // non-zero.
        if(apiConfig.getMinReserveDays() == 0 || apiConfig.getMinReserveVers() == 0) {
            reserveDaysView.setVisibility(View.GONE);
        } else {
            reserveDaysView.setVisibility(View.VISIBLE);

            String reserveString = getString(R.string.dialog_file_history_30days);
            // The literal "30" in the string resource is swapped for the configured day count, so
            // with 7 days "30" becomes "7". If the string holds no "30", the text is left
            // unchanged.
            reserveString = reserveString.replace("30", String.valueOf(apiConfig.getMinReserveDays()));
            reserveDaysView.setText(reserveString);
        }
    }

    private void initList() {
        recyclerView = findViewById(R.id.rv_file_history);

        DividerListItemDecoration divider = new DividerListItemDecoration(this, LinearLayoutManager.VERTICAL);
        if (recyclerView.getItemDecorationCount() > 0) {
            for (int i = 0; i < recyclerView.getItemDecorationCount(); ++i) {
                recyclerView.removeItemDecorationAt(i);
            }
        }
        recyclerView.addItemDecoration(divider);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));

        // A previous load still running is cancelled, so its result cannot overwrite the new one.
        if (loadTask != null && !loadTask.isCancelled()) loadTask.cancel(true);
        loadTask = new FileHistoryTask(this, apiConfig, fileInfo.fileId, this);
        loadTask.startTask(null, null);
    }

    private void checkStoragePermission(final int action, final int position) {//    0=執行下載   1=執行開啟檔案
        // The item is captured by position now, so the permission callback acts on the row that
        // was tapped, even though it runs later.
        final HistoryFileInfo currentItem = historyAdapter.getFileHistoryList().get(position);

        String[] permissions = {android.Manifest.permission.WRITE_EXTERNAL_STORAGE, android.Manifest.permission.READ_EXTERNAL_STORAGE};
        permissionRequester = new PermissionRequest(this, permissions, new PermissionRequest.PermissionCallback() {
            private void openAppSettings(View view) {
                Navigator.openAppSettings(FileHistoryActivity.this);
            }

            @Override
            public void onDenied(String[] permissions) {
                SnackbarHelper.showWithAction(FileHistoryActivity.this, findViewById(R.id.base_layout_main_block),
                        R.string.storage_access_required_download, R.string.tab_seeting_butt, view -> openAppSettings(view));
            }

            @Override
            public void onGranted() {
                // An action of 0 downloads, and any other value opens the file.
                if (action == 0) {
                    downloadFile(currentItem);
                } else {
                    openFile(currentItem);
                }
            }
        });
        permissionRequester.request();
    }

    private void showItemMenu(final int position) {
        String[] itemNames = getResources().getStringArray(R.array.file_item_menu);
        TypedArray itemIcons = getResources().obtainTypedArray(R.array.file_item_menu_icon);
        List<FileMenuItem> itemList = new ArrayList<>();
        for (int i = 0; i < itemNames.length; i++) {
            FileMenuItem item = new FileMenuItem(this, itemNames[i], itemIcons.getResourceId(i, -1), i);
            int icon = itemIcons.getResourceId(i, -1);
            // Of the shared file menu, only preview is always kept. Download is kept only when the
            // config is present and allows download and open.
            if (((icon == R.drawable.icon_menu_download_operating && apiConfig != null && apiConfig.enableDownloadAndOpen == 1)) ||
                    (icon == R.drawable.icon_menu_preview)) {
                itemList.add(item);
            }
        }
        final FileMenuDialog dialog = new FileMenuDialog(this);
        dialog.setFileEntry(fileInfo);
        dialog.setMenuItems(itemList);
        dialog.setActionListener(new FileActionMenu.FileActionListener() {
            @Override
            public void onPreview(FileEntry fileEntry) {
                int sortOption = PreferenceStore.getSortOption(FileHistoryActivity.this);
                // The preview needs an adapter, and an empty one is built with the user's saved
                // sort option.
                FileListAdapter adapter = new FileListAdapter(FileHistoryActivity.this, new ArrayList<FileEntry>(), apiConfig, sortOption);
                dialog.openPreview(FileHistoryActivity.this, apiConfig, fileEntry, adapter, position);
            }

            @Override
            public void onDownload(FileEntry fileEntry) {
                checkStoragePermission(0, position);
            }

            @Override
            public void onOpen(FileEntry fileEntry) {
                checkStoragePermission(1, position);
            }

            @Override
            public void onShare(FileEntry fileEntry) {

            }

            @Override
            public void onRename(FileEntry fileEntry) {

            }

            @Override
            public void onDelete(FileEntry fileEntry) {

            }

            @Override
            public void onMove(FileEntry fileEntry) {

            }

            @Override
            public void onCopy(FileEntry fileEntry) {

            }

            @Override
            public void onAddFavorite(FileEntry fileEntry) {

            }

            @Override
            public void onRemoveFavorite(FileEntry fileEntry) {

            }

            @Override
            public void onShowProperties(FileEntry fileEntry) {

            }

            @Override
            public void onShareLink(FileEntry fileEntry) {

            }

            @Override
            public void onComment(FileEntry fileEntry) {

            }

            @Override
            public void onMakeOffline(FileEntry fileEntry) {

            }

            @Override
            public void onOpenWith(FileEntry fileEntry) {

            }

            @Override
            public void onSendEmail(FileEntry fileEntry) {

            }

            @Override
            public void onCompress(FileEntry fileEntry) {

            }

            @Override
            public void onExtract(FileEntry fileEntry) {

            }

            @Override
            public void onRestore(FileEntry fileEntry) {

            }

            @Override
            public void onLock(FileEntry fileEntry) {

            }

            @Override
            public void onUnlock(FileEntry fileEntry) {

            }

            @Override
            public void onCollaborate(FileEntry fileEntry) {

            }

            @Override
            public void onShowHistory(FileEntry fileEntry) {

            }
        });
        dialog.showMenu();
    }

    private void downloadFile(HistoryFileInfo currentItem) {
        // When blocking is enabled, a privacy-flagged version is refused before the infected
        // check, so an infected file that is also flagged gets the privacy message. The message
        // text follows fileInfo's flag, not the row's.
        if ((currentItem.isPrivacyRisk() || currentItem.isPrivacySuspect()) && apiConfig.blockPrivacyRiskDownload == 1) {
            DialogHelper.showConfirm(this,
                    getString(R.string.file_long_click_download_to),
                    (fileInfo.privacyRisk ?
                            getString(R.string.omniprotect_a_sensitive_nodownload) :
                            getString(R.string.omniprotect_a_doubts_nodownload)),
                    getString(R.string.Btn_confirm), null);
        } else if (currentItem.isIsinfected()) {
            DialogHelper.showMessage(this, getString(R.string.file_long_click_download_to),
                    getString(R.string.data_infected_download_deny), null);
        } else {
            fileInfo.fileSize = currentItem.getSize();
            fileInfo.version = String.valueOf(currentItem.getVersion());
            // This holds the same object as fileInfo, with the chosen version's size and version
            // already written in. onActivityResult reads it once the folder picker returns, so it
            // must be set before the picker opens.
            pendingFileInfo = fileInfo;
            DownloadHelper.chooseDownloadFolder(this, fileInfo);
        }
    }

    private void onItemClick(View view, int position) {
        showItemMenu(position);
    }

    private void openApiFile(final HistoryFileInfo currentItem) {
        // When the stored last version is newer than "1.6.0", every version goes to the preview
        // screen with its full metadata copied onto fileInfo, and the type-based branches below
        // are skipped.
        if (ASUSWebstorage.isVersionNewer(PreferenceStore.getLastVersion(FileHistoryActivity.this), "1.6.0")) {
            fileInfo.version = String.valueOf(currentItem.getVersion());
            fileInfo.fileSize = currentItem.getSize();
            fileInfo.contributor = currentItem.getContributor();
            fileInfo.contributorNickname = currentItem.getContributorNickname();
            fileInfo.privacyRisk = currentItem.isPrivacyRisk();
            fileInfo.privacySuspect = currentItem.isPrivacySuspect();
            fileInfo.infected = currentItem.isIsinfected();
            // for preview file
            List<FileEntry> cameraUploadFiles = new ArrayList<>();
            cameraUploadFiles.add(fileInfo);
            ((ASUSWebstorage) getApplicationContext()).pendingUploads = cameraUploadFiles;
            ((ASUSWebstorage) getApplicationContext()).cameraUploadIndex = 0;

            Intent intent = new Intent(this, FilePreviewActivity.class);
            intent.putExtra("nowBrowseType", -512);
            startActivity(intent);
            return;
        }

        // For older stored versions the path depends on file type. Images and documents are
        // previewed, and anything else is downloaded for opening.
        FileTypeUtil.FileType fileType = FileTypeUtil.getFileType(fileInfo.fileName);
        if (fileType == FileTypeUtil.FileType.IMAGE) {
            fileInfo.version = String.valueOf(currentItem.getVersion());
            // for preview file
            List<FileEntry> cameraUploadFiles = new ArrayList<>();
            cameraUploadFiles.add(fileInfo);
            ((ASUSWebstorage) getApplicationContext()).pendingUploads = cameraUploadFiles;
            ((ASUSWebstorage) getApplicationContext()).cameraUploadIndex = 0;
            ((ASUSWebstorage) getApplicationContext()).cameraUploadCount = 0;
            Intent intent = new Intent(this, FilePreviewActivity.class);
            intent.putExtra("isOnlyRead", true);
            startActivity(intent);
        } else if (fileType == FileTypeUtil.FileType.DOCUMENT) {
            fileInfo.version = String.valueOf(currentItem.getVersion());
            // for preview file
            List<FileEntry> docUploadFiles = new ArrayList<>();
            docUploadFiles.add(fileInfo);
            ((ASUSWebstorage) getApplicationContext()).pendingUploads = docUploadFiles;
            ((ASUSWebstorage) getApplicationContext()).cameraUploadIndex = 0;
            Intent intent = new Intent(this, com.zallenor.asuswebstorage.view.present.FilePreviewActivity.class);
            intent.putExtra("version", currentItem.getVersion());
            startActivity(intent);
        } else {
            // Only one open-download runs at a time, and a running one is cancelled before a new
            // one starts.
            if (downloadTask != null && !downloadTask.isCancelled()) {
                downloadTask.cancel(true);
            }
            downloadTask = new FileDownloadTask(this, area, apiConfig, Long.parseLong(
                    fileInfo.fileId), fileInfo.fileName, currentItem.getSize(), currentItem.getCreatedtime().getTime(), (noHistory ? 0 : currentItem.getVersion()));
            downloadTask.startTask(null, null);
        }
    }

    private void openFile(HistoryFileInfo currentItem) {
        // Opening applies the same privacy block as downloading. Infected files are not refused on
        // this path.
        if ((currentItem.isPrivacyRisk() || currentItem.isPrivacySuspect()) && apiConfig.blockPrivacyRiskDownload == 1) {
            DialogHelper.showConfirm(this,
                    getString(R.string.file_long_click_open),
                    (fileInfo.privacyRisk ?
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
        // Only a successful result for request code 48 starts the download. Other results leave
        // pendingFileInfo unused.
        if (resultCode == RESULT_OK && requestCode == 48) {
            Uri localUri = data.getData();

            DownloadRequest request = new DownloadRequest();

            request.fileId = Long.parseLong(pendingFileInfo.fileId);
            request.userId = apiConfig.userid;
            request.deviceId = apiConfig.deviceId;
            request.fileName = pendingFileInfo.fileName;
            request.fileSize = pendingFileInfo.fileSize;
            request.fileAttribute = pendingFileInfo.fileAttribute;
            request.transferState = 0;
            // version was stored as a string in downloadFile, so it must parse as an int here.
            request.version = Integer.parseInt(pendingFileInfo.version);
            // These checks run in order and each overwrites the last, so infected wins over
            // privacy suspect, which wins over privacy risk.
            if (pendingFileInfo.privacyRisk) {
                request.securityState = DownloadRequest.STATE_PRIVACY_RISK;
            }
            if (pendingFileInfo.privacySuspect) {
                request.securityState = DownloadRequest.STATE_PRIVACY_SUSPECT;
            }
            if (pendingFileInfo.infected) {
                request.securityState = DownloadRequest.STATE_INFECTED;
            }
            // The download service is told that exactly one transfer is pending before the file is
            // created.
            DownloadService.pendingCount = 1;
            FileCreateTask task = new FileCreateTask(this, localUri.toString(), request, apiConfig.userid, request.fileName);
            task.startTask(null, null);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Permission results are forwarded only while a request object exists, so results that
        // arrive before any request are ignored.
        if (permissionRequester != null) {
            permissionRequester.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    private FileHistoryViewAdapter.OnItemClickListener itemClickListener = (view, position) -> onItemClick(view, position);

    private FileHistoryViewAdapter.OnViewClickListener itemActionListener = new FileHistoryViewAdapter.OnViewClickListener() {
        @Override
        public void onClick(HistoryFileInfo currentItem) {
            openFile(currentItem);
        }
    };

    @Override
    public void taskFail(Object trigger) {
        DialogHelper.showConfirm(this, getString(R.string.dialog_svr_err), getString(R.string.dialog_na_server_fail), getString(R.string.Btn_confirm), null);
    }

    @Override
    public void taskSuccess(Object trigger, Object data) {
        if (trigger.equals(FileHistoryTask.TASK_NAME)) {
            GetFileHistoryResponse response = (GetFileHistoryResponse) data;
            List<HistoryFileInfo> infoList = response.getFilehistory();
            HistoryFileInfo newest = new HistoryFileInfo();
            newest.setVersion(Integer.parseInt(fileInfo.version));
            newest.setContributor(fileInfo.contributor);
            newest.setContributorNickname(fileInfo.contributorNickname);
            // createTime must hold whole seconds as digits; it is scaled to milliseconds for Date,
            // e.g. "1600000000" becomes 1600000000000. A null or non-numeric value throws here.
            long time = (Long.parseLong((createTime.trim())) * 1000);
            newest.setCreatedtime(DateFormats.DATE_TIME_FORMAT.format(new Date(time)));
            newest.setOrigintime(DateFormats.DATE_TIME_FORMAT.format(new Date(time)));
            newest.setPrivacyRisk(fileInfo.privacyRisk);
            newest.setPrivacySuspect(fileInfo.privacySuspect);
            newest.setSize(fileInfo.fileSize);
            newest.setIsinfected(fileInfo.infected);
            // The current version is built from the entry passed in and inserted at index 0, so
            // the list always starts with it ahead of the server's history. Adapter positions
            // count this row.
            infoList.add(0, newest);

            String owner;
            // The owner shown is the nickname if it is non-empty, otherwise the owner name if
            // non-empty, otherwise the owner from the entry that was passed in.
            if (response.getOwnerNickname() == null || (response.getOwnerNickname() != null && response.getOwnerNickname().equals("")))
                owner = response.getOwner() == null || (response.getOwner() != null && response.getOwner().equals("")) ? fileInfo.owner : response.getOwner();
            else
                owner = response.getOwnerNickname();

            ownerView.setText(String.format("%s %s", getString(R.string.sharing_list_display_owner), owner));

            // The adapter and its listeners are created on the first result only. Later results
            // replace the list and refresh it.
            if (historyAdapter == null) {
                historyAdapter = new FileHistoryViewAdapter(FileHistoryActivity.this,
                        fileInfo.fileName, infoList);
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
        // Only a problem value of "219" is handled as having no history. A single version-1 row is
        // built from the entry itself, and every other value shows the server error dialog.
        if (data != null && data.toString().equals("219")) {
            // Set before the list is built, so later opens in the generic branch request version 0
            // instead of the row's version.
            noHistory = true;
            List<HistoryFileInfo> infoList = new ArrayList<>();
            HistoryFileInfo newest = new HistoryFileInfo();
            newest.setVersion(1);
            newest.setCreatedtime(DateFormats.format(DateFormats.DATE_TIME_FORMAT,
                    (Long.parseLong((createTime)) * 1000)));
            newest.setContributor(fileInfo.contributor);
            newest.setSize(fileInfo.fileSize);
            newest.setIsinfected(fileInfo.infected);
            newest.setPrivacyRisk(fileInfo.privacyRisk);
            newest.setPrivacySuspect(fileInfo.privacySuspect);
            infoList.add(newest);

            if (historyAdapter == null) {
                historyAdapter = new FileHistoryViewAdapter(FileHistoryActivity.this,
                        fileInfo.fileName, infoList);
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

    private NavigationAction finishAction = new NavigationAction() {
        @Override
        public void onNavigationClick() {
            finish();
        }
    };
}
