/*
 * Deletes one or more server folders named by a comma-separated id string, then cleans up local
 * state. doInBackground needs connectivity and sends folderIds through FolderRemoveHelper with
 * force set. When exactly one id was removed, it also resets any account upload setting that
 * pointed at that folder and drops it from the upload queue. The returned code drives
 * onPostExecute: 1 removes the adapter row if a position was given, deletes its offline record and
 * calls onRemoveSuccess; 245 reports missing permission; -10 reports no connection; anything else
 * shows "Fail!". publishProgress 0 and 100 open and close the progress dialog.
 */
package net.obmevia.aws.ansytask;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.util.Log;
import android.view.AWSToast;
import android.widget.Toast;

import com.zallenor.asuswebstorage.ASUSWebstorage;
import com.zallenor.asuswebstorage.AWSBaseBaseAsynTask;
import com.zallenor.asuswebstorage.R;
import com.zallenor.asuswebstorage.offlineaction.OfflineItem;

import net.obmevia.aws.api.ApiConfig;
import net.obmevia.aws.api.entity.FolderRemoveResponse;
import net.obmevia.aws.api.exception.APIException;
import net.obmevia.aws.api.exception.NoPriorityException;
import net.obmevia.aws.api.helper.FolderRemoveHelper;
import net.obmevia.aws.handler.entity.FsInfo;
import net.obmevia.aws.sqlite.helper.AccSettingHelper;
import net.obmevia.aws.sqlite.helper.OfflineFileListHelper;
import net.obmevia.aws.sqlite.helper.UploadQueueHelper;
import net.obmevia.aws.view.navigate.BrowseAdapter;

public class FolderRemoveTask extends AWSBaseBaseAsynTask {

	ApiConfig apicfg = null;
	/**
	 * -1 means no row was given, so on success the list is only refreshed and no entry is removed.
	 */
	int position = -1;
	Context ctx = null;
	BrowseAdapter ba = null;
	ProgressDialog _mdialog;
	AsyncTask task = this;
	String folderIds = null;
	String newName = null;
	public FolderRemoveTask(Context ctx, ApiConfig apicfg, String folderIds, BrowseAdapter ba){
		this.apicfg = apicfg;
		this.folderIds = folderIds;
		this.ctx = ctx;
		this.ba = ba;
		task = this;
	}
	
	public FolderRemoveTask(Context ctx, ApiConfig apicfg, String folderIds, BrowseAdapter ba, int position){
		this.apicfg = apicfg;
		this.position = position;
		this.folderIds = folderIds;
		this.ctx = ctx;
		this.ba = ba;
		task = this;
	}


