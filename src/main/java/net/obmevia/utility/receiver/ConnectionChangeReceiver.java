/*
 * Reacts to connectivity broadcasts. With internet on a home-box device, it reconnects the SDK
 * when the local IP has changed. On other devices, while the app is in the foreground, it claims
 * the shared serviceBinding flag. If the upload queue has a pending item, it resets the upload
 * lock state and restarts the upload task, then releases the flag. Without internet it clears the
 * stored IP. In every case it then asks the offline interface, if present, to queue offline
 * download tasks.
 */
package net.obmevia.utility.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.RemoteException;
import android.util.Log;

import com.brireria.homecloud.HomeCloudSDK;
import com.brireria.webstorage.util.AppUtil;
import com.brireria.webstorage.util.HomeCloudUtil;
import com.brireria.webstorage.util.NetworkUtil;
import com.brireria.webstorage.util.PrefUtil;
import com.brireria.webstorage.util.StringUtil;
import com.zallenor.asuswebstorage.ASUSWebstorage;
import com.zallenor.asuswebstorage.AWSUploader;
import com.zallenor.asuswebstorage.Res;

import net.obmevia.aws.api.ApiConfig;
import com.zallenor.asuswebstorage.sqlite.helper.UploadQueueHelper;

public class ConnectionChangeReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {

		Log.e("ConnectionChange", "connect change");
		Log.d("Receive", getClass().getName() + "-----start");
		
		if (ASUSWebstorage.haveInternet()) {

			if (Res.isHomeBox(context)) {
				NetworkUtil.IP ip = NetworkUtil.getLocalIpAddress();
				NetworkUtil.IP nowIp = ASUSWebstorage.nowIP; 
				
				if (nowIp ==  null || (!StringUtil.isEmpty(ip.ipAddress) && !StringUtil.isEmpty(nowIp.ipAddress) && !ip.ipAddress.equals(nowIp.ipAddress))) {
					// Stored before the deinit so that later broadcasts compare against the new
					// address.
					ASUSWebstorage.nowIP = ip;					
					HomeCloudSDK.sdk_deinit(0);
					HomeCloudUtil.homeCloudReconenct(context);
				}
			} else {
				if(!AppUtil.isAppIsInBackground(context)){
					synchronized (ASUSWebstorage.serviceLock) {
						// Waits until no other caller holds serviceBinding, then sets it;
						// interrupts are swallowed and the wait continues.
						while (ASUSWebstorage.serviceBinding) {
							try {
								ASUSWebstorage.serviceLock.wait();
							} catch (InterruptedException e) {

							}
						}
						ASUSWebstorage.serviceBinding = true;
						ASUSWebstorage appContext = (ASUSWebstorage) (context
								.getApplicationContext());
						ApiConfig apicfg = ASUSWebstorage
								.getApiCfg("0");

						// Uploads restart only when a logged-in config exists and the queue's top
						// item for this user and device, under the Wi-Fi-only preference, is
						// non-null.
						if (apicfg != null && apicfg.userid != null
								&& UploadQueueHelper.getTopUploadQueueItem(
										context.getApplicationContext(),
										apicfg.userid, apicfg.deviceId,
										PrefUtil.isUseWifiLimit(context)) != null) {
							synchronized (ASUSWebstorage.uploadTaskLock) {
								// When a task exists but is not uploading, or no task exists,
								// waiters on uploadTaskLock are woken and uploadTasking is cleared
								// so startUploadTask can begin a fresh run; an upload in progress
								// is left alone.
								if (AWSUploader.uploadTasker != null) {
									Log.e("ConnectChangeReceiver",
											"task not null, do release and stop task.");
									if (!AWSUploader.isUploading) {
										Log.e("ConnectChangeReceiver",
												"task cancel and isUploading variable is false.");
										ASUSWebstorage.uploadTaskLock.notify();
										ASUSWebstorage.uploadTasking = false;
									}
								} else {
									Log.e("ConnectChangeReceiver",
											"task null, do release.");
									ASUSWebstorage.uploadTaskLock.notify();
									ASUSWebstorage.uploadTasking = false;
									AWSUploader.isUploading = false;
								}
							}
							AWSUploader.startUploadTask(context, false);
						}

						// Releases the flag and wakes one waiter; this thread already holds
						// serviceLock, so the nested synchronized re-enters it.
						synchronized (ASUSWebstorage.serviceLock) {
							ASUSWebstorage.serviceBinding = false;
							ASUSWebstorage.serviceLock.notify();
						}
					}			
				}
			}
		} else {
			ASUSWebstorage.nowIP = null;
		}
		// Runs whether or not the network is up.
		if(ASUSWebstorage.offlineInterface != null){
			try {
				ASUSWebstorage.offlineInterface.addOfflineDonwloadTask();
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
	}	
}
