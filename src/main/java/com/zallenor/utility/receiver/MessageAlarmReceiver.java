/*
 * Handles a scheduled alarm by fetching the signed-in user's message list in the background. When
 * the fetch succeeds, it updates the launcher badge with the unread count. When that count is
 * above zero, it also posts a notification that opens the notification center screen. onReceive
 * stores the Context in a field because the listener callback taskSuccess runs later and needs it.
 * The failure callbacks do nothing.
 */
package com.zallenor.utility.receiver;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.util.Log;

import com.zallenor.asuswebstorage.ASUSWebstorage;
import com.zallenor.asuswebstorage.R;
import com.zallenor.asuswebstorage.ansytask.GetMessageListTask;
import com.zallenor.asuswebstorage.ansytask.tasklistener.AsyncTaskListener;
import com.zallenor.asuswebstorage.view.folder.BaseDrawerActivity;
import com.zallenor.asuswebstorage.view.NotificationCenterFragment;
import com.zallenor.asuswebstorage.view.message.BadgeUtil;

import net.obmevia.aws.api.ApiConfig;

public class MessageAlarmReceiver extends BroadcastReceiver implements AsyncTaskListener {

    public static final String TAG = MessageAlarmReceiver.class.getSimpleName();
    public static final String channelId = "messageChannel";
    /**
     * Set in onReceive and read by taskSuccess; holds the context of the most recent broadcast.
     */
    private Context context;

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.d(TAG, "Start");
        this.context = context;
        ApiConfig apicfg = ASUSWebstorage.getApiCfg("0");
        // Skips the fetch when there is no config or the user id is empty, so no callback fires
        // and the badge keeps its old value.
        if (apicfg != null && apicfg.userid != null && apicfg.userid.length() > 0) {
            GetMessageListTask task = new GetMessageListTask(context, apicfg);
            task.setAsyncTaskInterface(this);
            task.execute(null, (Void[]) null);
        }

    }

    @Override
    public void taskSuccess(Object serial, Object result) {
        // The badge is updated even for a count of zero, so it drops to zero when nothing is
        // unread; a notification is only posted for a count above zero.
        int unreadCount = BadgeUtil.getBadgeCount(context, result);
        BadgeUtil.updateBadge(context, unreadCount);
        if(unreadCount > 0){
            Intent notifyIntent = new Intent(context, BaseDrawerActivity.class);
            notifyIntent.putExtra("from_notifi", true);
            notifyIntent.putExtra("taskTAG", NotificationCenterFragment.TAG);
            // FLAG_CANCEL_CURRENT replaces any earlier pending intent with request code 0 for this
            // activity, so the extras always match this notification.
            PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, notifyIntent, PendingIntent.FLAG_CANCEL_CURRENT);

            NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // On Android 8 and later a channel must exist before posting to it. The channel is
                // recreated when checkSystemLanguage reports true or when no channel with this id
                // exists yet.
                if(ASUSWebstorage.checkSystemLanguage() || notificationManager.getNotificationChannel(MessageAlarmReceiver.channelId) == null){
                    ASUSWebstorage.createNotificationChannel(false, false,false , true);
                }
            }

            Notification.Builder messageNotificationBuilder = new Notification.Builder(context)
                    .setAutoCancel(true)
                    .setContentTitle(context.getString(R.string.notification_bar_title_new_message))
                    .setContentText(context.getString(R.string.notification_bar_content_new_message))
                    .setContentIntent(pendingIntent)
                    .setSmallIcon(R.drawable.noti_bar_message_icon)
                    .setWhen(System.currentTimeMillis())
                    .setNumber(unreadCount)
                    .setOngoing(true);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                messageNotificationBuilder.setChannelId(MessageAlarmReceiver.channelId);
            }

            Notification messageNotification = messageNotificationBuilder.getNotification();
            // Assigning flags replaces every flag the builder set, including the ongoing flag,
            // leaving only auto-cancel.
            messageNotification.flags = Notification.FLAG_AUTO_CANCEL;

            // The drawable resource id doubles as the notification id, so each new post replaces
            // the previous message notification instead of stacking.
            notificationManager.notify(R.drawable.noti_bar_message_icon, messageNotification);
        }
    }

    @Override
    public void taskFail(Object serial) {

    }

    @Override
    public void taskOtherProblem(Object serial, Object result) {

    }
}
