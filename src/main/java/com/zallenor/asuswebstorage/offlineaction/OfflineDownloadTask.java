/*
 * Runs on its own thread, taking queued batches of offline items in arrival order and downloading
 * each item through the web relay's direct-download address into its folder. Each item's result is
 * written back through OfflineFileListHelper as 1 for saved or already present, and 0 for any
 * other outcome. Progress is broadcast within the app's own package at most about once per second.
 * The static fields hold the item and status currently being handled. Call addOnceDownloadTask
 * before start, because run ends as soon as it finds the queue empty.
 */
package com.zallenor.asuswebstorage.offlineaction;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.zallenor.asuswebstorage.ASUSWebstorage;
import com.zallenor.asuswebstorage.model.DownloadModel;
import com.zallenor.asuswebstorage.sqlite.entity.DownloadItem;
import com.zallenor.asuswebstorage.sqlite.helper.AwsConfigHelper;
import com.zallenor.asuswebstorage.sqlite.helper.OfflineFileListHelper;

import java.io.File;
import java.util.ArrayList;

import net.obmevia.aws.api.ApiConfig;
import net.obmevia.aws.api.entity.ApiCookies;

public class OfflineDownloadTask implements Runnable{
	private Thread workerThread;
	private boolean isRunning;
	private ArrayList<OfflineOnceDownloadTask> workList;
	private Context context;
	private ApiConfig apicfg;
	private boolean isDownload;
	private long 		preProgressTime = System.currentTimeMillis();
	private Intent m_broadcast_intent=null;
	/**
	 * Set fresh for each item; the progress callback and the broadcast read it.
	 */
	public static DownloadItem nowOfflineDownloadItem = null;
	public final static String OFFLINE_DOWNLOAD_PERCENT_UPDATE = ASUSWebstorage.servicePackageName + ".OfflineDownloadPercentUpdate";

