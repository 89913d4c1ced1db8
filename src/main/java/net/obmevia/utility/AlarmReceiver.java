/*
 * On an alarm, binds the background service through the application object. This happens only when
 * a user id is stored, account settings are loaded with a positive photoUploadFolder, and the
 * service interface is not already bound.
 */
package net.obmevia.utility;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.zallenor.asuswebstorage.ASUSWebstorage;

import net.obmevia.aws.api.ApiConfig;
import com.zallenor.asuswebstorage.sqlite.entity.AccSetting;

public class AlarmReceiver extends BroadcastReceiver {
	private static final String DEBUG_TAG = "AlarmReceiver";
	
	@Override 
	public void onReceive(Context context, Intent data) {
		Log.d("Receive", getClass().getName()+"-----start");
		
		ApiConfig apicfg = ASUSWebstorage.getApiCfg("0");
		AccSetting accSetting = ASUSWebstorage.accSetting;
		
		if(apicfg != null){
			if(apicfg.userid != null && apicfg.userid.trim().length() > 0){
				if(accSetting != null){
					if(accSetting.photoUploadFolder > 0){
						// The null check keeps repeated alarms from binding again while the
						// interface is set.
						if(ASUSWebstorage.awsInterface == null)  {
							((ASUSWebstorage)context.getApplicationContext()).doBindAWSService();
						}
					}
				}	
			}
		}	
	}
}
