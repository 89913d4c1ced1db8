/*
 * Fetches the sharing settings of one entry and then opens the share detail screen with them.
 * goCollMemeberActivity starts a GetAclTask with this object as its listener. On success, the
 * response fields are copied into a Bundle together with the entry id, the folder and backup flags
 * and the file size given to the constructor. On failure or any other problem, an error dialog
 * with a single confirm button is shown instead. thisFolderData is set only after a successful
 * result.
 */
package net.obmevia.aws.view.sharefrom.action;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.zallenor.asuswebstorage.R;

import java.util.ArrayList;

import net.obmevia.aws.ansytask.GetAclTask;
import net.obmevia.aws.ansytask.tasklistener.AsynTaskListener;
import net.obmevia.aws.api.ApiConfig;
import net.obmevia.aws.api.entity.GetAdvancedSharecodeResponse;
import net.obmevia.aws.view.sharefrom.PublicShareDialog;
import net.obmevia.aws.view.sharefrom.setting.ShareDetailSettingActivity;

public class DirectGoCollMemberAction implements AsynTaskListener {

	private Context context;
	private ApiConfig apicfg;
	private boolean isFolder;
	private boolean isBackup;
	private String entryId;
	private long fileSize;
	private GetAdvancedSharecodeResponse thisFolderData;

	public DirectGoCollMemberAction(Context context, ApiConfig apicfg,
			boolean isFolder, boolean isBackup, String entryId,
			long fileSize) {
		super();
		this.context = context;
		this.apicfg = apicfg;
		this.isFolder = isFolder;
		this.isBackup = isBackup;
		this.entryId = entryId;
		this.fileSize = fileSize;
	}

	public void goCollMemeberActivity() {
		new GetAclTask(context, apicfg, isFolder, isBackup, entryId, this)
				.execute();
	}

	@Override
	public void taskSuccess(Object tag, Object result) {
		// The cast requires the task to return a GetAdvancedSharecodeResponse; any other result
		// type throws ClassCastException here.
		thisFolderData = (GetAdvancedSharecodeResponse) result;
		Bundle b = new Bundle();
		b.putInt("statusType", 5);
		b.putLong("fiSize", fileSize);

		// A value of 1 maps to true and any other value, such as 0, to false. isgroupaware below
		// follows the same rule.
		if (thisFolderData.getIspasswordneeded() == 1) {
			b.putBoolean("ispasswordneeded", true);
		} else {
			b.putBoolean("ispasswordneeded", false);
		}
		b.putString("entryId", entryId);

		b.putBoolean("isFolder", isFolder);
		b.putBoolean("isBackup", isBackup);
		if (thisFolderData.getIsgroupaware() == 1) {
			b.putBoolean("isgroupaware", true);
		} else {
			b.putBoolean("isgroupaware", false);
		}
		// A null or empty list is left out entirely, so the target sees no shareforuserid extra.
		// The cast requires a non-empty list to be an ArrayList.
		if (thisFolderData.getShareforuserid() != null
				&& !thisFolderData.getShareforuserid().isEmpty()) {
			b.putStringArrayList("shareforuserid",
					(ArrayList<String>) thisFolderData.getShareforuserid());
		}
		b.putLong("folderquota", thisFolderData.getFolderquota());
		b.putString("expiredtime", thisFolderData.getExpiredtime());

		Intent it = new Intent(context, ShareDetailSettingActivity.class);
		it.putExtras(b);
		it.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		context.startActivity(it);
	}

	@Override
	public void taskFail(Object tag) {
		PublicShareDialog dialog = new PublicShareDialog(context);
		dialog.showDialog(
				context.getString(R.string.dialog_error),
				context.getString(R.string.dialog_na_server_fail),
				null, null, null);
	}

	@Override
	public void taskOtherProblem(Object tag, Object result) {
		PublicShareDialog dialog = new PublicShareDialog(context);
		dialog.showDialog(
				context.getString(R.string.dialog_error),
				context.getString(R.string.dialog_na_server_fail),
				null, null, null);
	}

}
