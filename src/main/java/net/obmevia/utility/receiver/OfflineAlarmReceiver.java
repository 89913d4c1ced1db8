/*
 * Responds to an alarm broadcast by queueing a start-tagged offline item for the configured user
 * and device. It does this only when the config, account settings and offline service interface
 * all exist and public share creation is enabled (flag equal to 1).
 */
package net.obmevia.utility.receiver;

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
    public void onReceive(Context context, Intent intent) {
    	Log.d("Receive", getClass().getName()+"-----start");

    	ApiConfig apicfg = ASUSWebstorage.getApiCfg("0");
        AccSetting accSetting = ASUSWebstorage.accSetting;
        if(apicfg!=null && accSetting!=null && ASUSWebstorage.offlineInterface!=null) {
    		if(apicfg.enableCreatePublicShare==1) {
        		try {
    				// The item is stamped with the current time in milliseconds; its other fields
    				// are fixed constants.
    				OfflineItem item = new OfflineItem(OfflineTask.STARTAG, apicfg.userid, apicfg.deviceId, null, null, null, 1, -999, -1,
    						-1, -1, -1, System.currentTimeMillis(), 0, -1, -1, 1, null, null, -1, "0", "0", "0", -1L, null);
    				ASUSWebstorage.offlineInterface.addInfoToTaskList(item);
    			} catch (RemoteException e) {
    				e.printStackTrace();
    			}
    		}
        }
    }

}
