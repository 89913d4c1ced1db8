/*
 * Reacts to connectivity broadcasts in three independent steps. On home-box builds with internet,
 * a changed local IP address starts one forced reconnect, guarded by a static flag so that
 * duplicate broadcasts do not start a second one. Then, under the shared serviceLock handshake, an
 * upload marked as in progress is reset, the waiting upload worker is released through
 * uploadTaskLock, and the bound service is asked to start uploading again. Finally, the offline
 * service, if bound, is asked to queue offline downloads.
 */
package net.obmevia.utility;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.RemoteException;
import android.util.Log;

import com.zallenor.asuswebstorage.ASUSWebstorage;
import com.zallenor.asuswebstorage.AWSFunction;
import com.zallenor.asuswebstorage.AWSService;
import com.zallenor.asuswebstorage.Res;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Enumeration;

import net.obmevia.aws.ansytask.HomeCloudConnectTask;
import net.obmevia.aws.api.ApiConfig;
import com.zallenor.asuswebstorage.sqlite.entity.UploadItem;
import com.zallenor.asuswebstorage.sqlite.helper.UploadQueueHelper;
import net.obmevia.aws.view.capture.action.TestHomePrinter;

public class ConnectionChangeReceiver extends BroadcastReceiver {

	/**
	 * Static so that every receiver instance shares it; isHomeConnecting is read and set only
	 * while this lock is held.
	 */
	public static final Object homeConnLock = new Object();
	public static boolean isHomeConnecting = false;
	
	/**
	 * Last address seen while internet was available; reset to null when the connection is lost,
	 * so the next connection always counts as a change.
	 */
	private String nowIPAddress = null;
	
	/**
	 * The log path includes a time-based file name fixed when the receiver is created.
	 */
	TestHomePrinter printer = new TestHomePrinter(ASUSWebstorage.HOME_CONN_CHG_LOG_PATH+"//"+AWSFunction.getLogFileNameByTime(System.currentTimeMillis())+".txt"  );
	
	@Override
	public void onReceive(Context context, Intent data) {
		Log.e("ConnectionChange", "connect change");
		Log.d("Receive", getClass().getName()+"-----start");
		
		if(Res.isHomeBox(context)==true) {
			if(ASUSWebstorage.haveInternet()) {
				printer.insertLog("Connect Change Start");
				printer.insertLog("have internet");
				String address = getIPAddress();
				if(!address.equals(nowIPAddress)) {
					printer.insertLog("ip change: " + address);
					nowIPAddress = address;
					// 當網路異動且IPAddress異動時(有些情況下Intent會觸發兩次，重復呼叫connection, 這邊額外判斷)
					synchronized(homeConnLock){
						if(!isHomeConnecting) {
							isHomeConnecting = true;
							homeReConnect(context);
						}
					}
				}
				printer.insertLog("Connect Change End\n");
			} else {
				nowIPAddress = null;
			}
		}
		
		// Waits until no other code holds the serviceBinding flag, then takes it, so only one
		// caller at a time talks to the service through this handshake.
		synchronized(ASUSWebstorage.serviceLock){
			while(ASUSWebstorage.serviceBinding){
				try {
					ASUSWebstorage.serviceLock.wait();
				} catch (InterruptedException e) {
				}
			}
			ASUSWebstorage.serviceBinding = true;
			if(ASUSWebstorage.awsInterface != null){ 
				try {
					Log.e("ConnectionChangeReceiver", "connect change");
					if(AWSService.isUploading){
						AWSService.isUploading = false;
						boolean wifiLimit = false;
						SharedPreferences sp = context.getSharedPreferences("aws", (Context.MODE_PRIVATE)  );
						// Defaults to false when the preference was never saved.
						wifiLimit = sp.getBoolean("wifi_limit", false);
						
						ApiConfig apicfg = ASUSWebstorage.getApiCfg("0");				
						UploadItem ui = UploadQueueHelper.getTopUploadQueueItem(context, apicfg.userid, apicfg.deviceId, wifiLimit);
						// isNetworkChange becomes true only when the queue returns no item for
						// this user, device and wifi setting.
						if(ui != null){
							AWSService.isNetworkChange = false;
						} else {
							AWSService.isNetworkChange = true;
						}
						
						synchronized(ASUSWebstorage.uploadTaskLock){
							if(AWSService.uploadTasker != null){
								Log.e("ConnectChangeReceiver", "task not null, do release and stop task.");
								// isUploading was cleared just above, so this normally holds, and
								// the worker waiting on uploadTaskLock is woken and uploadTasking
								// is cleared.
								if(AWSService.isUploading == false){
									Log.e("ConnectChangeReceiver", "task cancel and isUploading variable is false.");
									ASUSWebstorage.uploadTaskLock.notify();
									ASUSWebstorage.uploadTasking = false;
								}
							}else{
								Log.e("ConnectChangeReceiver", "task null, do release.");									
								ASUSWebstorage.uploadTaskLock.notify();
								ASUSWebstorage.uploadTasking = false;
								AWSService.isUploading = false;
							}
						}

						ASUSWebstorage.awsInterface.startUpload(false);
					}					
				} catch (RemoteException e) {
					e.printStackTrace();
				}
			} 

			// Re-entering serviceLock is allowed because Java monitors are reentrant; clearing the
			// flag and notifying lets the next waiter in.
			synchronized(ASUSWebstorage.serviceLock){
				ASUSWebstorage.serviceBinding = false;
				ASUSWebstorage.serviceLock.notify();
			}
		}
		
		if(ASUSWebstorage.offlineInterface!=null){
			try {
				ASUSWebstorage.offlineInterface.addOfflineDonwloadTask();
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * do HomeCloud re-connect function
	 * 
	 * @param ctx
	 */
	private void homeReConnect(Context ctx) {
		Log.e("ConnectionChange", "HomeCloud reconnect");
		
		ApiConfig apicfg = ASUSWebstorage.getApiCfg("0");
		if(apicfg != null && apicfg.userid != null && apicfg.userid.length() > 0 
				&& apicfg.orgPwd != null && apicfg.orgPwd.length() > 0) {
			Log.e("ConnectionChange", "HomeCloud reconnect start");
			HomeCloudConnectTask task = new HomeCloudConnectTask(ctx, null, apicfg.userid, apicfg.orgPwd, 0);
			task.forceReConnect = true;
			task.execute(null, (Void[]) null);
		} else {
			// In this class the flag is cleared only here, when there are no stored credentials to
			// reconnect with.
			isHomeConnecting = false;
			try {
				// notify requires holding homeConnLock, which is the case because the only caller
				// runs inside the synchronized block in onReceive.
				homeConnLock.notify();
			} catch (Exception e) {			}
		}
	}

	/**
	 * get current IP address
	 * @return the first non-loopback address, or null
	 */
	private String getIPAddress() {
		String result = null;
		try {
			// Returns the first non-loopback address in enumeration order, so with several
			// interfaces the result depends on the order the platform lists them.
			for (Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces(); en.hasMoreElements();) {
				NetworkInterface intf = en.nextElement();
				for (Enumeration<InetAddress> enumIpAddr = intf.getInetAddresses(); enumIpAddr.hasMoreElements();) {
					InetAddress inetAddress = enumIpAddr.nextElement();
					if (!inetAddress.isLoopbackAddress()) {
						String ipAddr = inetAddress.getHostAddress().toString();
						return ipAddr;
					}
				}
			}
		} catch (SocketException e) {
		}
		// Reached when no non-loopback address exists or enumeration fails, giving null.
		return result;
	}
}
