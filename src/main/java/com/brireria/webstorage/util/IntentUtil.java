/*
 * Wraps the intents the base activities start: goPasswordViewForResult expects the caller's
 * onActivityResult to handle PASSWORD_VIEW_REQUEST, goHome hands control to the launcher, and
 * getDetail delegates to GoPageUtil.
 */
package com.brireria.webstorage.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.zallenor.asuswebstorage.view.common.PinCodeActivity;
import com.zallenor.asuswebstorage.view.util.GoPageUtil;

/**
 * Screens opened from the base activities: the PIN check, the launcher's home and the app's
 * system settings page.
 */
public class IntentUtil {

	/** Request code of the PIN check; its result 2 (the user backed out) sends the app home. */
	public static final int PASSWORD_VIEW_REQUEST = 9999;

	/** Asks for the PIN (status -2, enter mode) when the app comes back from the background. */
	public static void goPasswordViewForResult(Activity activity) {
		Intent intent = new Intent(activity, PinCodeActivity.class);
		intent.putExtra("status", -2);
		// The result arrives later in the activity's onActivityResult under this request code.
		activity.startActivityForResult(intent, PASSWORD_VIEW_REQUEST);
	}

	/** Leaves to the launcher's home screen; the app stays in the background. */
	public static void goHome(Context context) {
		Intent intent = new Intent(Intent.ACTION_MAIN);
		intent.addCategory(Intent.CATEGORY_HOME);
		// NEW_TASK is needed because context may not be an activity, and starting an activity from
		// a non-activity context requires that flag.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}

	/** This app's page in the system settings, e.g. to grant a denied permission. */
	public static void getDetail(Context context) {
		GoPageUtil.goSystemSetting(context);
	}
}
