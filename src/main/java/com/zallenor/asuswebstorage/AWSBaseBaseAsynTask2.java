/*
 * AsyncTask base with a LoginHandler.AAAStatus result. Its execute overload ignores the Executor
 * argument and uses THREAD_POOL_EXECUTOR from API 11, falling back to plain execute below that.
 */
package com.zallenor.asuswebstorage;

import android.os.AsyncTask;
import android.os.Build;

import com.zallenor.asuswebstorage.handler.LoginHandler;

import java.util.concurrent.Executor;

public abstract class AWSBaseBaseAsynTask2 extends AsyncTask<Void, Integer, LoginHandler.AAAStatus> {
	private static final boolean API_LEVEL_11 = Build.VERSION.SDK_INT >= 11;
	public void execute(Executor aExecutor, Void... aParams) {
		if (API_LEVEL_11) {
			executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, aParams);
		} else {
			super.execute(aParams);
		}
	}
}
