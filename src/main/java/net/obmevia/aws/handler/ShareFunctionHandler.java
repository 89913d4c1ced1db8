/*
 * Base share handler for a list of entries. It decides from the entry's public flag, its type and
 * the account's settings whether to open the share settings screen at once or first make the entry
 * public through SetAclTask. directShare runs that task; on success it updates the offline record
 * and opens the same settings screen, and on failure it shows a common server-error dialog. For
 * folders, when the user is not unlimited and public share creation is enabled, a sharing-type
 * menu appears, and its choice returns through contextMenuActionPerform, which maps the chosen
 * title to an ACL.
 */
package net.obmevia.aws.handler;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.zallenor.asuswebstorage.ASUSWebstorage;
import com.zallenor.asuswebstorage.AWSBaseContextMenuDialogCreater;
import com.zallenor.asuswebstorage.AWSBaseContextMenuListener;
import com.zallenor.asuswebstorage.AWSFunction;
import com.zallenor.asuswebstorage.Res;

import java.util.ArrayList;

import net.obmevia.aws.ansytask.SetAclTask;
import net.obmevia.aws.ansytask.tasklistener.AsynTaskListener;
import net.obmevia.aws.api.ApiConfig;
import net.obmevia.aws.api.entity.Acl;
import net.obmevia.aws.api.entity.SetAclResponse;
import net.obmevia.aws.handler.entity.FsInfo;
import net.obmevia.aws.sqlite.helper.OfflineFileListHelper;
import net.obmevia.aws.view.navigate.FsInfoArrayAdapter;
import net.obmevia.aws.view.sharefrom.PublicShareDialog;
import net.obmevia.aws.view.sharefrom.setting.CustomSettingActivity2;
import net.obmevia.aws.vo.AclVo;

public class ShareFunctionHandler implements AWSBaseContextMenuListener {

	protected Context context;
	protected ApiConfig apicfg;
	/**
	 * The subclass may pass null here; goShareFunction(int) and contextMenuActionPerform in this
	 * class index into it and need it set.
	 */
	protected FsInfoArrayAdapter adapter;

	public ShareFunctionHandler(Context context, ApiConfig apicfg,
			FsInfoArrayAdapter adapter) {
		super();
		this.context = context;
		this.apicfg = apicfg;
		this.adapter = adapter;
	}

	/**
	 * Already-public entries go straight to settings; non-public entries are first shared through
	 * directShare.
	 */
	public void goShareFunction(int which) {
		if (ASUSWebstorage.haveInternet()) {
			FsInfo fi = adapter.list.get(which);
			if (fi.ispublic.equals("1")) {
				// 已經public了, direct go setting
				Intent it = new Intent(context, CustomSettingActivity2.class);
				Bundle b = new Bundle();
				b.putString("entryId", fi.id);
				if (fi.entryType == FsInfo.EntryType.Folder) {
					b.putBoolean("isFolder", true);
				} else {
					b.putBoolean("isFolder", false);
				}
				if (fi.isbackup.equals("1")) {
					b.putBoolean("isBackup", true);
				} else {
					b.putBoolean("isBackup", false);
				}
				b.putLong("fiSize", fi.fsize);
				b.putString("owner_id", fi.collOwnerId);
				it.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				it.putExtras(b);
				context.startActivity(it);
			} else {
				// 非公開的
				if (fi.entryType == FsInfo.EntryType.File) {
					// The folder flag evaluates to false in this branch, so the file is shared
					// with the fixed default ACL values.
					AclVo avo = new AclVo(fi.entryType == FsInfo.EntryType.Folder,
							fi.id, false, false, false, null,
							Integer.toString(168), false, null, -999);

					directShare(avo, fi);
				} else if (fi.entryType == FsInfo.EntryType.Folder) {
					// Unlimited users share publicly right away; otherwise public
					// collaboration or a choice of sharing type
					if (AWSFunction.isUnLimiteUser(context, apicfg)) {

						AclVo avo = new AclVo(fi.entryType == FsInfo.EntryType.Folder,
								fi.id, false, false, false, null,
								Integer.toString(168), false, null, -999);

						directShare(avo, fi);

					} else if (apicfg.enableCreatePublicShare == 0) {
						// The collaboration ACL lists only the current user with the default
						// privilege; contextMenuActionPerform builds the same list.
						ArrayList<Acl> allUser = new ArrayList<Acl>();
						allUser.add(new Acl(apicfg.userid,
								ASUSWebstorage.defaultPrivilege));

						AclVo avo = new AclVo(fi.entryType == FsInfo.EntryType.Folder,
								fi.id, false, false, false, null,
								Integer.toString(168), true, allUser,
								524288000l);

						directShare(avo, fi);
					} else {
						// The choice from this menu returns to contextMenuActionPerform with the
						// same position.
						AWSBaseContextMenuDialogCreater creater = new AWSBaseContextMenuDialogCreater(
								context, apicfg, adapter, which, 0);
						creater.setContextMenuListener(this);
						creater.getAlertDialog().show();
					}
				}
			}
		} else {
			showCommonNoServerDialog();
		}
	}

