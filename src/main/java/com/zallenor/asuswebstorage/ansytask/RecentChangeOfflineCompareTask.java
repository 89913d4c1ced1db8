/*
 * Builds the list of files from a recent-change listing that still have to be downloaded into the
 * local recent-change offline folder. doInBackground runs only when offline use is enabled and the
 * account's offline root string contains the recent-change id. It indexes the files already in
 * that folder by name, keeps each listed entry that canFileOffline accepts, and queues it when no
 * saved file has that name or the saved copy's length differs from the listed size. Progress value
 * 0 opens a dialog and 100 closes it. The result is null when nothing is queued or an exception
 * stops the scan.
 */
package com.zallenor.asuswebstorage.ansytask;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;

import com.zallenor.asuswebstorage.ASUSWebstorage;
import com.zallenor.asuswebstorage.AWSBaseBaseAsynTask3;
import com.zallenor.asuswebstorage.Res;
import com.zallenor.asuswebstorage.handler.ExternalStorageHandler;
import com.zallenor.asuswebstorage.handler.entity.FsInfo;
import com.zallenor.asuswebstorage.sqlite.entity.AccSetting;
import com.zallenor.asuswebstorage.sqlite.entity.DownloadItem;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import net.obmevia.aws.api.ApiConfig;
import net.obmevia.aws.api.entity.FolderRemoveResponse;

public class RecentChangeOfflineCompareTask extends AWSBaseBaseAsynTask3 {
	ProgressDialog _mdialog;
	FolderRemoveResponse response = null;
	AsyncTask task = this;
	List<FsInfo> fsInfos;
	
	public Context ctx;
	public RecentChangeOfflineCompareTask(Context context, List<FsInfo> fsinfos){
		fsInfos = fsinfos; 
		ctx = context;
	}
	
	@Override
	protected List<DownloadItem> doInBackground(Void... arg0) {
		List<DownloadItem> needToDownloadList = null;
		try{
			
			AccSetting accSetting = ASUSWebstorage.getAccSetting(ASUSWebstorage.getApiCfg("0").userid);
			
			if(ASUSWebstorage.offlineObj.canOffline){
				if (fsInfos != null) {
					// The check is a substring search: the recent-change id, turned into a string,
					// must appear somewhere in the account's offline root string.
					if (accSetting.offlineRootStr != null && accSetting.offlineRootStr.indexOf(String.valueOf(ASUSWebstorage.offlineObj.recentChangeIdInDb)) > -1) {
						publishProgress(0);
						File recentChangeDirectory = new File(ExternalStorageHandler.getRecentChangeOfflineRoot());
						if (!recentChangeDirectory.exists())
							recentChangeDirectory.mkdirs();
						Iterator<FsInfo> iterator = fsInfos.iterator();
						Map<String, File> savedFileList = getFileList(recentChangeDirectory);
						String savePath = recentChangeDirectory.getAbsolutePath();
						FsInfo ei;
						while (iterator.hasNext()) {
							ei = iterator.next();
							if (canFileOffline(ei)) {
								// Local and remote files are matched only by display name, which
								// is the bare file name used as a key in getFileList.
								if (savedFileList == null || !savedFileList.containsKey(ei.display)) {
									if (needToDownloadList == null) {
										needToDownloadList = new ArrayList<DownloadItem>();
									}
									// Any exception while building one item drops only that item,
									// and the scan goes on with the next entry.
									try{
										ApiConfig apicfg = ASUSWebstorage.getApiCfg("0");
										DownloadItem di = new DownloadItem();
										di.fileid =Long.valueOf(ei.id);//(entryId
										di.userid =apicfg.userid;//long userid 
										di.homeid =apicfg.deviceId;;//long homeid
										di.autoRename =0;//int(0:false;1:true
										di.filename =ei.display;//String name 
										di.size =ei.fsize;//long size 
										di.savepath =savePath;//String savePath 
										di.fileuploadtime = ei.fileUploadTime;
										
										needToDownloadList.add(di);
									}catch(Exception e){
										
									}
								} else if (savedFileList.containsKey(ei.display) && savedFileList.get(ei.display).length() != ei.fsize) {
									// same name but different size: download it again
									
									if (needToDownloadList == null) {
										needToDownloadList = new ArrayList<DownloadItem>();
									}
									// Example: a saved copy of 1000 bytes against a listed size of
									// 1200 queues the file again into the same folder, with
									// autoRename 0.
									try{
										ApiConfig apicfg = ASUSWebstorage.getApiCfg("0");
										DownloadItem di = new DownloadItem();
										di.fileid =Long.valueOf(ei.id);//(entryId
										di.userid =apicfg.userid;//long userid 
										di.homeid =apicfg.deviceId;;//long homeid
										di.autoRename =0;//int(0:false;1:true
										di.filename =ei.display;//String name 
										di.size =ei.fsize;//long size 
										di.savepath =savePath;//String savePath 
										di.fileuploadtime = ei.fileUploadTime;
										
										needToDownloadList.add(di);
									}catch(Exception e){
										
									}
								}
							}
						}
						// Reached only when the loop finishes; progress 100 closes the dialog
						// opened by progress 0.
						publishProgress(100);
					}
				}
			}
		}catch(Exception e){
		}
		return needToDownloadList; 
	}

