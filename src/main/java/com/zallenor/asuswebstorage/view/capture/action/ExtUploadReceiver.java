/*
 * Reacts to a broadcast that carries an auto-upload mode. Mode 0 turns off quick upload and video
 * auto-upload in the stored account settings, and mode 1 opens ExternalAutoUploadActivity flagged
 * for login. Any other mode is ignored.
 */
package com.zallenor.asuswebstorage.view.capture.action;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.zallenor.asuswebstorage.ASUSWebstorage;
import com.zallenor.asuswebstorage.sqlite.entity.AccSetting;
import com.zallenor.asuswebstorage.sqlite.helper.AccSettingHelper;
import com.zallenor.asuswebstorage.view.capture.ExternalAutoUploadActivity;

import net.obmevia.aws.api.ApiConfig;

public class ExtUploadReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {

		// A missing extra reads as 0, so an intent without it clears the settings.
		int mode = intent.getIntExtra("setting_autoupload_webstorage",0);
		Log.e("ExtUploadAction", mode+"");
		if(mode == 0){
			ApiConfig apicfg =ASUSWebstorage.getApiCfg("0");
			AccSetting acs = ASUSWebstorage.getAccSetting(apicfg.userid);
			// If the user has no stored settings, nothing is saved.
			if(acs != null){
				acs.quickUploadFolder = 0l;	
				acs.autoUploadVideo=0;
				// Cancelling only clears the auto-upload settings
				AccSettingHelper.saveSetting(context.getApplicationContext(), acs);
			} 
		}else if (mode == 1){
			Intent act = new Intent(ASUSWebstorage.applicationContext, ExternalAutoUploadActivity.class);
			// NEW_TASK is needed because the activity is started from a receiver context rather
			// than from an Activity.
			act.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			act.putExtra(ExternalUploadAction.AU_LOGIN_TAG, true);
			context.startActivity(act);
		}
		
	}

}
