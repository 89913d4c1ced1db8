/*
 * Returns directories for the app's files, each created with its parents when missing. External
 * locations come first; the internal ones are used when the external call returns null, as it does
 * while that storage is unavailable.
 */
package com.zallenor.asuswebstorage.utility;

import android.content.Context;

import java.io.File;

/**
 * Where the app keeps its files: the cache (external when mounted, else internal), named folders
 * under the app's files, and named folders under the internal files.
 */
public class StorageUtility {

	private static File makeDir(File dir) {
		if (!dir.exists()) {
			dir.mkdirs();
		}
		return dir;
	}

	public static File getCacheFile(Context context) {
		File dir = context.getExternalCacheDir();
		return makeDir(dir != null ? dir : context.getCacheDir());
	}

	public static File getCacheDir(Context context) {
		return makeDir(context.getCacheDir());
	}

	public static File getFilesDir(Context context, String name) {
		File dir = context.getExternalFilesDir(name);
		return makeDir(dir != null ? dir : new File(context.getFilesDir(), name));
	}

	public static File getFilesFile(Context context, String name) {
		// The same directory as getFilesDir gives for the same name.
		return getFilesDir(context, name);
	}

	public static File getInternalFilesFile(Context context, String name) {
		// Never external, whatever the storage state.
		return makeDir(new File(context.getFilesDir(), name));
	}
}
