/*
 * Upload status codes: 0 means success, and negative values mean waiting or paused.
 */
package com.zallenor.asuswebstorage.sqlite.entity;

public class UploadStatus {
	public static final int STATUS_SUCCESS = 0;
	public static final int STATUS_WAIT = -1;
	public static final int STATUS_PAUSE = -2;
}