	@Override
	protected Integer doInBackground(Void... arg0) {
		int rtn = 0;
		
		publishProgress(0);
		
		boolean isForce = true;
		if(position!=-1 && ba.getItem(position).isgroupaware==1){
		}
		
		FolderRemoveHelper helper = new FolderRemoveHelper(folderIds, isForce);
		
		FolderRemoveResponse response = null;
		try{
			if(ASUSWebstorage.haveInternet()){
				response = (FolderRemoveResponse)helper.process(apicfg);
				if(response.getStatus()==0){
					// split drops trailing empty strings, so "123," counts as one id and replace
					// turns it into "123"; "123,456" has length 2 and skips all the settings
					// cleanup.
					if(folderIds.split(",").length==1){
						String id = folderIds.replace(",", "");
						if(ASUSWebstorage.getAccSetting(apicfg.userid).quickUploadFolder==Long.parseLong(id)){
							// Changes go to the static ASUSWebstorage.accSetting and are then
							// persisted through AccSettingHelper.
							ASUSWebstorage.accSetting.quickUploadFolder = -999L;
							ASUSWebstorage.accSetting.quickUploadFolderName = null;
							AccSettingHelper.updateQuickUploadSetting(ctx, ASUSWebstorage.accSetting);
						}
						
						if(ASUSWebstorage.getAccSetting(apicfg.userid).photoUploadFolder==Long.parseLong(id)){
							// A match on the photo folder resets the video folder as well.
							ASUSWebstorage.accSetting.photoUploadFolder = -999L;
							ASUSWebstorage.accSetting.videoUploadFolder = -999L;
							AccSettingHelper.updateMediaAutoUpload(ctx, ASUSWebstorage.accSetting);
						}
						
						if(ASUSWebstorage.getAccSetting(apicfg.userid).recentUploadFolder==Long.parseLong(id)){
							try{
								// If MySyncFolderId cannot be parsed, nothing is assigned and no
								// update is written, so the recent-upload setting keeps its old
								// value.
								ASUSWebstorage.accSetting.recentUploadFolder = Long.parseLong(apicfg.MySyncFolderId);
								ASUSWebstorage.accSetting.recentUploadFolderName = ctx.getString(R.string.navigate_root_my_syncfolder);
								AccSettingHelper.updateRecentUploadSetting(ctx, ASUSWebstorage.accSetting);
							}catch(Exception e){}
							
						}
						UploadQueueHelper.removeUploadFolder(ctx, apicfg.userid, apicfg.deviceId, id);
					}
					rtn = 1;
				}
			}else rtn = -10;
		}catch(NoPriorityException e) {
			// Maps to 245, the same status FileRenameTask uses for its sharing toast.
			rtn = 245;
		}catch(APIException e) {
			// Other API errors leave rtn at 0, which is reported as "Fail!".
			if(ASUSWebstorage.DEBUG)
				Log.d(this.getClass().getName(), e.getMessage());
		}catch(Throwable e) {
		}finally{
			publishProgress(100);
		}
		
		return rtn;
	}
	
	
	@Override
	protected void onCancelled() {
		super.onCancelled();
		if(_mdialog!=null && _mdialog!=null)
				try{
					_mdialog.dismiss();
				}catch(Exception e){};
	}
	
	
	@Override
	protected void onProgressUpdate(Integer... values) {
		super.onProgressUpdate(values);
		if(!ifDialog)
			return;
		// Each 0 opens a new dialog, and its cancel listener is empty, so dismissing it does not
		// stop the request.
		if(values[0]==0){
			_mdialog = ProgressDialog.show(ctx, 
					ctx.getString(R.string.app_name), 
					ctx.getString(R.string.dialog_conn_svr), true,true, new DialogInterface.OnCancelListener() {
						
						public void onCancel(DialogInterface dialog) {
						}
					});
		}else {
			if(_mdialog!=null) {
				try {
					_mdialog.dismiss();
				}catch(Exception e){}
			}
		}
	}
	
	
	
	@Override
	protected void onPreExecute() {
		super.onPreExecute();
	}
	
	@Override
	protected void onPostExecute(Integer result) {
		try{
			if(result.intValue()==1){
				FsInfo fs = null;
				// The removed entry provides the id and local path for the offline record, which
				// is marked as deleted from the original.
				if(position!=-1) fs=(FsInfo)ba.list.remove(position);
				
				if(fs!=null) {
					OfflineItem removeItem = new OfflineItem();
					removeItem.fsItemId = fs.id;
					removeItem.isOriginalDeleted = 1;
					removeItem.path = fs.localFilePath;
					OfflineFileListHelper.deleteOfflineItem(ctx, removeItem);
				}
				ba.notifyDataSetChanged();
				onRemoveSuccess();
			}else if(result.intValue()==245){
				AWSToast.makeText(ctx.getApplicationContext(), R.string.sharing_245status, Toast.LENGTH_LONG).show();
			}else if(result.intValue()==-10){
				AWSToast.makeText(ctx.getApplicationContext(), R.string.dialog_na_server_fail, Toast.LENGTH_LONG).show();
			}else
				AWSToast.makeText(ctx.getApplicationContext(), "Fail!", Toast.LENGTH_LONG).show();
		}catch(Exception e){}
	}
	
	/**
	 * Empty hook, called only after a successful removal once the adapter has been refreshed.
	 */
	protected void onRemoveSuccess() {
		
	}
}
