/*
 * Drives the password screen of a share. The complete button stays gray and unclickable until both
 * password fields hold the same non-empty text. Completing sends the password hash through
 * SetAclTask. The cancel button first asks for confirmation and then sends a request without a
 * password. The isCancel flag, set just before the cancel request, tells taskSuccess whether to
 * reset the form or to show a toast and finish the activity.
 */
package net.obmevia.aws.view.sharefrom.action;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.AWSToast;
import android.view.View;
import android.widget.Toast;

import com.zallenor.asuswebstorage.R;

import net.obmevia.aws.ansytask.SetAclTask;
import net.obmevia.aws.ansytask.tasklistener.AsynTaskListener;
import net.obmevia.aws.view.sharefrom.PublicShareDialog;
import net.obmevia.aws.view.sharefrom.layout.ShareDetailSettingLayout;
import net.obmevia.aws.vo.AclVo;
import net.obmevia.utility.MD5;

public class SharePwdAction extends ShareBaseAction implements AsynTaskListener,
		android.content.DialogInterface.OnClickListener, TextWatcher {

	/**
	 * Set true only in onClick just before the cancel request; taskSuccess reads it and clears it,
	 * so the next successful save finishes the screen.
	 */
	private boolean isCancel = false;

	public SharePwdAction(Context context, ShareDetailSettingLayout layout,
			Bundle bundle) {
		super(context, layout, bundle);
		// Both fields start empty, so the button starts disabled; onTextChanged enables it later.
		layout.completeBtn.setBackgroundResource(R.drawable.btn_lightgray);
		layout.completeBtn.setClickable(false);
		// Both fields share one watcher, so an edit in either field re-checks whether they match.
		layout.pwdEdit.addTextChangedListener(this);
		layout.pwdCfEdit.addTextChangedListener(this);
	}

	@Override
	public void actionPerform(View view) {
		if (view.getId() == R.id.share_pwd_setting_complete_btn) {
			// Needs both fields visible, non-empty and equal. For example "abc" against "abd"
			// fails, shows the mismatch dialog and clears both fields.
			if (layout.pwdEdit.getVisibility() == View.VISIBLE
					&& layout.pwdCfEdit.getVisibility() == View.VISIBLE
					&& layout.pwdEdit.getText().toString().length() > 0
					&& layout.pwdCfEdit.getText().toString().length() > 0
					&& layout.pwdEdit
							.getText()
							.toString()
							.equals(layout.pwdCfEdit.getText().toString()
									.toString())) {
				// The fields are compared untrimmed but the hash is taken of the trimmed text, so
				// " abc" in both fields sends the hash of "abc".
				AclVo avo = new AclVo(this.isFolder, this.entryId, false,
						false, false, MD5.encode(layout.pwdEdit.getText()
								.toString().trim()), null, this.isGroup,
						this.acls, this.folderQuota);
				// Passing this as listener routes the result to taskSuccess or taskFail while
				// isCancel is still false.
				new SetAclTask(context, this.apicfg, avo,
						this.nonMemPrivilege, 0, null, this).execute(null,
						(Void[]) null);
			} else {
				PublicShareDialog dialog = new PublicShareDialog(context);
				dialog.showDialog(context.getString(R.string.dialog_error),
						context.getString(R.string.msg_password_not_match),
						context.getString(R.string.Btn_confirm), null, null);
				// Clearing the fields fires the watcher, which turns the complete button gray
				// again.
				layout.pwdEdit.setText("");
				layout.pwdCfEdit.setText("");
			}
		} else if (view.getId() == R.id.share_pwd_setting_cancel_btn) {
			// Passing this as listener sends the dialog's button press to onClick(DialogInterface,
			// int).
			PublicShareDialog dialog = new PublicShareDialog(context);
			dialog.showDialog(context.getString(R.string.cancel_paw_protect),
					context.getString(R.string.msg_cancel_share_confirm),
					context.getString(R.string.Btn_confirm),
					context.getString(R.string.app_cancel), this);

		}
	}

	@Override
	public void taskSuccess(Object obj, Object callbackObj) {
		if (isCancel) {
			// After a cancel succeeds, the form is reopened for a new password: fields shown and
			// emptied, complete button shown, cancel button hidden.
			layout.pwdEdit.setVisibility(View.VISIBLE);
			layout.pwdEdit.setText("");
			layout.pwdCfEdit.setVisibility(View.VISIBLE);
			layout.pwdCfEdit.setText("");
			layout.completeBtn.setVisibility(View.VISIBLE);
			layout.cancelBtn.setVisibility(View.GONE);
			isCancel = false;
		} else {
			// The cast requires the context to be an Activity.
			AWSToast.makeText(context, R.string.msg_settings_saved,
					Toast.LENGTH_LONG).show();
			((Activity) context).finish();
		}
	}

	@Override
	public void taskFail(Object obj) {
		PublicShareDialog dialog = new PublicShareDialog(context);
		dialog.showDialog(context.getString(R.string.dialog_error),
				context.getString(R.string.dialog_na_server_fail), null, null,
				null);
	}

	@Override
	public void taskOtherProblem(Object obj, Object callbackObj) {

	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		// Only the positive button starts the cancel; any other button just closes the dialog.
		if (which == DialogInterface.BUTTON_POSITIVE) {
			isCancel = true;
			// No password hash, and the fourth flag is true here, unlike in the save request.
			AclVo avo = new AclVo(this.isFolder, this.entryId, false, true,
					false, null, null, this.isGroup, this.acls, this.folderQuota);
			new SetAclTask(context, this.apicfg, avo, this.nonMemPrivilege, 0,
					null, this).execute(null, (Void[]) null);
		}
	}

	@Override
	public void afterTextChanged(Editable s) {

	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		// Equal lengths with a positive sum means both fields are non-empty; equals then decides.
		// For example "ab"/"ab" enables the button, while "ab"/"" and "ab"/"ac" disable it.
		int textlen1 = layout.pwdEdit.getText().length();
		int textlen2 = layout.pwdCfEdit.getText().length();
		if (textlen1 + textlen2 > 0 && textlen1 == textlen2 && layout.pwdEdit.getText().toString().equals(layout.pwdCfEdit.getText().toString()))
		{
			layout.completeBtn.setBackgroundResource(R.drawable.btn_blue);
			layout.completeBtn.setClickable(true);
		}else {
			layout.completeBtn.setBackgroundResource(R.drawable.btn_lightgray);
			layout.completeBtn.setClickable(false);
		}
	}

}
