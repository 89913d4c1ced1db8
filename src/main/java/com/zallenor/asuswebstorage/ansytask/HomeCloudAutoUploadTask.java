/*
 * Makes sure the camera upload folder exists when photo auto-upload is turned on, then starts
 * automatic media upload into it. doInBackground reads the account setting and asks for the
 * folder, returning its id or the sentinel -99999999. onPostExecute, running on the main thread,
 * saves the id in the setting, points queued photo uploads at it and starts the upload process.
 * The accSetting field carries the setting from the background step to the main-thread step.
 */
package com.zallenor.asuswebstorage.ansytask;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.brireria.webstorage.util.AWSUtil;
import com.zallenor.asuswebstorage.ASUSWebstorage;
import com.zallenor.asuswebstorage.AWSUploader;
import com.zallenor.asuswebstorage.R;
import com.zallenor.asuswebstorage.sqlite.entity.AccSetting;
import com.zallenor.asuswebstorage.sqlite.helper.AccSettingHelper;
import com.zallenor.asuswebstorage.sqlite.helper.UploadQueueHelper;

import net.obmevia.aws.api.ApiConfig;

public class HomeCloudAutoUploadTask extends AsyncTask<Void, Void, Long> {

	private AccSetting accSetting;
	private Context context;
	private ApiConfig apicfg;
	
	public HomeCloudAutoUploadTask(Context context,ApiConfig apicfg){
		this.context=context;
		this.apicfg=apicfg;
	}
	@Override
	protected Long doInBackground(Void... params) {
		Log.i("HomeCloudAutoUploadTask", "HomeCloudAutoUploadTask start");
		// -99999999 means no folder; it stays when auto-upload is off or folder creation throws.
		long uploadfolderId=-99999999;
		accSetting=ASUSWebstorage.getAccSetting(apicfg.userid);

		if(accSetting.autoUploadPhoto>0){
			try {
				// The folder is requested under parent id 0 with the name taken from string
				// resources.
				uploadfolderId=AWSUtil.createfolder(context,apicfg.userid,apicfg.deviceId, 0L, context.getString(R.string.brireria_cameraupload_dirname), "");
			} catch (Exception e) {
				e.printStackTrace();
				uploadfolderId=-99999999;
			}
		}
		Log.i("HomeCloudAutoUploadTask", "upload folder id"+uploadfolderId);
		return uploadfolderId;
	}

	@Override
	protected void onPostExecute(Long uploadfolderId) {

		// The sentinel check skips every update, so a disabled or failed run leaves the setting
		// and the queue unchanged.
		if(uploadfolderId!=-99999999){
			accSetting.photoUploadFolder=uploadfolderId;
			AccSettingHelper.saveSetting(context, accSetting);
			Log.i("HomeCloudAutoUploadTask", "update Photo Upload Folder ");
			//update Photo UploadQueue's uploadFolderId
			UploadQueueHelper.updatePhotoUploadFolder(context, apicfg.userid, apicfg.deviceId, String.valueOf(uploadfolderId));
			// Upload starts only after the queue has been pointed at the new folder, so pending
			// photos use that id.
			AWSUploader.mediaAutoUploadProcess(context,apicfg);
		}
		

	}
	
	
}
