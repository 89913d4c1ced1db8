package com.zallenor.asuswebstorage.view.capture;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.Toast;

import com.zallenor.asuswebstorage.ASUSWebstorage;
import com.zallenor.asuswebstorage.R;
import com.zallenor.asuswebstorage.model.BaseActivity2;
import com.zallenor.asuswebstorage.n.RefreshPurchaseTask;
import com.zallenor.asuswebstorage.t.AutoUploadHelper;
import com.zallenor.asuswebstorage.v.a.AccountInfo;
import com.zallenor.asuswebstorage.v.a.UploadItem;
import com.zallenor.asuswebstorage.v.b.AccountDao;
import com.zallenor.asuswebstorage.v.b.UploadQueue;
import com.zallenor.asuswebstorage.view.component.DialogHelper;
import com.zallenor.asuswebstorage.view.navigate.TargetFolderSelectActivity;
import com.zallenor.asuswebstorage.w.AlertUtils;
import com.zallenor.asuswebstorage.w.AppLogger;
import com.zallenor.asuswebstorage.w.DateFormats;
import com.zallenor.asuswebstorage.w.FileUtils;
import com.zallenor.asuswebstorage.w.Navigator;
import com.zallenor.asuswebstorage.w.PermissionRequest;

import java.util.Date;

import net.obmevia.aws.api.ApiConfig;

public class QuickCaptureActivity extends Activity {
    private static final String TAG = QuickCaptureActivity.class.getSimpleName();

    protected PermissionRequest permissionRequest = null;
    private long folderId = -999;
    private ApiConfig apiConfig;
    private AccountInfo targetFolder;
    private int captureType = -1;

    private void enqueueUpload(Context context, UploadItem uploadItem) {
        try {
            UploadQueue.addItem(context.getApplicationContext(), uploadItem);
            AutoUploadHelper.startAutoUpload(context, true);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            Toast.makeText(context.getApplicationContext(), R.string.msg_create_file_add_to_uploadq, Toast.LENGTH_LONG).show();
            finish();
        }
    }

    private void initAccount() {
        if (this.apiConfig == null || this.apiConfig.userid == null || this.apiConfig.userid.trim().length() == 0) {
            Navigator.navigateToLogin(this);
            return;
        }
        this.targetFolder = ASUSWebstorage.getOrCreateAccount(this.apiConfig.userid);
        this.folderId = this.targetFolder.folderId;
    }

    private void showEmptyUploadWarning() {
        DialogHelper.showConfirmDialog(this,
                null,
                getString(R.string.widget_set_upload_empty),
                getString(R.string.Btn_confirm),
                (dialog, which) -> {
                    RefreshPurchaseTask task = new RefreshPurchaseTask(QuickCaptureActivity.this,
                            ASUSWebstorage.getApiConfig("0"), true, true);
                    task.start(null, null);
                });
    }

