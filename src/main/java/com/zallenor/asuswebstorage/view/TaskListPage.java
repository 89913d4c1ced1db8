/*
 * Takes the value of DownloadQueueFragment.TAG, so the extra and the fragment's tag always match.
 */
package com.zallenor.asuswebstorage.view;

/**
 * Values of the "taskTAG" extra that open one of the transfer list pages in BaseDrawerActivity.
 */
public class TaskListPage {
	public static final String DOWNLOAD_TAG = DownloadQueueFragment.TAG;
}
