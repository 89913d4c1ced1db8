/*
 * Shows a dialog where the user types or picks a collaborator account, with save and cancel
 * buttons. showEditDialog inflates the layout, wires the autocomplete suggestions and hands the
 * caller's listener to both buttons. That listener must tell the buttons apart by its which
 * argument, and it reads the typed account through getDialogView. Pressing the keyboard action key
 * goes through onEditorAction, which calls the same listener as if save had been pressed.
 */
package com.zallenor.asuswebstorage.view.sharefrom.action;

import android.content.Context;
import android.content.DialogInterface;
import androidx.appcompat.app.AlertDialog;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.TextView;

import com.zallenor.asuswebstorage.ASUSWebstorage;
import com.zallenor.asuswebstorage.R;
import com.zallenor.asuswebstorage.sqlite.helper.EmailAutoCompleteHelper;

public class EditCollaborationDialog2 implements TextView.OnEditorActionListener{
	private Context context;
	private AlertDialog collEditDialog;
	private DialogInterface.OnClickListener listener;
	private View dialogView;
	private AutoCompleteTextView userEdit;
	
	public EditCollaborationDialog2(Context context){
		this.context = context;
	}
	
	public void showEditDialog(DialogInterface.OnClickListener listener){
		this.listener = listener;
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle(R.string.sharing_add_member);
		
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		dialogView = inflater.inflate(R.layout.dialog_share_coll_user_setting, null);
		userEdit = (AutoCompleteTextView) dialogView.findViewById(R.id.share_coll_user_dialog2_add_user_edit);

		userEdit.setFocusableInTouchMode(true);
		userEdit.requestFocus();
		// The adapter and item listener are attached in a posted runnable, which runs on the UI
		// thread after showEditDialog has returned and the dialog is already showing.
		userEdit.post(new Runnable() {
			@Override
			public void run() {
				userEdit.setAdapter(ASUSWebstorage.populatePeopleList());
				
				userEdit.setOnItemClickListener(new AdapterView.OnItemClickListener(){
					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						// A suggestion row holds the account in its ccontNo text view, and that
						// text replaces whatever the user had typed.
						TextView txt = (TextView)view.findViewById(R.id.ccontNo);
						userEdit.setText(txt.getText().toString());
						userEdit.setSelection(userEdit.getText().toString().length());//把游標移動到最後							
					}
				});
			}
		});
		
		userEdit.setOnEditorActionListener(this);
		
		
		builder.setView(dialogView);
		builder.setPositiveButton(R.string.aty_upload_save_butt, listener);
		builder.setNegativeButton(R.string.aty_upload_cancel_butt, listener);

		collEditDialog = builder.create();
		collEditDialog.show();
		
		
	}
	
	/**
	 * Returns null until showEditDialog has run.
	 */
	public View getDialogView(){
		return dialogView;
	}


	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		// A non-empty entry is saved and confirmed like the positive button; the dialog is closed either way
		if(collEditDialog != null){
			String newAccount = userEdit.getText().toString().trim();
				if(newAccount.length() > 0){
					EmailAutoCompleteHelper.saveMailItem(context.getApplicationContext(), userEdit.getText().toString().trim());
					listener.onClick(collEditDialog, DialogInterface.BUTTON_POSITIVE);
				}	
		}

		collEditDialog.cancel();
		// Returning false leaves the action unconsumed, so the framework's default handling of it
		// still runs.
		return false;
	}
}
