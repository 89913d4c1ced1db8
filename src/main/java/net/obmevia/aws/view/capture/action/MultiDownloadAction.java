/*
 * Downloads a mix of files and folders described by a MultiDWModel while a cancelable progress
 * dialog is shown. action() starts one FolderDownloadProcessTask for the files and another for the
 * folders. Each task clears its own busy flag once its download list is ready and then calls
 * successAction. successAction dismisses the dialog only after both flags are false, so the dialog
 * stays up until whichever task finishes last.
 */
package net.obmevia.aws.view.capture.action;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.zallenor.asuswebstorage.Res;

import java.util.LinkedList;
import java.util.List;

import net.obmevia.aws.ansytask.FolderDownloadProcessTask;
import net.obmevia.aws.api.ApiConfig;
import net.obmevia.aws.sqlite.entity.DownloadItem;

public class MultiDownloadAction {
	final ApiConfig apicfg;
	final Context context;
	MultiDWModel model;
	private ProgressDialog dialog;
	
	/**
	 * Each flag is set just before its task starts and cleared in that task's callback. A kind
	 * with no items never sets its flag, so it does not hold the dialog open.
	 */
	boolean isMultiFileTask,isMultiFolderTask;
	
	public MultiDownloadAction(Context context, ApiConfig apicfg, MultiDWModel m){
		this.context = context;
		this.apicfg = apicfg;
		model = m;
	}
	
	public void action(){
		dialog = ProgressDialog
				.show(context, context.getString(Res.string.app_name), context
						.getString(Res.string.dialog_conn_svr), true, true,
						new DialogInterface.OnCancelListener() {

							@Override
							public void onCancel(DialogInterface dialog) {
								
							}
						});

		if(model.fileInfos != null && model.fileInfos.length>0){
			isMultiFileTask = true;
			doMultiFileDownload(model);
		}
		
		if(model.folderInfos != null && model.folderInfos.length>0){
			isMultiFolderTask = true;
			doMultiFolderDownload(model);
		}
		
	}
	
	/**
	 * Builds one DownloadItem per file from the shared area and path. The id string is parsed with
	 * Long.parseLong, so an id that is not numeric throws NumberFormatException. Files marked as
	 * privacy risks get the PRIVACY_RISK status before being queued.
	 */
	private void doMultiFileDownload(MultiDWModel model){
		LinkedList<DownloadItem> dlList = new LinkedList<DownloadItem>();
		
		for(int i=0;i<model.fileInfos.length;i++){
			DownloadItem di = new DownloadItem(apicfg.userid, 
						apicfg.deviceId, model.area, Long.parseLong(model.fileInfos[i].id), 
					model.path, model.fileInfos[i].display, model.fileInfos[i].fsize, model.fileInfos[i].fileUploadTime);
			
			if(model.fileInfos[i].isprivacyrisk){
				di.status = DownloadItem.PRIVACY_RISK;
			}
			dlList.add(di);
		}
		
		// The list always has one item per file, so this check only matters when the array is
		// empty, and action() already screens that case out.
		if(!dlList.isEmpty()){
			FolderDownloadProcessTask task = new FolderDownloadProcessTask(context, 
					model.area, apicfg, dlList, true, model.ownerId, model.privilege ){

				@Override
				protected void onGetAllDownloadList(List<DownloadItem> dlList) {
					super.onGetAllDownloadList(dlList);
					isMultiFileTask = false;
					successAction();
				}
			
			};
			task.setIfDialog(false);
			task.execute(null, (Void[])null);
		}
		
	}
	
	private void doMultiFolderDownload(MultiDWModel model){
		// The folder task receives the FsInfo array and the path directly, rather than a prebuilt
		// item list as the file task does.
		FolderDownloadProcessTask task = new FolderDownloadProcessTask(context,
				model.area, apicfg, model.folderInfos,
				model.path, model.ownerId, model.privilege){

			@Override
			protected void onGetAllDownloadList(List<DownloadItem> dlList) {
				super.onGetAllDownloadList(dlList);
				isMultiFolderTask = false;
				successAction();
			}
			
		};
		task.setIfDialog(false);
		task.execute(null, (Void[])null);
	}
	
	/**
	 * Returns early while the other task is still pending. After dismissing, dialog is set to
	 * null, so any later call does nothing.
	 */
	protected void successAction(){
		if(isMultiFileTask || isMultiFolderTask) return;
		if(dialog!=null){
			try {
				dialog.dismiss();
				dialog = null;
			} catch (Exception e) {e.printStackTrace();}
		}
	}
	
}
