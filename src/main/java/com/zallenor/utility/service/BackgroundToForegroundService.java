/*
 * Runs a foreground service that periodically triggers automatic photo uploads. A start with the
 * autoUploadAction action reads the interval in minutes, makes sure the ongoing foreground
 * notification is shown and restarts a Timer. The Timer's task posts a message to a Handler. Any
 * other start, or a null intent, stops the service. On each tick the handler asks the application
 * to queue new photos for the signed-in user when the account setting enables this, then starts
 * the uploader when online.
 */
package com.zallenor.utility.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.util.Log;

import com.brireria.webstorage.util.StringUtil;
import com.zallenor.asuswebstorage.ASUSWebstorage;
import com.zallenor.asuswebstorage.AWSUploader;
import com.zallenor.asuswebstorage.R;
import com.zallenor.asuswebstorage.handler.LoginHandler;
import com.zallenor.asuswebstorage.sqlite.entity.AccSetting;
import com.zallenor.asuswebstorage.view.folder.BaseDrawerActivity;
import com.zallenor.asuswebstorage.view.UploadQueueFragment;
import com.zallenor.asuswebstorage.view.common.SplashActivity;

import java.util.Timer;
import java.util.TimerTask;

import net.obmevia.aws.api.ApiConfig;

public class BackgroundToForegroundService extends Service {

    public static final String TAG = "ForegroundService";
    /**
     * Id of the persistent foreground notification; stopForeground(true) removes it.
     */
    public static final int NOTIFICATION_ID = 9999999;
    public static final String CHANNEL_ID = "autoUpload";
    /**
     * Static, so it is shared across service instances. startServiceWithNotification sets it to
     * guard against posting the foreground notification twice, and stopMyService clears it.
     */
    public static boolean isServiceRunning = false;

    private Timer timer;
    /**
     * Upload interval in minutes from the start intent; -1 when the extra is absent.
     */
    private long autoUploadMinute;

