/*
 * Browses the device's external storage, starting at its root, in one of two modes chosen by the
 * "type" extra. With type 0, tapping a file toggles it into a selection, and confirming copies
 * each selected file into the cache and queues it for upload to a remote folder. With type 1, the
 * folder being shown becomes the download target. Confirming then starts a multi-item download, a
 * rename dialog for a single file, or a folder download task. Folder contents are loaded by
 * FolderLoadTask, which reports back through taskSuccess. onCreate must load the API config and
 * read the extras before the first folder is opened.
 */
package com.zallenor.asuswebstorage.view.others;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zallenor.asuswebstorage.ASUSWebstorage;
import com.zallenor.asuswebstorage.R;
import com.zallenor.asuswebstorage.AWSUploader;
import com.zallenor.asuswebstorage.model.ExternalStorageModel;
import com.zallenor.asuswebstorage.view.capture.action.MultiDWModel;
import com.zallenor.asuswebstorage.ansytask.FolderDownloadProcessTask;
import com.zallenor.asuswebstorage.ansytask.FolderLoadTask;
import com.zallenor.asuswebstorage.view.capture.action.MultiDownloadAction;
import com.zallenor.asuswebstorage.handler.entity.FsInfo;
import com.zallenor.asuswebstorage.handler.entity.FsInfo.EntryType;
import com.zallenor.asuswebstorage.ansytask.tasklistener.AsyncTaskListener;
import com.zallenor.asuswebstorage.sqlite.entity.DownloadItem;
import com.zallenor.asuswebstorage.sqlite.entity.UploadItem;
import com.zallenor.asuswebstorage.view.common.BaseToolbarActivity;
import com.zallenor.asuswebstorage.view.component.ActionDialog;
import com.zallenor.asuswebstorage.view.component.DialogHelper;
import com.zallenor.asuswebstorage.view.viewadapter.ExternalStorageAdapter;
import com.zallenor.asuswebstorage.utility.StorageUtility;

import org.apache.commons.io.FileUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.List;

import net.obmevia.aws.api.ApiConfig;

public class ExternalFolderActivity extends BaseToolbarActivity implements AsyncTaskListener, ExternalStorageAdapter.ClickListener {
    public static final String logTag = ExternalFolderActivity.class.getSimpleName();

    /**
     * Captured once when the class loads; onBackPressed compares against it to decide when to
     * close instead of going up.
     */
    private final static String rootPath = Environment.getExternalStorageDirectory().getAbsolutePath();

    private RecyclerView recyclerView;
    private Button cancelButton;
    private Button completeButton;

    private ExternalStorageAdapter adapter = null;

    /**
     * uploadFolderId and groupWareFlag are read only in upload mode (type 0) and passed into every
     * UploadItem.
     */
    private long uploadFolderId;
    private int groupWareFlag;

    private List<ExternalStorageModel> folderItems;
    private FolderLoadTask pathLoader;
    /**
     * Paths of the checked files, added and removed in onItemClick; confirm parses each one back
     * into a Uri.
     */
    private List<String> selectedUris;
    /**
     * 0 selects upload mode and 1 selects download mode; onConfirmClicked ignores any other value.
     */
    private int actionType;
    /**
     * Set by openFolder before the listing loads. It is the folder shown, the parent target for
     * back navigation, and the download destination.
     */
    private String currentPath;

    ApiConfig apiConfig;
    private boolean downloadAllFlag;
    /**
     * singleItem is used for a one-item download; selectedFiles and selectedFolders are used when
     * all_download is set.
     */
    private FsInfo singleItem;
    private FsInfo[] selectedFiles;
    private FsInfo[] selectedFolders;
    /**
     * Filled only from "fi.area" on the single-item path, so the multi-download keeps 0.
     */
    private int areaType = 0;

    /**
     * The toolbar's back button behaves like the system back key, so it climbs one folder at a
     * time.
     */
    private final NavigationAction backAction = () -> onBackPressed();

