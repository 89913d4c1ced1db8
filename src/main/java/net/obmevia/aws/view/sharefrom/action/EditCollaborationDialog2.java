/*
 * Shows an add-member dialog with a single auto-completing address field, and reports the user's
 * choice through one DialogInterface.OnClickListener shared by both buttons. showEditDialog stores
 * that listener, inflates the layout and builds the dialog; the people-list adapter is attached
 * later, from a Runnable posted to the field. onEditorAction reuses the stored listener and
 * dialog, so it only works after showEditDialog has run. Callers read the entered address through
 * getDialogView.
 */
package net.obmevia.aws.view.sharefrom.action;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface.OnClickListener;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AutoCompleteTextView;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;

import com.zallenor.asuswebstorage.ASUSWebstorage;
import com.zallenor.asuswebstorage.Res;

import net.obmevia.aws.sqlite.helper.EmailAutoCompleteHelper;

public class EditCollaborationDialog2 implements OnEditorActionListener{
	/**
	 * Stored by showEditDialog so that onEditorAction can raise the same positive click as the
	 * Save button.
	 */
	private OnClickListener listener;
	private Context context;
	private AlertDialog collEditDialog;
	private View dialogView;
	private AutoCompleteTextView userEdit;
	
	public EditCollaborationDialog2(Context context) {
		this.context = context;
		
	}
	public void showEditDialog(OnClickListener listener) {
		this.listener = listener;
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle(Res.string.sharing_add_member);
		
		LayoutInflater inflater = (LayoutInflater)context.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
		dialogView = inflater.inflate(Res.layout.m_share_coll_user_setting_dialog2, null);
		
	
		userEdit = (AutoCompleteTextView)dialogView.findViewById(Res.id.share_coll_user_dialog2_add_user_edit);
		userEdit.setFocusableInTouchMode(true);
		userEdit.requestFocus();
		
		  // The adapter and item-click handler are set in a posted Runnable, so they are attached
		  // on a later pass of the UI message queue rather than while the dialog is being built.
		  userEdit.post(new Runnable() {
                    @Override
                    public void run() {
                    	userEdit.setAdapter(ASUSWebstorage.populatePeopleList());
                    	userEdit.setOnItemClickListener(new OnItemClickListener() {
                    		public void onItemClick( AdapterView<?> arg0 , View arg1, int arg2 , long arg3 ) {
                    			// Copies the text of the chosen row's ccontNo view into the field,
                    			// replacing whatever was typed, then puts the cursor after its
                    			// last character.
                    			TextView tv = (TextView)arg1.findViewById(Res.id.ccontNo);
                    			
                    			userEdit.setText(tv.getText().toString());
                    			userEdit.setSelection(userEdit.getText().toString().length());
                    		} 
                    	});   
                    }
                });

		userEdit.setOnEditorActionListener(this);
		
		builder.setView(dialogView);
	
		// Both buttons get the same listener, which tells them apart by its which argument
		// (BUTTON_POSITIVE or BUTTON_NEGATIVE).
		builder.setPositiveButton(Res.string.aty_upload_save_butt, listener);
		builder.setNegativeButton(Res.string.aty_upload_cancel_butt, listener);
		
		collEditDialog = builder.create();
		collEditDialog.show();
	}
	
	/**
	 * Null until showEditDialog has inflated the layout.
	 */
	public View getDialogView() {
		return dialogView;
	}
	
    // Pressing the keyboard action saves the entered address and confirms the dialog like the positive button
    @Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
    	// Only non-blank trimmed text is stored in the autocomplete history and forwarded as a
    	// positive click; blank input just closes the dialog.
    	if(this.collEditDialog != null && userEdit.getText().toString().trim().length() > 0) {
    		EmailAutoCompleteHelper.saveMailItem(context.getApplicationContext(), userEdit.getText().toString().trim());
    		listener.onClick(collEditDialog, AlertDialog.BUTTON_POSITIVE);
    	}
		collEditDialog.cancel();
		// Returning false lets the view also apply its default handling of the action.
		return false;
	}
}
