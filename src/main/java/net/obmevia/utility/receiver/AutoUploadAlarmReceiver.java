/*
 * Wakeful broadcast receiver fired by an alarm. It starts photo auto upload through the uploader
 * only when the device reports an internet connection; without one, this alarm is ignored until
 * the next.
 */
package net.obmevia.utility.receiver;

import android.content.Context;
import android.content.Intent;
import androidx.legacy.content.WakefulBroadcastReceiver;
import android.util.Log;

import com.zallenor.asuswebstorage.ASUSWebstorage;
import com.zallenor.asuswebstorage.AWSUploader;

public class AutoUploadAlarmReceiver extends WakefulBroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		Log.i("AutoUploadAlarmReceiver","receice start media upload");
		if(ASUSWebstorage.haveInternet())
		AWSUploader.photoAutoUpload(context);
	}

}