    private void initContentView() {
        getSupportActionBar().setTitle(rootPath);
        setNavigationAction(backAction);

        selectedUris = new ArrayList<>();

        recyclerView = findViewById(R.id.rv_item_list);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));

        recyclerView.setHasFixedSize(true);

        cancelButton = findViewById(R.id.btn_select_item_cancel);
        completeButton = findViewById(R.id.btn_select_item_complete);
        // Confirm runs the mode-specific action; cancel closes the screen without starting
        // anything.
        completeButton.setOnClickListener(v -> onConfirmClicked());
        cancelButton.setOnClickListener(v -> finish());
    }

    /**
     * Treats the URI string as a plain file path and copies that file into the cache under the
     * same name, in a numbered subfolder when that name is already taken; returns null if the
     * copy fails.
     */
    private File copyUriToCache(Uri sourceUri) {
        // Uri.toString is used directly as a filesystem path, which matches the plain paths that
        // onItemClick stores.
        File sourceFile = new File(sourceUri.toString());

        try {
            FileInputStream inputStream = new FileInputStream(sourceFile);
            File targetFile = new File(StorageUtility.getCacheDir(this), sourceFile.getName());
            File cacheDir = targetFile.getParentFile();
            // If the cache already holds the name "a.jpg", the copy tries cache/1/a.jpg, then
            // cache/2/a.jpg, and so on until it finds a free path. An earlier upload copy is
            // therefore never overwritten.
            for (int n = 1; targetFile.exists(); n++) {
                targetFile = new File(new File(cacheDir, String.valueOf(n)), sourceFile.getName());
            }
            // Commons IO creates any missing numbered subfolder while it writes the copy.
            FileUtils.copyInputStreamToFile(inputStream, targetFile);

            return targetFile;

        } catch (FileNotFoundException fileNotFoundException) {
            fileNotFoundException.printStackTrace();
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return null;
    }

    /**
     * Sends every file and folder passed in the extras to the current folder in one
     * MultiDownloadAction. The overriding successAction closes this screen only after the action
     * reports success.
     */
    private void downloadAll() {
        MultiDWModel transferParams = new MultiDWModel();
        transferParams.area = this.areaType;
        transferParams.fileInfos = this.selectedFiles;
        transferParams.folderInfos = this.selectedFolders;

        transferParams.path = this.currentPath;


        MultiDownloadAction transferTask = new MultiDownloadAction(this,apiConfig,transferParams) {
            @Override
            protected void successAction() {
                super.successAction();
                ExternalFolderActivity.this.finish();
            }
        };


        transferTask.action();
    }

    private void readIntentExtras() {
        Intent intent = getIntent();
        // Reads "type" from the extras without a default; the rest of the parsing branches on it.
        actionType = intent.getExtras().getInt("type");

        // Upload mode needs only the target folder id and the groupware flag.
        if (actionType == 0) {
            uploadFolderId = getIntent().getExtras().getLong("uploadFolder");
            groupWareFlag = getIntent().getExtras().getInt("isGroupWare");
            return;
        }

        // Kept for RenameClickListener, which copies this local file instead of downloading when
        // it still exists.
        this.offlineFilePath = intent.getStringExtra("offlineFile");
        this.downloadAllFlag = intent.getBooleanExtra("all_download", false);
        if (this.downloadAllFlag) {
            if (intent.getLongArrayExtra("fi.id") != null && intent.getLongArrayExtra("fi.id") != null) {
                long[] fileIds = intent.getLongArrayExtra("fi.id");
                // An empty id array, or any id of zero or below, makes the request invalid and
                // closes the screen.
                boolean isValid = fileIds.length > 0;
                for (long id : fileIds) {
                    if (id <= 0) {
                        isValid = false;
                        break;
                    }

                }

                if (!isValid) {
                    finish();
                }

                // The "fi.*" arrays are parallel: index i in each one describes the same file. The
                // loop is sized by the display-name array, so every other array must be at least
                // that long.
                String[] fileDisplays = intent.getStringArrayExtra("fi.display");
                long[] fileIds2 = intent.getLongArrayExtra("fi.id");
                long[] fileSizes = intent.getLongArrayExtra("fi.si");
                long[] fileUploadTimes = intent.getLongArrayExtra("fi.fileUploadTime");
                boolean[] fileInfecteds = intent.getBooleanArrayExtra("fi.isinfected");
                boolean[] filePrivacyRisks = intent.getBooleanArrayExtra("fi.privacyrisk");
                boolean[] filePrivacySuspects = intent.getBooleanArrayExtra("fi.privacysuspect");

                selectedFiles = new FsInfo[fileDisplays.length];


                for (int i = 0; i < selectedFiles.length; i++) {
                    selectedFiles[i] = new FsInfo();
                    selectedFiles[i].display = fileDisplays[i];
                    selectedFiles[i].id = Long.toString(fileIds2[i]);
                    selectedFiles[i].fsize = fileSizes[i];
                    selectedFiles[i].fileUploadTime = fileUploadTimes[i];
                    selectedFiles[i].entryType = FsInfo.EntryType.File;

                    selectedFiles[i].isinfected = fileInfecteds[i];
                    selectedFiles[i].isprivacyrisk = filePrivacyRisks[i];
                    selectedFiles[i].isprivacysuspect = filePrivacySuspects[i];

                }
            }

            // When there are no folder ids, only files are downloaded and selectedFolders stays
            // null.
            if (intent.getLongArrayExtra("folder.id") == null || intent.getLongArrayExtra("folder.id").length <= 0) {
                return;
            }

            long[] folderIds = intent.getLongArrayExtra("folder.id");
            // The "folder.*" arrays are parallel in the same way, indexed by the folder id array.
            String[] displays = intent.getStringArrayExtra("folder.display");
            boolean[] isinfected = intent.getBooleanArrayExtra("folder.isinfected");
            boolean[] privacyrisk = intent.getBooleanArrayExtra("folder.privacyrisk");
            boolean[] privacysuspect = intent.getBooleanArrayExtra("folder.privacysuspect");

            selectedFolders = new FsInfo[folderIds.length];

            for (int i = 0; i < selectedFolders.length; i++) {
                selectedFolders[i] = new FsInfo();
                selectedFolders[i].id = Long.toString(folderIds[i]);
                selectedFolders[i].display = displays[i];

                selectedFolders[i].isinfected = isinfected[i];
                selectedFolders[i].isprivacyrisk = privacyrisk[i];
                selectedFolders[i].isprivacysuspect = privacysuspect[i];

                selectedFolders[i].entryType = FsInfo.EntryType.Folder;
            }
            return;
        }

        // Single-item path: one file or folder described by scalar extras. A missing id falls back
        // to -999 and closes the screen.
        singleItem = new FsInfo();
        long id = intent.getLongExtra("fi.id", -999);
        if (id <= 0) {
            finish();
            return;
        }

        singleItem.id = String.valueOf(id);
        singleItem.display = intent.getStringExtra("fi.display");
        singleItem.entryType = EntryType.getType(intent.getIntExtra("fi.entryType", 0));
        this.areaType = intent.getIntExtra("fi.area", 0);
        // Size and upload time are read only for files; folders keep their default values.
        if (singleItem.entryType == EntryType.File) {
            singleItem.fsize = intent.getLongExtra("fi.size", -1);
            singleItem.fileUploadTime = intent.getLongExtra("fi.fileUploadTime", 0);
        }
        singleItem.isinfected = intent.getBooleanExtra("fi.isinfected", false);
        singleItem.isprivacyrisk = intent.getBooleanExtra("fi.privacyrisk", false);
        singleItem.isprivacysuspect = intent.getBooleanExtra("fi.privacysuspect", false);
    }

    /**
     * Stores the path first, so that taskSuccess and onConfirmClicked see the folder being
     * requested. The listing then loads in the background, with this activity as its callback.
     */
    private void openFolder(String path) {
        this.currentPath = path;

        pathLoader = new FolderLoadTask(this, path, true);
        pathLoader.setCallback(this);
        pathLoader.execute(null, null);
    }

    private void onConfirmClicked() {
        if (actionType == 1) {
            // Stored before the write check, so the chosen folder is recorded even when the
            // download is refused.
            ASUSWebstorage.externalStoragePath = this.currentPath;

            // For a read-only folder, only a message is shown and the screen stays open, so the
            // user can pick another folder.
            if (!new File(this.currentPath).canWrite()) {
                DialogHelper.showMessage(this, null, this.getString(R.string.dialogue_download_to_readonly), getString(R.string.app_continue), null);

            } else {

                // The all_download batch takes precedence over singleItem, which is never built in
                // that case.
                if (this.downloadAllFlag) {
                    downloadAll();
                    return;
                }
                if (singleItem.entryType == EntryType.File) {
                    //單一檔案無論有無離線檔案都走單一檔案
                    DownloadItem downloadRequest = new DownloadItem();
                    downloadRequest.fileid = Long.parseLong(singleItem.id);
                    downloadRequest.userid = downloadRequest.userid = apiConfig.userid;
                    downloadRequest.homeid = downloadRequest.homeid = apiConfig.deviceId;
                    downloadRequest.filename = singleItem.display;
                    downloadRequest.size = singleItem.fsize;
                    downloadRequest.fileuploadtime = singleItem.fileUploadTime;
                    downloadRequest.areaid = areaType;

                    // These checks run in order and the last true flag wins. An item that is both
                    // infected and a privacy suspect gets PRIVACY_SUSPECT.
                    if (singleItem.isinfected) {
                        downloadRequest.status = DownloadItem.ISINFECTED;
                    }
                    if (singleItem.isprivacyrisk) {
                        downloadRequest.status = DownloadItem.PRIVACY_RISK;
                    }
                    if (singleItem.isprivacysuspect) {
                        downloadRequest.status = DownloadItem.PRIVACY_SUSPECT;
                    }

                    // The download is not queued here. The rename dialog's listener queues it, or
                    // copies the offline file, once a valid name is entered.
                    showRenameDialog(this, this.currentPath, downloadRequest, downloadRequest.userid);

                } else if (singleItem.entryType == EntryType.Folder) {
                    FsInfo[] items = new FsInfo[1];
                    items[0] = this.singleItem;
                    // A folder download wraps the single item in a one-element array. The override
                    // closes this screen once the task has built the full download list.
                    FolderDownloadProcessTask task = new FolderDownloadProcessTask(this, this.areaType, this.apiConfig, items, this.currentPath) {
                        @Override
                        protected void onGetAllDownloadList(List<DownloadItem> items) {
                            super.onGetAllDownloadList(items);
                            ExternalFolderActivity.this.finish();
                        }
                    };
                    task.execute(null, null);
                }

            }
        } else if (actionType == 0) {
            List<UploadItem> list = new ArrayList<>();
            int k = 0;

            // Each checked path is copied into the cache before upload; a path whose copy fails is
            // skipped without stopping the rest.
            for (int i = 0; i < selectedUris.size(); i++) {
                Uri uri = Uri.parse(selectedUris.get(i));

                if (uri == null) {
                    continue;
                }


                File uploadFile = copyUriToCache(uri);
                if (uploadFile == null) {
                    continue;
                }
                UploadItem uploadItem = new UploadItem(this.apiConfig.userid, this.apiConfig.deviceId, uploadFile.getAbsolutePath(), uploadFile.getName(), uploadFile.length(), 3, uploadFolderId, "", 0, this.groupWareFlag);
                list.add(uploadItem);
                k++;
            }

            // k counts the same additions as list, so both are zero together. With nothing queued,
            // a failure toast is shown instead.
            if (k > 0 && list.size() > 0) {
                AWSUploader.addUploadItemList(this, list);
                AWSUploader.startUploadTask(this, true);
            } else {
                Toast.makeText(this, getString(R.string.fail_msg), Toast.LENGTH_LONG).show();
            }


            // Upload mode closes the screen in every case, whether or not anything was queued.
            finish();
        }
    }

    /**
     * Path of a local copy of the file, taken from the "offlineFile" extra; it is null when the
     * extra is absent.
     */
    String offlineFilePath;

    /**
     * defaultName is empty on first use, so the field shows the server file name.
     * RenameRetryListener passes the rejected name back in so the user can correct it. Select-all
     * on focus lets typing replace the whole name.
     */
    final void showRenameDialog(Context context, String folderPath, DownloadItem downloadRequest, String userId, String... defaultName) {
        EditText editText = new EditText(context);
        editText.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        if (defaultName != null && defaultName.length > 0) {
            editText.setText(defaultName[0]);
        } else {
            editText.setText(downloadRequest.filename);
        }

        editText.setSelectAllOnFocus(true);

        ActionDialog dialog = new ActionDialog(context);

        dialog.setInput(editText,
                context.getString(R.string.long_click_rename),
                null,
                new RenameClickListener(this, dialog, editText, context, folderPath, downloadRequest, userId));
        dialog.show();
    }

    @Override
    public void onItemClick(int index, View v, ExternalStorageAdapter.ViewHolder holder) {
        // In upload mode, tapping a file toggles its selection; tapping a folder, or any item in
        // download mode, opens that item's path.
        ExternalStorageModel entry = folderItems.get(index);
        if (actionType == 0 && !entry.isFolder()) {
            // The check icon's tag holds the drawable id it shows, and that tag is the only record
            // of the row's selected state.
            if (((Integer) holder.ivCheck.getTag()).intValue() == R.drawable.btn_check_up) {
                selectedUris.add(entry.getItemPath());
                holder.ivCheck.setImageResource(R.drawable.btn_check_down);
                holder.ivCheck.setTag(R.drawable.btn_check_down);
            } else {
                selectedUris.remove(entry.getItemPath());
                holder.ivCheck.setImageResource(R.drawable.btn_check_up);
                holder.ivCheck.setTag(R.drawable.btn_check_up);
            }
        } else {
            openFolder(entry.getItemPath());
        }
    }

    @Override
    public void onBackPressed() {
        // For example, from rootPath + "/DCIM" this opens rootPath; at rootPath itself it closes
        // the screen.
        if (currentPath.equals(rootPath)) {
            finish();
        } else {
            openFolder(new File(currentPath).getParent());
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_external_folder);

        // The API config must be loaded before any confirm action, because uploads and downloads
        // read the user and device ids from it.
        this.apiConfig = ASUSWebstorage.getApiCfg("0");

        readIntentExtras();
        initContentView();
        openFolder(rootPath);
    }

    /**
     * Each folder loaded through openFolder arrives here. The title becomes the last segment of
     * currentPath, and the list is refreshed.
     */
    @Override
    public void taskSuccess(Object taskId, Object result) {
        folderItems = (List<ExternalStorageModel>) result;
        getSupportActionBar().setTitle(new File(currentPath).getName());

        // The adapter is created on the first load and reused afterwards, so click handling is
        // registered only once.
        if (adapter == null) {
            adapter = new ExternalStorageAdapter(this, folderItems, actionType);
            recyclerView.setAdapter(adapter);
            adapter.setOnItemClickListener(this);
        } else {
            adapter.setStorageDetail(folderItems);
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void taskFail(Object taskId) {

    }

    @Override
    public void taskOtherProblem(Object taskId, Object cause) {

    }
}
