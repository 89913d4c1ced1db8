/*
 * Keeps the videos in a list that starts empty, is never null, and is returned by reference.
 */
package net.obmevia.aws.api.entity;

import java.util.ArrayList;

/**
 * Reply of the VideoConvertProgress call.
 */
public class VideoConvertProgressResponse extends ApiResponse {
	private ArrayList<Video> videoList = new ArrayList<Video>();

	public ArrayList<Video> getVideoList() {
		return videoList;
	}
}
