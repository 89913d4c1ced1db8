/*
 * Groups the listener types a screen implements to follow transfers. Upload progress arrives
 * already unpacked into id, name and percent. The offline and download listeners get the raw
 * Intent and read its extras themselves.
 */
package com.zallenor.asuswebstorage.view;

import android.content.Intent;
import android.os.Bundle;

/**
 * Callbacks through which BaseDrawerActivity passes the upload, download and offline broadcasts
 * it receives on to the fragment being shown.
 */
public interface BroadcastInterface {

	/**
	 * Upload progress (AWSUploader.UPLOADPERCENTUPDATE) and completion (AWSUploader.UPLOADSERVICE,
	 * whose extras carry UploadRow, UploadFolder, FileId and IsSameFile).
	 */
	interface UploadListener {
		void onProgress(long uploadId, String fileName, int percent);

		void onComplete(Bundle bundle);
	}

	/**
	 * Offline download progress (extras dlid, percent) and end (extras dlid, dlstatus).
	 */
	interface OfflineDownloadListener {
		void onProgress(Intent intent);

		void onComplete(Intent intent);
	}

	/**
	 * Download queue progress (DownloadService.DOWNLOADPERCENTUPDATE, extras dlid, percent) and
	 * the end of the queue (DownloadService.DOWNLOADSERVICE).
	 */
	interface DownloadListener {
		void onProgress(Intent intent);

		/**
		 * Takes no Intent, so the end of the queue passes the listener nothing.
		 */
		void onComplete();
	}

	/**
	 * An item of the list was moved away or removed.
	 */
	interface ItemEditListener {
		void onMove();

		void onRemove();
	}
}
