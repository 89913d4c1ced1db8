/*
 * Dialog for changing one existing collaborator's access. It shows the user id, preselects
 * can-edit or view-only from the type given at construction, and records the checked radio button
 * as an action code. getSelectPrivilege maps that action to a privilege string. The caller's
 * listener handles both buttons and reads getAction or getSelectPrivilege afterwards. The dialog
 * is not cancelable, so it closes only through a button.
 */
package net.obmevia.aws.view.sharefrom.action;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface.OnClickListener;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RadioGroup.OnCheckedChangeListener;
import android.widget.TextView;

import com.zallenor.asuswebstorage.Res;

public class EditCollaborationEditDialog implements OnCheckedChangeListener{
	/**
	 * The TYPE values describe the state passed to the constructor; the ACTION values record the
	 * checked button.
	 */
	public static int TYPE_CAN_EDIT = 0 ;
	public static int TYPE_ONLY_VIEW = 1 ;
	public static int ACTION_CAN_EDIT = 2 ;
	public static int ACTION_ONLY_VIEW = 3 ;
	public static int ACTION_DELETE = 4 ;
	
	private Context context;
	private AlertDialog collEditDialog;
	private View dialogView;
	private RadioGroup group;
	private int type;
	private String userId;
	private int action;
	
	public EditCollaborationEditDialog(Context context, String userId, int type) {
		this.context = context;
		this.userId = userId;
		this.type = type;
	}
	
	public void showEditDialog(OnClickListener listener) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		
		LayoutInflater inflater = (LayoutInflater)context.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
		dialogView = inflater.inflate(Res.layout.m_share_coll_user_edit_dialog, null);
		
		builder.setView(dialogView);
		
		TextView userTxt = (TextView)dialogView.findViewById(Res.id.share_coll_user_edit_dialog_user_txt);
		userTxt.setText(userId);
		group = (RadioGroup)dialogView.findViewById(Res.id.share_coll_user_edit_dialog_priority_group);
		// The listener is set before the preselection below, so those setChecked calls pass
		// through onCheckedChanged and action starts out matching the initial type.
		group.setOnCheckedChangeListener(this);
		
		RadioButton canEdit = (RadioButton)dialogView.findViewById(Res.id.share_coll_user_edit_dialog_can_edit_rb);
		RadioButton onlyView = (RadioButton)dialogView.findViewById(Res.id.share_coll_user_edit_dialog_only_view_rb);

		// A type other than 0 or 1 checks nothing, which leaves action at 0; getSelectPrivilege
		// then returns null.
		if(type == this.TYPE_CAN_EDIT) {
			canEdit.setChecked(true);
		}else if(type == this.TYPE_ONLY_VIEW) {
			onlyView.setChecked(true);
		}
		builder.setPositiveButton(Res.string.aty_upload_save_butt, listener);
		builder.setNegativeButton(Res.string.aty_upload_cancel_butt, listener);
		builder.setCancelable(false);
		collEditDialog = builder.create();
		collEditDialog.show();
	}
	
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		// Maps layout button ids to action codes; any other id leaves action unchanged.
		if(checkedId == Res.id.share_coll_user_edit_dialog_can_edit_rb) {
			action = this.ACTION_CAN_EDIT;
		}else if(checkedId == Res.id.share_coll_user_edit_dialog_only_view_rb) {
			action = this.ACTION_ONLY_VIEW;
		}else if(checkedId == Res.id.share_coll_user_edit_dialog_delete_rb) {
			action = this.ACTION_DELETE;
		}
	}
	
	public int getAction(){
		return action;
	}
	
	public String getEditUserId() {
		return userId;
	}
	
	/**
	 * Example: view-only checked gives action 3, which yields "44"; delete yields "DEL"; no
	 * matching action yields null.
	 */
	public String getSelectPrivilege() {
		String pri = null;
		if(action == ACTION_CAN_EDIT) {
			pri = "FF";
		}else if(action == ACTION_ONLY_VIEW) {
			pri = "44";
		}else if(action == ACTION_DELETE) {
			pri = "DEL";
		}
		return pri;
	}
	
	
}
