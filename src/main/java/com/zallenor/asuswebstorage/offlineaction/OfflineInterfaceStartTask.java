/*
 * Waits on its own thread until ASUSWebstorage.offlineInterface is available, then has it reload
 * the API config. On the first run only, as recorded in the "aws" preferences, it queues a STARTAG
 * item filled from apicfg and stored values. After one pass over an available interface the thread
 * ends.
 */
package com.zallenor.asuswebstorage.offlineaction;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.RemoteException;
import android.util.Log;

import com.zallenor.asuswebstorage.ASUSWebstorage;

import net.obmevia.aws.api.ApiConfig;

public class OfflineInterfaceStartTask implements Runnable{
	private boolean isStart;
	private Context context;
	private ApiConfig apicfg;
	public OfflineInterfaceStartTask(Context context,ApiConfig apicfg){
		this.context = context;
		this.apicfg = apicfg;
	}
	public void start(){
		Log.e("OfflineInterfaceStartTask", "thread start");
		isStart = true;
		new Thread(this).start();
	}
	@Override
	public void run() {


    	while(isStart){
    		if(ASUSWebstorage.offlineInterface==null){
    			// Spins with no sleep until the interface is set, keeping the thread busy
    			// meanwhile.
    			continue;
    		}else{
    			try {
					ASUSWebstorage.offlineInterface.updateApiConfig();
				} catch (RemoteException e) {
					e.printStackTrace();
				}
    			
	    		SharedPreferences sp = context.getSharedPreferences("aws", Context.MODE_PRIVATE);
	    		// A missing flag counts as first run; it is cleared before queueing, so a failed
	    		// queue attempt is not tried again.
	    		if(sp.getBoolean("is_first_offline", true)){
	    			Log.e("HomeActivity", "do first");
	    			sp.edit().putBoolean("is_first_offline", false).commit();
					OfflineItem oi = new OfflineItem(OfflineTask.STARTAG, apicfg.userid,
							apicfg.deviceId, null, null, null, 1, -999, -1, -1, -1, -1, System.currentTimeMillis(), 
							0, -1, -1, 1, null, null, -1, sp.getString("isinfected", "0"), sp.getString("isprivacyrisk", "0"), 
							sp.getString("isprivacysuspect", "0"), sp.getLong("size", -1), sp.getString("version", null));
					try {
						ASUSWebstorage.offlineInterface.addInfoToTaskList(oi);
					} catch (RemoteException e) {
						e.printStackTrace();
					}
	    		}
    			break;
    		}
    	}
    
		isStart = false;
	}
}
