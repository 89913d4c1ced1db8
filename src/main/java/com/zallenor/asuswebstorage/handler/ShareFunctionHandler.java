/*
 * Runs the share flow for one storage entry. The goShareFunction methods either open
 * ShareSettingActivity straight away through internalShareAction, or show a dialog with copy-link
 * and share-code options. A dialog click records its index in listWhich and starts a GetAclTask;
 * taskSuccess then either calls internalShareAction for the two fixed actions or fetches a short
 * code and hands off to doPublicShareAction. The fields fi, listWhich, response and appAdapter
 * carry state between the click and these callbacks. contextMenuActionPerform works apart from the
 * dialog: it sets an ACL through SetAclTask, then opens a settings screen.
 */
package com.zallenor.asuswebstorage.handler;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.zallenor.asuswebstorage.ASUSWebstorage;
import com.zallenor.asuswebstorage.R;
import com.zallenor.asuswebstorage.Res;
import com.zallenor.asuswebstorage.ansytask.GetAclTask;
import com.zallenor.asuswebstorage.ansytask.GetInputShareCodeTask;
import com.zallenor.asuswebstorage.ansytask.SetAclTask;
import com.zallenor.asuswebstorage.handler.entity.FsInfo;
import com.zallenor.asuswebstorage.handler.entity.ShareAppListAdapter;
import com.zallenor.asuswebstorage.ansytask.tasklistener.AsyncTaskListener;
import com.zallenor.asuswebstorage.model.ShareAppListModel;
import com.zallenor.asuswebstorage.sqlite.helper.OfflineFileListHelper;
import com.zallenor.asuswebstorage.utility.ConfigUtility;
import com.zallenor.asuswebstorage.view.component.AlertDialogComponent;
import com.zallenor.asuswebstorage.view.folder.BaseDrawerActivity;
import com.zallenor.asuswebstorage.view.navigate.FsInfoArrayAdapter;
import com.zallenor.asuswebstorage.view.navigate.FsInfoRecyclerViewAdapter;
import com.zallenor.asuswebstorage.view.present.FilePreviewActivity;
import com.zallenor.asuswebstorage.view.shared.ShareSettingActivity;
import com.zallenor.asuswebstorage.view.sharefrom.setting.CustomSettingActivity2;
import com.zallenor.asuswebstorage.vo.AclVo;

import java.util.ArrayList;
import java.util.List;

import net.obmevia.aws.api.ApiConfig;
import net.obmevia.aws.api.entity.Acl;
import net.obmevia.aws.api.entity.GetAclResponse;
import net.obmevia.aws.api.entity.GetAdvancedSharecodeResponse;
import net.obmevia.aws.api.entity.SetAclResponse;

/**
 * One instance is both the dialog's click listener and the listener for the tasks it starts, so
 * task results come back here with the same fields in place.
 */
