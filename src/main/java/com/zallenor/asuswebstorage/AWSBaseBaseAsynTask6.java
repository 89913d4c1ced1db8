/*
 * AsyncTask base turning String input into a Bitmap. Its execute overload passes one string and
 * ignores the Executor, using THREAD_POOL_EXECUTOR from API 11, else plain execute.
 */
package com.zallenor.asuswebstorage;

import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Build;

import java.util.concurrent.Executor;

public abstract class AWSBaseBaseAsynTask6 extends AsyncTask<String, Integer, Bitmap> {
	private static final boolean API_LEVEL_11 = Build.VERSION.SDK_INT >= 11;
	public void execute(Executor aExecutor, String aParams) {
		if (API_LEVEL_11) {
			executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, aParams);
		} else {
			super.execute(aParams);
		}
	}
}
