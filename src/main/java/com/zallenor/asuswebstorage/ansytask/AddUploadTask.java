/*
 * Queues one or more upload items with AWSUploader, optionally moving them all into one target
 * folder, starts the upload task, and then closes the calling activity.
 */
package com.zallenor.asuswebstorage.ansytask;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.zallenor.asuswebstorage.ASUSWebstorage;
import com.zallenor.asuswebstorage.AWSUploader;
import com.zallenor.asuswebstorage.sqlite.entity.UploadItem;

import java.util.HashMap;

public class AddUploadTask extends BaseAsyncTask {
	public static final String TAG = AddUploadTask.class.getSimpleName();
	private HashMap<String, UploadItem> hm;
	private String targetFolder = null;
	
	public AddUploadTask(Context context,HashMap<String,UploadItem> map) {
		this.context = context;
		usedDialog = false;
		hm = map;
	}

	/**
	 * A new instance has no map yet, so this always builds one holding the single item keyed by
	 * its upload file name.
	 */
	public AddUploadTask(Context context,UploadItem item) {
		this.context = context;
		usedDialog = false;
		if(hm==null){
			hm = new HashMap<String,UploadItem>();
		}
		hm.put(item.uploadFileName, item);
	}
	
	public AddUploadTask(Context context,HashMap<String,UploadItem> map,String targetFolder) {
		this.context = context;
		usedDialog = false;
		hm = map;
		this.targetFolder = targetFolder;
	}
	
	@Override
	protected Void doInBackground(Void... params) {
		if(hm!=null){
			try {
				for (Object key : hm.keySet()) {
					UploadItem item = hm.get(key);
					if(targetFolder!=null){
						// The folder id is parsed per item; a non-numeric value throws
						// NumberFormatException, caught below, which skips the remaining items and
						// startUploadTask.
						item.uploadFolder = Long.valueOf(targetFolder);
					}
					AWSUploader.addUploadItem(context,item);
				}
				AWSUploader.startUploadTask(context,true);
			} catch (Exception e) {
				if (ASUSWebstorage.DEBUG) {
					Log.d(getClass().getName(), e.toString());
				}
			}	
		}
		
		// Status is 1 even after a caught exception, so the activity is finished in every case.
		status = 1;
		return null;
	}

	@Override
	protected void onPostExecute(Void result) {
		super.onPostExecute(result);	
		// context must be an Activity here or the cast throws.
		if (status == 1) {
			((Activity)context).finish();
		}
	}
}
