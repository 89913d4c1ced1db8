/*
 * Finds the photo upload folder in the background and hands its id to the upload machinery on the
 * UI thread. doInBackground loads the account setting into a field and, only when photo auto
 * upload is on, gets a folder id from AWSUtil.createfolder. Otherwise, or on an exception, it
 * returns the -99999999 sentinel. onPostExecute ignores the sentinel and for any other id stores
 * it in the setting, saves it, points the upload queue at it and starts the media auto upload.
 */
package net.obmevia.aws.ansytask;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.brireria.webstorage.util.AWSUtil;
import com.zallenor.asuswebstorage.ASUSWebstorage;
import com.zallenor.asuswebstorage.AWSUploader;
import com.zallenor.asuswebstorage.R;

import net.obmevia.aws.api.ApiConfig;
import net.obmevia.aws.sqlite.entity.AccSetting;
import net.obmevia.aws.sqlite.helper.AccSettingHelper;
import net.obmevia.aws.sqlite.helper.UploadQueueHelper;

public class HomeCloudAutoUploadTask extends AsyncTask<Void, Void, Long> {

	private Context context;
	private ApiConfig apicfg;
	/**
	 * Set in doInBackground and read in onPostExecute, which runs afterwards.
	 */
	private AccSetting accSetting;
	
	public HomeCloudAutoUploadTask(Context context,ApiConfig apicfg){
		this.context = context;
		this.apicfg = apicfg;
	}
	
	@Override
	protected Long doInBackground(Void... params) {
		
		Log.i("HomeCloudAutoUploadTask", "HomeCloudAutoUploadTask start");
		
		accSetting = ASUSWebstorage.getAccSetting(apicfg.userid);
		
		// Sentinel meaning no folder id was obtained, either because auto upload is off or because
		// folder creation threw.
		long upfid = -99999999;
		if(accSetting.autoUploadPhoto>0){
			try {				
				upfid = AWSUtil.createfolder(context,apicfg.userid, apicfg.deviceId, 0, context.getString(R.string.brireria_cameraupload_dirname), "");
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		Log.i("HomeCloudAutoUploadTask", "upload folder id" + upfid);

		return upfid;
	}
	
	
	@Override
	protected void onPostExecute(Long upfid) {
		// The Long is unboxed, so this is a numeric comparison against the sentinel.
		if(upfid!=-99999999){
			
			accSetting.photoUploadFolder = upfid;
			AccSettingHelper.saveSetting(context, accSetting);
			
			Log.i("HomeCloudAutoUploadTask", "update Photo Upload Folder ");
			
			UploadQueueHelper.updatePhotoUploadFolder(context,apicfg.userid, apicfg.deviceId,String.valueOf(upfid));
			AWSUploader.mediaAutoUploadProcess(context, apicfg);
		}
		
	}
}
