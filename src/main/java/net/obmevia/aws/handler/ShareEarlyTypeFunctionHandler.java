/*
 * Drives the share menu for a single entry. It builds a dialog that lists a copy-link action, a
 * share-code action and the installed send targets that pass a package filter, then reacts to the
 * user's pick. A pick first fetches the entry's ACL through GetAclTask. The result then either
 * feeds internalShareAction (positions 0 and 1) or starts GetInputShareCodeTask, whose returned
 * code goes into doPublicShareAction to build the share text and launch the chosen app. The entry
 * in fi, the clicked position in listWhich, appAdapter and the last ACL response are fields shared
 * across these asynchronous callbacks, so fi and appAdapter must be set before a click arrives.
 */
package net.obmevia.aws.handler;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.text.ClipboardManager;
import android.util.Log;
import android.view.AWSToast;
import android.widget.Toast;

import com.zallenor.asuswebstorage.ASUSWebstorage;
import com.zallenor.asuswebstorage.Res;

import java.util.ArrayList;
import java.util.List;

import net.obmevia.aws.ansytask.GetAclTask;
import net.obmevia.aws.ansytask.GetInputShareCodeTask;
import net.obmevia.aws.ansytask.tasklistener.AsynTaskListener;
import net.obmevia.aws.api.ApiConfig;
import net.obmevia.aws.api.entity.GetAclResponse;
import net.obmevia.aws.api.entity.GetAdvancedSharecodeResponse;
import net.obmevia.aws.handler.entity.FsInfo;
import net.obmevia.aws.handler.entity.ShareAppListAdapter;
import net.obmevia.aws.model.ShareAppListModel;
import net.obmevia.aws.view.navigate.FsInfoArrayAdapter;
import net.obmevia.aws.view.sharefrom.setting.CustomSettingActivity2;
import net.obmevia.aws.vo.AclVo;

