/*
 * Edits the collaborator list of a shared folder and submits it. The adapter in the layout holds
 * the working list of Acl entries. The constructor seeds it from the inherited acls, the add
 * button appends normalized user IDs, each ShareDeleteButton removes its row, and the complete
 * button sends the whole list with SetAclTask. The server may reject some IDs; those are dropped
 * from the list and an error dialog is shown, whose confirm button closes the Activity. A success
 * with no rejected IDs closes the Activity at once.
 */
package net.obmevia.aws.view.sharefrom.action;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;

import com.zallenor.asuswebstorage.Res;

import java.util.ArrayList;

import net.obmevia.aws.ansytask.SetAclTask;
import net.obmevia.aws.ansytask.tasklistener.AsynTaskListener;
import net.obmevia.aws.api.entity.Acl;
import net.obmevia.aws.api.entity.SetAdvancedShareCodeResponse;
import net.obmevia.aws.view.sharefrom.PublicShareDialog;
import net.obmevia.aws.view.sharefrom.layout.ShareDeleteButton;
import net.obmevia.aws.view.sharefrom.layout.ShareDetailSettingLayout;
import net.obmevia.aws.vo.AclVo;

public class ShareCollaborationAction extends ShareBaseAction implements AsynTaskListener, DialogInterface.OnClickListener, View.OnClickListener {

	public static boolean DETAIL_CHANGE = false;

	public ShareCollaborationAction(Context c, ShareDetailSettingLayout layout, Bundle shareData) {
		super(c, layout, shareData);

		// A null or empty list leaves the adapter as the layout created it.
		if (acls != null && !acls.isEmpty()) {
			layout.shareAdapter.setAclList(acls);
			layout.shareAdapter.notifyDataSetChanged();
		}

	}

	@Override
	public void actionPerform(View v) {
		if (v.getId() == Res.id.share_coll_user_setting_add_share_btn) {
			if (layout.addEdit.getText().toString().length() > 0) {
				ArrayList<Acl> aclList = layout.shareAdapter.getAclList();

				// A negative shareGroup means no limit. Otherwise, with shareGroup 5 and 5 entries
				// already listed, the add is refused and the input cleared.
				if (aclList.size() >= apicfg.shareGroup && apicfg.shareGroup >= 0) {
					PublicShareDialog dialog = new PublicShareDialog(context);
					dialog.showDialog(context.getString(Res.string.dialog_warning), context.getString(Res.string.collaborators_reach_maximun), null, null, null);
					layout.addEdit.setText("");
				} else {
					// A duplicate is ignored silently; the input is cleared either way.
					if (isContainsUser(aclList, layout.addEdit.getText().toString()) == false) {
						String addUserMsg = "";
						// Append the default account domain when the input has none
						if (context.getString(Res.string.account_regular).trim().length() > 0 && layout.addEdit.getText().toString().indexOf("@") <= -1) {
							addUserMsg = layout.addEdit.getText().toString() + "@" + context.getString(Res.string.account_regular).trim();
						} else {
							addUserMsg = layout.addEdit.getText().toString();
						}
						// The new entry takes the privilege currently chosen in the layout, and
						// the same list object is handed back to the adapter before the refresh.
						aclList.add(new Acl(addUserMsg, layout.privilege));
						layout.shareAdapter.setAclList(aclList);
						layout.shareAdapter.notifyDataSetChanged();

						layout.addEdit.setText("");
					} else {
						layout.addEdit.setText("");
					}
				}
			}
		} else if (v.getId() == Res.id.share_coll_user_setting_complete_btn) {

			AclVo avo = new AclVo(isFolder, entryId, false, false, false, null, null, isGroup, layout.shareAdapter.getAclList(), folderQuota);
			new SetAclTask(context, apicfg, avo, 4, 0, null, this).execute(null, (Void) null);

		} else if (v.getId() == Res.id.share_coll_user_setting_info_btn) {
			PublicShareDialog dialog = new PublicShareDialog(context);
			dialog.showPopupInfoWindow(v, context.getString(Res.string.tip_input_id_to_add));
		}
	}

	@Override
	public void taskSuccess(Object path, Object result) {

		// Only a result tagged SetAdvancedSharecodeTask is handled; a success on any other path
		// leaves the screen open.
		if (path.equals("SetAdvancedSharecodeTask")) {
			SetAdvancedShareCodeResponse azzObj = (SetAdvancedShareCodeResponse) result;
			if (azzObj.getInvalidUserId() != null) {
				ArrayList<Acl> adapterList = layout.shareAdapter.getAclList();
				// For each rejected ID, only the first matching row is removed, because the inner
				// loop breaks after one removal.
				for (int i = 0; i < azzObj.getInvalidUserId().size(); i++) {
					for (int j = 0; j < layout.shareAdapter.getAclList().size(); j++) {
						if (azzObj.getInvalidUserId().get(i).equals(adapterList.get(j).shareForUserid)) {
							adapterList.remove(j);
							break;
						}
					}
				}

				layout.shareAdapter.setAclList(adapterList);
				layout.shareAdapter.notifyDataSetChanged();

				PublicShareDialog dialog = new PublicShareDialog(context);
				// Passing this as the listener routes the confirm button to
				// onClick(DialogInterface), which closes the Activity.
				dialog.showDialog(context.getString(Res.string.dialog_error), context.getString(Res.string.msg_sharing_collaborator_id_unexist), context.getString(Res.string.Btn_confirm), null, this);
			} else {
				((Activity) context).finish();
			}

		}

	}

	@Override
	public void taskFail(Object dir) {
		PublicShareDialog dialog = new PublicShareDialog(context);
		dialog.showDialog(context.getString(Res.string.dialog_error), context.getString(Res.string.dialog_na_server_fail), null, null, null);

	}

	@Override
	public void taskOtherProblem(Object path, Object result) {

	}

	/**
	 * Normalizes user the same way as the add button, appending @ and the trimmed account_regular
	 * string when that string is non-blank and user has no @. So input abc matches a stored abc@
	 * followed by that string. The comparison is exact and case-sensitive, and an empty list
	 * returns false.
	 */
	private boolean isContainsUser(ArrayList<Acl> list, String user) {

		boolean isContains = false;
		for (int i = 0; i < list.size(); i++) {
			String addUserMsg = "";
			if (context.getString(Res.string.account_regular).trim().length() > 0 && user.indexOf("@") <= -1) {
				addUserMsg = user + "@" + context.getString(Res.string.account_regular).trim();
			} else {
				addUserMsg = user;
			}
			if (list.get(i).shareForUserid.equals(addUserMsg)) {
				isContains = true;
				break;
			} else {
				isContains = false;
			}
		}
		return isContains;

	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		if (which == DialogInterface.BUTTON_POSITIVE) {
			((Activity) context).finish();
		}
	}

	@Override
	public void onClick(View v) {
		ShareDeleteButton btn = (ShareDeleteButton) v;

		ArrayList<Acl> list = layout.shareAdapter.getAclList();
		// Each delete button carries its row index, so removing at that position deletes the row
		// the button sits on.
		list.remove(btn.getPosition());
		layout.shareAdapter.setAclList(list);
		layout.shareAdapter.notifyDataSetChanged();

		if (list.isEmpty()) {
		}

	}

}
