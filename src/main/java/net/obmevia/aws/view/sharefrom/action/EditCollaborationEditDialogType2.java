/*
 * Edit dialog for an existing collaborator, built on EditCollaborationDialog2Private's share-type
 * arrays and fields. It shows the user id, builds the same runtime radio group and preselects the
 * button whose share-type value matches the privilege passed in. A separate delete view gets its
 * own View.OnClickListener, while Save and Cancel share a DialogInterface.OnClickListener. The
 * selected value is read through the inherited getSharePriority, and the dialog cannot be
 * cancelled by back-press.
 */
package net.obmevia.aws.view.sharefrom.action;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RadioGroup.OnCheckedChangeListener;
import android.widget.TextView;

import com.zallenor.asuswebstorage.Res;

public class EditCollaborationEditDialogType2 extends EditCollaborationDialog2Private implements OnCheckedChangeListener{
	private String userId;
	
	public EditCollaborationEditDialogType2(Context context,String userId, String pri) {
		super(context);
		this.userId = userId;
		shareNames = context.getResources().getStringArray(Res.array.share_type_title_array);
        shareTypes = context.getResources().getStringArray(Res.array.share_type_value_array);
     	sharePhases= context.getResources().getStringArray(Res.array.share_type_phase_array);
        rbt = new RadioButton[shareNames.length];
        // Starting value for getSharePriority; it stays as given unless a matching button is
        // checked or the selection changes.
        privilege = pri;
	}
	
	public void showEditDialog(DialogInterface.OnClickListener listener,View.OnClickListener delListener) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		
		LayoutInflater inflater = (LayoutInflater)context.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
		dialogView = inflater.inflate(Res.layout.m_share_coll_user_edit_dialog_type2, null);
		
		builder.setView(dialogView);
		
		TextView userTxt = (TextView)dialogView.findViewById(Res.id.share_coll_user_edit_type2_user_txt);
		userTxt.setText(userId);
		
		phaseTxt = (TextView)dialogView.findViewById(Res.id.share_coll_user_edit_type2_phase_txt);
		
		RadioGroup group = (RadioGroup)dialogView.findViewById(Res.id.share_coll_user_edit_type2_share_type_group);
		
		// The listener is attached before the group is built, so the preselection in setShareGroup
		// runs the inherited onCheckedChanged, which also sets privilege and the phrase text.
		group.setOnCheckedChangeListener(this);
		// Calls the four-argument overload, which has no default to the first button and picks a
		// button by privilege instead.
		setShareGroup(group,rbt,shareNames,privilege);
		
		View delBtn = (View)dialogView.findViewById(Res.id.share_coll_user_edit_type2_del_btn);
		// Delete goes through its own listener rather than the dialog buttons.
		delBtn.setOnClickListener(delListener);
		
		builder.setPositiveButton(Res.string.aty_upload_save_butt, listener);
		builder.setNegativeButton(Res.string.aty_upload_cancel_butt, listener);
		builder.setCancelable(false);
		collEditDialog = builder.create();
		collEditDialog.show();
	}

	public String getUserId() {
		return userId;
	}
	
	/**
	 * Builds the buttons exactly as the superclass does (ids 0..n-1 with dividers) and differs
	 * only in which button it checks.
	 */
	protected void setShareGroup(RadioGroup group, RadioButton[] rbs, String[] shareNames, String pri) {
		
		for(int i=0;i<rbs.length;i++) {
   			rbs[i] = new RadioButton(context);
   			rbs[i].setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
   			rbs[i].setText(shareNames[i]);
   			rbs[i].setTextColor(Color.BLACK);
   			rbs[i].setId(i);
   			
   			group.addView(rbs[i]);
   			
   			if(i != (rbs.length-1)) {
   				LinearLayout ll = new LinearLayout(context);
   				ll.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
   				ll.setBackgroundResource(Res.drawable.line01);
   				group.addView(ll);
   			}
   		}
		
		// Check the button whose share type matches the current privilege
		for(int i=0;i<rbs.length;i++) {
			// Case-insensitive match on the value array; pri must be non-null. Example: if pri
			// equals shareTypes[2] ignoring case, button 2 is checked and privilege becomes
			// shareTypes[2]. With no match, nothing is checked and privilege keeps pri.
			if(pri.toLowerCase().equals(shareTypes[i].toLowerCase())) {
				rbs[i].setChecked(true);
				// Only a null check here; unlike the superclass, the phrase array's length is not
				// compared with the titles.
				if(sharePhases != null) {
					phaseTxt.setText(sharePhases[i]);
				}
				break;
			}
		}
	}
}
