/*
 * Edits the list of collaborators on a share, keeping it in the adapter of the settings layout,
 * which all handlers read and write. The add button appends the typed ID, adding the configured
 * account suffix when it has no "@". It skips IDs already present and refuses once the configured
 * limit is reached. Delete buttons remove an entry by position through onClick(View), and the
 * complete button sends the whole list with SetAclTask. A success result tagged as
 * SetAdvancedShareCodeTask either finishes the Activity or removes the IDs the server rejected and
 * shows an error. Confirming that error also finishes the Activity.
 */
package com.zallenor.asuswebstorage.view.sharefrom.action;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;

import com.zallenor.asuswebstorage.R;
import com.zallenor.asuswebstorage.ansytask.SetAclTask;
import com.zallenor.asuswebstorage.ansytask.SetAdvancedShareCodeTask;
import com.zallenor.asuswebstorage.ansytask.tasklistener.AsyncTaskListener;
import com.zallenor.asuswebstorage.view.component.AlertDialogComponent;
import com.zallenor.asuswebstorage.view.sharefrom.PublicShareDialog;
import com.zallenor.asuswebstorage.view.sharefrom.layout.ShareDeleteButton;
import com.zallenor.asuswebstorage.view.sharefrom.layout.ShareDetailSettingLayout;
import com.zallenor.asuswebstorage.vo.AclVo;

import java.util.ArrayList;

import net.obmevia.aws.api.entity.Acl;
import net.obmevia.aws.api.entity.SetAdvancedShareCodeResponse;

public class ShareCollaborationAction extends ShareBaseAction implements View.OnClickListener ,AsyncTaskListener,
DialogInterface.OnClickListener{
	public static boolean DETAIL_CHANGE;
	public ShareCollaborationAction(Context context, ShareDetailSettingLayout layout, Bundle bundle) {
		super(context, layout ,bundle);
		// The adapter is filled from the Bundle only when it held at least one collaborator.
		// Otherwise the adapter keeps whatever list it already has.
		if ( acls != null && !acls.isEmpty()){
			layout.shareAdapter.setAclList(acls);
			layout.shareAdapter.notifyDataSetChanged();
		}
	}

	@Override
	public void actionPerform(View v) {
		if (v.getId() == R.id.share_coll_user_setting_add_share_btn) {
			// An empty input field is ignored.
			if (layout.addEdit.getText().toString().length() > 0) {
				ArrayList<Acl> acllist = layout.shareAdapter.getAclList();
				// A negative shareGroup turns the limit off. For example, with shareGroup 5 and
				// five entries already listed, the warning appears and the typed text is cleared.
				if ((acllist.size() >= apicfg.shareGroup) && apicfg.shareGroup >= 0) {
					AlertDialogComponent.showMessage(context, context
							.getString(R.string.dialog_warning), context
							.getString(R.string.collaborators_reach_maximun),
							context.getString(R.string.Btn_confirm), null);
					layout.addEdit.setText("");
				} else {
					// Duplicate checking adds the same suffix before comparing. With suffix S,
					// typing "bob" matches an existing "bob@S".
					if (!isContainsUser(acllist, layout.addEdit.getText().toString())) {
						String addUser = layout.addEdit.getText().toString();
						// The suffix is added only when the account_regular resource is non-blank
						// and the input has no "@".
						if (context.getString(R.string.account_regular).trim().length() > 0) {
							if (addUser.indexOf("@") <= -1) {
								addUser = addUser + "@" + context.getString(R.string.account_regular).trim();
							}
						}
						// A new collaborator gets the privilege currently selected on the layout.
						acllist.add(new Acl(addUser, layout.privilege));
						layout.shareAdapter.setAclList(acllist);
						layout.shareAdapter.notifyDataSetChanged();
						layout.addEdit.setText("");
					} else {
						layout.addEdit.setText("");
					}
				}
			}
		} else if (v.getId() == R.id.share_coll_user_setting_complete_btn) {
			
			// Sends the adapter's current list together with the group flag and folder quota read
			// from the Bundle.
			AclVo vo = new AclVo(
					isFolder, 
					entryId, 
					false, 
					false, 
					false, 
					null, 
					null, 
					isGroup, 
					layout.shareAdapter.getAclList(), 
					folderQuota);
			new SetAclTask(context, apicfg ,vo, 4, 0, null , this).execute(null, (Void[]) null);
			
		} else if (v.getId() == R.id.share_coll_user_setting_info_btn) {
			new PublicShareDialog(context).showPopupInfoWindow(v, context
					.getString(R.string.tip_input_id_to_add));
		}
	}

	@Override
	public void taskSuccess(Object tag, Object result) {
		
		// Results carrying any other tag are ignored here. The tag must be non-null for equals to
		// be called.
		if (tag.equals(SetAdvancedShareCodeTask.TAG)) {
			SetAdvancedShareCodeResponse response = (SetAdvancedShareCodeResponse) result;
			if (response.getInvalidUserId() != null) {
				// drop the collaborators the server reported as unknown
				ArrayList<Acl> acllist = layout.shareAdapter.getAclList();
				// Each rejected ID removes at most one matching entry. The break stops the scan
				// right after a removal, so the shifted indices are not used.
				for(int i =0;i<response.getInvalidUserId().size();i++){
					for(int j =0;j<layout.shareAdapter.getAclList().size();j++){
						if(response.getInvalidUserId().get(i).equals(acllist.get(j).shareForUserid)){
							acllist.remove(j);
							break;
						}
					}
				}
				layout.shareAdapter.setAclList(acllist);
				layout.shareAdapter.notifyDataSetChanged();
				
				// Passing this routes the confirm button to onClick(DialogInterface), which
				// finishes the Activity.
				AlertDialogComponent
				.showMessage(context, context.getString(R.string.dialog_error), context
							.getString(R.string.msg_sharing_collaborator_id_unexist),context
							.getString(R.string.Btn_confirm), this);				
			} else {
				((Activity) context).finish();
			}
		}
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
	
	
	/**
	 * The suffix is applied inside the loop, so an empty list returns false without normalizing.
	 * The comparison is exact and case-sensitive.
	 */
	private boolean isContainsUser(ArrayList<Acl> list, String name) {
		boolean isExsit = false;
		for (int i = 0; i < list.size(); i++) {
			if (context.getString(R.string.account_regular).trim().length() > 0) {
				if (name.indexOf("@") <= -1) {
					name = name + "@" + context.getString(R.string.account_regular).trim();
				}
			}
			if (list.get(i).shareForUserid.equals(name)) {
				isExsit = true;
				break;
			}
		}
		return isExsit;
	}
	
	@Override
	public void onClick(DialogInterface dialog, int which) {
		// Only the positive button closes the screen.
		if (which == DialogInterface.BUTTON_POSITIVE) {
			((Activity) context).finish();
		}
	}

	/**
	 * The clicked view must be a ShareDeleteButton, and its position is the index of the entry to
	 * remove from the adapter's list.
	 */
	@Override
	public void onClick(View v) {
		ArrayList<Acl> acllist = layout.shareAdapter.getAclList();
		acllist.remove(((ShareDeleteButton) v).getPosition());
		layout.shareAdapter.setAclList(acllist);
		layout.shareAdapter.notifyDataSetChanged();
		if (acllist.isEmpty()) {
		
		}
	}
}