	/**
	 * actFolder is final because the anonymous listener reads it after the task finishes.
	 */
	protected void directShare(AclVo avo, final FsInfo actFolder) {

		AsynTaskListener listener = new AsynTaskListener() {

			@Override
			public void taskSuccess(Object task, Object o) {
				SetAclResponse data = (SetAclResponse) o;
				// Writes the group-aware value returned by the server, together with the value 1,
				// into the offline record before the settings screen opens.
				OfflineFileListHelper.updateOfflineItem(context, actFolder.id,
						Integer.parseInt(data.getIsGroupaAware()),
						1);
				Intent it = new Intent(context, CustomSettingActivity2.class);
				Bundle b = new Bundle();

				b.putString("entryId", actFolder.id);
				if (actFolder.entryType == FsInfo.EntryType.Folder) {
					b.putBoolean("isFolder", true);
				} else {
					b.putBoolean("isFolder", false);
				}
				if (actFolder.isbackup.equals("1")) {
					b.putBoolean("isBackup", true);
				} else {
					b.putBoolean("isBackup", false);
				}
				b.putLong("fiSize", actFolder.fsize);

				b.putString("owner_id", actFolder.collOwnerId);
				it.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				it.putExtras(b);
				context.startActivity(it);

			}

			@Override
			public void taskFail(Object task) {
				// Both failure paths show the same error dialog and open no screen.
				showCommonNoServerDialog();
			}

			@Override
			public void taskOtherProblem(Object task, Object obj) {
				showCommonNoServerDialog();
			}
		};

		new SetAclTask(context, apicfg, avo, 4, 0, null, listener).execute(
				null, (Void[]) null);
	}

	/**
	 * The subclass uses this too for its no-connection and failure paths; only the title and
	 * message are set.
	 */
	protected void showCommonNoServerDialog() {
		PublicShareDialog dialog = new PublicShareDialog(context);
		dialog.showDialog(context.getString(Res.string.dialog_error),
				context.getString(Res.string.dialog_na_server_fail),
				null, null, null);
	}

	@Override
	public void contextMenuActionPerform(int requestCode, String title,
			int whichFile) {
		FsInfo fi = adapter.list.get(whichFile);
		if (title
				.equals(context.getString(Res.string.title_sharing_type_public))) {
			AclVo avo = new AclVo(fi.entryType == FsInfo.EntryType.Folder, fi.id,
					false, false, false, null, null, false, null, -999);
			directShare(avo, fi);
		} else if (title
				.equals(context
						.getString(Res.string.title_sharing_type_public_collaboration))) {
			ArrayList<Acl> allUser = new ArrayList<Acl>();
			allUser.add(new Acl(apicfg.userid, ASUSWebstorage.defaultPrivilege));

			AclVo avo = new AclVo(fi.entryType == FsInfo.EntryType.Folder, fi.id,
					false, false, false, null, null, true, allUser, 524288000);

			directShare(avo, fi);
		}
	}

}
