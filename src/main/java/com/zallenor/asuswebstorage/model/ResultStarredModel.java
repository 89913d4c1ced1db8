/*
 * Starts in STATE_SUCCESS with a null result list, so a reader must not take the default state as
 * proof that results were set.
 */
package com.zallenor.asuswebstorage.model;

import com.zallenor.asuswebstorage.handler.entity.FsInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * Result of the starred-items search. The state is STATE_SUCCESS, one of the other STATE_ values,
 * or the nonzero status the server answered.
 */
public class ResultStarredModel {
	public static final int STATE_SUCCESS = 0;
	public static final int STATE_FAIL = -1;
	public static final int STATE_EXCEPTION = -2;
	public static final int STATE_LOGOUT = -3;

	private int state = STATE_SUCCESS;
	private ArrayList<FsInfo> searchResult;

	public int getState() {
		return state;
	}

	public void setState(int state) {
		this.state = state;
	}

	public ArrayList<FsInfo> getSearchResult() {
		return searchResult;
	}

	/**
	 * Copies the given list into a new ArrayList, so later changes to the caller's list do not
	 * show here; a null argument throws NullPointerException.
	 */
	public void setSearchResult(List<FsInfo> searchResult) {
		this.searchResult = new ArrayList<FsInfo>(searchResult);
	}
}
