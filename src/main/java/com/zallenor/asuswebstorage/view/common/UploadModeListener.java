package com.zallenor.asuswebstorage.view.common;

import android.Manifest;
import android.view.View;

import c.e.a;

import com.zallenor.asuswebstorage.ASUSWebstorage;
import com.zallenor.asuswebstorage.data.dao.AccountDao;
import com.zallenor.asuswebstorage.util.AlertUtils;
import com.zallenor.asuswebstorage.util.MediaAutoUploadUtil;
import com.zallenor.asuswebstorage.util.PermissionRequest;

/**
 * Confirm button of the upload mode dialog. Off is applied at once. On first requests storage
 * permission, and StoragePermissionCallback then calls applyUploadMode.
 */
class UploadModeListener implements View.OnClickListener {
    final SettingActivity settingActivity;
    final a map;

    UploadModeListener(
            final SettingActivity settingActivity,
            final a map
    ) {
        this.settingActivity = settingActivity;
        this.map = map;
    }

    final void applyUploadMode() {
        // Every mode change resets the interval to 60 minutes before saving.
        settingActivity.uploadSetting.uploadInterval = 60;
        AccountDao.save(settingActivity, settingActivity.uploadSetting);
        if (settingActivity.uploadSetting.backupMode > 0) {
            // Mode 1 uploads from now on, mode 2 uploads everything; any other positive mode
            // defaults to FROM_NOW.
            MediaAutoUploadUtil.UploadType uploadType = MediaAutoUploadUtil.UploadType.FROM_NOW;
            switch (settingActivity.uploadSetting.backupMode) {
                case 1:
                    map.put("確定", "上傳新照片");
                    break;
                case 2:
                    map.put("確定", "上傳全部");
                    uploadType = MediaAutoUploadUtil.UploadType.ALL;
                    break;
            }
            AlertUtils.report(settingActivity, map, "相機上傳");
            final MediaAutoUploadUtil uploadTask = new MediaAutoUploadUtil(settingActivity.config,
                    settingActivity.uploadSetting, settingActivity);
            uploadTask.execute(uploadType);
        }

        settingActivity.updateUploadTimeText();
    }

    @Override
    public void onClick(final View firstButton) {
        settingActivity.dialogHelper.dismiss();

        // The mode is written before permission is granted; a denial resets it to 0.
        settingActivity.uploadSetting.backupMode = settingActivity.uploadMode;
        if (settingActivity.uploadSetting.backupMode == 0) {
            map.put("不要備份", "不要備份");
            AlertUtils.report(settingActivity, map, "相機上傳");
            // Turning off clears the start time and uploaded count so a later enable starts fresh.
            settingActivity.uploadSetting.backupStartTime = -999;
            settingActivity.uploadSetting.uploadedCount = 0;
            AccountDao.save(settingActivity, settingActivity.uploadSetting);
            ASUSWebstorage.stopCameraUpload();

            settingActivity.updateUploadPathText();
            settingActivity.updateUploadTimeText();
        } else if (settingActivity.uploadSetting.backupMode > 0) {
            final String[] permissionsStr = {
                    Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    Manifest.permission.READ_EXTERNAL_STORAGE
            };
            settingActivity.permissionHelper = new PermissionRequest(settingActivity, permissionsStr,
                    new StoragePermissionCallback(this));
            settingActivity.permissionHelper.request();
        }
    }
}
