/*
 * Both read the display metrics of the context's resources, so the values are in pixels and follow
 * the current orientation.
 */
package com.zallenor.asuswebstorage.utility;

import android.content.Context;

/**
 * The screen's size in pixels, for sizing views relative to it (e.g. the empty-folder picture).
 */
public class ScreenUtilily {

	public static int getScreenWidth(Context context) {
		return context.getResources().getDisplayMetrics().widthPixels;
	}

	public static int getScreenHeight(Context context) {
		return context.getResources().getDisplayMetrics().heightPixels;
	}
}