	public static DownloadModel.DownloadStatus dlStatus;
	public OfflineDownloadTask(Context context,ApiConfig apicfg){
		this.context = context;
		this.apicfg = apicfg;
		this.isRunning = false;
		workList = new ArrayList<OfflineOnceDownloadTask>();
		this.isDownload = true;
	}
	public void updateApiConfig(ApiConfig apicfg){
		this.apicfg = apicfg;
	}
	public void addOnceDownloadTask(OfflineOnceDownloadTask task){
		synchronized(workList){
			this.workList.add(task);
		}
	}
	public void start(){
		this.isRunning = true;
		workerThread = new Thread(this);
		workerThread.start();
	}
	public void stop(){
		this.isRunning = false;
	}
	public boolean isRunning(){
		synchronized(workList){
			return this.isRunning;
		}
	}
	@Override
	public void run() {
		// The loop ends when stop clears the flag or the queue is found empty; a batch already
		// taken is abandoned on stop or when isDownload turns false.
		while(isRunning){
			OfflineOnceDownloadTask task;
			synchronized(workList){
				if(workList.isEmpty()){
					isRunning = false;
					break;
				}
				task = workList.remove(0);
			}
			{
				for(int i=0;i<task.getDwList().size();i++){
					if(!isRunning)break;
					if(!isDownload)break;
					OfflineItem oi = task.getDwList().get(i);
					// The path must contain a '/'; everything before the last one is the item's
					// folder, e.g. "/docs/a/x.txt" gives "/docs/a".
					String ol_path = oi.path.substring(0, oi.path.lastIndexOf("/"));
					final DownloadItem dwItem = 
							nowOfflineDownloadItem = new DownloadItem(apicfg.userid, apicfg.deviceId,
									Integer.parseInt(apicfg.areaid),Long.parseLong(oi.fsItemId), ol_path+oi.parent,
									oi.itemName, 0l,oi.modifyTime);
					final DownloadModel dmodel = new DownloadModel(".awsdltmp", ol_path, 0,0){
						@Override
						protected void reportProgress(int percent) {

				            super.reportProgress(percent);
				            // The model's percent is scaled by 100 here and divided back in
				            // onReportProgress, so 42 becomes 4200 and is broadcast as 42.
				            nowOfflineDownloadItem.percent = 100*percent;
				            onReportProgress(nowOfflineDownloadItem.fileid,nowOfflineDownloadItem.filename,nowOfflineDownloadItem.percent);
						}
						@Override
						protected void successSaveFile(long fileSize, File file) {
				            super.successSaveFile(fileSize, file);
				        }
					};
					// Preset to Fail, so an exception before download returns leaves the item
					// counted as failed.
					dlStatus = DownloadModel.DownloadStatus.Fail;
					try {
						String dwUri = getDirectDownloadUri(apicfg,dwItem);
						// The limit is in megabytes and is widened to long before multiplying, so
						// 100 becomes 104857600 bytes without int overflow.
						dlStatus = dmodel.download(-1l, dwUri, oi.itemName,-1l, true,(long)apicfg.filesizeLimit*1024*1024);
					}
					catch (Exception e) {
						// switch to the next web relay and remember it for later attempts
						dlStatus = DownloadModel.DownloadStatus.Fail;
						apicfg.nextWebRelay();
						AwsConfigHelper.saveConfig(context, apicfg);
					}
					// Success and FileExist both mark the item as downloaded; OverLimit and every
					// other status mark it as not downloaded.
					if(dlStatus==DownloadModel.DownloadStatus.Success){
						Log.e("OfflineDownloadTask"," DW success");
						OfflineFileListHelper.updateStatusDownload(context, oi, 1);
					}else if(dlStatus==DownloadModel.DownloadStatus.FileExist){
						Log.e("OfflineDownloadTask"," DW file exist");
						OfflineFileListHelper.updateStatusDownload(context, oi, 1);
					}else if(dlStatus==DownloadModel.DownloadStatus.OverLimit){
						Log.e("OfflineDownloadTask"," DW file over limit");
						OfflineFileListHelper.updateStatusDownload(context, oi, 0);
					}else{
						Log.e("OfflineDownloadTask"," DW fail");
						OfflineFileListHelper.updateStatusDownload(context, oi, 0);
					}

				}
			}
		}
	}
	private String getDirectDownloadUri(ApiConfig apicfg,DownloadItem downloadItem2){
		// The relay and token come from the config registered for the item's area, not from the
		// apicfg argument; null is returned when that config or its relay is missing.
		ApiConfig tmpCfg = ASUSWebstorage.getApiCfg(String.valueOf(downloadItem2.areaid));
        if(tmpCfg != null && tmpCfg.getWebRelay() != null && downloadItem2 != null)
        {
            return "https://" + tmpCfg.getWebRelay() + "/webrelay/directdownload/" + tmpCfg.getToken() + "/?dis="
                + ApiCookies.sid + "&fi=" + downloadItem2.fileid + "&pv=" + 0;
        }
        else
            return null;
	}
	public boolean isDownload() {
		return isDownload;
	}
	public void setDownload(boolean isDownload) {
		this.isDownload = isDownload;
	}
    
	private void onReportProgress(long fileid, String filename, int percent2){
		percent2/=100;
	    long currentTime = System.currentTimeMillis();

	    // With the last broadcast at t=0, an update at t=600 ms is dropped and one at t=1200 ms is
	    // sent; 100% is sent whatever the gap.
	    if(percent2 == 100 || (currentTime - preProgressTime) > 1000) {
	        // send at most one broadcast per second, but always the final 100%
	        preProgressTime = currentTime;
	        BroadcastPercentUploaded(fileid,filename,percent2);
	    }
	}
	private void BroadcastPercentUploaded(long fileid, String filename,int percent){
	    // A single Intent is built once and reused for every broadcast.
	    if(m_broadcast_intent==null) {
	        m_broadcast_intent = new Intent();
	        m_broadcast_intent.setAction(OFFLINE_DOWNLOAD_PERCENT_UPDATE);
	        m_broadcast_intent.setPackage(context.getPackageName());
	    }
     
	    // When this check fails, the intent still goes out carrying the extras from the previous
	    // update.
	    if( percent<=100 &&nowOfflineDownloadItem!=null ) {
	        m_broadcast_intent.putExtra("percent", percent);
	        m_broadcast_intent.putExtra("dlid", fileid);
	        m_broadcast_intent.putExtra("dlname", filename);
	    }
	    context.sendBroadcast(m_broadcast_intent);

	}
}
