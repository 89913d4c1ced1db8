/*
 * Wraps a list of OfflineItem entries; getDwList returns the held list itself, and setDwList swaps
 * in a new one.
 */
package com.zallenor.asuswebstorage.offlineaction;

import java.util.ArrayList;

public class OfflineOnceDownloadTask {

	private ArrayList<OfflineItem> dwList   = new ArrayList<OfflineItem>();
	
	public OfflineOnceDownloadTask()
	{
		
	}

	public ArrayList<OfflineItem> getDwList() {
		return dwList;
	}

	public void setDwList(ArrayList<OfflineItem> dwList) {
		this.dwList = dwList;
	}
	
	
}
