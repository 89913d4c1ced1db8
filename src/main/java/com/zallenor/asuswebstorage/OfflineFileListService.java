/*
 * A bound Android service that runs the app's offline feature through two background workers: a
 * listing task that collects offline items, and a download task that fetches their files. onCreate
 * builds both workers from the same API config, and clients reach them through the binder stub. A
 * client queues items with addInfoToTaskList, which starts the listing task;
 * addOfflineDonwloadTask then reads the not-yet-downloaded items from the SQLite helper and hands
 * them to the download task as one batch. The "aws" shared preferences hold the task_is_complete
 * and is_first_offline flags and the wifi_limit setting that these calls read and write.
 */
package com.zallenor.asuswebstorage;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;

import com.zallenor.asuswebstorage.handler.ExternalStorageHandler;
import com.zallenor.asuswebstorage.offlineaction.OfflineDownloadTask;
import com.zallenor.asuswebstorage.offlineaction.OfflineItem;
import com.zallenor.asuswebstorage.offlineaction.OfflineOnceDownloadTask;
import com.zallenor.asuswebstorage.offlineaction.OfflineTask;
import com.zallenor.asuswebstorage.sqlite.helper.OfflineFileListHelper;

import java.io.File;
import java.util.ArrayList;

import net.obmevia.aws.api.ApiConfig;

public class OfflineFileListService extends Service {
	private ApiConfig apicfg;
	private OfflineTask task;
    private OfflineDownloadTask dwTask;
	private String mOfflineRoot;
	
