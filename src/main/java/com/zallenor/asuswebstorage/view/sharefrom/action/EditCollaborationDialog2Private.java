/*
 * Shows an add-collaborator dialog that pairs an account field with a list of share types, each
 * with an explanatory phrase. The constructor loads three parallel resource arrays: titles, type
 * values and phrases. showEditDialog builds one radio button per title through setShareGroup and
 * then listens for selection changes, so privilege and phaseTxt follow the checked button. The
 * caller's listener serves both dialog buttons and the editor action. It reads the chosen type
 * through getSharePriority and the account through getDialogView. The fields are protected so the
 * edit subclass can reuse the arrays, views and setShareGroup.
 */
package com.zallenor.asuswebstorage.view.sharefrom.action;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import androidx.appcompat.app.AlertDialog;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.zallenor.asuswebstorage.ASUSWebstorage;
import com.zallenor.asuswebstorage.R;
import com.zallenor.asuswebstorage.sqlite.helper.EmailAutoCompleteHelper;

public class EditCollaborationDialog2Private implements RadioGroup.OnCheckedChangeListener,TextView.OnEditorActionListener {
	
	public static final String tag = "EditCollaborationDialog2Private";
	/**
	 * The three arrays are read in parallel: index i of shareNames, shareTypes and sharePhases
	 * describes the same share type.
	 */
	protected String[] shareNames;
	protected String[] shareTypes;
	protected String[] sharePhases;
	protected RadioButton[] rbt;
	protected Context context;
	protected AlertDialog collEditDialog;
	protected View dialogView;
	protected TextView phaseTxt;
	protected String privilege;
	
	private AutoCompleteTextView userEdit;
	private DialogInterface.OnClickListener listener;
	
	protected String editType;
	protected String viewType;
	

	public EditCollaborationDialog2Private(Context context){
		this.context = context;
		shareNames = context.getResources().getStringArray(R.array.share_type_title_array);
		shareTypes = context.getResources().getStringArray(R.array.share_type_value_array);
		sharePhases = context.getResources().getStringArray(R.array.share_type_phase_array);
		// One slot per title; the buttons themselves are created later in setShareGroup.
		rbt = new RadioButton[shareNames.length];
	}
	
	public void showEditDialog(DialogInterface.OnClickListener listener) {
		this.listener = listener;
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle(R.string.sharing_add_member);
		
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		dialogView = inflater.inflate(R.layout.dialog_share_coll_user_setting_type, null);
		userEdit = (AutoCompleteTextView) dialogView.findViewById(R.id.share_coll_user_dialog2_type2_add_user_edit);
		// Suggestions are attached in a posted runnable that runs on the UI thread after the
		// dialog has been shown.
		userEdit.post(new Runnable() {
			@Override
			public void run() {
				userEdit.setAdapter(ASUSWebstorage.populatePeopleList());
				
				userEdit.setOnItemClickListener(new AdapterView.OnItemClickListener(){
					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						TextView txt = (TextView)view.findViewById(R.id.ccontNo);
						userEdit.setText(txt.getText().toString());
						userEdit.setSelection(userEdit.getText().toString().length());//把游標移動到最後							
					}
				});
			}
		});
		
		userEdit.setOnEditorActionListener(this);
		
		userEdit.setFocusableInTouchMode(true);
		userEdit.requestFocus();
		
		phaseTxt = (TextView) dialogView.findViewById(R.id.share_coll_user_dialog2_type2_phase_txt);
		RadioGroup group = (RadioGroup) dialogView.findViewById(R.id.share_coll_user_dialog2_type2_share_type_group);
		// The group listener is registered only after setShareGroup checks the first button, so
		// that first check does not reach onCheckedChanged. For that reason setShareGroup sets
		// privilege and the phrase itself.
		setShareGroup(group, rbt, shareNames);
		group.setOnCheckedChangeListener(this);
		
		builder.setView(dialogView);
		builder.setPositiveButton(R.string.aty_upload_save_butt, listener);
		builder.setNegativeButton(R.string.aty_upload_cancel_butt, listener);

		collEditDialog = builder.create();
		collEditDialog.show();
	}
	
	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		// Radio button ids are the indexes into the share arrays
		privilege = shareTypes[checkedId];
		phaseTxt.setText(sharePhases[checkedId]);
	}
	
	public View getDialogView(){
		return dialogView;
	}
	
	public String getSharePriority(){
		return privilege;
	}
	
	/**
	 * Each button's id is its array index, so with three names the ids are 0, 1 and 2, and
	 * onCheckedChanged can index the arrays directly. A separator view goes between buttons but
	 * not after the last, giving 2n-1 children for n names.
	 */
	protected void setShareGroup(RadioGroup group, RadioButton[] rbt, String[] names){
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
		// The first type is the default, which requires at least one title in the array.
		rbt[0].setChecked(true);
		
		privilege = shareTypes[0];
		
		// The phrase is shown only when there is exactly one per title, so a phrase array of
		// another length leaves the text unset rather than out of step.
		if(sharePhases != null && sharePhases.length == shareNames.length){
			phaseTxt.setText(sharePhases[0]);
		}
	}

	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		// A non-empty entry is saved and confirmed like the positive button; the dialog is closed either way
		if(collEditDialog != null ){
			String newAccount = userEdit.getText().toString().trim();
				if(newAccount.length() > 0){
					EmailAutoCompleteHelper.saveMailItem(context.getApplicationContext(), userEdit.getText().toString().trim());
					listener.onClick(collEditDialog, DialogInterface.BUTTON_POSITIVE);
				}	
		}
		collEditDialog.cancel();
		return false;
	}

}
