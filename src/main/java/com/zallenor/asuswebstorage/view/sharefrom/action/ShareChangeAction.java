/*
 * Converts a shared folder between collaboration and public sharing, depending on the status given
 * at construction. With status 1, the constructor labels the change button for collaboration and
 * greys it out when the entry cannot be converted. A click then sends an ACL that contains only
 * the current user. With status -1, a click first asks for confirmation, and the positive answer
 * sends an ACL with no users. Both requests go through SetAclTask with this object as listener:
 * success finishes the hosting Activity, and failure shows a server error dialog.
 */
package com.zallenor.asuswebstorage.view.sharefrom.action;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;

import com.zallenor.asuswebstorage.ASUSWebstorage;
import com.zallenor.asuswebstorage.R;
import com.zallenor.asuswebstorage.ansytask.SetAclTask;
import com.zallenor.asuswebstorage.ansytask.tasklistener.AsyncTaskListener;
import com.zallenor.asuswebstorage.view.component.AlertDialogComponent;
import com.zallenor.asuswebstorage.view.sharefrom.layout.ShareDetailSettingLayout;
import com.zallenor.asuswebstorage.vo.AclVo;

import java.util.ArrayList;

import net.obmevia.aws.api.entity.Acl;

public class ShareChangeAction extends ShareBaseAction implements AsyncTaskListener, DialogInterface.OnClickListener{

	/**
	 * actionPerform acts only on 1 and -1. The constructor treats every value other than 1 as the
	 * public case.
	 */
	private int status;

	public ShareChangeAction(Context context, ShareDetailSettingLayout layout, Bundle bundle, int status) {
		super(context, layout, bundle);
		this.status = status;
		
		if(status == 1){
			layout.firstTv.setVisibility(View.GONE);
			String text =context.getString(R.string.sharing_folder_convert_to_public_phrase);
			layout.secondTv.setText(text);
			layout.changeBtn.setText(R.string.sharing_folder_convert_to_collaboration);
			layout.setSpecialBtn(layout.changeBtn);
			
			// The button is made unclickable and grey when the entry is not a folder, is a backup,
			// or the resource flag is on and the configured capacity is 1024000 or more or
			// negative. For example, capacity "2048000" with the flag set disables it. The
			// capacity must be numeric when it is non-blank, or parseInt throws.
			if( !isFolder
					|| isBackup
					|| (context.getApplicationContext().getResources().getBoolean(R.bool.disable_unlimit_collaboration)
							&& apicfg.capacity != null 
							&& apicfg.capacity.trim().length() > 0 
							&& 
							(Integer.parseInt(apicfg.capacity) >= 1024000
							|| Integer.parseInt(apicfg.capacity) < 0))  )		{
				layout.changeBtn.setClickable(false);
				layout.changeBtn.setBackgroundResource(R.drawable.btn_lightgray);
			}
		}else{
			layout.firstTv.setVisibility(View.GONE);
			String text =context.getString(R.string.sharing_folder_convert_to_public_phrase);
			layout.secondTv.setText(text);
			layout.changeBtn.setText(R.string.sharing_folder_convert_to_public);
			layout.setSpecialBtn(layout.changeBtn);
		}
	}

	@Override
	public void taskSuccess(Object tag, Object result) {
		((Activity) context).finish();
	}

	@Override
	public void taskFail(Object tag) {
		AlertDialogComponent.showMessage(
				context, 
				context.getString(R.string.dialog_error), 
				context.getString(R.string.dialog_na_server_fail),
				context.getString(R.string.Btn_confirm), null);
	}

	@Override
	public void taskOtherProblem(Object asyncTask, Object result) {
	}

	@Override
	public void actionPerform(View v) {
		// Only the change button triggers anything, and which request is sent depends on status.
		if (v.getId() == R.id.share_change_setting_change_btn) {
			if(status == 1){
				shareToCollaboration();
			}else if(status == -1){
				// Passing this as the button listener routes the user's answer to onClick below.
				AlertDialogComponent.showMessage(
						context, 
						context.getString(R.string.title_sharing_type), 
						context.getString(R.string.change_sharing_mode_to_public_confirm),
						context.getString(R.string.Btn_confirm), this, null, this);
			}
		}
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		// Any other button, such as cancel, closes the dialog without sending a request.
		if(which == DialogInterface.BUTTON_POSITIVE){
			// Sends no user list and no group flag. The quota argument is -999L.
			AclVo vo = new AclVo(
					isFolder,
					entryId,
					false,
					false,
					false,
					null,
					null,
					false,
					null,
					-999L);
			new SetAclTask(context, apicfg, vo, 4, 0, null, this).execute(null, (Void[]) null);
		}
	}
	
	private void shareToCollaboration(){
		ArrayList<Acl> acllist = new ArrayList<Acl>();
		// The new collaboration starts with the current account as its only member, using the
		// default privilege.
		acllist.add(new Acl(apicfg.userid, ASUSWebstorage.defaultPrivilege));
		AclVo vo = new AclVo(
				isFolder,
				entryId,
				false,
				false,
				false,
				null,
				null,
				true,
				acllist,
				524288000L);
		new SetAclTask(context, apicfg, vo, 4, 0, null, this).execute(null, (Void[]) null);
	}
}