	/**
	 * Incoming calls from other processes arrive on binder threads, so these methods can run
	 * alongside each other and the workers.
	 */
	private final OfflineServiceInterface.Stub mBinder = new OfflineServiceInterface.Stub() {
		@Override
		public boolean logout() throws RemoteException {
			// The offline root is emptied first, then both flags are set to true; commit writes
			// the preferences synchronously before the workers are stopped.
			deleteFolder(new File(mOfflineRoot));
				getSharedPreferences("aws", Context.MODE_PRIVATE)
				.edit()
				.putBoolean("task_is_complete", true)
				.putBoolean("is_first_offline", true)
				.commit();
			task.stop();
			dwTask.stop();
			stopSelf();
			return false;
		}

		@Override
		public boolean isWorking() throws RemoteException {
			// Both workers must exist; the result is true when either the listing task or the
			// download task is running.
			return (task != null && dwTask != null && (task.isRunning() || dwTask.isRunning()));
		}

		@Override
		public void updateApiConfig() throws RemoteException {
			// Reloads the config under key "0", the same key onCreate uses, and gives the same
			// object to both workers so they stay in step.
			apicfg = ASUSWebstorage.getApiCfg("0");
			task.updateApiConfig(apicfg);
			dwTask.updateApiConfig(apicfg);
		}

		@Override
		public String getMyOfflineRoot() throws RemoteException {
			return mOfflineRoot;
		}

		@Override
		public void addInfoToTaskList(OfflineItem element)
				throws RemoteException {

            // Without a connection the item is dropped: nothing is queued and the flag is left
            // unchanged.
            if (ASUSWebstorage.haveInternet()) {
                    SharedPreferences pref = getSharedPreferences("aws",
                            Context.MODE_PRIVATE);
                    // Marks the work incomplete before queuing; it stays false until
                    // addOfflineDonwloadTask sets it back to true.
                    pref.edit().putBoolean("task_is_complete", false).commit();
                    element.setDataToNowSharedPreferenced(OfflineFileListService.this);
                    Log.e("OfflineFileListService", "offline start...");
                    task.addTaskEntryIdList(element);
                    if (!task.isRunning()) {
                        task.start();
                    }
            }
		}

		@Override
		public void startOfflineTask() throws RemoteException {
			if (!task.isRunning()) {				
				task.start();
			}
		}

		@Override
		public void addOfflineDonwloadTask() throws RemoteException {
			SharedPreferences pref = getSharedPreferences("aws",
					Context.MODE_PRIVATE);
			// This call ends the listing phase, so task_is_complete becomes true even when no
			// download follows.
			pref.edit().putBoolean("task_is_complete", true).commit();
			Log.e("OfflineFileListService", "offline complete...");

			// 檢查是否只允許在Wifi情況下下載
			boolean canDownload = true;
            boolean isWifiOnly = pref.getBoolean("wifi_limit", false);
            // With wifi_limit on and no Wi-Fi, canDownload is false; it is still passed to dwTask
            // so that a running download task is told.
            if (isWifiOnly && !AWSFunction.isWifiConnect(OfflineFileListService.this)) {
                    canDownload = false;
            }

            //只有在離線要下載檔案的時候才會做
            if (apicfg.offlinePreview == 1) {
                // If the download task is already running, only its permission is updated and no
                // new batch is built.
                if (dwTask.isRunning()) {
                    dwTask.setDownload(canDownload);
                } else {
                    dwTask.setDownload(canDownload);

                    OfflineOnceDownloadTask odt = new OfflineOnceDownloadTask();

                    // Items that are not yet downloaded for the current user id and device id.
                    ArrayList<OfflineItem> infoList = OfflineFileListHelper
                            .getAllNonDownloadOfflineList(OfflineFileListService.this,
                                    apicfg.userid, apicfg.deviceId);

                    ArrayList<OfflineItem> onceList = new ArrayList<OfflineItem>();

                    if (canDownload) {
                        Log.e("OfflineFileListService", "start offline download");
                        if (infoList != null && !infoList.isEmpty()) {

                            // A batch is built only when enableDownloadAndOpen is 1; otherwise
                            // nothing is queued.
                            if (apicfg.enableDownloadAndOpen == 1) { //若假如有要直接下載並打開檔案參數
                                if(apicfg.collaborationOffline == 0){   //collaborationOffline == 0時，表示app只會下載自己的檔案，不下載協作圈其它人的
                                    for (int i = 0; i < infoList.size(); i++) {
                                        // Only items the user owns are queued, and each is marked
                                        // -1 both in the database and in memory; for example,
                                        // items with isOwner 1, 0, 1 give a batch of two.
                                        if(infoList.get(i).isOwner == 1){
                                            OfflineFileListHelper.updateStatusDownload(
                                                    OfflineFileListService.this, infoList.get(i), -1);
                                            infoList.get(i).downloadStatus = -1;
                                            onceList.add(infoList.get(i));
                                        }
                                    }
                                }else{
                                    // Every item is queued here, and its database status is set to
                                    // -1.
                                    for (int i = 0; i < infoList.size(); i++) {
                                        OfflineFileListHelper.updateStatusDownload(
                                                OfflineFileListService.this, infoList.get(i), -1);
                                        onceList.add(infoList.get(i));
                                    }
                                }

                                // The whole list goes to the download task as a single
                                // OfflineOnceDownloadTask.
                                odt.setDwList(onceList);

                                dwTask.addOnceDownloadTask(odt);
                                Log.e("OfflineFileListService", "start offline download");
                                if (!dwTask.isRunning()) {
                                    dwTask.start();
                                }
                            }



                        } else {
                            Log.e("OfflineFileListService", "list empty");
                        }
                    }
                }
            }


		}
	};
	
	
	@Override
	public void onCreate() {
		super.onCreate();
		// Both workers get the same config object, and the offline root path is resolved once
		// here.
		this.apicfg = ASUSWebstorage.getApiCfg("0");
		task = new OfflineTask(this, apicfg);
		dwTask = new OfflineDownloadTask(this, apicfg);
		this.mOfflineRoot = ExternalStorageHandler.getMyOfflineRoot(this);
	}

	@Override
	public IBinder onBind(Intent arg0) {
		// Every bind returns the same stub instance.
		return mBinder;
	}

	/**
	 * Recurses depth-first so children are removed before their directory, because File.delete
	 * fails on a non-empty directory; when listFiles returns null, only the directory itself is
	 * tried.
	 */
	public void deleteFolder(File directory) {
		File files[] = directory.listFiles();
		if (files != null) {
			for (File f : files) {
				if (f.isDirectory()) {
					deleteFolder(f);
				} else {
					Log.e("OfflineFileListService", "" + f.delete());
				}
			}
		}
		directory.delete();
	}
}
