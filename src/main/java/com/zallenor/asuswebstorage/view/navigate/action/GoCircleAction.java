/*
 * Opens the user's circle folder. It picks a listing task from the account's isAdministrator
 * value, waits for that task's success callback, and then opens a browse screen on the first entry
 * returned. A value of 1 lists what the user shares to others and leads to
 * CollaborationEditBrowseActivity. A value of 0 lists ACLs and leads to
 * CollaborationEditByOthersBrowseActivity. Callers build the object and then call gotoCircle; when
 * no outside listener is supplied, the task is given this object and the result comes back to
 * taskSuccess.
 */
package com.zallenor.asuswebstorage.view.navigate.action;

import android.content.Context;
import android.content.Intent;

import com.zallenor.asuswebstorage.ASUSWebstorage;
import com.zallenor.asuswebstorage.R;
import com.zallenor.asuswebstorage.ansytask.ListAclsTask;
import com.zallenor.asuswebstorage.ansytask.ListSharingToOthersTask;
import com.zallenor.asuswebstorage.ansytask.tasklistener.AsyncTaskListener;
import com.zallenor.asuswebstorage.view.component.AlertDialogComponent;
import com.zallenor.asuswebstorage.view.sharefrom.setting.CollaborationEditBrowseActivity;
import com.zallenor.asuswebstorage.view.sharefrom.setting.CollaborationEditByOthersBrowseActivity;

import net.obmevia.aws.api.ApiConfig;
import net.obmevia.aws.api.entity.Entry;
import net.obmevia.aws.api.entity.ListAclsResponse;
import net.obmevia.aws.api.entity.ListSharingToOthersResponse;

public class GoCircleAction implements AsyncTaskListener {

	Context context;
	AsyncTaskListener listener;
	/**
	 * Configuration of account "0", read once at construction; its isAdministrator value decides
	 * which task gotoCircle starts.
	 */
	ApiConfig apicfg;

	public GoCircleAction(Context context) {
		this.context = context;			
		apicfg = ASUSWebstorage.getApiCfg("0");
		listener = null;
	}
	
	/**
	 * With a non-null listener, tasks started by gotoCircle are handed that listener instead of
	 * this object, so the caller receives the result.
	 */
	public GoCircleAction(Context context,AsyncTaskListener listener) {
		this.context = context;			
		apicfg = ASUSWebstorage.getApiCfg("0");
		this.listener = listener;
	}

	/**
	 * Starts one asynchronous listing task tagged "circle"; an isAdministrator value other than 0
	 * or 1 starts nothing. The setUsedDialog and execute calls follow the whole if/else, so they
	 * run in both listener cases.
	 */
	public void gotoCircle(boolean usedDialog) {
		
		if(this.getUseCircleType()==1){
			ListSharingToOthersTask task;
			
			if(listener==null)
				task = new ListSharingToOthersTask(context,apicfg,this, "circle");
			else
				task = new ListSharingToOthersTask(context,apicfg,listener, "circle");
				task.setUsedDialog(usedDialog);
				task.execute(null, (Void[]) null);
		}else if(this.getUseCircleType()==0){
			ListAclsTask task;
			
			if(listener==null)
				task = new ListAclsTask(context,apicfg,this, "circle");
			else
				task = new ListAclsTask(context,apicfg,listener, "circle");
				task.setUsedDialog(usedDialog);
				task.execute(null, (Void[]) null);
		}
		
	}
	
	private int getUseCircleType(){
		return apicfg.isAdministrator;
	}
	

	/**
	 * Routes by the finishing task's TAG: the sharing-to-others result opens the editable
	 * collaboration browser, the ACL result opens the by-others browser, and any other tag is
	 * ignored. Only the first entry of a non-empty list is used; an empty list shows the
	 * server-failure dialog instead.
	 */
	@Override
	public void taskSuccess(Object tag, Object result) {
		if (tag.equals(ListSharingToOthersTask.TAG)) {
			Intent intent = new Intent(context,CollaborationEditBrowseActivity.class);
			ListSharingToOthersResponse li = (ListSharingToOthersResponse) result;
			if(li.getEntryList().isEmpty()){
				showProblemMsg();
			}else{
				Entry _e = li.getEntryList().get(0);
				intent.putExtra("fi.id", _e.getEntryid());
				intent.putExtra("fi.display", _e.getRawentryname());		    
				intent.putExtra("fi.isbackup", "0");
				intent.putExtra("fi.isReadOnly", false);
				intent.putExtra("is_circle", true);
				intent.putExtra("circle_folder_id", _e.getEntryid());
				// CLEAR_TOP finishes activities above an existing instance of the target in the
				// back stack rather than stacking another copy.
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				context.startActivity(intent);
			}
		}else if(tag.equals(ListAclsTask.TAG)){
			Intent intent = new Intent(context,CollaborationEditByOthersBrowseActivity.class);
			ListAclsResponse li = (ListAclsResponse) result;
			if(li.getEntryList().isEmpty()){
				showProblemMsg();
			}else{
				Entry _e = li.getEntryList().get(0);
				intent.putExtra("fi.id", _e.getEntryid());
				intent.putExtra("fi.display", _e.getRawentryname());		    
				intent.putExtra("fi.isbackup", "0");
				intent.putExtra("fi.isReadOnly", false);
				intent.putExtra("is_circle", true);
				intent.putExtra("circle_folder_id", _e.getEntryid());
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				context.startActivity(intent);
			}
		}
	}

	public void showProblemMsg(){
		AlertDialogComponent.showMessage(context, context.getString(R.string.dialog_error), 
		context.getString(R.string.dialog_na_server_fail) ,
		context.getString(R.string.Btn_confirm), 
		null);
	}
	/**
	 * Failures and other problems produce no message from this class; only an empty result list
	 * shows a dialog.
	 */
	@Override
	public void taskFail(Object tag) {
	}

	@Override
	public void taskOtherProblem(Object tag, Object result) {
	}
	
}