    @Override
    public void onCreate() {
        super.onCreate();
        // Puts the service in the foreground at once. The call in onStartCommand then returns
        // early because isServiceRunning is already set.
        startServiceWithNotification();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null && intent.getAction().equals("autoUploadAction")) {
            autoUploadMinute = intent.getLongExtra("autoUploadMinute", -1);
            startServiceWithNotification();
            autoUploadPicture();
        } else {
            stopMyService();
        }
        // START_STICKY asks the system to restart the service after it is killed. On that restart
        // onStartCommand receives a null intent, which takes the stop branch.
        return START_STICKY;
    }

    private void autoUploadPicture() {
        // With the default -1 nothing is scheduled here, and any timer from an earlier start is
        // left as it is.
        if (autoUploadMinute != -1) {
            if (timer == null) {
                timer = new Timer();
            } else {
                timer.cancel();
                timer.purge();
                // a cancelled Timer cannot schedule again
                timer = new Timer();
            }

            // Fires at once (delay 0), then every interval: 15 minutes gives 15*60*1000 = 900000
            // ms, computed in long because autoUploadMinute is long. The task runs on the Timer's
            // own thread, so it only posts a message and leaves the work to the handler.
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    Message message = new Message();
                    message.what = 1;
                    handler.sendMessage(message);
                }
            }, 0, autoUploadMinute*60*1000);
        }
    }

    /**
     * Created without an explicit looper, so it binds to the thread that constructs the service
     * and runs the ticks there instead of on the Timer thread.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // what = 1 is the only message sent, from the timer task.
            switch (msg.what) {
                case 1:
                    try {
                        ApiConfig apicfg = ASUSWebstorage.getApiCfg("0");
                        if (apicfg != null && !StringUtil.isEmpty(apicfg.userid)) {
                            ASUSWebstorage appObj = (ASUSWebstorage) getApplicationContext();
                            AccSetting accSetting = ASUSWebstorage.getAccSetting(apicfg.userid);
                            // check autoupload setting
                            if (accSetting.autoUploadPhoto > 0) {
                                ASUSWebstorage.photoAutoUpload(getApplicationContext(), apicfg.userid, accSetting.uploadHomeid);
                            }
                        }
                    } catch (SecurityException e) {
                        Log.d(TAG, "Permission not allow");
                        stopMyService();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    // The uploader is started on every tick when online, whatever happened in the
                    // block above.
                    if (ASUSWebstorage.haveInternet()) {
                        AWSUploader.photoAutoUpload(getApplicationContext());
                    }
                    break;
            }
            super.handleMessage(msg);
        }
    };

    @Override
    public void onDestroy() {
        // Cancels the timer and clears the running flag, so a later start shows the notification
        // again.
        stopMyService();
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    private void startServiceWithNotification() {
        if (isServiceRunning) return;
        isServiceRunning = true;

        ApiConfig apicfg = ASUSWebstorage.getApiCfg("0");
        Intent notificationIntent = new Intent(getApplicationContext(), BaseDrawerActivity.class);
        // The user and device ids go into the intent, so tapping the notification opens the upload
        // queue for this account.
        notificationIntent.putExtra("userId", apicfg.userid);
        notificationIntent.putExtra("deviceId", apicfg.deviceId);
        notificationIntent.putExtra("taskTAG", UploadQueueFragment.TAG);

        // Request code 9 with FLAG_CANCEL_CURRENT replaces any earlier pending intent for the same
        // activity and code, so the extras match the current account.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 9, notificationIntent, PendingIntent.FLAG_CANCEL_CURRENT);

        NotificationManager notificationManager = (NotificationManager)getSystemService(NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Makes sure the autoUpload channel exists before posting on Android 8 and later. It
            // is recreated when checkSystemLanguage reports true or when no channel with this id
            // exists.
            if(ASUSWebstorage.checkSystemLanguage() || notificationManager.getNotificationChannel(CHANNEL_ID) == null){
                ASUSWebstorage.createNotificationChannel(false, false, true, false);
            }
        }

        Notification.Builder notificationBuilder = new Notification.Builder(this)
                .setContentTitle(getString(R.string.app_name))
                .setTicker(getString(R.string.app_name))
                .setContentText(getString(R.string.fixed_notification))
                .setSmallIcon(R.drawable.icon_uploading_done)
                .setContentIntent(pendingIntent)
                .setOngoing(true);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            notificationBuilder.setPriority(Notification.PRIORITY_LOW);
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            notificationBuilder.setChannelId(CHANNEL_ID);
        }

        Notification notification = notificationBuilder.build();
        // FLAG_NO_CLEAR keeps the notification from being removed by the user's clear-all action.
        notification.flags |= Notification.FLAG_NO_CLEAR;
        startForeground(NOTIFICATION_ID, notification);
    }

    public void stopMyService() {
        // stopForeground(true) also removes the notification, and stopSelf ends the service. The
        // timer is cancelled and dropped so no further ticks post work and a new one is built on
        // the next start.
        stopForeground(true);
        stopSelf();
        if (timer != null) {
            timer.cancel();
            timer.purge();
            timer = null;
        }
        isServiceRunning = false;
    }

    /**
     * Builds a notice for a login status that opens the splash screen. PASSWORD_EXPIRED and
     * PASSWORD_EMPTY each pick a message, and any other status leaves the text empty.
     */
    private void showErrorNotify(LoginHandler.AAAStatus status) {
        NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        int requestID = 9;

        Intent fIntent = new Intent(getApplicationContext(), SplashActivity.class);
        PendingIntent pIntent = PendingIntent.getActivity(this, requestID, fIntent, PendingIntent.FLAG_CANCEL_CURRENT);

        String msg = "";
        if (status == LoginHandler.AAAStatus.PASSWORD_EXPIRED) {
            msg = getString(R.string.password_message_expired);
        } else if (status == LoginHandler.AAAStatus.PASSWORD_EMPTY) {
            msg = getString(R.string.reset_password_message);
        }
        Notification.Builder notifierBuilder = new Notification.Builder(this);
        notifierBuilder.setSmallIcon(R.drawable.icon_information)
                .setTicker(getString(R.string.app_name))
                .setContentTitle(getString(R.string.app_name))
                .setStyle(new Notification.BigTextStyle().bigText(msg))
                .setContentText(msg)
                .setContentIntent(pIntent)
                .setAutoCancel(true);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            notifierBuilder.setPriority(Notification.PRIORITY_LOW);
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            notifierBuilder.setChannelId(CHANNEL_ID);
        }

        Notification notifier = notifierBuilder.build();
        // Cancelling id 123 and then notifying with the same id replaces any earlier error notice
        // with this one.
        notificationManager.cancel(123);
        notificationManager.notify(123, notifier);
    }
}
