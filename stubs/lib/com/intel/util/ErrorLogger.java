// Stand-in for the Intel MPM utility library (com.intel.util), which is not served anywhere: the library's error log, on android.util.Log.
package com.intel.util;

import android.util.Log;

public class ErrorLogger {
	private static String prefix = "mpm";

	public static void init(String name, FileUtils2 storage) {
		prefix = name;
	}

	public static void logException(String tag, Throwable e) {
		Log.e(prefix + "." + tag, String.valueOf(e), e);
	}

	public static void log(String tag, Throwable e) {
		logException(tag, e);
	}

	public static void log(String tag, String message) {
		Log.i(prefix + "." + tag, message);
	}

	public static void logError(String tag, String message) {
		Log.e(prefix + "." + tag, message);
	}

	public static void logError(String tag, Throwable e) {
		logException(tag, e);
	}

	public static void logWarning(String tag, String message) {
		Log.w(prefix + "." + tag, message);
	}

	public static void logMessage(String tag, String message) {
		Log.i(prefix + "." + tag, message);
	}
}
