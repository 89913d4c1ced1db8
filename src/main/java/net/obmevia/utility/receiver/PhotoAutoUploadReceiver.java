/*
 * Broadcast receiver that ensures the shared medias list exists. It then starts photo auto upload
 * for the logged-in user's upload home id when that user's account setting has autoUploadPhoto
 * equal to 1. Any exception while reading the config or settings is caught and printed, so a
 * missing config or setting ends the broadcast without an upload.
 */
package net.obmevia.utility.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.brireria.webstorage.util.StringUtil;
import com.zallenor.asuswebstorage.ASUSWebstorage;

import java.util.ArrayList;

import net.obmevia.aws.api.ApiConfig;
import com.zallenor.asuswebstorage.sqlite.entity.AccSetting;

public class PhotoAutoUploadReceiver extends BroadcastReceiver{		
	
	@Override
	public void onReceive(Context context, Intent intent) {
		Log.d("Receive", getClass().getName() + "-----start");
		// Created before the try block, so the list is non-null even when the upload is skipped or
		// fails.
		if(ASUSWebstorage.medias == null){
			ASUSWebstorage.medias = new ArrayList<>();
		}
		try{
			ApiConfig apicfg = ASUSWebstorage.getApiCfg("0");
			ASUSWebstorage appContext = (ASUSWebstorage) (context
					.getApplicationContext());
			AccSetting accSetting = ASUSWebstorage.getAccSetting(apicfg.userid);
			if(apicfg != null && !StringUtil.isEmpty(apicfg.userid) && accSetting.autoUploadPhoto == 1){
				ASUSWebstorage.photoAutoUpload(context, apicfg.userid, accSetting.uploadHomeid);
			}
		}
		catch(Exception e){
				e.printStackTrace();
		}
	}
}
