/*
 * Rebuilds the app's notification channels when the device language differs from the saved one.
 * updateLanguage compares the saved value with Locale.getDefault(), stores the current code under
 * the "login_input" preferences and reports whether it changed. Only then does
 * createNotificationChannels recreate four channels, so their names are read from string resources
 * in the new locale.
 */
package com.zallenor.asuswebstorage.broadcast;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.zallenor.asuswebstorage.R;
import com.zallenor.asuswebstorage.utility.AccessLogUtility;
import com.zallenor.asuswebstorage.utility.SharedPreferencesUtility;
import com.zallenor.utility.service.BackgroundToForegroundService;

import java.util.Locale;

public class SystemLanguageChangeReceiver extends BroadcastReceiver {
    public static final String logTag = SystemLanguageChangeReceiver.class.getSimpleName();

    private boolean updateLanguage(Context context) {

        // 取得舊的語言設定值
        String previousLanguage = SharedPreferencesUtility.getSavedLanguage(context);

        // 取得新的語言設定值
        String currentLanguage = Locale.getDefault().getLanguage();

        // 如果兩者不同將新的設定(currentLanguage)做保存
        if (null == previousLanguage || !previousLanguage.equals(currentLanguage)) {
            // A null saved value counts as a change, so the channels are also built when nothing
            // has been stored yet. Only the language code is compared: en-US to en-GB gives "en"
            // both times and leaves the channels alone.
            new SharedPreferencesUtility(context, "login_input").setStringValue("language", currentLanguage);
            return true;
        }
        return false;
    }

    private void createNotificationChannels(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            if (mNotificationManager != null) {
                // Create the NotificationChannel, but only on API 26+ because
                // the NotificationChannel class is new and not in the support library
                CharSequence name = context.getString(R.string.menu_upload_bttn);
                // All four channels use this one low importance level.
                int importance = NotificationManager.IMPORTANCE_LOW;
                NotificationChannel channel = new NotificationChannel("uploadChannel", name, importance);
                // Each channel follows the same pattern: drop it if it already exists, then create
                // it again with the newly localized name.
                if (mNotificationManager.getNotificationChannel("uploadChannel") != null) {
                    mNotificationManager.deleteNotificationChannel("uploadChannel");
                }
                mNotificationManager.createNotificationChannel(channel);

                name = context.getString(R.string.downloads);
                NotificationChannel downloadsChannel = new NotificationChannel("downloadChannel", name, importance);
                if (mNotificationManager.getNotificationChannel("downloadChannel") != null) {
                    mNotificationManager.deleteNotificationChannel("downloadChannel");
                }
                mNotificationManager.createNotificationChannel(downloadsChannel);

                name = context.getString(R.string.oobe_instantupload_title);
                // The id comes from the BackgroundToForegroundService constant rather than a
                // literal, so the service and this channel share the same value.
                NotificationChannel instantupload = new NotificationChannel(BackgroundToForegroundService.CHANNEL_ID, name, importance);
                if (mNotificationManager.getNotificationChannel(BackgroundToForegroundService.CHANNEL_ID) != null) {
                    try {
                        mNotificationManager.deleteNotificationChannel(BackgroundToForegroundService.CHANNEL_ID);
                    } catch (SecurityException e) {
                        // The channel is in use by a running foreground service and cannot be
                        // deleted; creating it below updates its name in place.
                    }
                }
                mNotificationManager.createNotificationChannel(instantupload);

                name = context.getString(R.string.browse_page_title_message_center);
                NotificationChannel messageChannel = new NotificationChannel("messageChannel", name, importance);
                if (mNotificationManager.getNotificationChannel("messageChannel") != null) {
                    mNotificationManager.deleteNotificationChannel("messageChannel");
                }
                mNotificationManager.createNotificationChannel(messageChannel);
            }
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Runs for every broadcast this receiver gets; the intent's action is never checked.
        boolean isChanged = updateLanguage(context);
        if (isChanged) {
            // need to rebuild channels according to the new language setting
            AccessLogUtility.showInfoMessage(true, logTag, "change Notification Language", null);
            createNotificationChannels(context);
        }
    }
}
