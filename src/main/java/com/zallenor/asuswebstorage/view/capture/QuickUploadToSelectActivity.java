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
import com.zallenor.asuswebstorage.o.PinKeys;
import com.zallenor.asuswebstorage.t.AutoUploadHelper;
import com.zallenor.asuswebstorage.v.a.AccountInfo;
import com.zallenor.asuswebstorage.v.a.UploadItem;
import com.zallenor.asuswebstorage.v.b.AccountDao;
import com.zallenor.asuswebstorage.v.b.UploadQueue;
import com.zallenor.asuswebstorage.view.component.DialogHelper;
import com.zallenor.asuswebstorage.view.navigate.TargetFolderSelectActivity;
import com.zallenor.asuswebstorage.w.AlertUtils;
import com.zallenor.asuswebstorage.w.AppLogger;
import com.zallenor.asuswebstorage.w.Navigator;
import com.zallenor.asuswebstorage.w.PinStore;
import com.zallenor.asuswebstorage.w.StringUtils;

import java.util.ArrayList;

import net.obmevia.aws.api.ApiConfig;

public class QuickUploadToSelectActivity extends Activity {
    private static final String TAG = QuickUploadToSelectActivity.class.getSimpleName();
    private ApiConfig apiConfig;
    private ArrayList<Uri> pendingUris = new ArrayList<Uri>();
    private long folderId = -999;
    private String folderDisplayName;

    private void collectSharedUris(Intent intent) {
        String action = intent.getAction();
        if (action == null) {
            return;
        }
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

    private boolean isExternalContentUri(Uri uri) {
        if (uri == null || !ContentResolver.SCHEME_CONTENT.equals(uri.getScheme()) || uri.getAuthority() == null) {
            return false;
        }
        ProviderInfo info = getPackageManager().resolveContentProvider(uri.getAuthority(), 0);
        return info != null && !getPackageName().equals(info.packageName);
    }

    private void initUploadFlow() {
        if (ASUSWebstorage.pendingUris == null || ASUSWebstorage.pendingUris.size() <= 0) {
            this.collectSharedUris(getIntent());
            ASUSWebstorage.pendingUris = pendingUris;
        }
        if (ASUSWebstorage.isLoggedOut(this.apiConfig)) {
            Navigator.navigateToLogin(this);
            return;
        }
        AccountInfo account = ASUSWebstorage.getOrCreateAccount(this.apiConfig.userid);
        this.folderId = account.uploadFolderId;
        this.folderDisplayName = (this.folderId >= 0) ? account.uploadFolderName : account.folderName;
        if ((folderId < 0)) {
            this.folderId = account.folderId;
            this.folderDisplayName = account.folderName;
        }

        if ((ASUSWebstorage.pendingUris != null) && (ASUSWebstorage.pendingUris.size() > 0)) {
            this.selectUploadFolder(null);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Bundle bundle;
        if (resultCode == Activity.RESULT_OK && requestCode == 0 && data != null) {
            bundle = data.getExtras();
            if (bundle != null) {
                String currentTargetFolder = bundle.getString("currentTargetFolder");
                String currentTargetFolderDisplay = bundle.getString("currentTargetFolderDisplay");
                AccountInfo account = ASUSWebstorage.getOrCreateAccount(this.apiConfig.userid);
                if (account != null) {
                    account.uploadFolderId = Long.parseLong(currentTargetFolder);
                    account.uploadFolderName = currentTargetFolderDisplay;
                    AccountDao.updateAccountFolder(QuickUploadToSelectActivity.this, account);
                }

                c.e.a<String, String> event = new c.e.a<>();
                event.put("檔案", "外部分享");
                AlertUtils.trackEvent(QuickUploadToSelectActivity.this, event, "上傳");
                for (int i = 0; i < ASUSWebstorage.pendingUris.size(); i++) {
                    Uri uri = ASUSWebstorage.pendingUris.get(i);
                    Cursor c = getContentResolver().query(uri, null, null, null, null);
                    if (c != null && c.moveToFirst()) {
                        int nameIndex = c.getColumnIndexOrThrow(OpenableColumns.DISPLAY_NAME);
                        String displayName = c.getString(nameIndex);

                        int sizeIndex = c.getColumnIndexOrThrow(OpenableColumns.SIZE);
                        long size = c.getLong(sizeIndex);

                        c.close();

                        UploadItem item = new UploadItem();
                        item.uri = d.d.a.d.a.h(uri.toString().getBytes());
                        item.fileName = d.d.a.d.a.h(displayName.getBytes());
                        item.fileSize = size;
                        item.uploadType = 5;
                        item.userId = this.apiConfig.userid;
                        item.deviceId = this.apiConfig.deviceId;
                        item.folderId = Long.parseLong(currentTargetFolder);
                        item.status = 0;
                        UploadQueue.addItem(getApplicationContext(), item);
                        try {
                            AppLogger.log(false, TAG, "start upload", null);
                            AutoUploadHelper.startAutoUpload(this, true);
                            Toast.makeText(getApplicationContext(), R.string.msg_create_file_add_to_uploadq, Toast.LENGTH_LONG).show();
                        } catch (Exception ex) {
                            AppLogger.logError(false, TAG, ex.getMessage(), ex);
                        } finally {
                            this.finish();
                        }
                    } else {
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
        this.apiConfig = ASUSWebstorage.getApiConfig("0");
        if (android.os.Build.VERSION.SDK_INT >= 23) {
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
        String PIN = PinStore.getPin(QuickUploadToSelectActivity.this, this.apiConfig.userid, PinKeys.PIN);
        if (!StringUtils.isEmpty(PIN)) {
            Navigator.navigateToSetup(this);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == 0) {
            if ((grantResults.length > 0) && (grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
                this.initUploadFlow();
            } else {
                DialogHelper.showConfirmDialog(QuickUploadToSelectActivity.this,
                        getString(R.string.app_permissions_title),
                        getString(R.string.app_permissions_message),
                        getString(R.string.app_permissions_go), (dialog, which) -> {
                            dialog.dismiss();
                            Navigator.navigateToHome(QuickUploadToSelectActivity.this);
                            finish();
                        });
            }
        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    public void selectUploadFolder(View v) {

        Intent intent = new Intent(this, TargetFolderSelectActivity.class);
        intent.putExtra("windowtitle", getString(R.string.window_choose_upload_location));
        intent.putExtra("operation", 902);
        intent.putExtra("rulesave", getString(R.string.menu_upload_bttn));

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
