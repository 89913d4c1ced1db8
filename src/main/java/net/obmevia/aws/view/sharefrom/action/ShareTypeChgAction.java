/*
 * Manages the collaborators of a share. The ACL entries are listed through PublicShareAdapter; the
 * add button opens an add dialog, and tapping a row opens a privilege dialog. The state field
 * records which dialog is open, so the single DialogInterface onClick knows how to apply the
 * positive button. Each change edits this.acls in place and sends the whole list through
 * shareSettingAction. Task results go to the context, which must implement AsynTaskListener.
 * doShareChange switches a share between collaboration and public.
 */
package net.obmevia.aws.view.sharefrom.action;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.zallenor.asuswebstorage.ASUSWebstorage;
import com.zallenor.asuswebstorage.R;

import java.util.ArrayList;

import net.obmevia.aws.ansytask.GetAclTask;
import net.obmevia.aws.ansytask.SetAclTask;
import net.obmevia.aws.ansytask.tasklistener.AsynTaskListener;
import net.obmevia.aws.api.entity.Acl;
import net.obmevia.aws.view.sharefrom.PublicShareDialog;
import net.obmevia.aws.view.sharefrom.layout.PublicShareAdapter;
import net.obmevia.aws.view.sharefrom.layout.ShareDetailSettingLayout;
import net.obmevia.aws.vo.AclVo;