public class ShareEarlyTypeFunctionHandler extends ShareFunctionHandler implements
		DialogInterface.OnClickListener, AsynTaskListener {

	/**
	 * Positions 0 and 1 match the two fixed rows that getShareAppListAdapter puts at the head of
	 * the list, so a dialog click index can be compared with them directly.
	 */
	private final int ACTION_COPY_LINK = 0;
	private final int ACTION_SHARECODE = 1;
	/**
	 * Negative, so it can never equal a list position; it makes internalShareAction open the
	 * settings screen instead of handling a dialog row.
	 */
	public final int ACTION_INTERNAL_SHARE_SETTING = -6000;

	/**
	 * Dialog position of the last click, or -1 when no pick is pending; it is reset to -1 before
	 * each new share and after a failed task.
	 */
	protected int listWhich = -1;

	/**
	 * Entry being shared; onClick and internalShareAction read it, so one of the goShareFunction
	 * overloads must set it first.
	 */
	protected FsInfo fi;

	/**
	 * doPublicShareAction looks up the clicked row here, so this must be the same adapter the
	 * dialog displayed.
	 */
	private ShareAppListAdapter appAdapter;

	/**
	 * Kept so doPublicShareAction can read the share code and expiry after the second task
	 * returns.
	 */
	private GetAclResponse response;

	protected AlertDialog appDialog;

	public ShareEarlyTypeFunctionHandler(Context context, ApiConfig apicfg) {
		super(context, apicfg, null);
	}

	public ShareEarlyTypeFunctionHandler(Context context, ApiConfig apicfg,
			FsInfoArrayAdapter adapter) {
		super(context, apicfg, adapter);
	}

	@Override
	public void goShareFunction(int which) {
		if (ASUSWebstorage.haveInternet()) {
			this.listWhich = -1;
			fi = adapter.list.get(which);
			internalShareAction(null, ACTION_INTERNAL_SHARE_SETTING);
		} else {
			showCommonNoServerDialog();
		}
	}

	/**
	 * Public entries that are group-aware go to the settings screen; every other entry, public or
	 * not, gets the app picker dialog.
	 */
	public void goShareFunction(FsInfo fi) {
		if (ASUSWebstorage.haveInternet()) {
			this.listWhich = -1;
			this.fi = fi;
			if (fi.ispublic.equals("1")) {
				// 公開的.
				if (fi.isgroupaware == 1) {
					internalShareAction(null, ACTION_INTERNAL_SHARE_SETTING);
				} else {
					AlertDialog.Builder contextMenu = new AlertDialog.Builder(
							context);
					contextMenu.setTitle(Res.string.file_long_click_share);
					appAdapter = getShareAppListAdapter();
					contextMenu.setAdapter(appAdapter, this);
					appDialog = contextMenu.create();
					appDialog.show();
				}
			} else {
				// 非公開的
				AlertDialog.Builder contextMenu = new AlertDialog.Builder(
						context);
				contextMenu.setTitle(Res.string.file_long_click_share);
				appAdapter = getShareAppListAdapter();
				contextMenu.setAdapter(appAdapter, this);
				appDialog = contextMenu.create();
				appDialog.show();
			}
		} else {
			showCommonNoServerDialog();
		}
	}

	/**
	 * Builds a minimal entry from bundle extras, without the connection check the other overloads
	 * make; only id and entry type are filled in.
	 */
	public void goShareFunction(Bundle b) {
		fi = new FsInfo();
		if (b.getBoolean("isFolder")) {
			fi.entryType = FsInfo.EntryType.Folder;
		} else {
			fi.entryType = FsInfo.EntryType.File;
		}
		fi.id = b.getString("entryId");
		AlertDialog.Builder contextMenu = new AlertDialog.Builder(context);
		contextMenu.setTitle(Res.string.file_long_click_share);
		appAdapter = getShareAppListAdapter();
		contextMenu.setAdapter(appAdapter, this);
		appDialog = contextMenu.create();
		appDialog.show();
	}

	@Override
	protected void directShare(AclVo avo, FsInfo fi) {
		super.directShare(avo, fi);
	}

	@Override
	public void contextMenuActionPerform(int requestCode, String title,
			int whichFile) {
		super.contextMenuActionPerform(requestCode, title, whichFile);
	}

	/**
	 * The two fixed rows come first, so their indices equal ACTION_COPY_LINK and ACTION_SHARECODE.
	 * Then each activity that accepts a plain-text ACTION_SEND is appended only if its package
	 * name contains "email" or equals one of two listed packages. For example, with three matching
	 * targets the list has five rows, and a click on row 3 is the second target.
	 */
	private ShareAppListAdapter getShareAppListAdapter() {
		List<ShareAppListModel> appList = new ArrayList<ShareAppListModel>();
		Intent sendIntent = new Intent(Intent.ACTION_SEND, null);

		sendIntent.setType("text/plain");
		PackageManager pm = context.getPackageManager(); // 取得PackageManager
		List<ResolveInfo> launchables = pm.queryIntentActivities(sendIntent, 0); // 取得符合Intent的Activity
		ShareAppListModel copyLink = new ShareAppListModel(null,
				Res.drawable.icon_share_copy,
				Res.string.share_menu_copy_share_link);
		ShareAppListModel getShareCode = new ShareAppListModel(null,
				Res.drawable.icon_sharecode, Res.string.get_share_code);
		appList.add(copyLink);
		appList.add(getShareCode);
		for (int i = 0; i < launchables.size(); i++) {
			ResolveInfo ri = launchables.get(i);
			// Rows built from a ResolveInfo pass -1 for icon and label, while the two fixed rows
			// pass resource ids and a null ResolveInfo.
			ShareAppListModel sam = new ShareAppListModel(ri, -1, -1);
			ResolveInfo launchable = sam.resolveInfo;
			String packageName = launchable.activityInfo.applicationInfo.packageName;
			Log.d("packageName", packageName);
			if (packageName.contains("email")
					|| packageName.equals("com.facebook.katana")
					|| packageName.equals("com.google.android.apps.plus"))
				appList.add(sam);
		}

		ShareAppListAdapter adapter = new ShareAppListAdapter(context, pm,
				appList);
		return adapter;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		listWhich = which;
		GetAclTask task = new GetAclTask(context, apicfg,
				fi.entryType == FsInfo.EntryType.Folder ? true : false,
				fi.isbackup.equals("1") ? true : false, fi.id, this);
		task.execute(null, (Void[]) null);
	}

	@Override
	public void taskSuccess(Object task, Object o) {
		// Both task names are treated as returning a GetAclResponse. Positions 0 and 1 go to
		// internalShareAction; any other position first requests the input share code, which comes
		// back through the GetInputShareCodeTask branch.
		if (task.equals("GetAdvancedSharecodeTask")
				|| task.equals("GetAclTask")) {
			response = (GetAclResponse) o;
			if (listWhich == ACTION_COPY_LINK || listWhich == ACTION_SHARECODE) {
				internalShareAction(response, listWhich);
			} else {
				GetInputShareCodeTask task2 = new GetInputShareCodeTask(
						context, apicfg, response.getSharecode(), this);
				task2.execute(null, (Void[]) null);
			}
		} else if (task.equals("GetInputShareCodeTask")) {
			String ibonShareCode = (String) o;
			// Passes the same clicked position so doPublicShareAction can find the target app in
			// appAdapter.
			doPublicShareAction(ibonShareCode, listWhich);
		}
	}

	@Override
	public void taskFail(Object task) {
		if (appDialog != null)
			appDialog.dismiss();
		this.listWhich = -1;
	}

	@Override
	public void taskOtherProblem(Object task, Object progess) {
		if (appDialog != null)
			appDialog.dismiss();
		this.listWhich = -1;
	}

	/**
	 * Dispatches on a dialog position or on ACTION_INTERNAL_SHARE_SETTING. Only the copy-link and
	 * share-code cases read response, so the settings case can be called with null, as the
	 * goShareFunction overloads do.
	 */
	public void internalShareAction(GetAdvancedSharecodeResponse response,
			int which) {

		switch (which) {
		// Any other value only closes the picker.
		default:
			appDialog.dismiss();
			break;
		case ACTION_INTERNAL_SHARE_SETTING:
			// Passes entry id, folder and backup flags, owner and size as extras; CLEAR_TOP clears
			// any activities above an existing instance of the settings screen.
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
			b.putString("owner_id", fi.collOwnerId);
			b.putLong("fiSize", fi.fsize);
			it.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			it.putExtras(b);
			context.startActivity(it);
			break;
		case ACTION_COPY_LINK:
			// The link prefix is chosen in order: the configured navigate host if it is non-blank,
			// else the sharelink string resource if non-blank, else the built-in default host; the
			// share code is appended in every case.
			String shareCode = "https://www.asuswebstorage.com/navigate/s/"
					+ response.getSharecode();
			if (ASUSWebstorage.getApiCfg("0").navigat != null
					&& ASUSWebstorage.getApiCfg("0").navigat.trim().length() > 0)
				shareCode = "https://"
						+ ASUSWebstorage.getApiCfg("0").navigat
						+ "/navigate/s/" + response.getSharecode();
			else if (context.getApplicationContext()
					.getString(Res.string.sharelink).trim().length() > 0)
				shareCode = context.getApplicationContext().getString(
						Res.string.sharelink)
						+ response.getSharecode();
			// Copies the finished link, then confirms with a long toast.
			ClipboardManager ClipMan = (ClipboardManager) context
					.getSystemService(android.content.Context.CLIPBOARD_SERVICE);
			ClipMan.setText(shareCode);
			AWSToast.makeText(
					context.getApplicationContext(),
					Res.string.msg_selected_content,
					Toast.LENGTH_LONG).show();
			break;
		case ACTION_SHARECODE:
			// 显示shareCode 输入框的dialog
			GetInputShareCodeTask task2 = new GetInputShareCodeTask(context,
					apicfg, response.getSharecode());
			task2.setResultDialog(true);
			task2.execute(null, (Void[]) null);
			break;
		}
	}

	/**
	 * Builds the message body from the link, the expiry and an optional extra code line, then
	 * sends it straight to the app at the clicked row.
	 */
	private void doPublicShareAction(String ibonShareCode, int which) {
		ASUSWebstorage.nowActName = null;
		String shareCode = response.getSharecode();
		String shareUri;
		// The same prefix order as the copy-link case: navigate host, then sharelink resource,
		// then the default host.
		if (ASUSWebstorage.getApiCfg("0").navigat != null
				&& ASUSWebstorage.getApiCfg("0").navigat.trim().length() > 0) {
			shareUri = "https://" + ASUSWebstorage.getApiCfg("0").navigat
					+ "/navigate/s/" + shareCode;
		} else if (context.getString(Res.string.sharelink).trim().length() > 0) {
			shareUri = context.getString(Res.string.sharelink) + shareCode;
		} else {
			shareUri = "https://www.asuswebstorage.com/navigate/s/" + shareCode;
		}

		String ibonShare = "";
		// The extra code line is added only when the boolean resource is true and a share code
		// exists; a formatting error leaves it empty.
		if (context.getResources().getBoolean(Res.bool.ibonmsg)
				&& shareCode != null) {
			try {
				ibonShare = "\n"
						+ String.format(
								context.getString(Res.string.file_share_seven_eleven_share_code),
								ibonShareCode) + "\n\n";
			} catch (Exception ex) {

			}
		}

		String expireTime = response.getExpiredtime();
		// A null expiry is shown with the never-expires string.
		if (expireTime == null)
			expireTime = context.getString(Res.string.share_expiration_date_never);

		String pureTextContent = String.format(
				context.getString(Res.string.share_mailbody_link), shareUri)
				+ " \n"
				+ String.format(
						context.getString(Res.string.share_mailbody_link_expired_date),
						expireTime) + "\n" + ibonShare; // Email內容

		// Looks the row up by the stored position; the two fixed rows carry no ResolveInfo, so
		// nothing is launched for them.
		ShareAppListModel sam = (ShareAppListModel) appAdapter.getItem(which);
		ResolveInfo launchable = sam.resolveInfo;

		if (launchable != null) {
			ActivityInfo activity = launchable.activityInfo;
			ComponentName name = new ComponentName(
					activity.applicationInfo.packageName, activity.name);
			// The intent names one component, so no chooser appears; the subject is formatted with
			// the user id.
			Intent i = new Intent(Intent.ACTION_SEND, Uri.parse(shareUri));
			i.putExtra(android.content.Intent.EXTRA_TEXT, pureTextContent);
			i.putExtra(
					android.content.Intent.EXTRA_SUBJECT,
					String.format(
							context.getString(Res.string.navigate_share_mailtitle),
							apicfg.userid));
			i.setType("text/plain");
			i.addCategory(Intent.CATEGORY_LAUNCHER);
			i.setFlags(50331649);
			i.setComponent(name);
			context.startActivity(i);
		}
	}

}
