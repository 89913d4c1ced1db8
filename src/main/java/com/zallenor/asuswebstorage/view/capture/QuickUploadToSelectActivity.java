/*
 * Receives files shared from other apps, lets the user choose a destination folder and queues each
 * file for upload. onCreate first makes sure storage permission is granted where the platform
 * needs it, then initUploadFlow collects the shared content Uris into the application-wide
 * pendingUris list. It then works out a default folder from the account's recent or quick-upload
 * folder and opens the folder picker with request code 0. When the picker returns,
 * onActivityResult saves the chosen folder as the recent one and inserts one upload item per Uri
 * before starting the uploader. The shared list is cleared after every result.
 */
package com.zallenor.asuswebstorage.view.capture;

import android.Manifest;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.OpenableColumns;
import android.view.View;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.zallenor.asuswebstorage.ASUSWebstorage;
import com.zallenor.asuswebstorage.R;
import com.zallenor.asuswebstorage.AWSUploader;
import com.zallenor.asuswebstorage.sqlite.entity.AccSetting;
import com.zallenor.asuswebstorage.sqlite.entity.UploadItem;
import com.zallenor.asuswebstorage.sqlite.helper.AccSettingHelper;
import com.zallenor.asuswebstorage.sqlite.helper.UploadQueueHelper;
import com.zallenor.asuswebstorage.view.component.DialogHelper;
import com.zallenor.asuswebstorage.view.navigate.TargetFolderSelectActivity;
import com.zallenor.asuswebstorage.utility.AccessLogUtility;
import com.zallenor.asuswebstorage.utility.AnalyticsUtility;
import com.zallenor.asuswebstorage.utility.SharedPreferencesUtility;
import com.zallenor.asuswebstorage.utility.StringUtility;
import com.zallenor.asuswebstorage.view.util.GoPageUtil;
import com.zallenor.utils.codec.Base64;

import androidx.collection.ArrayMap;

import java.util.ArrayList;

import net.obmevia.aws.api.ApiConfig;

public class QuickUploadToSelectActivity extends Activity {
    private static final String TAG = QuickUploadToSelectActivity.class.getSimpleName();
    private ApiConfig apiConfig;
    /**
     * Filled only by collectSharedUris. It becomes the application-wide list when that list is
     * empty.
     */
    private ArrayList<Uri> pendingUris = new ArrayList<Uri>();
    /**
     * -999 stays when there is no account setting, which makes selectUploadFolder fall back to the
     * sync-folder root.
     */
    private long folderId = -999;
    private String folderDisplayName;

    private void collectSharedUris(Intent intent) {
        String action = intent.getAction();
        if (action == null) {
            return;
        }
        // Multiple shares arrive as a list under EXTRA_STREAM, and a single share as one Uri. Any
        // other action adds nothing.
        if (action.equals(Intent.ACTION_SEND_MULTIPLE)) // List
        {
            ArrayList<Uri> fileUris = intent.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
            if (fileUris != null) {
                for (Uri fileUri : fileUris) {
                    if (isExternalContentUri(fileUri)) {
                        pendingUris.add(fileUri);
                    }
                }
            }
        } else if (action.equals(Intent.ACTION_SEND)) // Single
        {
            Uri fileUri = intent.getParcelableExtra(Intent.EXTRA_STREAM);
            if (isExternalContentUri(fileUri)) {
                pendingUris.add(fileUri);
            }
        }
    }

    /**
     * Accepts only content Uris with an authority that resolves to an installed provider belonging
     * to another package. Files served by this app's own providers and providers that cannot be
     * resolved are dropped.
     */
    private boolean isExternalContentUri(Uri uri) {
        if (uri == null || !ContentResolver.SCHEME_CONTENT.equals(uri.getScheme()) || uri.getAuthority() == null) {
            return false;
        }
        ProviderInfo info = getPackageManager().resolveContentProvider(uri.getAuthority(), 0);
        return info != null && !getPackageName().equals(info.packageName);
    }