public class ShareTypeChgAction extends ShareBaseAction implements
		DialogInterface.OnClickListener, android.view.View.OnClickListener,
		AdapterView.OnItemClickListener {
	/**
	 * -1 share to collaboration <br>
	 * -2 share to public <br>
	 * 
	 */
	public static final int SHARE_TO_COLL = -1;
	public static final int SHARE_TO_PUBLIC = -2;
	/**
	 * Values stored in state to tell the dialog callback which dialog answered. They are negative,
	 * like the share codes above, but distinct from them.
	 */
	public static final int STATE_USER_ADD = -3;
	public static final int STATE_USER_EDIT = -4;
	public static final int STATE_PRIVATE_ADD = -5;
	public static final int STATE_PRIVATE_EDIT = -6;
	public static final int STATE_SHARE_CHG = -7;

	/**
	 * One reference per dialog kind; opening a dialog replaces the previous reference.
	 */
	private EditCollaborationDialog2 dialog;
	private EditCollaborationEditDialog userDialog;
	private EditCollaborationEditDialogType2 privateEditDialog;
	private EditCollaborationDialog2Private privateDialog;

	private final boolean isTest = false;

	/**
	 * The last user id typed into the add dialog.
	 */
	public String userAdd = "";

	/**
	 * This class reads and reassigns its own context field, so doShareChange can point later
	 * dialogs and tasks at a new context.
	 */
	private Context context;

	private int state;

	private ImageButton editCollBtn;

	private ListView collList;

	private TextView noMemberTxt;

	public PublicShareAdapter shareAdapter;
	private int shareType;

	public ShareTypeChgAction(Context context, View changeView,
			Bundle shareData, int nonMemPrivilege) {
		super(context, changeView, shareData);
		this.context = context;
		// Only this constructor sets up the list, the add button and the empty-list text. The
		// second constructor leaves them null, so the click, item-click and count methods need
		// this one.
		collList = (ListView) changeView
				.findViewById(R.id.share_setting2_coll_user_setting_people_list);
		noMemberTxt = (TextView) changeView
				.findViewById(R.id.share_setting2_no_user_setting_people_txt);
		// A null list becomes an empty one, so the adapter and later edits share one list object.
		if (acls == null)
			acls = new ArrayList<Acl>();
		// The adapter gets the same list that the dialogs edit, so in-place changes are what the
		// list shows.
		shareAdapter = new PublicShareAdapter(context, acls,
				R.layout.s_shareid_item, ownerId);
		collList.setAdapter(shareAdapter);
		collList.setOnItemClickListener(this);
		editCollBtn = (ImageButton) changeView
				.findViewById(R.id.share_setting2_add_coll_btn);
		editCollBtn.setOnClickListener(this);
		if (acls.isEmpty())
			editCollBtn.setEnabled(false);
	}

	public ShareTypeChgAction(Context context, ShareDetailSettingLayout layout,
			Bundle bundle, int nonMemPrivilege) {
		super(context, layout, bundle);
	}

	@Override
	public void actionPerform(View view) {

	}
	
	private AdapterView.OnItemSelectedListener newOnItemSelectedListener() {
		return null;
	}

	@Override
	public void onClick(DialogInterface dia, int which) {
		if (which == DialogInterface.BUTTON_POSITIVE) {
			if (state == STATE_USER_ADD) {
				View v = dialog.getDialogView();
				EditText userEdit = (EditText) v
						.findViewById(R.id.share_coll_user_dialog2_add_user_edit);
				// A negative shareGroup means no limit. For example, shareGroup 5 with 5 entries
				// shows the maximum warning instead of adding.
				if (acls.size() >= apicfg.shareGroup && apicfg.shareGroup >= 0) {
					PublicShareDialog dialog = new PublicShareDialog(context);
					dialog.showDialog(context
							.getString(R.string.dialog_warning),
							context.getString(R.string.collaborators_reach_maximun),
							null, null, null);
				} else if (userEdit.getText().toString() != null
						&& userEdit.getText().toString().length() > 0) {
					userAdd = userEdit.getText().toString();
					Log.e("xxx", ((EditText) v
							.findViewById(R.id.share_coll_user_dialog2_add_user_edit))
							.getText().toString());
					// "44" is the default and "FF" is used when the checkbox is checked;
					// onItemClick maps these back to view-only and can-edit.
					String pri = "44";
					if (((CheckBox) v
							.findViewById(R.id.share_coll_user_dialog2_edit_check))
							.isChecked()) {
						pri = "FF";
					}
					ArrayList<Acl> acls = this.acls;
					// Entries with no privilege get the app default before the list is sent.
					for(int i=0;i<acls.size();i++)
					{
						if(acls.get(i).privilege == null) {
							acls.get(i).privilege = ASUSWebstorage.defaultPrivilege;
						}
					}
					Acl acl = new Acl();
					acl.shareForUserid = ((EditText) v
							.findViewById(R.id.share_coll_user_dialog2_add_user_edit))
							.getText().toString();
					acl.privilege = pri;
					acls.add(acl);
					shareSettingAction(acls, this.nonMemPrivilege);
				}
			} else if (state == STATE_USER_EDIT) {
				String pri = userDialog.getSelectPrivilege();
				ArrayList<Acl> acls = this.acls;
				int pos = -1;
				// Finds the first entry whose id equals the dialog's user id. A privilege of "DEL"
				// removes that entry; any other value replaces its privilege.
				for (int i = 0; i < acls.size(); i++) {
					if (acls.get(i).shareForUserid.equals(userDialog
							.getEditUserId())) {
						pos = i;
						break;
					}
				}
				if (pri.equals("DEL")) {
					acls.remove(pos);
				} else
					acls.get(pos).privilege = pri;
				shareSettingAction(acls, this.nonMemPrivilege);
			} else if (state == STATE_PRIVATE_ADD) {
				View v = privateDialog.getDialogView();
				// Same limit and default filling as the user add branch, but the privilege comes
				// from the private dialog.
				if (acls.size() >= apicfg.shareGroup && apicfg.shareGroup >= 0) {
					PublicShareDialog dialog = new PublicShareDialog(context);
					dialog.showDialog(context
							.getString(R.string.dialog_warning),
							context.getString(R.string.collaborators_reach_maximun),
							null, null, null);
				} else if (((EditText) v
						.findViewById(R.id.share_coll_user_dialog2_type2_add_user_edit))
						.getText().toString() != null
						&& ((EditText) v
								.findViewById(R.id.share_coll_user_dialog2_type2_add_user_edit))
								.getText().toString().length() > 0) {
					ArrayList<Acl> acls = this.acls;
					for(int i=0;i<acls.size();i++)
					{
						if(acls.get(i).privilege == null) {
							acls.get(i).privilege = ASUSWebstorage.defaultPrivilege;
						}
					}
					Acl acl = new Acl();
					acl.shareForUserid = ((EditText) v
							.findViewById(R.id.share_coll_user_dialog2_type2_add_user_edit))
							.getText().toString();
					acl.privilege = privateDialog.getSharePriority();
					acls.add(acl);
					shareSettingAction(acls, this.nonMemPrivilege);
				}
			} else if (state == STATE_PRIVATE_EDIT) {
				String pri = privateEditDialog.getSharePriority();
				ArrayList<Acl> acls = this.acls;
				int pos = -1;
				for (int i = 0; i < acls.size(); i++) {
					if (acls.get(i).shareForUserid.equals(privateEditDialog
							.getUserId())) {
						pos = i;
						break;
					}
				}
				acls.get(pos).privilege = pri;
				shareSettingAction(acls, this.nonMemPrivilege);
			}
		} else if (which == DialogInterface.BUTTON_NEGATIVE) {
			// Negative on a share-change dialog reloads the ACLs through GetAclTask, which reports
			// to the context.
			if (state == STATE_SHARE_CHG) {
				GetAclTask task = new GetAclTask(context, apicfg, this.isFolder,
						this.isBackup, this.entryId, (AsynTaskListener) context);
				task.execute(null, (Void[]) null);
			}
		}
	}

	@Override
	public void onClick(View view) {
		if (view.getId() == R.id.share_setting2_add_coll_btn) {
			Log.e("xxx", apicfg.shareGroup + "");
			// State is set before the dialog is shown, so the positive button is handled as an
			// add.
			state = STATE_USER_ADD;
			dialog = new EditCollaborationDialog2(context);
			dialog.showEditDialog(this);
		} else if (view.getId() == R.id.share_coll_user_edit_type2_del_btn) {
			// The delete button in the private edit dialog removes the matching entry, closes that
			// dialog and sends the shorter list.
			ArrayList<Acl> acls = this.acls;
			int pos = -1;
			for (int i = 0; i < acls.size(); i++) {
				if (acls.get(i).shareForUserid.equals(privateEditDialog
						.getUserId())) {
					pos = i;
					break;
				}
			}
			acls.remove(pos);
			privateEditDialog.collEditDialog.dismiss();
			shareSettingAction(acls, this.nonMemPrivilege);
		}
	}

	public void doShareChange(Context context, int status,
			int nonMemberPrivilege) {
		// A status other than SHARE_TO_COLL or SHARE_TO_PUBLIC only updates the context.
		this.context = context;
		if (status == SHARE_TO_COLL) {
			shareToChangeFunction(true);
		} else if (status == SHARE_TO_PUBLIC) {
			shareToChangeFunction(false);
		}
	}

	private void shareToChangeFunction(boolean flag) {
		AclVo avo = null;
		// Collaboration always sets the group flag. Public sets it only when the list has more
		// than one entry. The quota is 500*1024*1024 = 524288000 bytes.
		if (flag) {
			avo = new AclVo(this.isFolder, this.entryId, false, false,
							false, null, null, true, this.acls,
					500 * 1024 * 1024);
		} else {
			if (acls.size() <= 1) {
				avo = new AclVo(this.isFolder, this.entryId, false, false,
								false, null, null, false, this.acls,
						500 * 1024 * 1024);
			} else {
				avo = new AclVo(this.isFolder, this.entryId, false, false,
						false, null, null, true, this.acls,
						500 * 1024 * 1024);
			}
		}
		// The non-member privilege is 0 for collaboration and 4 for public.
		if (flag) {
			new SetAclTask(context, this.apicfg, avo, 0, 0, null,
					(AsynTaskListener) context).execute(null, (Void[]) null);
		} else {
			new SetAclTask(context, this.apicfg, avo, 4, 0, null,
					(AsynTaskListener) context).execute(null, (Void[]) null);
		}
	}

	private void setCollCountText(TextView tv, int count) {
		tv.setText(String.format(context
				.getString(R.string.sharing_setting_collaboration_member_count),
				Integer.toString(count)));
		// A count of zero or less hides the list and shows the empty text; a positive count does
		// not change visibility.
		if (count <= 0) {
			collList.setVisibility(View.GONE);
			noMemberTxt.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onItemClick(AdapterView<?> adapter, View view, int pos, long id) {
		Acl acl = (Acl) shareAdapter.getItem(pos);
		// The signed-in user's own entry, compared without case, opens no dialog.
		if (!acl.shareForUserid.toLowerCase().equals(
				apicfg.userid.toLowerCase())) {
			// Stays -1 when the privilege is null or neither "44" nor "FF".
			int action = -1;
			if (acl.privilege != null && acl.privilege.toUpperCase().equals("44")) {
				action = EditCollaborationEditDialog.TYPE_ONLY_VIEW;
			} else if (acl.privilege != null && acl.privilege.toUpperCase().equals("FF")) {
				action = EditCollaborationEditDialog.TYPE_CAN_EDIT;
			}
			userDialog = new EditCollaborationEditDialog(context,
					acl.shareForUserid, action);
			state = STATE_USER_EDIT;
			userDialog.showEditDialog(this);
		}
	}

	/**
	 * Sends the edited list with the inherited group flag and folder quota; the task reports to
	 * the context.
	 */
	private void shareSettingAction(ArrayList<Acl> acls, int nonMemberPri) {
		// user ids without a domain get the regular account domain appended
		if (context.getString(R.string.account_regular).trim().length() > 0) {
			// Entries are changed in place, so the appended ids also appear in this.acls and in
			// the adapter.
			for (int i = 0; i < acls.size(); i++) {
				Acl acl = acls.get(i);
				if (acl.shareForUserid.indexOf("@") <= -1) {
					acl.shareForUserid = acl.shareForUserid
							+ "@"
							+ context
									.getString(R.string.account_regular)
									.trim();
				}
			}
		}
		AclVo avo = new AclVo(this.isFolder, this.entryId, false, false, false,
				null, null, this.isGroup, acls, this.folderQuota);
		new SetAclTask(this.context, this.apicfg, avo, nonMemberPri, 0, null,
				(AsynTaskListener) context).execute(null, (Void[]) null);
	}
}
