// Stand-in for the Go2Reach SDK base library (com.sdkbase), not served anywhere: files kept in the app's files folder.
package com.sdkbase.service;

import android.content.Context;

import java.io.File;

public class FileStoreImpl implements FileStore {
	final Context context;
	File dir;

	public FileStoreImpl(Context context) {
		this.context = context;
	}

	public void init() {
		dir = context.getFilesDir();
	}
}
