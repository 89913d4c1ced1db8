/*
 * Runs on its own thread to hand the last saved offline item back to the offline service. It waits
 * until ASUSWebstorage.offlineInterface has been set, asks the service to refresh its API config,
 * then loads the item saved by OfflineItem.setDataToNowSharedPreferenced and adds it to the
 * service's task list.
 */
package com.zallenor.asuswebstorage.offlineaction;

import android.content.Context;
import android.os.RemoteException;

import com.zallenor.asuswebstorage.ASUSWebstorage;

import net.obmevia.aws.api.ApiConfig;

public class OfflineLastTaskStartTask implements Runnable {
	private Context context;
	private ApiConfig apicfg;
	
	public OfflineLastTaskStartTask(Context context, ApiConfig apicfg){
		this.context = context;
		this.apicfg = apicfg;
	}
	
	/**
	 * Each call starts a new thread running run().
	 */
	public void start() {
		Thread t = new Thread(this);
		t.start();
	}
	
	@Override
	public void run() {
		try {
			// Wait until the offline service interface is bound
			while (ASUSWebstorage.offlineInterface==null);
			ASUSWebstorage.offlineInterface.updateApiConfig();
		} catch (RemoteException e) {
			e.printStackTrace();
		}
		
		OfflineItem offlieItem = new OfflineItem();
		// getLastOfflineItem returns this same instance, filled from preferences only when an
		// fsItemId was saved.
		offlieItem = offlieItem.getLastOfflineItem(context);
		
		if(offlieItem!=null){
			try {
				ASUSWebstorage.offlineInterface.addInfoToTaskList(offlieItem);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
	}

}
