/*
 * Turns external auto-upload off or on from a broadcast. A value of 0, which is also used when the
 * extra is missing, clears the quick-upload folder and video auto-upload flags in the shared
 * account settings and saves them. A value of 1 opens ExternalAutoUploadActivity with AU_LOGIN_TAG
 * set. Any other value is ignored.
 */
package net.obmevia.aws.view.capture.action;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.zallenor.asuswebstorage.ASUSWebstorage;

import net.obmevia.aws.sqlite.helper.AccSettingHelper;
import net.obmevia.aws.view.capture.ExternalAutoUploadActivity;

public class ExtUploadReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		
		int actState = intent.getIntExtra("setting_autoupload_webstorage", 0);
		Log.e("ExtUploadAction",""+actState);
		if(actState==0){
			// When no account settings are loaded, nothing is changed or saved.
			if(ASUSWebstorage.accSetting != null){
				ASUSWebstorage.accSetting.quickUploadFolder = 0;
				ASUSWebstorage.accSetting.autoUploadVideo = 0;
				AccSettingHelper.saveSetting(context.getApplicationContext(), ASUSWebstorage.accSetting);
			}
		}else if(actState==1){
			Intent it = new Intent(ASUSWebstorage.applicationContext, ExternalAutoUploadActivity.class);
			// NEW_TASK is required to start an activity from a receiver's context, which is not an
			// activity.
			it.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			it.putExtra(ExternalUploadAction.AU_LOGIN_TAG, true);
			context.startActivity(it);
		}
	}

}
