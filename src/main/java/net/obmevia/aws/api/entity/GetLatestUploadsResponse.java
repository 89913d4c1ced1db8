/*
 * Holds the latest uploads as BaseEntry items; the list starts empty, and the getter returns it
 * live.
 */
package net.obmevia.aws.api.entity;

import java.util.ArrayList;

/**
 * Reply of the GetLatestUploads call.
 */
public class GetLatestUploadsResponse extends ApiResponse {
	private ArrayList<BaseEntry> latestUploadsList = new ArrayList<BaseEntry>();

	public ArrayList<BaseEntry> getLLastestUploadsList() {
		return latestUploadsList;
	}
}
