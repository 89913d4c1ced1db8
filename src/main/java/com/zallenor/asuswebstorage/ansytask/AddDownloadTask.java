/*
 * Queues a download through the app's download service interface, then closes the calling screen
 * once the item has been accepted. A new DownloadItem is built from the given item's ids, size and
 * upload time, with the caller's user id, target folder and new name. The service's
 * addDownloadItem decides whether it is accepted, and only then is startDownload called and 1
 * returned. The progress dialog follows the same 0-opens, 100-closes protocol as the other add
 * tasks.
 */
package com.zallenor.asuswebstorage.ansytask;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.RemoteException;
import android.util.Log;

import com.zallenor.asuswebstorage.ASUSWebstorage;
import com.zallenor.asuswebstorage.AWSBaseBaseAsynTask;
import com.zallenor.asuswebstorage.R;
import com.zallenor.asuswebstorage.view.folder.BaseDrawerActivity;

import net.obmevia.aws.api.entity.FolderRemoveResponse;
import com.zallenor.asuswebstorage.sqlite.entity.DownloadItem;

public class AddDownloadTask extends AWSBaseBaseAsynTask {

	ProgressDialog _mdialog;
	Context ctx;
	DownloadItem di;
	String currentPath;
	String newName,userid;
	FolderRemoveResponse response = null;
	
	AsyncTask task = this;
	
	
	public AddDownloadTask(Context ctx, String currentPath, DownloadItem di, String userid, String newName){
		this.currentPath=currentPath;
		this.di=di;
		this.ctx=ctx;
		this.userid=userid;
		this.newName=newName;
	}
	
	@Override
	protected Integer doInBackground(Void... params) {
		// rtn stays 0 when currentPath is null, the service interface is null, the service refuses
		// the item, or a RemoteException is thrown. In each of these cases the calling screen
		// stays open.
		int rtn=0;
		try{
			if(currentPath!=null){
				publishProgress(0);
				try {
					if (ASUSWebstorage.downloadInterface != null) {
						// A fresh item is built instead of reusing di, so the destination folder,
						// name and user come from this task's arguments.
						DownloadItem t_di = new DownloadItem(userid, di.homeid, di.areaid, di.fileid, currentPath, newName,di.size, di.fileuploadtime);
						// Of the old item's statuses, only PRIVACY_RISK is copied; any other
						// status keeps the value the constructor gives it.
						if(di.status == DownloadItem.PRIVACY_RISK) {
							t_di.status = DownloadItem.PRIVACY_RISK;
						}
						if (ASUSWebstorage.downloadInterface.addDownloadItem(t_di)) {
							rtn=1;
							// Downloading starts only after the service has accepted the new item.
							ASUSWebstorage.downloadInterface.startDownload();
						}

					}
				} catch (RemoteException e) {
					if (ASUSWebstorage.DEBUG) {
						Log.d("DownloadService", e.toString());
					}
				}  
				
				
				
				// Closes the dialog whether or not the item was accepted.
				publishProgress(100);
			}
		}catch(Exception ex){

		}
		return rtn;
	}

	@Override
	protected void onCancelled() {
		super.onCancelled();
		if(_mdialog!=null){
			try{
				_mdialog.dismiss();
			}catch(Exception ex){
			}
		}
		
	}

	@Override
	protected void onProgressUpdate(Integer... values) {
		super.onProgressUpdate(values);
		
		if(values[0]==0){
			try{
				_mdialog = ProgressDialog.show(ctx, 
						  ctx.getString(R.string.app_name), 
						  ctx.getString(R.string.dialog_set_apply), true, true);		

			}catch(Exception ex){
				
			}
		}else{
			if(_mdialog!=null){
				try{
					_mdialog.dismiss();
				}catch(Exception ex){
				}
			}
		}
	}

	/**
	 * ctx must be an Activity here, because it is cast before finish() is called.
	 */
	@Override
	protected void onPostExecute(Integer result) {
		// A folder-picking screen closes once its download is queued; the main screen, whose
		// "Download to" fragments start this task, stays open.
		if (result == 1 && !(ctx instanceof BaseDrawerActivity)) {
			((Activity) ctx).finish();
		}
	}
}
