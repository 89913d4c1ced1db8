/*
 * Runs a one-tap capture flow for photos, video, audio or notes and queues the resulting file for
 * upload to the account's quick-upload folder. onCreate loads the account settings; if no folder
 * is set yet it opens the folder picker (request 100) and saves the choice before going on. With a
 * folder known, requestStoragePermissions reads the "quickCapture" extra, asks for the needed
 * permissions and on success okClick opens the matching capture screen. The capture result returns
 * to onActivityResult, which resolves the file Uri and hands it to startUpload and then
 * enqueueUpload. enqueueUpload always ends the activity.
 */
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
import com.zallenor.asuswebstorage.AWSUploader;
import com.zallenor.asuswebstorage.model.InputFileNameDialog;
import com.zallenor.asuswebstorage.ansytask.GoMySyncTask;
import com.zallenor.asuswebstorage.sqlite.entity.AccSetting;
import com.zallenor.asuswebstorage.sqlite.entity.UploadItem;
import com.zallenor.asuswebstorage.sqlite.helper.AccSettingHelper;
import com.zallenor.asuswebstorage.sqlite.helper.UploadQueueHelper;
import com.zallenor.asuswebstorage.view.component.DialogHelper;
import com.zallenor.asuswebstorage.view.navigate.TargetFolderSelectActivity;
import com.zallenor.asuswebstorage.utility.AnalyticsUtility;
import com.zallenor.asuswebstorage.utility.AccessLogUtility;
import com.zallenor.asuswebstorage.utility.MediaUtility;
import com.zallenor.asuswebstorage.view.util.GoPageUtil;
import com.zallenor.asuswebstorage.utility.PermissionUtil;

import androidx.collection.ArrayMap;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

import net.obmevia.aws.api.ApiConfig;

public class QuickCaptureActivity extends Activity {
    private static final String TAG = QuickCaptureActivity.class.getSimpleName();

    protected PermissionUtil permissionRequest = null;
    /**
     * Any value of 0 or below means no quick-upload folder is set; onCreate only goes straight to
     * capture when this is above 0.
     */
    private long folderId = -999;
    private ApiConfig apiConfig;
    private AccSetting targetFolder;
    /**
     * Holds the "quickCapture" extra: 0 photo, 1 video, 2 audio, 3 note, and -1 when the extra is
     * missing.
     */
    private int captureType = -1;
    /**
     * Gives 14 digits from year down to second, so two captures in the same second produce the
     * same file name.
     */
    private final DateFormat dateFormat = new SimpleDateFormat("yyyyMMddHHmmss");

    /**
     * Inserts the item into the persistent upload queue and then starts the uploader, so the
     * uploader sees the new row.
     */
    private void enqueueUpload(Context context, UploadItem uploadItem) {
        try {
            UploadQueueHelper.insertUploadItem(context.getApplicationContext(), uploadItem);
            AWSUploader.startUploadTask(context, true);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Sits in finally, so the "added to upload queue" toast shows and the activity closes
            // even when the insert or start threw.
            Toast.makeText(context.getApplicationContext(), R.string.msg_create_file_add_to_uploadq, Toast.LENGTH_LONG).show();
            finish();
        }
    }

    /**
     * Sends the user to the splash page when there is no user id. Otherwise it copies the
     * account's quick-upload folder into folderId, which callers then test or use as the upload
     * target.
     */
    private void initAccount() {
        if (this.apiConfig == null || this.apiConfig.userid == null || this.apiConfig.userid.trim().length() == 0) {
            GoPageUtil.goSplashPage(this);
            return;
        }
        // Reached only with a non-blank user id.
        this.targetFolder = ASUSWebstorage.getAccSetting(this.apiConfig.userid);
        this.folderId = this.targetFolder.quickUploadFolder;
    }

    private void showEmptyUploadWarning() {
        // Shown when the picker returned no usable folder. Confirming runs GoMySyncTask with the
        // config for id "0".
        DialogHelper.showConfirmDialog(this,
                null,
                getString(R.string.widget_set_upload_empty),
                getString(R.string.Btn_confirm),
                (dialog, which) -> {
                    GoMySyncTask task = new GoMySyncTask(QuickCaptureActivity.this,
                            ASUSWebstorage.getApiCfg("0"), true, true);
                    task.execute((Void) null);
                });
    }

