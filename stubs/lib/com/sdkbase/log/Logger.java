// Stand-in for the Go2Reach SDK base library (com.sdkbase), not served anywhere: its logger, on android.util.Log.
package com.sdkbase.log;

import android.util.Log;

public class Logger {
	private static final String TAG = "Go2Reach";

	public static void debug(String message) {
		Log.d(TAG, message);
	}

	public static void error(Throwable e) {
		Log.e(TAG, String.valueOf(e), e);
	}
}
