/*
 * On the boot-completed broadcast, reads the API configuration stored under key "0" and takes its
 * user id. It then loads that user's account settings and restarts the media upload alarm if
 * automatic photo upload is on. If any link is missing (no config, no user id, no settings), it
 * stops quietly after logging the start.
 */
package com.zallenor.asuswebstorage.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.zallenor.asuswebstorage.ASUSWebstorage;
import com.zallenor.asuswebstorage.sqlite.entity.AccSetting;
import com.zallenor.asuswebstorage.utility.AccessLogUtility;

import net.obmevia.aws.api.ApiConfig;

/**
 * 重開機起動自動備份
 */
public class StartAtBootServiceReceiver extends BroadcastReceiver {

    private final String tag = StartAtBootServiceReceiver.class.getSimpleName();

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent.getAction() != null && intent.getAction().equals("android.intent.action.BOOT_COMPLETED")) {
            AccessLogUtility.showInfoMessage(true, tag, "Start", null);

            ApiConfig apiConfig = ASUSWebstorage.getApiCfg("0");
            if (apiConfig != null) {
                String userId = apiConfig.userid;
                if (userId != null) {

                    AccSetting accountInfo = ASUSWebstorage.getAccSetting(userId);

                    if (accountInfo != null) {

                        // Any positive value counts as enabled. Zero or a negative value leaves
                        // the alarm unscheduled.
                        if (accountInfo.autoUploadPhoto > 0) {
                            AccessLogUtility.showInfoMessage(true, tag, "Start Media Upload Alarm", null);
                            ASUSWebstorage.startUploadAlarm(accountInfo.autoUploadTimeMinute);
                        }
                    }
                }
            }
        }
    }
}