	protected void onCancelled() {
		super.onCancelled();
		if(_mdialog!=null){
			try {				
				_mdialog.dismiss();
			} catch (Exception e2) {
			}
		}
	}

	
	/**
	 * Value 0 opens an indeterminate, cancelable dialog; any other value dismisses it if one was
	 * shown.
	 */
	protected void onProgressUpdate(Integer... values) {
		super.onProgressUpdate(values);		
		if(values[0]==0){
			try {
				_mdialog = ProgressDialog.show(
						ctx, ctx.getString(Res.string.app_name),
						ctx.getString(Res.string.dialog_set_apply),
						true, true
						);
			} catch (Exception e2) {
			}
			
		}else{			
			if(_mdialog!=null){
				try {
					_mdialog.dismiss();
				} catch (Exception e2) {
				}				
			}				
		}		
	}

	
	protected void onPostExecute(List<DownloadItem> needToDownloadList) {
	}
	
	/**
	 * Maps each entry name in the directory to its File. It returns null, not an empty map, when f
	 * is not a directory or contains only .nomedia.
	 */
	private Map<String, File> getFileList(File f){
		Map<String, File> rtn = null;
		if (f.isDirectory()) {
			String[] files = f.list();
			for (int i = 0; i < files.length; i++) {
				if (files[i].equals(".nomedia")) {
					continue;
				}
				
				if (rtn == null) {
					rtn = new HashMap<String, File>();
				}
				rtn.put(files[i], new File(f, files[i]));
			}
		}
		return rtn;
	}
	
	/**
	 * Accepts a file only if it is at most 31457280 bytes (30 * 1024 * 1024) and passes the
	 * account's file filter. With no account settings it returns false, and an empty or blank
	 * filter accepts every type.
	 */
	private boolean canFileOffline(FsInfo fi) {
		boolean rtn = false;
		long defaultSize = 31457280L; // 30MB (byte)
		if (fi.fsize <= defaultSize) {
			ApiConfig apicfg = ASUSWebstorage.getApiCfg("0");
			AccSetting accSetting = ASUSWebstorage.getAccSetting(apicfg.userid);
			if (accSetting != null) {
				if (accSetting.filefilter == null || accSetting.filefilter.trim().length() == 0) {
					rtn = true;
				} else if (accSetting.filefilter.indexOf(String.valueOf(ASUSWebstorage.getFileFilterNo(fi))) > -1) {
					rtn = true;
				}
			}
		}
		
		return rtn;
	}
	
}