    /**
     * Entry into capture. An unknown or missing capture type goes to the splash page instead of
     * asking for anything.
     */
    private void requestStoragePermissions() {
        new InputFileNameDialog(QuickCaptureActivity.this) {
        };
        AccessLogUtility.showDebugMessage(true, TAG, "bind service ok", null);
        this.captureType = getIntent().getIntExtra("quickCapture", -1);
        // Type 2 (audio) asks for RECORD_AUDIO on top of the two storage permissions. All other
        // types ask for storage only.
        if (this.captureType != -1) {
            // audio capture also needs the microphone
            String[] permissions = (this.captureType == 2)
                    ? new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE,
                    Manifest.permission.RECORD_AUDIO}
                    : new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE};
            // The grant or denial comes back through onRequestPermissionsResult, which forwards it
            // here. Success calls okClick directly, and any denial shows a toast and closes the
            // activity.
            this.permissionRequest = new PermissionUtil(QuickCaptureActivity.this, permissions, new PermissionUtil.RequestListener() {
                @Override
                public void requestSuccess() {
                    okClick(null);
                }

                @Override
                public void requestFail(String[] denied) {
                    Toast.makeText(QuickCaptureActivity.this, R.string.storage_access_required_upload,
                            Toast.LENGTH_SHORT).show();
                    QuickCaptureActivity.this.finish();
                }
            });
            this.permissionRequest.requestPermissions();
        } else {
            GoPageUtil.goSplashPage(this);
        }
    }

    /**
     * The request code is the capture kind returned to onActivityResult. It is used both to read
     * the media name and size and to pick the upload type.
     */
    void startUpload(int requestCode, Uri fileUri) {
        String filename = MediaUtility.getMediaNameByUri(QuickCaptureActivity.this, fileUri, requestCode);
        long fileSize = MediaUtility.getMediaSizeByUri(QuickCaptureActivity.this, fileUri, requestCode);
        // maps the capture request code to the upload type
        int uploadType = -1;
        // Photo (0) and video (1) both become type 0, audio (2) becomes 1 and note (3) becomes 2.
        // Any other code leaves -1.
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
        AccessLogUtility.showDebugMessage(true, TAG, "start Upload : " + filename, null);
        QuickCaptureActivity.this.enqueueUpload(QuickCaptureActivity.this,
                new UploadItem(apiConfig.userid, apiConfig.deviceId, fileUri.toString(),
                        filename, fileSize, uploadType, folderId, "")
        );

    }


    /**
     * The View is unused, so the permission callback passes null. Each case logs an analytics
     * event and opens the matching capture screen; its result returns to onActivityResult.
     */
    public void okClick(View v) {
        ArrayMap<String, String> event = new ArrayMap<>();
        switch (this.captureType) {
            case 0: {
                AccessLogUtility.showDebugMessage(true, TAG, "Camera is pressed", null);
                event.put("拍照", "小工具");
                AnalyticsUtility.sendEvent(QuickCaptureActivity.this, event, "上傳");
                // The name is "IMAGE_" plus the 14-digit timestamp plus ".jpg". Video uses
                // "VIDEO_" and ".mp4".
                MediaUtility.requestCamera(QuickCaptureActivity.this, "IMAGE_"
                        + dateFormat.format(new Date(System.currentTimeMillis())) + ".jpg");
            }
            break;
            case 1:
                AccessLogUtility.showDebugMessage(true, TAG, "VideoCamera is pressed", null);
                event.put("錄影", "小工具");
                AnalyticsUtility.sendEvent(QuickCaptureActivity.this, event, "上傳");
                MediaUtility.requestVideo(QuickCaptureActivity.this, "VIDEO_"
                        + dateFormat.format(new Date(System.currentTimeMillis())) + ".mp4");
                break;
            case 2:
                AccessLogUtility.showDebugMessage(true, TAG, "Audio is pressed", null);
                event.put("錄音", "小工具");
                AnalyticsUtility.sendEvent(QuickCaptureActivity.this, event, "上傳");
                MediaUtility.requestAudioPage(QuickCaptureActivity.this, DialogAudioActivity.class);
                break;
            case 3: {
                AccessLogUtility.showDebugMessage(true, TAG, "Note is pressed", null);
                event.put("記事", "小工具");
                AnalyticsUtility.sendEvent(QuickCaptureActivity.this, event, "上傳");
                MediaUtility.requestNotePage(QuickCaptureActivity.this, DialogNoteActivity.class);
            }
            break;
            // An unknown capture type closes the activity without capturing.
            default:
                finish();
                break;
        }

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, final Intent data) {
        // Both the config and the account folder are reloaded on every result, so folderId and
        // targetFolder are set before they are used below.
        this.apiConfig = ASUSWebstorage.getApiCfg("0");
        this.initAccount();
        Bundle bundle;
        String fileUriStr;
        AccessLogUtility.showDebugMessage(true, TAG, "requestCode:" + requestCode + " resultCode:" + resultCode, null);

        // Request 100 is the folder picker started from onCreate.
        if (resultCode == Activity.RESULT_OK && requestCode == 100 && data != null) {
            bundle = data.getExtras();
            if (bundle != null) {
                String currentTargetFolder = bundle.getString("currentTargetFolder");
                String currentTargetFolderDisplay = bundle.getString("currentTargetFolderDisplay");
                AccessLogUtility.showDebugMessage(true, TAG, "currentTargetFolder:" + currentTargetFolder + "/" + currentTargetFolderDisplay, null);
                if (targetFolder != null) {
                    // Long.parseLong throws on a null or non-numeric folder id. The new folder is
                    // saved to the account settings before capture starts.
                    targetFolder.quickUploadFolder = Long.parseLong(currentTargetFolder);
                    targetFolder.quickUploadFolderName = currentTargetFolderDisplay;
                    AccSettingHelper.updateQuickUploadSetting(QuickCaptureActivity.this, targetFolder);
                    folderId = targetFolder.quickUploadFolder;
                    this.requestStoragePermissions();
                    return;
                }
            }
            // Reached when the picker returned no extras or no account setting exists.
            this.showEmptyUploadWarning();
        } else if (resultCode != Activity.RESULT_CANCELED && ((requestCode == 0) ||
                (requestCode == 1) ||
                (requestCode == 2) ||
                (requestCode == 3))) {
            // Prefers the EXTRA_OUTPUT Uri from the result. It falls back to the path kept by
            // MediaUtility when the result has no extras or no such key.
            Uri uri;
            if ((data != null) && (data.getExtras() != null)) {
                bundle = data.getExtras();
                fileUriStr = bundle.getString(MediaStore.EXTRA_OUTPUT);
                uri = (fileUriStr != null) ? Uri.parse(fileUriStr) : MediaUtility.getMediaPathUri();
            } else {
                uri = MediaUtility.getMediaPathUri();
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
        this.apiConfig = ASUSWebstorage.getApiCfg("0");
        this.initAccount();
        // A folder id of 0 or below leads to the picker, started with request 100 and operation
        // 902, opened on the sync-folder root.
        if (this.folderId > 0) {
            this.requestStoragePermissions();
        } else {
            Intent refreshIntent = new Intent(this, TargetFolderSelectActivity.class);
            refreshIntent.putExtra("windowtitle", getString(R.string.long_click_set_upload));
            refreshIntent.putExtra("operation", 902);
            // With no sync-folder id the picker cannot be preset, so GoMySyncTask runs instead.
            if (this.apiConfig != null &&
                    this.apiConfig.MySyncFolderId != null
                    && this.apiConfig.MySyncFolderId.trim().length() > 0) {
                refreshIntent.putExtra("currentTargetFolder", this.apiConfig.MySyncFolderId);
                refreshIntent.putExtra("rulesave", getString(R.string.btn_complete));
                refreshIntent.putExtra("currentTargetFolderDisplay", getString(R.string.navigate_root_my_syncfolder));
                startActivityForResult(refreshIntent, 100);
            } else {
                GoMySyncTask task = new GoMySyncTask(QuickCaptureActivity.this,
                        this.apiConfig, true, true);
                task.execute((Void) null);
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Null until requestStoragePermissions has built a request, so earlier results are only
        // passed to the superclass.
        if (this.permissionRequest != null) {
            this.permissionRequest.requestPermissionsResult(requestCode, permissions, grantResults);
        }
    }
}
