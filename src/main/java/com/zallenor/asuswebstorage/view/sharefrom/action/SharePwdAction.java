/*
 * Handles the password step of a share: the complete button stays disabled until both password
 * fields hold the same text, and then the MD5 of the trimmed password is sent through SetAclTask.
 * The cancel button asks for confirmation and sends a request without a password. Both requests
 * report back to taskSuccess, which uses isCancel to decide whether to reset the form for a new
 * password or to save and close. The context must be an Activity, because a successful save casts
 * it and calls finish.
 */
package com.zallenor.asuswebstorage.view.sharefrom.action;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Toast;

import com.zallenor.asuswebstorage.R;
import com.zallenor.asuswebstorage.ansytask.SetAclTask;
import com.zallenor.asuswebstorage.ansytask.tasklistener.AsyncTaskListener;
import com.zallenor.asuswebstorage.view.component.AlertDialogComponent;
import com.zallenor.asuswebstorage.view.sharefrom.layout.ShareDetailSettingLayout;
import com.zallenor.asuswebstorage.vo.AclVo;

import net.obmevia.utility.MD5;

public class SharePwdAction extends ShareBaseAction implements AsyncTaskListener, DialogInterface.OnClickListener, TextWatcher {

	/**
	 * Set only when the user confirms removing the password, so taskSuccess can tell that reply
	 * apart from a save. It is cleared again once that reply has reset the form.
	 */
	private boolean isCancel = false;

	/**
	 * Starts with the complete button grey and unclickable, and registers as watcher on both
	 * fields so that onTextChanged can turn the button on once the entries match.
	 */
	public SharePwdAction(Context context, ShareDetailSettingLayout layout, Bundle bundle) {
		super(context, layout, bundle);
		layout.completeBtn.setBackgroundResource(R.drawable.btn_lightgray);
		layout.completeBtn.setClickable(false);
		layout.pwdEdit.addTextChangedListener(this);
		layout.pwdCfEdit.addTextChangedListener(this);
	}

	@Override
	public void actionPerform(View v) {
		if (v.getId() == R.id.share_pwd_setting_complete_btn) {
			// Checks again here rather than trusting the button state; both fields must be
			// visible, non-empty and equal. Any failure shows a mismatch error and clears both
			// fields.
			if (layout.pwdEdit.getVisibility() == View.VISIBLE && layout.pwdCfEdit.getVisibility() == View.VISIBLE && layout.pwdEdit.getText().toString().length() > 0 && layout.pwdCfEdit.getText().toString().length() > 0
					&& layout.pwdEdit.getText().toString().equals(layout.pwdCfEdit.getText().toString())) {
				// The hash uses the trimmed text, but the match check does not trim, so "abc "
				// typed twice passes and sends the hash of "abc".
				AclVo shareInfo = new AclVo(isFolder, entryId, false, false, false, MD5.encode(layout.pwdEdit.getText().toString().trim()), null, isGroup, acls, folderQuota);
				SetAclTask settingTask = new SetAclTask(context, apicfg, shareInfo, nonMemPrivilege, 0, null, this);
				settingTask.execute((Void) null);
			} else {
				AlertDialogComponent.showMessage(context, context.getString(R.string.dialog_error), context.getString(R.string.msg_password_not_match), context.getString(R.string.Btn_confirm), null);
				// Clearing both fields also fires onTextChanged, which greys the complete button
				// out again.
				layout.pwdEdit.setText("");
				layout.pwdCfEdit.setText("");
			}
		} else if (v.getId() == R.id.share_pwd_setting_cancel_btn) {
			//取消分享密碼
			AlertDialogComponent.showMessage(context, context.getString(R.string.cancel_paw_protect), context.getString(R.string.msg_cancel_share_confirm), context.getString(R.string.Btn_confirm), this, null, this);

		}
	}

	@Override
	public void taskSuccess(Object returnValue1, Object returnValue2) {
		// The reply to a removal shows both empty fields and the complete button and hides the
		// cancel button, so a new password can be set on the same screen.
		if (isCancel) {
			layout.pwdEdit.setVisibility(View.VISIBLE);
			layout.pwdEdit.setText("");
			layout.pwdCfEdit.setVisibility(View.VISIBLE);
			layout.pwdCfEdit.setText("");
			layout.completeBtn.setVisibility(View.VISIBLE);
			layout.cancelBtn.setVisibility(View.GONE);
			isCancel = false;
		} else {
			// The reply to a save closes the screen; this cast fails if the context is not an
			// Activity.
			Toast.makeText(context, R.string.msg_settings_saved, Toast.LENGTH_LONG).show();
			((Activity) context).finish();
		}
	}

	@Override
	public void taskFail(Object returnValue) {
		AlertDialogComponent.showMessage(context, context.getString(R.string.dialog_error), context.getString(R.string.dialog_na_server_fail), context.getString(R.string.Btn_confirm), null);
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		// Only the positive button of the cancel-confirmation dialog acts. The flag is set before
		// the task starts so that the reply is read as a removal. The request carries true in its
		// fourth flag and a null password.
		if (which == DialogInterface.BUTTON_POSITIVE) {
			isCancel = true;
			AclVo shareInfo = new AclVo(isFolder, entryId, false, true, false, null, null, isGroup, acls, folderQuota);
			SetAclTask settingTask = new SetAclTask(context, apicfg, shareInfo, nonMemPrivilege, 0, null, this);
			settingTask.execute((Void) null);
		}
	}

	@Override
	public void taskOtherProblem(Object returnValue1, Object returnValue2) {

	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {

	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		int leng1 = layout.pwdEdit.getText().length();
		int leng2 = layout.pwdCfEdit.getText().length();
		// The button is enabled only when both fields hold the same non-empty text. For "ab"
		// against "a" the lengths differ, so it stays grey; for "ab" against "ab" it turns blue
		// and clickable.
		if (leng1 + leng2 > 0 && leng1 == leng2 && layout.pwdEdit.getText().toString().equals(layout.pwdCfEdit.getText().toString())) {
			layout.completeBtn.setBackgroundResource(R.drawable.btn_blue);
			layout.completeBtn.setClickable(true);
		} else {
			layout.completeBtn.setBackgroundResource(R.drawable.btn_lightgray);
			layout.completeBtn.setClickable(false);
		}
	}

	@Override
	public void afterTextChanged(Editable s) {

	}
}
