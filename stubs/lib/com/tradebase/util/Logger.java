// Stand-in for the offer-wall SDK's base library (com.tradebase), not served anywhere: its logger, on android.util.Log.
package com.tradebase.util;

import android.util.Log;

public class Logger {
	private static final String TAG = "Trade";
	private static boolean enabled = true;

	public static void setEnabled(boolean on) {
		enabled = on;
	}

	public static void debug(String message) {
		if (enabled) {
			Log.d(TAG, message);
		}
	}

	public static void error(Throwable e) {
		if (enabled) {
			Log.e(TAG, String.valueOf(e), e);
		}
	}
}
