/*
 * Rebuilds the app's four notification channels when the device language has changed, so their
 * visible names follow the new language. onReceive first compares the current locale language with
 * the one saved in private preferences. It stores the new value and recreates the channels only
 * when the two differ or nothing was saved. Each channel is deleted if present and created again
 * at low importance with a localized name. Before Android 8 nothing is done.
 */
package com.zallenor.utility.receiver;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.util.Log;

import com.zallenor.asuswebstorage.R;

import java.util.Locale;

public class SystemLanguageChangeReceiver extends BroadcastReceiver {

    public static final String TAG = SystemLanguageChangeReceiver.class.getSimpleName();

    @Override
    public void onReceive(Context context, Intent intent) {
        if (checkSystemLanguage(context)) {
            Log.d(TAG, "change Notification Language");
            createNotificationChannel(context);
        }
    }

    /**
     * Returns true on the first run, when no value is stored, and whenever the code differs, for
     * example stored "en" and current "fr". The new code is written synchronously with commit
     * before returning, so a second broadcast for the same language returns false.
     */
    private boolean checkSystemLanguage(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("language", Context.MODE_PRIVATE);
        String oldLanguage = sharedPreferences.getString("language", null);
        String newLanguage = Locale.getDefault().getLanguage();
        if (oldLanguage == null || !oldLanguage.equals(newLanguage)) {
            sharedPreferences.edit().putString("language", newLanguage).commit();
            return true;
        }
        return false;
    }

    private void createNotificationChannel(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

            // All four channels share this low importance.
            int importance = NotificationManager.IMPORTANCE_LOW;
            CharSequence cs;
            NotificationChannel mChannel;
            NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            if (notificationManager != null) {
                cs = context.getString(R.string.menu_upload_bttn);
                mChannel = new NotificationChannel("uploadChannel", cs, importance);
                // Any existing channel with this id is removed before the newly built one is
                // created.
                if (notificationManager.getNotificationChannel("uploadChannel") != null) {
                    notificationManager.deleteNotificationChannel("uploadChannel");
                }
                notificationManager.createNotificationChannel(mChannel);
            }

            // The manager is fetched again for each channel, each with its own null check, so
            // every channel is handled on its own.
            notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            if (notificationManager != null) {
                cs = context.getString(R.string.downloads);
                mChannel = new NotificationChannel("downloadChannel", cs, importance);
                if (notificationManager.getNotificationChannel("downloadChannel") != null) {
                    notificationManager.deleteNotificationChannel("downloadChannel");
                }
                notificationManager.createNotificationChannel(mChannel);
            }

            notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            if (notificationManager != null) {
                cs = context.getString(R.string.oobe_instantupload_title);
                mChannel = new NotificationChannel("autoUpload", cs, importance);
                if (notificationManager.getNotificationChannel("autoUpload") != null) {
                    try {
                        notificationManager.deleteNotificationChannel("autoUpload");
                    } catch (SecurityException e) {
                        // The channel is in use by a running foreground service and cannot be
                        // deleted; creating it below updates its name in place.
                    }
                }
                notificationManager.createNotificationChannel(mChannel);
            }

            notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            if (notificationManager != null) {
                cs = context.getString(R.string.browse_page_title_message_center);
                // This id is the same as MessageAlarmReceiver.channelId, so message notifications
                // use the renamed channel.
                mChannel = new NotificationChannel("messageChannel", cs, importance);
                if (notificationManager.getNotificationChannel("messageChannel") != null) {
                    notificationManager.deleteNotificationChannel("messageChannel");
                }
                notificationManager.createNotificationChannel(mChannel);
            }
        }
    }
}
