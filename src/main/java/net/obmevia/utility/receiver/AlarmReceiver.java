/*
 * Responds to an alarm broadcast by binding the application's storage service when a user is
 * configured, photo upload is enabled, and the service is not yet bound.
 */
package net.obmevia.utility.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.zallenor.asuswebstorage.ASUSWebstorage;

import net.obmevia.aws.api.ApiConfig;
import com.zallenor.asuswebstorage.sqlite.entity.AccSetting;

public class AlarmReceiver extends BroadcastReceiver {
    private static final String DEBUG_TAG="AlarmReceiver";


    @Override
    public void onReceive(Context context, Intent intent) {
    	Log.d("Receive", getClass().getName()+"-----start");

    	ApiConfig apicfg = ASUSWebstorage.getApiCfg("0");
        AccSetting accSetting = ASUSWebstorage.accSetting;
        // Needs a non-blank user id and a positive photo upload folder; if either is missing, the
        // receiver does nothing.
        if(apicfg!=null && apicfg.userid!=null && apicfg.userid.trim().length()>0 && accSetting!=null && accSetting.photoUploadFolder>0) {
        	if(ASUSWebstorage.awsInterface==null) {
        		// The cast requires the application object to be ASUSWebstorage. Binding is
        		// skipped while the shared interface is already set.
        		ASUSWebstorage awsWebstorage = ((ASUSWebstorage)context.getApplicationContext());
        		awsWebstorage.doBindAWSService();
        	}
        }
    }

}
