/*
 * Switches an existing share between public-link mode and collaboration mode. The constructor
 * picks the layout text from status and may grey out the button. A status of 1 offers conversion
 * to collaboration, and any other value offers conversion to public. On a click, actionPerform
 * either sends the collaboration ACL at once, or for status -1 asks for confirmation and sends the
 * public ACL from onClick. Both paths run SetAclTask with this object as listener, so taskSuccess
 * closes the hosting Activity and taskFail shows a server-error dialog.
 */
package net.obmevia.aws.view.sharefrom.action;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;

import com.zallenor.asuswebstorage.ASUSWebstorage;
import com.zallenor.asuswebstorage.Res;

import java.util.ArrayList;

import net.obmevia.aws.ansytask.SetAclTask;
import net.obmevia.aws.ansytask.tasklistener.AsynTaskListener;
import net.obmevia.aws.api.entity.Acl;
import net.obmevia.aws.view.sharefrom.PublicShareDialog;
import net.obmevia.aws.view.sharefrom.layout.ShareDetailSettingLayout;
import net.obmevia.aws.vo.AclVo;

public class ShareChangeAction extends ShareBaseAction implements AsynTaskListener, DialogInterface.OnClickListener {

	/**
	 * Fixed at construction. 1 offers conversion to collaboration and -1 conversion to public; any
	 * other value shows the public text, but the button then does nothing.
	 */
	private int status;

	public ShareChangeAction(Context c, ShareDetailSettingLayout layout, Bundle shareData, int status) {
		super(c, layout, shareData);
		this.status = status;

		if (status == 1) {
			layout.firstTv.setVisibility(View.GONE);
			layout.secondTv.setText(c.getString(Res.string.sharing_folder_convert_to_collaboration_phrase));
			layout.changeBtn.setText(Res.string.sharing_folder_convert_to_collaboration);
			layout.setSpecialBtn(layout.changeBtn);
			// Conversion is blocked for non-folders and backup entries. It is also blocked when
			// the resource flag is on and capacity is non-blank and parses to at least 1024000 or
			// below zero. The parse runs only after the earlier checks pass, and a non-numeric
			// capacity would throw from the constructor.
			if (!isFolder || isBackup || (c.getApplicationContext().getResources().getBoolean(Res.bool.disable_unlimit_collaboration) && apicfg.capacity != null && apicfg.capacity.trim().length() > 0 && (Integer.parseInt(apicfg.capacity) >= 1000 * 1024 || Integer.parseInt(apicfg.capacity) < 0))) {
				layout.changeBtn.setClickable(false);
				layout.changeBtn.setBackgroundResource(Res.drawable.btn_lightgray);
			}
		} else {
			layout.firstTv.setVisibility(View.GONE);
			layout.secondTv.setText(c.getString(Res.string.sharing_folder_convert_to_public_phrase));
			layout.changeBtn.setText(Res.string.sharing_folder_convert_to_public);
			layout.setSpecialBtn(layout.changeBtn);
		}

	}

	@Override
	public void actionPerform(View v) {
		if (v.getId() == Res.id.share_change_setting_change_btn) {
			if (status == 1) {
				shareToCollaboration();
			} else if (status == -1) {
				String chgMsg = context.getString(Res.string.change_sharing_mode_to_public_confirm);

				PublicShareDialog dialog = new PublicShareDialog(context);
				dialog.showDialog(context.getString(Res.string.title_sharing_type), chgMsg, context.getString(Res.string.Btn_confirm), context.getString(Res.string.app_cancel), this);
			}
		}
	}

	@Override
	public void taskSuccess(Object path, Object result) {
		((Activity) context).finish();
	}

	@Override
	public void taskFail(Object dir) {
		PublicShareDialog dialog = new PublicShareDialog(context);
		dialog.showDialog(context.getString(Res.string.dialog_error), context.getString(Res.string.dialog_na_server_fail), null, null, null);
	}

	@Override
	public void taskOtherProblem(Object path, Object result) {

	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		if (which == DialogInterface.BUTTON_POSITIVE) {
			// Public conversion sends the group flag false, no ACL list and a quota of -999.
			AclVo avo = new AclVo(isFolder, entryId, false, false, false, null, null, false, null, -999);
			new SetAclTask(context, apicfg, avo, 4, 0, null, this).execute(null, (Void) null);
		}
	}

	private void shareToCollaboration() {
		ArrayList<Acl> allUser = new ArrayList<Acl>();
		// The collaboration starts with only the current user at the default privilege, and a
		// quota of 500 * 1024 * 1024 = 524288000.
		allUser.add(new Acl(apicfg.userid, ASUSWebstorage.defaultPrivilege));
		AclVo avo = new AclVo(isFolder, entryId, false, false, false, null, null, true, allUser, 500 * 1024 * 1024);
		new SetAclTask(context, apicfg, avo, 4, 0, null, this).execute(null, (Void) null);
	}
}
