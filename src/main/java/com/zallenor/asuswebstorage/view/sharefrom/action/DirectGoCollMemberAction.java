/*
 * Fetches the sharing settings of one entry and opens the share detail screen with them.
 * goCollMemeberActivity starts a GetAclTask with this object as its listener. On success,
 * taskSuccess puts the server response into intent extras, along with the entry id, folder and
 * backup flags and file size given at construction. Both failure callbacks show the same server
 * error dialog.
 */
package com.zallenor.asuswebstorage.view.sharefrom.action;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.zallenor.asuswebstorage.R;
import com.zallenor.asuswebstorage.ansytask.GetAclTask;
import com.zallenor.asuswebstorage.ansytask.tasklistener.AsyncTaskListener;
import com.zallenor.asuswebstorage.view.component.AlertDialogComponent;
import com.zallenor.asuswebstorage.view.sharefrom.setting.ShareDetailSettingActivity;

import java.util.ArrayList;

import net.obmevia.aws.api.ApiConfig;
import net.obmevia.aws.api.entity.GetAdvancedSharecodeResponse;

public class DirectGoCollMemberAction implements AsyncTaskListener {
	private Context context;
	private ApiConfig apicfg;
	private GetAdvancedSharecodeResponse thisFolderData;
	private long fileSize;
	
	private String entryId;
	private boolean isFolder;
	private boolean isBackup;
	
	public DirectGoCollMemberAction(Context context, ApiConfig apicfg, boolean isFolder, boolean isBackup, String entryId, long fileSize) {
		this.context = context;
		this.apicfg = apicfg;
		this.isFolder = isFolder;
		this.isBackup = isBackup;
		this.entryId = entryId;
		this.fileSize = fileSize;
	}
	
	public void goCollMemeberActivity(){
		// The task runs asynchronously, so this returns at once and the outcome arrives later
		// through one of the three callbacks.
		new GetAclTask(context, apicfg, isFolder, isBackup, entryId, this).execute(null, (Void[]) null);
	}

	@Override
	public void taskSuccess(Object data, Object result) {
		// The result is cast to GetAdvancedSharecodeResponse, so any other type throws
		// ClassCastException; the response is also kept in thisFolderData.
		thisFolderData = (GetAdvancedSharecodeResponse)result;
		
		Bundle bundle = new Bundle();
		bundle.putInt("statusType", 5);
		bundle.putLong("fiSize", this.fileSize);
		
		// Integer flags from the server become booleans: only the value 1 gives true, so 0 or any
		// other number gives false.
		if(thisFolderData.getIspasswordneeded() == 1){
			bundle.putBoolean("ispasswordneeded", true);
		}else{
			bundle.putBoolean("ispasswordneeded", false);
		}
		
		bundle.putString("entryId", entryId);		
		bundle.putBoolean("isFolder", this.isFolder);
		bundle.putBoolean("isBackup", this.isBackup);
		if(thisFolderData.getIsgroupaware() == 1){
			bundle.putBoolean("isgroupaware", true);
		}else{
			bundle.putBoolean("isgroupaware", false);
		}
		
		// The user id list is added only when present and non-empty, so the receiving screen finds
		// no key at all rather than an empty list.
		if(thisFolderData.getShareforuserid() != null && !thisFolderData.getShareforuserid().isEmpty()){
			bundle.putStringArrayList("shareforuserid", thisFolderData.getShareforuserid());
		}
		bundle.putLong("folderquota", thisFolderData.getFolderquota());
		bundle.putString("expiredtime", thisFolderData.getExpiredtime());
		
		Intent intent = new Intent(context, ShareDetailSettingActivity.class);
		 intent.putExtras(bundle);
		 
		 // FLAG_ACTIVITY_CLEAR_TOP closes any activities above an existing instance of the detail
		 // screen in the task instead of stacking another copy on top.
		 intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		 context.startActivity(intent);		
	}

	@Override
	public void taskFail(Object data) {
		AlertDialogComponent.showMessage(context, 
				context.getString(R.string.dialog_error), 
				context.getString(R.string.dialog_na_server_fail), 
				context.getString(R.string.Btn_confirm), 
				null);
	}

	@Override
	public void taskOtherProblem(Object data, Object result) {
		AlertDialogComponent.showMessage(context, 
				context.getString(R.string.dialog_error), 
				context.getString(R.string.dialog_na_server_fail), 
				context.getString(R.string.Btn_confirm), 
				null);
	}

}
