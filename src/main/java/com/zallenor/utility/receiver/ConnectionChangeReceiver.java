/*
 * Reacts to a connectivity broadcast. When the device has internet and the app is in the
 * foreground, it takes the shared serviceBinding flag under serviceLock. It then checks whether
 * the signed-in account has a pending upload queue item, wakes a thread parked on uploadTaskLock
 * and starts the upload task. Without internet it clears the stored IP.
 */
package com.zallenor.utility.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.brireria.webstorage.util.AppUtil;
import com.brireria.webstorage.util.PrefUtil;
import com.zallenor.asuswebstorage.ASUSWebstorage;
import com.zallenor.asuswebstorage.AWSUploader;
import com.zallenor.asuswebstorage.sqlite.helper.UploadQueueHelper;

import net.obmevia.aws.api.ApiConfig;

public class ConnectionChangeReceiver extends BroadcastReceiver {

    public static final String TAG = ConnectionChangeReceiver.class.getSimpleName();
    public static final Object homeConnLock = new Object();

    @Override
    public void onReceive(final Context context, Intent intent) {
        Log.e(TAG, "start");
        if (ASUSWebstorage.haveInternet()) {
            if(!AppUtil.isAppIsInBackground(context)){
                synchronized (ASUSWebstorage.serviceLock) {
                    boolean interrupt = true;
                    // Waits while another caller holds serviceBinding; wait() releases serviceLock
                    // so the holder can clear the flag and notify. An interrupt just loops back to
                    // recheck the flag.
                    while (interrupt) {
                        try {
                            if (ASUSWebstorage.serviceBinding) {
                                ASUSWebstorage.serviceLock.wait();
                            } else {
                                interrupt = false;
                            }
                        } catch (InterruptedException ex) {
                            //ignore
                        }
                    }

                    // Claims the flag, so other callers using the same loop block until it is
                    // released at the end of this block.
                    ASUSWebstorage.serviceBinding = true;
                    ApiConfig apiCfg = ASUSWebstorage.getApiCfg("0");
                    if (apiCfg != null && apiCfg.userid != null) {
                        // Proceeds only when at least one upload queue item exists for this user
                        // and device under the current Wi-Fi limit setting.
                        if (UploadQueueHelper.getTopUploadQueueItem(context.getApplicationContext(), apiCfg.userid, apiCfg.deviceId, PrefUtil.isUseWifiLimit(context)) != null) {
                            synchronized (ASUSWebstorage.uploadTaskLock) {
                                if (AWSUploader.uploadTasker != null) {
                                    // With an existing uploader that is idle, one waiter on
                                    // uploadTaskLock is woken and uploadTasking is cleared. While
                                    // an upload runs, nothing is signalled.
                                    if (AWSUploader.getIsUploading() == false) {
                                        ASUSWebstorage.uploadTaskLock.notify();
                                        ASUSWebstorage.uploadTasking = false;
                                    }
                                } else {
                                    // With no uploader yet, the lock is signalled and both
                                    // uploading flags are reset to idle before the task is
                                    // started.
                                    ASUSWebstorage.uploadTaskLock.notify();
                                    ASUSWebstorage.uploadTasking = false;
                                    AWSUploader.setIsUploading(false);
                                }
                            }
                            AWSUploader.startUploadTask(context, false);
                        }
                    }
                    // Releases the flag and wakes one waiter from the loop above.
                    synchronized (ASUSWebstorage.serviceLock) {
                        ASUSWebstorage.serviceBinding = false;
                        ASUSWebstorage.serviceLock.notify();
                    }
                }
            }
        } else {
            ASUSWebstorage.nowIP = null;
        }
    }


}
