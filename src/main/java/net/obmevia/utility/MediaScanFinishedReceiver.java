/*
 * Logs the action of each received broadcast when the debug flag is set, and otherwise does
 * nothing.
 */
package net.obmevia.utility;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.zallenor.asuswebstorage.ASUSWebstorage;

public class MediaScanFinishedReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		if(ASUSWebstorage.DEBUG){
			Log.d("MediaScanFinishedReceiver",intent.getAction());
		}
	}
}
