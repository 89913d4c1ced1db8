/*
 * Carries the outcome of OfflineSearchTaskAction: a state code and a list of found items.
 */
package com.zallenor.asuswebstorage.offlineaction;

import com.zallenor.asuswebstorage.handler.entity.FsInfo;

import java.util.ArrayList;

public class OfflineSearchTaskModel {
	
	public static int STATE_SUCCESS   = 0;
	public static int STATE_FAIL      = 1;
	public static int STATE_LOGOUT    = 2;
	public static int STATE_EXCEPTION = 3;
	
	
	private int state;
	/**
	 * Stays null unless a search succeeds and setSearchResult is called.
	 */
	private ArrayList<FsInfo> searchResult = null;
	
	public OfflineSearchTaskModel(){
		// Starts as STATE_FAIL, so a model whose state is never set still reads as a failure.
		this.state = OfflineSearchTaskModel.STATE_FAIL;
	}
	
	public int getState() {
		return state;
	}
	public void setState(int state) {
		this.state = state;
	}
	public ArrayList<FsInfo> getSearchResult() {
		return searchResult;
	}
	public void setSearchResult(ArrayList<FsInfo> searchResult) {
		this.searchResult = searchResult;
	}
}
