/*
 * Runs a dialog for editing the list of collaborators (Acl entries) on a share. showCollEditDialog
 * inflates the layout and wires the add button, save button and an email autocomplete field. The
 * list shows the Acl list from the constructor through a PublicShareAdapter. Adding appends to
 * that same list and refreshes the adapter, and saving hands the adapter's list to the registered
 * listener. The IME "Go" action routes to the add button, and the add button with an empty field
 * behaves as save. The context must be an Activity, since the dialog casts it to read screen
 * metrics.
 */
package com.zallenor.asuswebstorage.view.sharefrom.action;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.database.Cursor;
import android.provider.Contacts;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.zallenor.asuswebstorage.ASUSWebstorage;
import com.zallenor.asuswebstorage.R;
import com.zallenor.asuswebstorage.sqlite.helper.EmailAutoCompleteHelper;
import com.zallenor.asuswebstorage.view.sharefrom.layout.PublicShareAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import net.obmevia.aws.api.entity.Acl;

public class EditCollaborationDialog implements View.OnClickListener, TextView.OnEditorActionListener{
	private Context context;
	private ArrayList<Map<String, String>> mPeopleList;
	private SimpleAdapter mAdapter;
	private AutoCompleteTextView userEdit;
	private AlertDialog collEditDialog;
	private ArrayList<Acl> acls;
	/**
	 * Must be set through setEditCollaborationDialogListener before saving; otherwise the save
	 * button does nothing and the dialog stays open.
	 */
	private EditCollaborationDialogListener listener;
	private PublicShareAdapter shareAdapter;
	
	public EditCollaborationDialog(Context context, ArrayList<Acl> acls){
		this.context = context;
		this.acls = acls;
	}
	
	public void showCollEditDialog(){
		AlertDialog.Builder builder = new AlertDialog.Builder(context);  
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = inflater.inflate(R.layout.m_share_coll_user_setting_dialog, null);
		builder.setView(view);
		Button saveBtn = (Button)view.findViewById(R.id.share_coll_user_setting_dialog_save_btn);
		saveBtn.setOnClickListener(this);
		
		Button addBtn = (Button)view.findViewById(R.id.share_coll_user_setting_dialog_add_user_btn);
		addBtn.setOnClickListener(this);
		userEdit = (AutoCompleteTextView)view.findViewById(R.id.share_coll_user_setting_dialog_add_user_edit);
		// 延後設定聯絡人自動完成清單
		userEdit.post(new Runnable(){
			   public void run ()
			   {
				   userEdit.setAdapter(ASUSWebstorage.populatePeopleList());
				   userEdit.setOnItemClickListener(new AdapterView.OnItemClickListener(){

						public void onItemClick(AdapterView<?> arg0, View arg1,
								int arg2, long arg3) {
							// The chosen row's ccontNo text becomes the field text, and the cursor
							// moves to its end.
							TextView tv = (TextView)arg1.findViewById(R.id.ccontNo);
							userEdit.setText(tv.getText().toString());
							userEdit.setSelection(userEdit.getText().toString().length());	
						}
				   });
			   }
			});
		userEdit.setAdapter(mAdapter);
		userEdit.setOnItemClickListener(new AdapterView.OnItemClickListener(){

			public void onItemClick(AdapterView<?> arg0, View arg1,
					int arg2, long arg3) {
				TextView tv = (TextView)arg1.findViewById(R.id.ccontNo);
				userEdit.setText(tv.getText().toString());
				userEdit.setSelection(userEdit.getText().toString().length());

				
			}
		});
		userEdit.setOnEditorActionListener(this);
		ListView collList = (ListView)view.findViewById(R.id.share_coll_user_setting_dialog_share_ids_list);
		DisplayMetrics dm = new DisplayMetrics(); 
		((Activity)context).getWindowManager().getDefaultDisplay().getMetrics(dm); 
		ViewGroup.LayoutParams params = collList.getLayoutParams();
		// The list is fixed at half the screen height in pixels, e.g. 1920 px tall gives a 960 px
		// list.
		params.height = dm.heightPixels / 2;
		collList.setLayoutParams(params);
		// The list shows the acls passed in; save and add read and refresh the same adapter.
		shareAdapter = new PublicShareAdapter(context, acls, R.layout.item_share_id, null);
		collList.setAdapter(shareAdapter);
		collEditDialog = builder.create();
		collEditDialog.show();
	}
	
	public void setEditCollaborationDialogListener(EditCollaborationDialogListener listener){
		this.listener = listener;
	}

	public void onClick(View v) {
		if( v.getId() == R.id.share_coll_user_setting_dialog_save_btn ){
			if( listener != null ){
				// Sends the adapter's current list, which holds any entries added in this dialog,
				// and closes the dialog only after the listener has been called.
				listener.saveCollaborationUser(shareAdapter.getAclList());
				if( collEditDialog != null ){
					collEditDialog.dismiss();
				}
			}
		} else if( v.getId() == R.id.share_coll_user_setting_dialog_add_user_btn ){
			if(userEdit.getText() !=null && userEdit.getText().toString().length() > 0 ){
				// The untrimmed text goes into the Acl with the default privilege, while the
				// trimmed text is stored for later autocomplete. The entry is appended to the list
				// given to the constructor, so the caller's list changes too.
				acls.add(new Acl(userEdit.getText().toString(), ASUSWebstorage.defaultPrivilege));
				EmailAutoCompleteHelper.saveMailItem(context.getApplicationContext(), userEdit.getText().toString().trim());
				shareAdapter.setAclList(acls);
				shareAdapter.notifyDataSetChanged();
				userEdit.setText("");
			} else {
				// 沒有輸入時視同按下儲存
				onClick(v.getRootView().findViewById(R.id.share_coll_user_setting_dialog_save_btn));
			}
		}
	}
	
	/**
	 * Fills mPeopleList with email addresses from the contacts provider. A row is kept only if it
	 * is non-blank and contains '@'.
	 */
	public void populatePeopleList() {
		 
        mPeopleList.clear();
 
        Cursor people = context.getApplicationContext().getContentResolver()
                .query(Contacts.ContactMethods.CONTENT_EMAIL_URI, new String[] { "data" }, null, null, null);
 
        while (people.moveToNext()) {
            String email = people.getString(people.getColumnIndex("data"));
            if( email !=null && email.trim().length() > 0 && email.indexOf("@") > -1 ){
	            Map<String,String> NamePhoneType = new HashMap<String,String>();
	            NamePhoneType.put("Name", email);
	            NamePhoneType.put("Email", email);
	            // Both map values hold the email, so map equality drops repeated addresses, e.g.
	            // the same address stored for two contacts is listed once.
	            if (!mPeopleList.contains(NamePhoneType))
	                mPeopleList.add(NamePhoneType);
            }
        }
        // The cursor is closed only after the whole result has been read; an exception inside the
        // loop would skip this close.
        people.close();
 
    }

	public boolean onEditorAction(TextView v, int actionId, KeyEvent arg2) {
		switch(actionId){
		case EditorInfo.IME_ACTION_GO:
			if( v.getId() == R.id.share_coll_user_setting_dialog_add_user_edit){
				onClick((Button)v.getRootView().findViewById(R.id.share_coll_user_setting_dialog_add_user_btn));
			}
			break;
		}
		// Returns true for every action id, so the field consumes all editor actions, not only
		// "Go".
		return true;
	}
}
