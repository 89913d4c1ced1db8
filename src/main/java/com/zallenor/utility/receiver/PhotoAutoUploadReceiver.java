/*
 * Triggers the photo auto-upload for account config "0". It makes sure the shared
 * ASUSWebstorage.medias list exists, reads the account's settings, and calls
 * ASUSWebstorage.photoAutoUpload with the user id and upload home id only when autoUploadPhoto
 * equals 1. Any exception is printed and swallowed, so the broadcast itself never fails.
 */
package com.zallenor.utility.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.brireria.webstorage.util.StringUtil;
import com.zallenor.asuswebstorage.ASUSWebstorage;
import com.zallenor.asuswebstorage.sqlite.entity.AccSetting;

import java.util.ArrayList;

import net.obmevia.aws.api.ApiConfig;

public class PhotoAutoUploadReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		Log.d("Receive",this.getClass().getName()+"-----start");
    	if(ASUSWebstorage.medias == null)
			ASUSWebstorage.medias = new ArrayList<>();
    	try {
    		ApiConfig apicfg = ASUSWebstorage.getApiCfg("0");
    		ASUSWebstorage asusWebstorage = ((ASUSWebstorage)context.getApplicationContext());

    		AccSetting accSetting = ASUSWebstorage.getAccSetting(apicfg.userid);
    		// Returns without uploading when there is no config, no user id, or auto upload is
    		// turned off.
    		if(apicfg == null || StringUtil.isEmpty(apicfg.userid) || accSetting.autoUploadPhoto != 1)
    			return;    			
    		ASUSWebstorage.photoAutoUpload(context, apicfg.userid, accSetting.uploadHomeid);

    	}
    	catch(Exception e) {
    		e.printStackTrace();
    	}
	}
	
}
