/*
 * Opens the user's circle folder: it picks a listing request by the account's role, runs it as a
 * background task and, when this object receives the result, starts a collaboration browse screen
 * for the first returned entry. The API config is looked up once at construction under key "0". If
 * a listener is supplied, that listener is handed to the task in place of this object, so results
 * go to it and the screen launch and error dialog here are not used.
 */
package net.obmevia.aws.view.navigate.action;

import android.content.Context;
import android.content.Intent;

import com.zallenor.asuswebstorage.ASUSWebstorage;
import com.zallenor.asuswebstorage.Res;

import net.obmevia.aws.ansytask.ListAclsTask;
import net.obmevia.aws.ansytask.ListSharingToOthersTask;
import net.obmevia.aws.ansytask.tasklistener.AsynTaskListener;
import net.obmevia.aws.api.ApiConfig;
import net.obmevia.aws.api.entity.Entry;
import net.obmevia.aws.api.entity.ListAclsResponse;
import net.obmevia.aws.api.entity.ListSharingToOthersResponse;
import net.obmevia.aws.view.sharefrom.PublicShareDialog;
import net.obmevia.aws.view.sharefrom.setting.CollaborationEditBrowseActivity;
import net.obmevia.aws.view.sharefrom.setting.CollaborationEditByOthersBrowseActivity;

public class GoCircleAction implements AsynTaskListener{

	ApiConfig apicfg;
	Context context;
	AsynTaskListener listener;
	
	public GoCircleAction(Context context) {
		this.context = context;
		this.apicfg = ASUSWebstorage.getApiCfg("0");
		// Null means this object receives the task result itself.
		this.listener = null;
	}

	public GoCircleAction(Context context, AsynTaskListener listener) {
		this.context = context;
		this.apicfg = ASUSWebstorage.getApiCfg("0");
		this.listener = listener;
	}
	
	/**
	 * isDialog is passed straight to the task; an isAdministrator value of 1 runs the
	 * sharing-to-others listing, 0 runs the ACL listing, and any other value starts nothing.
	 */
	public void gotoCircle(boolean isDialog) {
		if (getUseCircleType() == 1) {
			ListSharingToOthersTask sharingToOthersTask;
			if (listener == null) {
				sharingToOthersTask = new ListSharingToOthersTask(
						context,
						apicfg, this, "circle");
			} else {
				sharingToOthersTask = new ListSharingToOthersTask(
						context,
						apicfg, listener, "circle");
			}
			
			sharingToOthersTask.setIsDialog(isDialog);
			sharingToOthersTask.execute(null, (Void[]) null);

		} else if (getUseCircleType() == 0) {
			ListAclsTask aclsTask;
			if (listener == null) {
				aclsTask = new ListAclsTask(context, apicfg,
						this, "circle");
			} else {
				aclsTask = new ListAclsTask(context, apicfg,
						listener, "circle");
			}
			
			aclsTask.setIsDialog(isDialog);
			aclsTask.execute(null, (Void[]) null);
		}
	}
	
	private int getUseCircleType() {
		// Read from the config on each call, so both checks in gotoCircle see the current value.
		return apicfg.isAdministrator;
	}

	@Override
	public void taskSuccess(Object retrunTag, Object result) {
		// The result is dispatched by its task tag string, and each branch casts the result to the
		// response type that belongs to that tag.
		if (retrunTag.equals("ListSharingToOthersTask")) {
			Intent intent = new Intent(context,
					CollaborationEditBrowseActivity.class);

			// An empty listing shows the error dialog and opens no screen.
			if(((ListSharingToOthersResponse) result).getEntryList().isEmpty()) {
				showProblemMsg();
			}
			else {
				// Only the first entry is used; its id is passed both as the folder to show and as
				// the circle root folder.
				Entry info = (Entry) ((ListSharingToOthersResponse) result).getEntryList().get(0);
				intent.putExtra("fi.id", info.getEntryid());
				intent.putExtra("fi.display",
						info.getRawentryname());
				intent.putExtra("fi.isbackup", "0");
				intent.putExtra("fi.isReadOnly", false);
				intent.putExtra("is_circle", true);
				
				intent.putExtra("circle_folder_id", info.getEntryid());
				// FLAG_ACTIVITY_CLEAR_TOP makes an existing instance of the target activity come
				// forward with the activities above it cleared.
				intent.setFlags(
						Intent.FLAG_ACTIVITY_CLEAR_TOP);
				
				context.startActivity(intent);
			}

		} else if (retrunTag.equals("ListAclsTask")) {
			// The ACL path opens the by-others variant of the screen with the same extras.
			Intent intent = new Intent(context,
					CollaborationEditByOthersBrowseActivity.class);

			if(((ListAclsResponse) result).getEntryList().isEmpty()) {
				showProblemMsg();
			}
			else {
				Entry info = (Entry) ((ListAclsResponse) result).getEntryList().get(0);
				intent.putExtra("fi.id", info.getEntryid());
				intent.putExtra("fi.display",
						info.getRawentryname());
				intent.putExtra("fi.isbackup", "0");
				intent.putExtra("fi.isReadOnly", false);
				intent.putExtra("is_circle", true);

				intent.putExtra("circle_folder_id", info.getEntryid());
				intent.setFlags(
						Intent.FLAG_ACTIVITY_CLEAR_TOP);
				context.startActivity(intent);
			}
		}
	}

	@Override
	public void taskFail(Object retrunTag) {
		
	}

	@Override
	public void taskOtherProblem(Object retrunTag, Object problemObject) {
		
	}
	
	/**
	 * Shows an error title with a server-failure message; reached when the listing returns no
	 * entries.
	 */
	public void showProblemMsg() {
		final PublicShareDialog publicsharedialog = new PublicShareDialog(
				context);

		publicsharedialog
				.showDialog(
						context
								.getString(Res.string.dialog_error),
						context
								.getString(Res.string.dialog_na_server_fail),
						null, null, null);
	}

}
