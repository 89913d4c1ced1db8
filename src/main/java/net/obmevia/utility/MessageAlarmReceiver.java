/*
 * On an alarm, fetches the message list for the stored user with GetMessageListTask. Through the
 * listener callbacks, it then posts one status-bar notification that counts new messages.
 * onReceive keeps the context in a field because taskSuccess runs later and needs it to build
 * strings and the notification. Failures and other outcomes are ignored.
 */
package net.obmevia.utility;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.zallenor.asuswebstorage.ASUSWebstorage;
import com.zallenor.asuswebstorage.R;

import com.zallenor.asuswebstorage.ansytask.GetMessageListTask;
import com.zallenor.asuswebstorage.ansytask.tasklistener.AsynTaskListener;
import net.obmevia.aws.api.ApiConfig;
import com.zallenor.asuswebstorage.sqlite.helper.MessageInfoHelper;
import com.zallenor.asuswebstorage.view.message.MessageInfoList;
import com.zallenor.asuswebstorage.view.message.MessageInfoModel;
import com.zallenor.asuswebstorage.view.message.activity.MessageInfoListActivity;

public class MessageAlarmReceiver extends BroadcastReceiver implements AsynTaskListener {

	/**
	 * Set in onReceive before the task starts, so that the later callbacks can use it.
	 */
	private Context context;
	
	@Override 
	public void onReceive(Context context, Intent data) {
		Log.d("Receive", getClass().getName()+"-----start");
		
		this.context = context;
		
		ApiConfig apicfg = ASUSWebstorage.getApiCfg("0");
		if(apicfg != null && apicfg.userid != null && apicfg.userid.length() > 0) {
			GetMessageListTask task = new GetMessageListTask(context, apicfg);
			task.setAsynTaskInterface(this);
			task.execute(null, (Void[]) null);
		}
	}

	@Override
	public void taskSuccess(Object tag, Object result) {
		int messageCount = 0;
		
		// A null or empty list leaves the count at 0 and posts nothing.
		if(((MessageInfoList)result).models != null && !((MessageInfoList)result).models.isEmpty()) {
			
			for(int i = 0;i<((MessageInfoList)result).models.size(); i++) {
				MessageInfoModel msg = ((MessageInfoList)result).models.get(i);
				// A message is skipped only when it is both read and already stored locally. For
				// example, a read-and-stored message, a read-but-not-stored message and an unread
				// message give a count of 2.
				if(msg.isRead() && MessageInfoHelper.isMessageInfoExist(context, msg.getEntryId())) {
					continue;
				} else {
					messageCount++;
				}
			}
		}

		
		if(messageCount > 0) {
			CharSequence from = this.context.getString(R.string.notification_bar_title_new_message);
			CharSequence message = String.format(this.context.getString(R.string.notification_bar_content_new_message),messageCount);
			PendingIntent contentIntent;
			Intent it = new Intent(this.context, MessageInfoListActivity.class);
			// The intent opened by the notification always carries from_notifi set to true.
			it.putExtra("from_notifi", true);
			contentIntent = PendingIntent.getActivity(this.context, 0, it, 0);
			NotificationManager nm = (NotificationManager) this.context.getSystemService(Context.NOTIFICATION_SERVICE);
			Notification note = new Notification(R.drawable.noti_bar_message_icon,from,System.currentTimeMillis());
			note.setLatestEventInfo(this.context, from, message, contentIntent);
			note.flags = Notification.FLAG_AUTO_CANCEL;
			// Using the icon resource id as the notification id means each new post replaces the
			// previous message notification instead of adding another.
			nm.notify(R.drawable.noti_bar_message_icon, note);
		}
	}

	@Override
	public void taskFail(Object obj) {}

	@Override
	public void taskOtherProblem(Object object, Object result) {}
}