public class ShareFunctionHandler implements DialogInterface.OnClickListener,
		AsyncTaskListener {
	protected Context context;
	protected ApiConfig apicfg;
	protected FsInfoRecyclerViewAdapter fsInfoRecyclerViewAdapter;
	protected FsInfoArrayAdapter adapter;
	/**
	 * Entry being shared, set by a constructor or goShareFunction; onClick and internalShareAction
	 * read it and need it non-null.
	 */
	protected FsInfo fi;
	private AlertDialog appDialog;
	private ShareAppListAdapter appAdapter;
	/**
	 * The values 0 and 1 match the positions of the copy-link and share-code items in the list
	 * built by getShareAppListAdapter, so a dialog index can be compared with them directly.
	 */
	public final int ACTION_COPY_LINK = 0;
	public final int ACTION_SHARECODE = 1;
	/**
	 * Negative, so it never equals a dialog list position.
	 */
	public final int ACTION_INTERNAL_SHARE_SETTING = -6000;

	/**
	 * Last ACL result, kept so doPublicShareAction can read its share code and expiry time.
	 */
	private GetAclResponse response;
	/**
	 * Holds -1 when no dialog item is chosen; onClick sets it, and a failure or a new share
	 * request resets it.
	 */
	private int listWhich;

	public ShareFunctionHandler(Context context, ApiConfig apicfg) {
		this.context = context;
		this.apicfg = apicfg;
		this.listWhich = -1;
	}

	public ShareFunctionHandler(Context context, ApiConfig apicfg,
			FsInfo clickFsInfo) {
		this.context = context;
		this.apicfg = apicfg;
		this.fi = clickFsInfo;
		this.listWhich = -1;
	}

	public ShareFunctionHandler(Context context, ApiConfig apicfg,
			FsInfoArrayAdapter adapter) {
		this.context = context;
		this.apicfg = apicfg;
		this.adapter = adapter;
		this.listWhich = -1;
	}

	public ShareFunctionHandler(Context context, ApiConfig apicfg,
			FsInfoRecyclerViewAdapter fsInfoRecyclerViewAdapter) {
		this.context = context;
		this.apicfg = apicfg;
		this.fsInfoRecyclerViewAdapter = fsInfoRecyclerViewAdapter;
		this.listWhich = -1;
	}

	/**
	 * Only works on an instance built with a FsInfoRecyclerViewAdapter, and it always goes to the
	 * settings screen without showing the dialog.
	 */
	public void goShareFunction(int clickPosition) {
		if(ASUSWebstorage.haveInternet()){
		this.listWhich = -1;
		 fi = fsInfoRecyclerViewAdapter.getList().get(
		 clickPosition);
		 internalShareAction(null, ACTION_INTERNAL_SHARE_SETTING);
		}else{
			showCommonNoServerDialog();
		}
	}

	public void goShareFunction(FsInfo clickFsInfo) {
		if (ASUSWebstorage.haveInternet()) {
			this.listWhich = -1;
			this.fi = clickFsInfo;
			// Only an entry with ispublic "1" and isgroupaware 1 goes straight to the settings
			// screen; for example, ispublic "1" with isgroupaware 0 gets the dialog instead.
			if (fi.ispublic.equals("1")) {
				if (fi.isgroupaware == 1) {
					internalShareAction(null, ACTION_INTERNAL_SHARE_SETTING);
				} else {
					// clickFsInfo is not group aware, offer copy link and
					// share code.
					appAdapter = getShareAppListAdapter();
					// appAdapter is kept because doPublicShareAction later finds the chosen item
					// by the dialog index.
					appDialog = AlertDialogComponent.showMessage(context,
							context.getString(R.string.file_long_click_share),
							appAdapter, this);
				}
			} else {
				// clickFsInfo is not share to public, offer copy link and
				// share code
				appAdapter = getShareAppListAdapter();
				appDialog = AlertDialogComponent.showMessage(context,
						context.getString(R.string.file_long_click_share),
						appAdapter, this);
			}
		} else {
			showCommonNoServerDialog();
		}
	}

	/**
	 * Order matters: copy link lands at index 0 and share code at index 1. Neither item carries a
	 * ResolveInfo.
	 */
	private ShareAppListAdapter getShareAppListAdapter() {
		List<ShareAppListModel> list = new ArrayList<ShareAppListModel>();
		PackageManager mPackageManager = context.getPackageManager();

		ShareAppListModel item3 = new ShareAppListModel(null,
				R.drawable.icon_menu_copylink_operating,
				R.string.share_menu_copy_share_link);
		ShareAppListModel item4 = new ShareAppListModel(null,
				R.drawable.icon_sharecode, R.string.get_share_code);
		list.add(item3);
		list.add(item4);
		return new ShareAppListAdapter(context, mPackageManager, list);
	}

	/**
	 * gas is read only by the copy-link and share-code branches, so callers may pass null for
	 * ACTION_INTERNAL_SHARE_SETTING. taskSuccess passes a GetAclResponse here, which the compiler
	 * accepts as a GetAdvancedSharecodeResponse.
	 */
	public void internalShareAction(GetAdvancedSharecodeResponse gas, int which) {
		if (which == ACTION_INTERNAL_SHARE_SETTING) {
			Intent intent = new Intent(context, ShareSettingActivity.class);
			Bundle bData = new Bundle();
			bData.putString("entryId", fi.id);
			if (fi.entryType == FsInfo.EntryType.Folder) {
				bData.putBoolean("isFolder", true);
			} else {
				bData.putBoolean("isFolder", false);
			}
			if (fi.isbackup.equals("1")) {
				bData.putBoolean("isBackup", true);
			} else {
				bData.putBoolean("isBackup", false);
			}
			if (fi.isprivacyrisk) {
				bData.putBoolean("isprivacyrisk", true);
			} else {
				bData.putBoolean("isprivacyrisk", false);
			}
			if (fi.isprivacysuspect) {
				bData.putBoolean("isprivacysuspect", true);
			} else {
				bData.putBoolean("isprivacysuspect", false);
			}
			bData.putBoolean("isProjectSpaceFolder", fi.isProjectSpaceFolder);

			bData.putBoolean("isinfected", fi.isinfected);
			bData.putString("ParentId", fi.parent);
			bData.putString("displayName", fi.display);
			// in these browse types the current user is taken as the owner
			if ((context instanceof BaseDrawerActivity)
					&& (((BaseDrawerActivity) context).nowBrowseType == -511
							|| ((BaseDrawerActivity) context).nowBrowseType == -512
							|| ((BaseDrawerActivity) context).nowBrowseType == -513 || ((BaseDrawerActivity) context).nowBrowseType == -515)) {
				bData.putString("owner_id", apicfg.userid);
			} else {
				// Outside those browse types, a project-space folder reports its contributor as
				// owner, and any other entry reports its owner.
				if (fi.isProjectSpaceFolder) {
					bData.putString("owner_id", fi.contributor);
				} else {
					bData.putString("owner_id", fi.owner);
				}
			}
			// Fallback order for contributor_id: collOwnerId for a project-space folder when it is
			// non-empty, then contributor when non-empty, then owner. For example, a plain file
			// with an empty contributor sends its owner.
			if (fi.isProjectSpaceFolder && fi.collOwnerId != null
					&& !fi.collOwnerId.isEmpty()) {
				bData.putString("contributor_id", fi.collOwnerId);
			} else {
				if (fi.contributor != null && !fi.contributor.isEmpty()) {
					bData.putString("contributor_id", fi.contributor);
				} else {
					bData.putString("contributor_id", fi.owner);
				}
			}

			bData.putLong("fiSize", fi.fsize);
			// With CLEAR_TOP, an existing ShareSettingActivity in the task is brought forward and
			// the activities above it are closed.
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.putExtras(bData);
			context.startActivity(intent);

		} else if (which == ACTION_COPY_LINK) {
			String defaultNaServer = "https://www.asuswebstorage.com";

			String sharePrefix = defaultNaServer + "/navigate/s/";
			if (ASUSWebstorage.getApiCfg("0").navigat != null
					&& ASUSWebstorage.getApiCfg(
							"0").navigat.trim()
							.length() > 0) {
				sharePrefix = "https://"
						+ ASUSWebstorage.getApiCfg(
								"0").navigat
						+ "/navigate/s/";
			} else if (ConfigUtility.getShareLink(context) != null) {
				sharePrefix = ConfigUtility.getShareLink(context);
			}
			// gas must be non-null on this branch.
			String copyLinkUrl = sharePrefix + gas.getSharecode();

			ClipboardManager clipboard = (ClipboardManager) context
					.getSystemService(Context.CLIPBOARD_SERVICE);
			ClipData clip = ClipData.newPlainText("copyShareLink", copyLinkUrl);
			clipboard.setPrimaryClip(clip);
			Toast toast = Toast.makeText(context.getApplicationContext(),
					R.string.msg_selected_content, Toast.LENGTH_LONG);
			toast.show();
		} else if (which == ACTION_SHARECODE) {
			GetInputShareCodeTask share = new GetInputShareCodeTask(context,
					apicfg, gas.getSharecode());
			share.setUsedDialog(true);
			share.execute(null, (Void[]) null);
		} else {
			// Any other index only closes the option dialog.
			appDialog.dismiss();
		}
	}

	/**
	 * Builds the same link as copy link, from the stored ACL response, then writes a message body
	 * with the link, expiry date and an optional short-code line. It sends that text to the app
	 * behind the chosen list item.
	 */
	private void doPublicShareAction(String shortCode, int which) {
		ASUSWebstorage.nowActName = null;
		String sharecode = response.getSharecode();
		String sharePrefix = "https://www.asuswebstorage.com" + "/navigate/s/";
		if (ASUSWebstorage.getApiCfg("0").navigat != null
				&& ASUSWebstorage.getApiCfg("0").navigat
						.trim().length() > 0) {
			sharePrefix = "https://"
					+ ASUSWebstorage.getApiCfg("0").navigat
					+ "/navigate/s/";
		} else if (ConfigUtility.getShareLink(context) != null) {
			sharePrefix = ConfigUtility.getShareLink(context);
		}
		String url = sharePrefix + sharecode;

		String msg_ibon = "";

		// The extra short-code line is added only when the config option is on and the response
		// has a share code; shortCode comes from GetInputShareCodeTask.
		if (ConfigUtility.openIbonPrint(context) && sharecode != null) {
			msg_ibon = "\n"
					+ String.format(
							context.getString(R.string.file_share_seven_eleven_share_code),
							shortCode) + "\n\n";
		}

		String datetime = response.getExpiredtime();
		// No expiry time from the server is shown as the "never expires" text.
		if (datetime == null) {
			datetime = context.getString(R.string.share_expiration_date_never);
		}

		String msg_body = String.format(
				context.getString(R.string.share_mailbody_link), url)
				+ " \n"
				+ String.format(context.getString(R.string.share_mailbody_link_expired_date),
						datetime) + "\n" + msg_ibon;
		ShareAppListModel item = (ShareAppListModel) appAdapter.getItem(which);
		ResolveInfo info = item.resolveInfo;
		// Items without a ResolveInfo, such as the two built in getShareAppListAdapter, do nothing
		// here.
		if (info != null) {
			ActivityInfo activity = info.activityInfo;

			ComponentName name = new ComponentName(
					activity.applicationInfo.packageName, activity.name);
			Intent i = new Intent(Intent.ACTION_SEND, Uri.parse(url));
			i.putExtra(Intent.EXTRA_TEXT, msg_body);
			i.putExtra(Intent.EXTRA_SUBJECT, apicfg.userid
					+ context.getString(R.string.navigate_share_mailtitle));
			i.setType("text/plain");
			i.addCategory(Intent.CATEGORY_LAUNCHER);
			i.setFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT
					| Intent.FLAG_ACTIVITY_PREVIOUS_IS_TOP
					| Intent.FLAG_GRANT_READ_URI_PERMISSION);
			// Setting the component sends the intent to that one activity, so no chooser appears.
			i.setComponent(name);
			context.startActivity(i);
		}
	}

	/**
	 * A click does not act at once: the ACL is fetched first, and the chosen index waits in
	 * listWhich until taskSuccess. Inside FilePreviewActivity the task gets one extra true
	 * argument.
	 */
	@Override
	public void onClick(DialogInterface dialog, int which) {
		this.listWhich = which;
		GetAclTask getaclStatus;
		if (context instanceof FilePreviewActivity) {
			getaclStatus = new GetAclTask(context, apicfg,
					(fi.entryType == FsInfo.EntryType.Folder) ? true : false,
					(fi.isbackup.equals("1")) ? true : false, fi.id, true, this);
		} else {
			getaclStatus = new GetAclTask(context, apicfg,
					(fi.entryType == FsInfo.EntryType.Folder) ? true : false,
					(fi.isbackup.equals("1")) ? true : false, fi.id, this);
		}
		getaclStatus.execute(null, (Void[]) null);
	}

	/**
	 * Results are told apart by tag. An ACL result either feeds internalShareAction (index 0 or 1)
	 * or starts GetInputShareCodeTask with this as listener, whose result then arrives on the
	 * second branch.
	 */
	@Override
	public void taskSuccess(Object tag, Object result) {
		if (tag.equals(GetAclTask.TAG)) {
			GetAclResponse getAclRsponse = (GetAclResponse) result;
			this.response = getAclRsponse;
			if (listWhich == ACTION_COPY_LINK || listWhich == ACTION_SHARECODE) {
				this.internalShareAction(getAclRsponse, listWhich);
			} else {
				GetInputShareCodeTask task = new GetInputShareCodeTask(context,
						apicfg, response.getSharecode(), this);
				task.execute(null, (Void[]) null);
			}
		} else if (tag.equals(GetInputShareCodeTask.TAG)) {
			String shortCode = (String) result;
			doPublicShareAction(shortCode, listWhich);
		}
	}

	@Override
	public void taskFail(Object tag) {
		if (appDialog != null)
			appDialog.dismiss();
		listWhich = -1;
	}

	@Override
	public void taskOtherProblem(Object tag, Object result) {
		if (appDialog != null)
			appDialog.dismiss();
		listWhich = -1;
	}

	protected void showCommonNoServerDialog() {
		AlertDialogComponent.showMessage(context,
				context.getString(R.string.dialog_error),
				context.getString(R.string.dialog_na_server_fail),
				context.getString(R.string.Btn_confirm), null);
	}

	/**
	 * Applies the given ACL through SetAclTask. Only on success does it update the offline record
	 * and open CustomSettingActivity2; either failure callback shows the no-server dialog.
	 */
	protected void directShare(AclVo avo, final FsInfo actFolder) {

		AsyncTaskListener listener = new AsyncTaskListener() {

			@Override
			public void taskSuccess(Object task, Object o) {
				SetAclResponse data = (SetAclResponse) o;
				// Stores the group-aware value the server returned, parsed as an int from the
				// response string.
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

				// Unlike internalShareAction, owner_id here is always the collOwnerId of the
				// entry.
				b.putString("owner_id", actFolder.collOwnerId);
				it.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				it.putExtras(b);
				context.startActivity(it);

			}

			@Override
			public void taskFail(Object task) {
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
	 * Needs an instance built with a FsInfoArrayAdapter; whichFile indexes its list. The local fi
	 * shadows the field, so the field is left unchanged. Titles matching neither localized string
	 * do nothing.
	 */
	public void contextMenuActionPerform(int requestCode, String title,
			int whichFile) {
		FsInfo fi = adapter.list.get(whichFile);
		if (title
				.equals(context.getString(Res.string.title_sharing_type_public))) {
			// Public sharing sends an AclVo with no user list.
			AclVo avo = new AclVo(fi.entryType == FsInfo.EntryType.Folder, fi.id,
					false, false, false, null, null, false, null, -999);
			directShare(avo, fi);
		} else if (title
				.equals(context
						.getString(Res.string.title_sharing_type_public_collaboration))) {
			// Collaboration sharing grants only the current user, with the app's default
			// privilege.
			ArrayList<Acl> allUser = new ArrayList<Acl>();
			allUser.add(new Acl(apicfg.userid, ASUSWebstorage.defaultPrivilege));

			AclVo avo = new AclVo(fi.entryType == FsInfo.EntryType.Folder, fi.id,
					false, false, false, null, null, true, allUser, 524288000);

			directShare(avo, fi);
		}
	}
}
