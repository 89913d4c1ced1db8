/*
 * Confirm handler of the auto-upload mode dialog. It copies SettingActivity.uploadMode into
 * uploadSetting. Off (0) clears the related fields, saves them and stops the upload alarm. A
 * positive mode first requests storage permissions; StoragePermissionCallback then calls
 * applyUploadMode on success. The map passed in gathers analytics entries for the one dialog that
 * created this listener.
 */
package com.zallenor.asuswebstorage.view.common;

import android.Manifest;
import android.view.View;

import androidx.collection.ArrayMap;

import com.zallenor.asuswebstorage.ASUSWebstorage;
import com.zallenor.asuswebstorage.sqlite.helper.AccSettingHelper;
import com.zallenor.asuswebstorage.utility.AnalyticsUtility;
import com.zallenor.asuswebstorage.utility.MediaAutoUploadUtil;
import com.zallenor.asuswebstorage.utility.PermissionUtil;

class UploadModeListener implements View.OnClickListener {
    final SettingActivity settingActivity;
    final ArrayMap<String, String> map;

    UploadModeListener(
            final SettingActivity settingActivity,
            final ArrayMap<String, String> map
    ) {
        this.settingActivity = settingActivity;
        this.map = map;
    }

    /**
     * Runs after permission is granted. It resets the interval to 60 minutes and saves the
     * setting. For a positive mode it logs the choice and starts MediaAutoUploadUtil: mode 2
     * uploads ALL, and mode 1 or any other positive value uses FROM_NOW. It then refreshes the
     * time subtitle.
     */
    final void applyUploadMode() {
        settingActivity.uploadSetting.autoUploadTimeMinute = 60;
        AccSettingHelper.saveSetting(settingActivity, settingActivity.uploadSetting);
        if (settingActivity.uploadSetting.autoUploadPhoto > 0) {
            MediaAutoUploadUtil.UploadType uploadType = MediaAutoUploadUtil.UploadType.FROM_NOW;
            switch (settingActivity.uploadSetting.autoUploadPhoto) {
                case 1:
                    map.put("確定", "上傳新照片");
                    break;
                case 2:
                    map.put("確定", "上傳全部");
                    uploadType = MediaAutoUploadUtil.UploadType.ALL;
                    break;
            }
            AnalyticsUtility.sendEvent(settingActivity, map, "相機上傳");
            final MediaAutoUploadUtil uploadTask = new MediaAutoUploadUtil(settingActivity.config,
                    settingActivity.uploadSetting, settingActivity);
            uploadTask.execute(uploadType);
        }

        settingActivity.updateUploadTimeText();
    }

    @Override
    public void onClick(final View firstButton) {
        // The dialog closes before any work, including the permission request that may follow.
        settingActivity.dialogHelper.dismiss();

        settingActivity.uploadSetting.autoUploadPhoto = settingActivity.uploadMode;
        if (settingActivity.uploadSetting.autoUploadPhoto == 0) {
            map.put("不要備份", "不要備份");
            AnalyticsUtility.sendEvent(settingActivity, map, "相機上傳");
            // Turning off also stops video upload and clears the upload folder and start id so a later
            // enable starts fresh.
            settingActivity.uploadSetting.autoUploadVideo = 0;
            // Turning off also disables video upload and resets the upload folder and start id, so
            // a later enable begins from a fresh state.
            settingActivity.uploadSetting.photoUploadFolder = -999;
            settingActivity.uploadSetting.photoStartUploadId = 0;
            AccSettingHelper.saveSetting(settingActivity, settingActivity.uploadSetting);
            ASUSWebstorage.stopUploadAlarm();

            settingActivity.updateUploadPathText();
            settingActivity.updateUploadTimeText();
        } else if (settingActivity.uploadSetting.autoUploadPhoto > 0) {
            final String[] permissionsStr = {
                    Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    Manifest.permission.READ_EXTERNAL_STORAGE
            };
            // Stored on the activity so that onRequestPermissionsResult forwards the result to
            // this helper, which then calls StoragePermissionCallback.
            settingActivity.permissionHelper = new PermissionUtil(settingActivity, permissionsStr,
                    new StoragePermissionCallback(this));
            settingActivity.permissionHelper.requestPermissions();
        }
    }
}
