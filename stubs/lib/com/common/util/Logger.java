// Stand-in for the Go2Reach SDK's common library (com.common.util), not served anywhere: its logger, on android.util.Log.
package com.common.util;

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
