/*
 * Alarm receiver that, for a logged-in account, starts GetMessageListTask with itself as listener
 * and posts a notification when new messages are found. onReceive stores the Context in a field
 * that taskSuccess later reads, so the callback depends on onReceive having run on the same
 * instance. taskFail and taskOtherProblem do nothing, so errors produce no notification.
 */
package net.obmevia.utility.receiver;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.zallenor.asuswebstorage.ASUSWebstorage;
import com.zallenor.asuswebstorage.Res;

import com.zallenor.asuswebstorage.ansytask.GetMessageListTask;
import com.zallenor.asuswebstorage.ansytask.tasklistener.AsynTaskListener;
import net.obmevia.aws.api.ApiConfig;
import com.zallenor.asuswebstorage.sqlite.helper.MessageInfoHelper;
import com.zallenor.asuswebstorage.view.message.MessageInfoList;
import com.zallenor.asuswebstorage.view.message.MessageInfoModel;
import com.zallenor.asuswebstorage.view.message.activity.MessageInfoListActivity;

public class MessageAlarmReceiver extends BroadcastReceiver implements
		AsynTaskListener {
	/**
	 * Assigned in onReceive; taskSuccess uses it for the local message lookup, the intent and the
	 * notification.
	 */
	private Context context;

	@Override
	public void onReceive(Context context, Intent intent) {
		Log.d("Receive", getClass().getName() + "-----start");
		this.context = context;
		ApiConfig apicfg = ASUSWebstorage.getApiCfg("0");
		if (apicfg != null && apicfg.userid != null && apicfg.userid.length() > 0) {
			GetMessageListTask task = new GetMessageListTask(context, apicfg);
			task.setAsynTaskInterface(this);
			task.execute(null, (Void[]) null);

		}
	}

	@Override
	public void taskSuccess(Object tag, Object result) {
		int count = 0;
		// A message counts as new if it is unread or its entry id is not yet stored locally; for
		// example, one unread model, one read but unknown model and one read known model give
		// count 2.
		if (((MessageInfoList) result).models != null
				&& !((MessageInfoList) result).models.isEmpty()) {
			for (int i = 0; i < ((MessageInfoList) result).models.size(); i++) {
				MessageInfoModel model = ((MessageInfoList) result).models
						.get(i);
				if (!model.isRead()
						|| !MessageInfoHelper.isMessageInfoExist(context,
								model.getEntryId())) {
					count++;
				}
			}
		}

		// Nothing is posted for a count of zero; count fills the placeholder in the content
		// string.
		if (count > 0) {
			Intent it = new Intent(context, MessageInfoListActivity.class);
			it.putExtra("from_notifi", true);
			PendingIntent contentIntent = PendingIntent.getActivity(context, 0,
					it, 0);
			NotificationManager nm = (NotificationManager) context
					.getSystemService(Context.NOTIFICATION_SERVICE);
			Notification note = new Notification.Builder(context)
					.setAutoCancel(true)
					.setContentTitle(context.getString(Res.string.notification_bar_title_new_message))
					.setContentText(String.format(context.getString(Res.string.notification_bar_content_new_message),count))
					.setContentIntent(contentIntent)
					.setSmallIcon(Res.drawable.noti_bar_message_icon)
					.setWhen(System.currentTimeMillis())
					.setOngoing(true).getNotification();
			// Assigning flags replaces every flag the builder set, including the ongoing one,
			// leaving only auto cancel, so a tap dismisses the notification.
			note.flags = Notification.FLAG_AUTO_CANCEL;
			// The drawable id is also used as the notification id, so a later notification
			// replaces this one rather than stacking.
			nm.notify(Res.drawable.noti_bar_message_icon, note);
		}
	}

	@Override
	public void taskFail(Object tag) {

	}

	@Override
	public void taskOtherProblem(Object tag, Object result) {

	}

}
