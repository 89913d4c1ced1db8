/*
 * Starts downloads for a mix of selected files and folders behind a single progress dialog. action
 * shows the dialog, marks which kinds are pending, and launches one FolderDownloadProcessTask per
 * kind. Each task's onGetAllDownloadList callback clears its flag and calls successAction, which
 * dismisses the dialog only once both flags are false. The tasks run with their own dialog turned
 * off, so only this one is shown.
 */
package com.zallenor.asuswebstorage.view.capture.action;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.zallenor.asuswebstorage.R;
import com.zallenor.asuswebstorage.ansytask.FolderDownloadProcessTask;
import com.zallenor.asuswebstorage.sqlite.entity.DownloadItem;

import java.util.LinkedList;
import java.util.List;

import net.obmevia.aws.api.ApiConfig;

public class MultiDownloadAction {

	private ProgressDialog dialog;
	/**
	 * Each pending flag stays true from dispatch until that kind's task reports its download list.
	 */
	boolean isMultiFileTask =false;
	boolean isMultiFolderTask = false;
	final ApiConfig apicfg;
	final Context context;
	MultiDWModel model;
	
	public MultiDownloadAction(Context context,ApiConfig apicfg,MultiDWModel model){
		this.context=context;
		this.apicfg=apicfg;
		this.model=model;
	}

	public void action(){
		// The dialog is cancelable, but its cancel listener does nothing, so cancelling only hides
		// it while the tasks keep running.
		dialog = ProgressDialog.show(context, context.getString(R.string.app_name),context.getString(R.string.dialog_conn_svr)
				, true, true, new DialogInterface.OnCancelListener() {

					@Override
					public void onCancel(DialogInterface dialog) {

					}
				});

		if(model.fileInfos!=null&&model.fileInfos.length>0){
			isMultiFileTask=true;
			doMultiFileDownload(model);
		}
		if(model.folderInfos!=null&&model.folderInfos.length>0){
			isMultiFolderTask  = true;
			doMultiFolderDownload(model);
		}

	};

	private void doMultiFileDownload(MultiDWModel model) {

		LinkedList<DownloadItem> lDownloadItem = new LinkedList<DownloadItem>();
		for(int i = 0; i < model.fileInfos.length; i++){
			// Every file id must parse as a long, or a NumberFormatException aborts the whole
			// batch before any task starts.
			DownloadItem downloadItem = new DownloadItem(apicfg.userid,apicfg.deviceId, 
					model.area, Long.parseLong(model.fileInfos[i].id ), model.path, model.fileInfos[i].display, 
					model.fileInfos[i].fsize, model.fileInfos[i].fileUploadTime);
			// Later checks overwrite earlier ones, so a file flagged both infected and privacy
			// suspect ends up as PRIVACY_SUSPECT.
			if(model.fileInfos[i].isinfected){
				downloadItem.status = DownloadItem.ISINFECTED;
			}
			if(model.fileInfos[i].isprivacyrisk){
				downloadItem.status = DownloadItem.PRIVACY_RISK;
			}
			if(model.fileInfos[i].isprivacysuspect){
				downloadItem.status = DownloadItem.PRIVACY_SUSPECT;
			}

			lDownloadItem.add(downloadItem);
		}

		if (!lDownloadItem.isEmpty()){

			FolderDownloadProcessTask fdlt = new FolderDownloadProcessTask(context, model.area, apicfg, lDownloadItem, true, model.ownerId, model.privilege){

				@Override
				protected void onGetAllDownloadList(List<DownloadItem> list) {

					super.onGetAllDownloadList(list);
					isMultiFileTask =false;
					successAction();
				}
			};
			fdlt.setUsedDialog(false);
			fdlt.execute(null, (Void[])null);
		} 

	}

	private void doMultiFolderDownload(MultiDWModel model){		
		FolderDownloadProcessTask fdlt = new FolderDownloadProcessTask(context, 
				model.area, apicfg, model.folderInfos, model.path, model.ownerId, model.privilege) {

			@Override
			protected void onGetAllDownloadList(List<DownloadItem> list) {

				super.onGetAllDownloadList(list);
				isMultiFolderTask = false;
				successAction();
			}
		};
		fdlt.setUsedDialog(false);
		fdlt.execute(null, (Void[])null);
	}

	protected void successAction() {
		
		if(!isMultiFileTask&&!isMultiFolderTask){
			 if(dialog!=null){
		    	// If dismiss throws, the exception is printed and the dialog reference is not
		    	// cleared.
		    	try{
		    	  dialog.dismiss();
		    	  dialog=null;
				}catch (Exception e) {
					e.printStackTrace();
				}
			 }
		}
	}

}