    private void initUploadFlow() {
        // Collects from the intent only when the shared list is empty, so a list still held from
        // an earlier pass is reused rather than replaced.
        if (ASUSWebstorage.pendingUris == null || ASUSWebstorage.pendingUris.size() <= 0) {
            this.collectSharedUris(getIntent());
            ASUSWebstorage.pendingUris = pendingUris;
        }
        if (ASUSWebstorage.isNeed2ReGetApiconfig(this.apiConfig)) {
            GoPageUtil.goSplashPage(this);
            return;
        }
        AccSetting account = ASUSWebstorage.getAccSetting(this.apiConfig.userid);
        if (account != null) {
            this.folderId = account.recentUploadFolder;
            // Prefers the recent upload folder. When it is negative, for example -1, both the id
            // and the name switch to the quick-upload folder.
            this.folderDisplayName = (this.folderId >= 0) ? account.recentUploadFolderName : account.quickUploadFolderName;
            if ((folderId < 0)) {
                this.folderId = account.quickUploadFolder;
                this.folderDisplayName = account.quickUploadFolderName;
            }
        }

        // With nothing to upload the picker is never opened and the activity stays on screen.
        if ((ASUSWebstorage.pendingUris != null) && (ASUSWebstorage.pendingUris.size() > 0)) {
            this.selectUploadFolder(null);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Bundle bundle;
        // Request 0 is the folder picker. Any other result, including a cancel, clears the shared
        // list and closes the activity.
        if (resultCode == Activity.RESULT_OK && requestCode == 0 && data != null) {
            bundle = data.getExtras();
            if (bundle != null) {
                String currentTargetFolder = bundle.getString("currentTargetFolder");
                String currentTargetFolderDisplay = bundle.getString("currentTargetFolderDisplay");
                AccSetting account = ASUSWebstorage.getAccSetting(this.apiConfig.userid);
                if (account != null) {
                    // Long.parseLong throws on a null or non-numeric folder id. The choice becomes
                    // the default for the next share.
                    account.recentUploadFolder = Long.parseLong(currentTargetFolder);
                    account.recentUploadFolderName = currentTargetFolderDisplay;
                    AccSettingHelper.updateRecentUploadSetting(QuickUploadToSelectActivity.this, account);
                }

                ArrayMap<String, String> event = new ArrayMap<>();
                event.put("檔案", "外部分享");
                AnalyticsUtility.sendEvent(QuickUploadToSelectActivity.this, event, "上傳");
                for (int i = 0; i < ASUSWebstorage.pendingUris.size(); i++) {
                    Uri uri = ASUSWebstorage.pendingUris.get(i);
                    Cursor c = getContentResolver().query(uri, null, null, null, null);
                    // Takes the display name and size from the provider's OpenableColumns.
                    // getColumnIndexOrThrow throws if either column is missing.
                    if (c != null && c.moveToFirst()) {
                        int nameIndex = c.getColumnIndexOrThrow(OpenableColumns.DISPLAY_NAME);
                        String displayName = c.getString(nameIndex);

                        int sizeIndex = c.getColumnIndexOrThrow(OpenableColumns.SIZE);
                        long size = c.getLong(sizeIndex);

                        c.close();

                        UploadItem item = new UploadItem();
                        // Both the Uri string and the display name are stored Base64-encoded. Type
                        // 5 marks an item shared from outside the app.
                        item.path = Base64.encodeToString(uri.toString().getBytes());
                        item.uploadFileName = Base64.encodeToString(displayName.getBytes());
                        item.size = size;
                        item.uptype = 5;
                        item.userid = this.apiConfig.userid;
                        item.homeid = this.apiConfig.deviceId;
                        item.uploadFolder = Long.parseLong(currentTargetFolder);
                        item.status = 0;
                        UploadQueueHelper.insertUploadItem(getApplicationContext(), item);
                        try {
                            AccessLogUtility.showDebugMessage(false, TAG, "start upload", null);
                            AWSUploader.startUploadTask(this, true);
                            Toast.makeText(getApplicationContext(), R.string.msg_create_file_add_to_uploadq, Toast.LENGTH_LONG).show();
                        } catch (Exception ex) {
                            AccessLogUtility.showErrorMessage(false, TAG, ex.getMessage(), ex);
                        } finally {
                            // finish only marks the activity to close, so the loop still queues
                            // every remaining Uri.
                            this.finish();
                        }
                    } else {
                        // A Uri the provider returns no row for is skipped with an error toast.
                        // The other Uris are still processed.
                        Toast.makeText(getApplicationContext(), R.string.cloud_status_999, Toast.LENGTH_LONG).show();
                        this.finish();
                    }
                }

            }
            ASUSWebstorage.pendingUris = null;
        } else {
            ASUSWebstorage.pendingUris = null;
            this.finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.apiConfig = ASUSWebstorage.getApiCfg("0");
        // Runtime storage permission is requested only on API 23 through 28. Older and newer
        // versions go straight into the upload flow.
        if (android.os.Build.VERSION.SDK_INT >= 23 && android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.Q) {
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 0);
            } else {
                this.initUploadFlow();
            }
        } else {
            this.initUploadFlow();
        }
        // When a settings password exists, the password page is opened after the upload flow has
        // already been started.
        String PIN = SharedPreferencesUtility.getSettingPassword(QuickUploadToSelectActivity.this);
        if (!StringUtility.isEmpty(PIN)) {
            GoPageUtil.goPasswordPageFunction(this);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Code 0 here is the storage permission request, which comes through a different callback
        // than folder picker request 0.
        if (requestCode == 0) {
            if ((grantResults.length > 0) && (grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
                this.initUploadFlow();
            } else {
                // A denial leads to the system settings page and closes this activity, so the
                // shared files are not queued.
                DialogHelper.showConfirmDialog(QuickUploadToSelectActivity.this,
                        getString(R.string.app_permissions_title),
                        getString(R.string.app_permissions_message),
                        getString(R.string.app_permissions_go), (dialog, which) -> {
                            dialog.dismiss();
                            GoPageUtil.goSystemSetting(QuickUploadToSelectActivity.this);
                            finish();
                        });
            }
        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    /**
     * The View parameter is unused, and initUploadFlow passes null. The picker result comes back
     * to onActivityResult with request code 0.
     */
    public void selectUploadFolder(View v) {

        Intent intent = new Intent(this, TargetFolderSelectActivity.class);
        intent.putExtra("windowtitle", getString(R.string.window_choose_upload_location));
        intent.putExtra("operation", 902);
        intent.putExtra("rulesave", getString(R.string.menu_upload_bttn));

        // Only a positive folder id is passed as the preset. Otherwise the picker opens on the
        // sync-folder root.
        if (folderId > 0) {
            intent.putExtra("currentTargetFolder", String.valueOf(folderId));
            intent.putExtra("currentTargetFolderDisplay", folderDisplayName);
        } else {
            intent.putExtra("currentTargetFolder", this.apiConfig.MySyncFolderId);
            intent.putExtra("currentTargetFolderDisplay", getString(R.string.navigate_root_my_syncfolder));
        }
        startActivityForResult(intent, 0);
    }


}
