/*
 * Activity without UI that reads parallel arrays from its launching intent and queues an upload
 * item for each entry belonging to the current user. It then starts the upload task and finishes
 * without an animation. fileSize, path, uploadFolder, userId and fileName are read at the same
 * index, so they must be of equal length, and fileSize sets the count.
 */
package net.obmevia.utility.receiver;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;

import com.zallenor.asuswebstorage.ASUSWebstorage;
import com.zallenor.asuswebstorage.AWSUploader;

import net.obmevia.aws.api.ApiConfig;
import com.zallenor.asuswebstorage.sqlite.entity.UploadItem;
import com.zallenor.asuswebstorage.sqlite.helper.UploadQueueHelper;

public class PhotoAutoUploadAddAction extends Activity {
	private final String tag = "PhotoAutoUploadAddAction";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.e(tag, "create");
		
		Bundle b = getIntent().getExtras();
		if (b != null) {
			long[] fileSizes = b.getLongArray("fileSize");
			b.getStringArray("folderName");
			String[] paths = b.getStringArray("path");
			String[] uploadFolders = b.getStringArray("uploadFolder");
			String[] userIds = b.getStringArray("userId");
			String[] fileNames = b.getStringArray("fileName");
			ApiConfig apicfg = ASUSWebstorage.getApiCfg("0");
			Log.e(tag, fileSizes.length+"");
			for (int i = 0; i < fileSizes.length; i++) {
				Log.e(tag, userIds[i] + ", " + apicfg.userid);
				// Entries whose user id differs from the current config are skipped.
				if(userIds[i].equals(apicfg.userid)){
					UploadItem ui = new UploadItem();
					ui.path = paths[i];
					ui.uploadFileName = fileNames[i];
					ui.size = fileSizes[i];
					ui.uptype = 6;
					ui.userid = apicfg.userid;
					ui.homeid = apicfg.deviceId;
					// Each uploadFolder string must parse as a long; a non-numeric value throws
					// NumberFormatException.
					ui.uploadFolder = Long.parseLong(uploadFolders[i]);
					ui.delAfterUpload = 0;
					UploadQueueHelper.insertUploadItem(this, ui);
					Log.e(tag, "insert: " + fileNames[i] + ", " + uploadFolders[i]);
				}
			}
			// Called once after all inserts, so a single upload run picks up the whole batch.
			doUploadTask();
		}
		else
			Log.e(tag, "bundle null!");
		finish();
		// Zero animation ids suppress the closing transition.
		overridePendingTransition(0, 0);
	}
	
	/**
	 * Waits while another caller holds the shared serviceBinding flag, claims it, starts the
	 * upload task, then clears the flag and wakes one waiter.
	 */
	private void doUploadTask(){		
		synchronized (ASUSWebstorage.serviceLock) {
			while (ASUSWebstorage.serviceBinding) {
				try {
					
					ASUSWebstorage.serviceLock.wait();
				} catch (InterruptedException e) {

				}
			}
			ASUSWebstorage.serviceBinding = true;
			AWSUploader.startUploadTask(PhotoAutoUploadAddAction.this, false);
			synchronized (ASUSWebstorage.serviceLock) {
				ASUSWebstorage.serviceBinding = false;
				ASUSWebstorage.serviceLock.notify();
			}
		}
	}
}
