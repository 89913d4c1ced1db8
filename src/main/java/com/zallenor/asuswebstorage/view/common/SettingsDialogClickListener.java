/*
 * Snackbar action that opens the system settings page, started from the SettingActivity that the
 * callback's UploadModeListener holds.
 */
package com.zallenor.asuswebstorage.view.common;

import android.view.View;

import com.zallenor.asuswebstorage.view.util.GoPageUtil;

class SettingsDialogClickListener implements View.OnClickListener {
    final StoragePermissionCallback callback;

    SettingsDialogClickListener(final StoragePermissionCallback callback) {
        this.callback = callback;
    }


    @Override
    public void onClick(final View v) {
        GoPageUtil.goSystemSetting(callback.uploadModeListener.settingActivity);
    }
}
