/*
 * Holds the changed files as BaseEntry items in a list created empty, so reading it without a
 * reply gives no items.
 */
package net.obmevia.aws.api.entity;

import java.util.ArrayList;

/**
 * Reply of the GetLatestChangeFiles call.
 */
public class GetLatestChangeFilesResponse extends ApiResponse {
	private ArrayList<BaseEntry> latestChangeFileList = new ArrayList<BaseEntry>();

	public ArrayList<BaseEntry> getLatestChangeFileList() {
		return latestChangeFileList;
	}
}
