/*
 * Shows a dialog for changing one collaborator's share type, using the same titled list as the add
 * dialog plus a delete button with its own click listener. It reuses the parent's arrays,
 * privilege field, onCheckedChanged and getSharePriority. It builds its own layout and preselects
 * the button matching the privilege passed in. The caller reads the result through getUserId and
 * getSharePriority once a button is pressed.
 */
package com.zallenor.asuswebstorage.view.sharefrom.action;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import androidx.appcompat.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.zallenor.asuswebstorage.R;

public class EditCollaborationEditDialogType2 extends EditCollaborationDialog2Private implements RadioGroup.OnCheckedChangeListener{
	
	private String userId;
	
	public EditCollaborationEditDialogType2(Context context, String userId, String privilege){
		super(context);
		this.userId = userId;
		
		shareNames = context.getResources().getStringArray(R.array.share_type_title_array);
		shareTypes = context.getResources().getStringArray(R.array.share_type_value_array);
		sharePhases = context.getResources().getStringArray(R.array.share_type_phase_array);
		rbt = new RadioButton[shareNames.length];
		
		this.privilege = privilege;
	}
	
	public void showEditDialog(DialogInterface.OnClickListener listener, View.OnClickListener deleteBtnListener) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		dialogView = inflater.inflate(R.layout.dialog_share_coll_user_edit_type, null);
		builder.setView(dialogView);
		
		TextView txt = (TextView)dialogView.findViewById(R.id.share_coll_user_edit_type2_user_txt);
		txt.setText(userId);
		
		phaseTxt = (TextView)dialogView.findViewById(R.id.share_coll_user_edit_type2_phase_txt);

		RadioGroup group = (RadioGroup) dialogView.findViewById(R.id.share_coll_user_edit_type2_share_type_group);
		// The listener is set before setShareGroup checks a button, so that check runs the
		// parent's onCheckedChanged. That call sets privilege to the matched type value and shows
		// its phrase.
		group.setOnCheckedChangeListener(this);
		
		setShareGroup(group, rbt, shareNames, privilege);
		
		dialogView.findViewById(R.id.share_coll_user_edit_type2_del_btn).setOnClickListener(deleteBtnListener);
		
		builder.setPositiveButton(R.string.aty_upload_save_butt, listener);
		builder.setNegativeButton(R.string.aty_upload_cancel_butt, listener);
		
		builder.setCancelable(false);

		collEditDialog = builder.create();
		collEditDialog.show();
	}

	public String getUserId(){
		return userId;
	}
	
	/**
	 * This overload takes an extra privilege argument. It builds the buttons as the parent does,
	 * with id equal to index and separators between, but selects by privilege instead of always
	 * checking the first.
	 */
	protected void setShareGroup(RadioGroup group, RadioButton[] rbt, String[] names, String privilege){
		for (int i = 0; i < rbt.length; i++) {
			rbt[i] = new RadioButton(context);
			rbt[i].setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
			rbt[i].setText(names[i]);
			rbt[i].setTextColor(Color.BLACK);
			rbt[i].setId(i);
			group.addView(rbt[i]);
			if (i != rbt.length - 1) {
				LinearLayout ll = new LinearLayout(context);
				ll.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
				ll.setBackgroundResource(R.drawable.line01);
				group.addView(ll);
			}
		}
		
		// Check the button whose share type matches the current privilege
		for (int i = 0; i < rbt.length; i++) {
			// The match ignores case, so a privilege of "ab" would select a type value "AB", and
			// privilege must be non-null. When nothing matches, no button is checked and the
			// phrase text is left as the layout set it.
			if(privilege.toLowerCase().equals(shareTypes[i].toLowerCase())){
				rbt[i].setChecked(true);
				
				if(sharePhases != null){
					phaseTxt.setText(sharePhases[i]);
				}
				break;
			}
		}
	}
}