    private void requestStoragePermissions() {
        new BaseActivity2(QuickCaptureActivity.this) {
        };
        AppLogger.log(true, TAG, "bind service ok", null);
        this.captureType = getIntent().getIntExtra("quickCapture", -1);
        if (this.captureType != -1) {
            // audio capture also needs the microphone
            String[] permissions = (this.captureType == 2)
                    ? new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE,
                    Manifest.permission.RECORD_AUDIO}
                    : new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE};
            this.permissionRequest = new PermissionRequest(QuickCaptureActivity.this, permissions, new PermissionRequest.PermissionCallback() {
                @Override
                public void onGranted() {
                    okClick(null);
                }

                @Override
                public void onDenied(String[] denied) {
                    Toast.makeText(QuickCaptureActivity.this, R.string.storage_access_required_upload,
                            Toast.LENGTH_SHORT).show();
                    QuickCaptureActivity.this.finish();
                }
            });
            this.permissionRequest.request();
        } else {
            Navigator.navigateToLogin(this);
        }
    }

    void startUpload(int requestCode, Uri fileUri) {
        String filename = FileUtils.getFileName(QuickCaptureActivity.this, fileUri, requestCode);
        long fileSize = FileUtils.getFileSize(QuickCaptureActivity.this, fileUri, requestCode);
        // maps the capture request code to the upload type
        int uploadType = -1;
        switch (requestCode) {
            case 0:
            case 1:
                uploadType = 0;
                break;
            case 2:
                uploadType = 1;
                break;
            case 3:
                uploadType = 2;
                break;
        }
        AppLogger.log(true, TAG, "start Upload : " + filename, null);
        QuickCaptureActivity.this.enqueueUpload(QuickCaptureActivity.this,
                new UploadItem(apiConfig.userid, apiConfig.deviceId, fileUri.toString(),
                        filename, fileSize, uploadType, folderId, "")
        );

    }


    public void okClick(View v) {
        c.e.a<String, String> event = new c.e.a<>();
        switch (this.captureType) {
            case 0: {
                AppLogger.log(true, TAG, "Camera is pressed", null);
                event.put("拍照", "小工具");
                AlertUtils.trackEvent(QuickCaptureActivity.this, event, "上傳");
                FileUtils.captureImage(QuickCaptureActivity.this, "IMAGE_"
                        + DateFormats.dateFormat.format(new Date(System.currentTimeMillis())) + ".jpg");
            }
            break;
            case 1:
                AppLogger.log(true, TAG, "VideoCamera is pressed", null);
                event.put("錄影", "小工具");
                AlertUtils.trackEvent(QuickCaptureActivity.this, event, "上傳");
                FileUtils.captureVideo(QuickCaptureActivity.this, "VIDEO_"
                        + DateFormats.dateFormat.format(new Date(System.currentTimeMillis())) + ".mp4");
                break;
            case 2:
                AppLogger.log(true, TAG, "Audio is pressed", null);
                event.put("錄音", "小工具");
                AlertUtils.trackEvent(QuickCaptureActivity.this, event, "上傳");
                FileUtils.launchAudioRecorder(QuickCaptureActivity.this, DialogAudioActivity.class);
                break;
            case 3: {
                AppLogger.log(true, TAG, "Note is pressed", null);
                event.put("記事", "小工具");
                AlertUtils.trackEvent(QuickCaptureActivity.this, event, "上傳");
                FileUtils.launchActivity(QuickCaptureActivity.this, DialogNoteActivity.class);
            }
            break;
            default:
                finish();
                break;
        }

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, final Intent data) {
        this.apiConfig = ASUSWebstorage.getApiConfig("0");
        this.initAccount();
        Bundle bundle;
        String fileUriStr;
        AppLogger.log(true, TAG, "requestCode:" + requestCode + " resultCode:" + resultCode, null);

        if (resultCode == Activity.RESULT_OK && requestCode == 100 && data != null) {
            bundle = data.getExtras();
            if (bundle != null) {
                String currentTargetFolder = bundle.getString("currentTargetFolder");
                String currentTargetFolderDisplay = bundle.getString("currentTargetFolderDisplay");
                AppLogger.log(true, TAG, "currentTargetFolder:" + currentTargetFolder + "/" + currentTargetFolderDisplay, null);
                if (targetFolder != null) {
                    targetFolder.folderId = Long.parseLong(currentTargetFolder);
                    targetFolder.folderName = currentTargetFolderDisplay;
                    AccountDao.updateAccount(QuickCaptureActivity.this, targetFolder);
                    folderId = targetFolder.folderId;
                    this.requestStoragePermissions();
                    return;
                }
            }
            this.showEmptyUploadWarning();
        } else if ((requestCode == 0) ||
                (requestCode == 1) ||
                (requestCode == 2) ||
                (requestCode == 3)) {
            Uri uri;
            if ((data != null) && (data.getExtras() != null)) {
                bundle = data.getExtras();
                fileUriStr = bundle.getString(MediaStore.EXTRA_OUTPUT);
                uri = Uri.parse(fileUriStr);
            } else {
                uri = FileUtils.getCaptureUri();
            }
            if (uri != null) {
                this.startUpload(requestCode, uri);
            } else {
                DialogHelper.showDialog(QuickCaptureActivity.this,
                        null,
                        getString(R.string.setting_changed_msg),
                        (dialog, which) -> {
                            QuickCaptureActivity.this.finish();

                        });
            }
        } else if (resultCode == Activity.RESULT_CANCELED) {
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.apiConfig = ASUSWebstorage.getApiConfig("0");
        this.initAccount();
        if (this.folderId > 0) {
            this.requestStoragePermissions();
        } else {
            Intent refreshIntent = new Intent(this, TargetFolderSelectActivity.class);
            refreshIntent.putExtra("windowtitle", getString(R.string.long_click_set_upload));
            refreshIntent.putExtra("operation", 902);
            if (this.apiConfig != null &&
                    this.apiConfig.MySyncFolderId != null
                    && this.apiConfig.MySyncFolderId.trim().length() > 0) {
                refreshIntent.putExtra("currentTargetFolder", this.apiConfig.MySyncFolderId);
                refreshIntent.putExtra("rulesave", getString(R.string.btn_complete));
                refreshIntent.putExtra("currentTargetFolderDisplay", getString(R.string.navigate_root_my_syncfolder));
                startActivityForResult(refreshIntent, 100);
            } else {
                RefreshPurchaseTask task = new RefreshPurchaseTask(QuickCaptureActivity.this,
                        this.apiConfig, true, true);
                task.start(null, null);
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (this.permissionRequest != null) {
            this.permissionRequest.handleResult(requestCode, permissions, grantResults);
        }
    }
}
