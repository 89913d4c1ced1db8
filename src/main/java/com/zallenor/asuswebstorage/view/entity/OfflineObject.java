/*
 * Holds offline-cache flags and the offline root folder, which is built from the external-storage
 * root and offline subpath and created at construction if absent.
 */
package com.zallenor.asuswebstorage.view.entity;

import android.content.Context;

import java.io.File;

import com.zallenor.asuswebstorage.handler.ExternalStorageHandler;

public class OfflineObject {
	
	//確認recent change offlineNotify 的機制
	public boolean recentChngeFirstTimeOfflieNotify = true;
	public boolean recentChngeNeedToUpdate = false;
	public boolean canOffline = true;//可以為圖片縮圖進行offline的條件
	public long recentChangeIdInDb = -501;
	
	public File offlineRoot = null;
	
	public OfflineObject(Context context){
		offlineRoot = new File(ExternalStorageHandler.getSdRoot(), ExternalStorageHandler.getOfflineRoot());
		// Any exception is only printed, so construction still succeeds when the folder cannot be
		// made.
		try{
			if (!offlineRoot.exists())
				offlineRoot.mkdirs();
		}catch(Exception e){
			e.printStackTrace();
		}
	}
}
