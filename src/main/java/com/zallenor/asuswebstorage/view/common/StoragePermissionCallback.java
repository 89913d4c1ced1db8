package com.zallenor.asuswebstorage.view.common;

import com.zallenor.asuswebstorage.R;
import com.zallenor.asuswebstorage.view.component.SnackBarComponent;
import com.zallenor.asuswebstorage.util.PermissionRequest;

/**
 * Result of the storage request made when camera upload is turned on. On denial, upload is turned
 * back off and a snackbar offers the settings page.
 */
class StoragePermissionCallback implements PermissionRequest.PermissionCallback {

    final UploadModeListener uploadModeListener;

    StoragePermissionCallback(UploadModeListener uploadModeListener) {
        this.uploadModeListener = uploadModeListener;
    }

    @Override
    public void onPermissionsDenied(final String[] permissions) {
        // Upload cannot run without storage access, so the mode is reset in memory.
        uploadModeListener.settingActivity.uploadSetting.backupMode = 0;
        uploadModeListener.settingActivity.updateUploadPathText();
        SnackBarComponent.showSnackBar(uploadModeListener.settingActivity,
                uploadModeListener.settingActivity.camera_upload_path_btn, R.string.storage_access_required_cameraupload, R.string.tab_seeting_butt,
                new SettingsDialogClickListener(this));
    }

    @Override
    public void onPermissionsGranted() {
        uploadModeListener.applyUploadMode();
        uploadModeListener.settingActivity.updateUploadPathText();
    }
}
