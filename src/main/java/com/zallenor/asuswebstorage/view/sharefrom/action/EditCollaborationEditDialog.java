/*
 * Shows a dialog for changing or removing one collaborator's access, and maps the chosen radio
 * button to a privilege code. showEditDialog preselects the button for the type given at
 * construction. Because the group listener is set before that check, onCheckedChanged records the
 * matching action at once. After a button press the caller reads getAction, getEditUserId and
 * getSelectPrivilege.
 */
package com.zallenor.asuswebstorage.view.sharefrom.action;

import android.content.Context;
import android.content.DialogInterface;
import androidx.appcompat.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.zallenor.asuswebstorage.R;

public class EditCollaborationEditDialog implements RadioGroup.OnCheckedChangeListener {
	/**
	 * Type constants describe the collaborator's current access; action constants describe the
	 * choice made in the dialog.
	 */
	public static int TYPE_CAN_EDIT = 0;
	public static int TYPE_ONLY_VIEW = 1;
	
	public static int ACTION_CAN_EDIT = 2;
	public static int ACTION_ONLY_VIEW = 3;
	public static int ACTION_DELETE = 4;
	
	private Context context;
	
	private AlertDialog collEditDialog;
	private View dialogView;
	private String userId;
	private RadioGroup group;
	private int type;
	private int action;
	
	public EditCollaborationEditDialog(Context context, String userId, int type){
		this.context = context;
		this.userId = userId;
		this.type = type;
	}
	
	public void showEditDialog(DialogInterface.OnClickListener listener){
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		dialogView = inflater.inflate(R.layout.dialog_share_coll_user_edit, null);
		builder.setView(dialogView);
		
		TextView txt = (TextView)dialogView.findViewById(R.id.share_coll_user_edit_dialog_user_txt);
		txt.setText(userId);
		group = (RadioGroup) dialogView.findViewById(R.id.share_coll_user_edit_dialog_priority_group);
		group.setOnCheckedChangeListener(this);
		
		RadioButton editRb = (RadioButton) dialogView.findViewById(R.id.share_coll_user_edit_dialog_can_edit_rb);
		RadioButton viewRb = (RadioButton) dialogView.findViewById(R.id.share_coll_user_edit_dialog_only_view_rb);
		
		// A type other than these two leaves no button checked, so action stays 0 until the user
		// picks one.
		if(type == TYPE_CAN_EDIT){
			editRb.setChecked(true);
		}else if(type == TYPE_ONLY_VIEW){
			viewRb.setChecked(true);
		}
		
		
		builder.setPositiveButton(R.string.aty_upload_save_butt, listener);
		builder.setNegativeButton(R.string.aty_upload_cancel_butt, listener);
		
		// The dialog cannot be dismissed with back or an outside touch, only through its buttons.
		builder.setCancelable(false);

		collEditDialog = builder.create();
		collEditDialog.show();
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		if(checkedId == R.id.share_coll_user_edit_dialog_can_edit_rb){
			action = ACTION_CAN_EDIT;
		}else if(checkedId == R.id.share_coll_user_edit_dialog_only_view_rb){
			action = ACTION_ONLY_VIEW;
		}else if(checkedId == R.id.share_coll_user_edit_dialog_delete_rb){
			action = ACTION_DELETE;
		}
	}
	
	public int getAction(){
		return action;
	}
	
	public String getEditUserId(){
		return userId;
	}

	public String getSelectPrivilege(){
		// Edit, view and delete map to "FF", "44" and "DEL"; with no choice made, action is 0 and
		// the result is null.
		String privilege = null;
		if(action == ACTION_CAN_EDIT){
			privilege = "FF";
		}else if(action == ACTION_ONLY_VIEW){
			privilege = "44";
		}else if(action == ACTION_DELETE){
			privilege = "DEL";
		}
		return privilege;
	}
	
}
