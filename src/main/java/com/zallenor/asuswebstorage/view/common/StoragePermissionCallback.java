/*
 * Receives the result of the storage permission request made when auto upload is turned on. On
 * success it applies the chosen mode through UploadModeListener. On failure it turns the mode off
 * on screen and offers a shortcut to system settings.
 */
package com.zallenor.asuswebstorage.view.common;

import com.zallenor.asuswebstorage.R;
import com.zallenor.asuswebstorage.view.component.SnackBarComponent;
import com.zallenor.asuswebstorage.utility.PermissionUtil;

class StoragePermissionCallback implements PermissionUtil.RequestListener {

    final UploadModeListener uploadModeListener;

    StoragePermissionCallback(UploadModeListener uploadModeListener) {
        this.uploadModeListener = uploadModeListener;
    }

    @Override
    public void requestFail(final String[] permissions) {
        // Changes only the in-memory setting; onClick saved nothing on this path, so the stored
        // mode stays as it was before the dialog.
        uploadModeListener.settingActivity.uploadSetting.autoUploadPhoto = 0;
        uploadModeListener.settingActivity.updateUploadPathText();
        SnackBarComponent.showSnackBar(uploadModeListener.settingActivity,
                uploadModeListener.settingActivity.camera_upload_path_btn, R.string.storage_access_required_cameraupload, R.string.tab_seeting_butt,
                new SettingsDialogClickListener(this));
    }

    @Override
    public void requestSuccess() {
        uploadModeListener.applyUploadMode();
        uploadModeListener.settingActivity.updateUploadPathText();
    }
}
