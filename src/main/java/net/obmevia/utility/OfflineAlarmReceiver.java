/*
 * On an alarm, adds a start-tagged OfflineItem for the current user and device to the offline
 * service's task list. This needs a loaded configuration and account settings, a bound offline
 * service, and public-share creation enabled.
 */
package net.obmevia.utility;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.RemoteException;
import android.util.Log;

import com.zallenor.asuswebstorage.ASUSWebstorage;
import com.zallenor.asuswebstorage.offlineaction.OfflineItem;
import com.zallenor.asuswebstorage.offlineaction.OfflineTask;

import net.obmevia.aws.api.ApiConfig;
import com.zallenor.asuswebstorage.sqlite.entity.AccSetting;

public class OfflineAlarmReceiver extends BroadcastReceiver {
	
	@Override 
	public void onReceive(Context context, Intent data) {
		Log.d("Receive", getClass().getName()+"-----start");		
		ApiConfig apicfg = ASUSWebstorage.getApiCfg("0");
		AccSetting accSetting = ASUSWebstorage.accSetting;
		
		if(apicfg != null && accSetting != null){
			if(ASUSWebstorage.offlineInterface!=null){
				if(apicfg.enableCreatePublicShare==1){
					try {
						// Only the tag, user id, device id and current time vary here; every other
						// argument is a fixed value passed as is.
						OfflineItem item = new OfflineItem(OfflineTask.STARTAG, apicfg.userid, apicfg.deviceId, null, null, null, 1, -999L,
								-1, -1, -1, -1, System.currentTimeMillis(), 0,
								-1, -1, 1, null, null,-1, "0", "0", "0", -1L, null);	
						ASUSWebstorage.offlineInterface.addInfoToTaskList(item);
					} catch (RemoteException e) {
						// A failed remote call is printed, and the alarm ends without retrying.
						e.printStackTrace();
					}
				}
			}
		}	
	}
}
