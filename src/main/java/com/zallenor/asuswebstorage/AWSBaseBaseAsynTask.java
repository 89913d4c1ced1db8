/*
 * AsyncTask base with an Integer result. Its execute overload ignores the Executor argument and
 * runs on the shared THREAD_POOL_EXECUTOR from API 11. Below that it falls back to plain execute.
 */
package com.zallenor.asuswebstorage;

import android.os.AsyncTask;
import android.os.Build;

import java.util.concurrent.Executor;

public abstract class AWSBaseBaseAsynTask extends AsyncTask<Void, Integer, Integer> {
	private static final boolean API_LEVEL_11 = Build.VERSION.SDK_INT >= 11;
	/**
	 * This flag is only stored and read here.
	 */
	protected boolean ifDialog = true;
	public void execute(Executor aExecutor, Void... aParams) {
		if (API_LEVEL_11) {
			executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, aParams);
		} else {
			super.execute(aParams);
		}
	}
	public boolean isIfDialog() {
		return ifDialog;
	}
	public void setIfDialog(boolean ifDialog) {
		this.ifDialog = ifDialog;
	}
}
