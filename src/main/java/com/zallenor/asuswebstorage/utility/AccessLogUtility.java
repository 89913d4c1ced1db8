/*
 * Four wrappers over android.util.Log that differ only in level (info, error, debug, warning).
 * They share one gate: a debugOnly call returns before logging unless the DEBUG flag is on.
 */
package com.zallenor.asuswebstorage.utility;

import android.util.Log;

import com.zallenor.asuswebstorage.ASUSWebstorage;

/**
 * The app's log calls. The first argument marks a debug-only message: it is written only when
 * ASUSWebstorage.DEBUG is on. The others are always written to the Android log.
 */
public class AccessLogUtility {

	public static void showInfoMessage(boolean debugOnly, String tag, String msg, Throwable tr) {
		if (debugOnly && !ASUSWebstorage.DEBUG) {
			return;
		}
		// String.valueOf turns a null msg into the text "null" before it reaches Log; tr may be
		// null, and then no stack trace is added.
		Log.i(tag, String.valueOf(msg), tr);
	}

	public static void showErrorMessage(boolean debugOnly, String tag, String msg, Throwable tr) {
		if (debugOnly && !ASUSWebstorage.DEBUG) {
			return;
		}
		Log.e(tag, String.valueOf(msg), tr);
	}

	public static void showDebugMessage(boolean debugOnly, String tag, String msg, Throwable tr) {
		if (debugOnly && !ASUSWebstorage.DEBUG) {
			return;
		}
		Log.d(tag, String.valueOf(msg), tr);
	}

	public static void showWarmMessage(boolean debugOnly, String tag, String msg, Throwable tr) {
		if (debugOnly && !ASUSWebstorage.DEBUG) {
			return;
		}
		Log.w(tag, String.valueOf(msg), tr);
	}
}
