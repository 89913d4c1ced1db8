/*
 * Counts unread messages and publishes the count: updateBadge stores it, pushes it to the launcher
 * icon and announces it in-app, setBadgeCount does only the launcher part, and resetBadgeCount is
 * updateBadge with zero.
 */
package com.zallenor.asuswebstorage.view.message;

import android.content.Context;
import android.content.Intent;

import com.zallenor.asuswebstorage.sqlite.helper.MessageInfoHelper;
import com.zallenor.asuswebstorage.utility.SharedPreferencesUtility;

import java.util.List;

/**
 * Unread-message badge: the count is kept in "PREF_SESSION"/"badge_num" (read back by
 * SharedPreferencesUtility.getBadgeNumber and the drawer), shown on the launcher icon, and announced
 * with the broadcast the drawer's receivers listen for.
 */
public class BadgeUtil {
	public static final String BROADCAST_ACTION = "net.obmevia.utility.receiver.BroadcastReceiver";
	private static final String ACTION_BADGE_COUNT_UPDATE = "android.intent.action.BADGE_COUNT_UPDATE";

	/**
	 * Messages not read yet.
	 */
	public static int getBadgeCount(List<MessageInfoModel> models) {
		int count = 0;
		// A null list gives 0 rather than failing.
		if (models != null) {
			for (MessageInfoModel model : models) {
				if (!model.isRead())
					count++;
			}
		}
		return count;
	}

	/**
	 * Counts the result of GetMessageListTask (a MessageInfoList, or its list of models): a message
	 * counts when it is unread or not stored locally yet.
	 */
	public static int getBadgeCount(Context context, Object result) {
		// Any result that is not a MessageInfoList is cast to a list, so a null result counts as 0
		// but a non-list object throws ClassCastException.
		List<MessageInfoModel> models = (result instanceof MessageInfoList) ? ((MessageInfoList) result).models : (List<MessageInfoModel>) result;
		int count = 0;
		if (models != null) {
			for (MessageInfoModel model : models) {
				// The local lookup runs only for read messages, because of the short-circuit. For
				// example, with three messages where one is unread and one is read but not stored
				// locally, the count is 2.
				if (!model.isRead() || !MessageInfoHelper.isMessageInfoExist(context, model.getEntryId()))
					count++;
			}
		}
		return count;
	}

	/**
	 * Stores the count, shows it on the launcher icon and tells the drawer to refresh its badge.
	 */
	public static void updateBadge(Context context, int count) {
		// Stored first, so a receiver of the broadcast below that reads badge_num sees the new
		// count.
		new SharedPreferencesUtility(context, "PREF_SESSION").setIntegerValue("badge_num", count);
		setBadgeCount(context, count);
		context.sendBroadcast(new Intent(BROADCAST_ACTION));
	}

	/**
	 * Shows the count on the launcher icon (launchers that support the badge broadcast).
	 */
	public static void setBadgeCount(Context context, int count) {
		Intent intent = new Intent(ACTION_BADGE_COUNT_UPDATE);
		intent.putExtra("badge_count", count);
		intent.putExtra("badge_count_package_name", context.getPackageName());
		Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		// The launch intent is null for a package with no launcher activity, and then the
		// class-name extra is simply left out.
		if (launch != null && launch.getComponent() != null)
			intent.putExtra("badge_count_class_name", launch.getComponent().getClassName());
		context.sendBroadcast(intent);
	}

	public static void resetBadgeCount(Context context) {
		updateBadge(context, 0);
	}
}
