/*
 * Shows a dialog for editing the list of collaborators on a shared item. showCollEditDialog
 * inflates the layout and wires the save button, the add button and the address box to this
 * object. It binds the acls list given to the constructor to a PublicShareAdapter that is half the
 * screen height tall. Adding a user appends to that same list, stores the address for autocomplete
 * and refreshes the adapter. Saving hands the adapter's list to the registered listener and closes
 * the dialog. populatePeopleList reads e-mail addresses from the contacts provider into
 * mPeopleList.
 */
package net.obmevia.aws.view.sharefrom.action;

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

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import net.obmevia.aws.api.entity.Acl;
import net.obmevia.aws.sqlite.helper.EmailAutoCompleteHelper;
import net.obmevia.aws.view.sharefrom.layout.PublicShareAdapter;

public class EditCollaborationDialog implements View.OnClickListener,
		TextView.OnEditorActionListener {

	private AlertDialog collEditDialog;
	private PublicShareAdapter shareAdapter;
	private EditCollaborationDialogListener listener;

	/**
	 * This is the caller's own list object, so entries added in the dialog also appear in the
	 * caller's list.
	 */
	private ArrayList<Acl> acls;
	private AutoCompleteTextView userEdit;

	private SimpleAdapter mAdapter;
	private ArrayList<Map<String, String>> mPeopleList;
	private Context context;

	public EditCollaborationDialog(Context context, ArrayList<Acl> acls) {
		super();
		this.context = context;
		this.acls = acls;
	}

	public void showCollEditDialog() {

		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		LayoutInflater li = (LayoutInflater) context
				.getSystemService(android.content.Context.LAYOUT_INFLATER_SERVICE);
		View v_coll_setting = li.inflate(
				R.layout.m_share_coll_user_setting_dialog, null);
		builder.setView(v_coll_setting);
		Button saveBtn = (Button) v_coll_setting
				.findViewById(R.id.share_coll_user_setting_dialog_save_btn);
		saveBtn.setOnClickListener(this);
		Button addBtn = (Button) v_coll_setting
				.findViewById(R.id.share_coll_user_setting_dialog_add_user_btn);

		addBtn.setOnClickListener(this);
		userEdit = (AutoCompleteTextView) v_coll_setting
				.findViewById(R.id.share_coll_user_setting_dialog_add_user_edit);

		// post defers this block until the view's message queue runs, which is after the setup
		// that follows here. Its adapter and item listener then replace the mAdapter and listener
		// set just below.
		userEdit.post(new Runnable(){

			@Override
			public void run() {
				userEdit.setAdapter(ASUSWebstorage.populatePeopleList());
				userEdit.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					public void onItemClick(AdapterView<?> adapterView, View view,
							int position, long arg3) {
						// Choosing a suggestion copies the row's ccontNo text into the box and
						// moves the cursor to the end.
						TextView ccontNo2 = (TextView) view
								.findViewById(R.id.ccontNo);
						userEdit.setText(ccontNo2.getText().toString());
						userEdit.setSelection(userEdit.getText().toString().length());
					}
				});
			}
			
		});
		
		
		userEdit.setAdapter(mAdapter);
		userEdit.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> adapterView, View view,
					int position, long arg3) {
				TextView ccontNo2 = (TextView) view.findViewById(R.id.ccontNo);
				userEdit.setText(ccontNo2.getText().toString());
				userEdit.setSelection(userEdit.getText().toString().length());
			}
		});
		userEdit.setOnEditorActionListener(this);
		ListView collList = (ListView) v_coll_setting
				.findViewById(R.id.share_coll_user_setting_dialog_share_ids_list);
		// The cast requires the dialog to be created from an Activity context. On a display 1920
		// pixels tall, the list gets 960 pixels.
		DisplayMetrics dm = new DisplayMetrics();
		((Activity) context).getWindowManager().getDefaultDisplay()
				.getMetrics(dm);
		ViewGroup.LayoutParams params = collList.getLayoutParams();
		params.height = dm.heightPixels / 2;
		collList.setLayoutParams(params);
		// The list shows the acls passed in; the button handlers read and refresh the same adapter.
		shareAdapter = new PublicShareAdapter(context, acls,
				R.layout.s_shareid_item, null);
		collList.setAdapter(shareAdapter);
		collEditDialog = builder.create();
		collEditDialog.show();

	}

	public void setEditCollaborationDialogListener(
			EditCollaborationDialogListener listener) {
		this.listener = listener;
	}

	@Override
	public void onClick(View v) {
		// With no listener registered, save does nothing and the dialog stays open, so the
		// listener must be set before the user presses save.
		if (v.getId() == R.id.share_coll_user_setting_dialog_save_btn) {
			if (listener != null) {
				listener.saveCollaborationUser(shareAdapter.getAclList());
				if (collEditDialog != null)
					collEditDialog.dismiss();
			}
		} else if (v.getId() == R.id.share_coll_user_setting_dialog_add_user_btn) {
			// The entry gets the default privilege, and duplicates are not checked. The Acl keeps
			// the untrimmed text, while the autocomplete history stores the trimmed address.
			if (userEdit.getText() != null
					&& userEdit.getText().toString().length() > 0) {
				acls.add(new Acl(userEdit.getText().toString(),
						ASUSWebstorage.defaultPrivilege));
				EmailAutoCompleteHelper.saveMailItem(
						context.getApplicationContext(), userEdit.getText()
								.toString().trim());
				shareAdapter.setAclList(acls);
				shareAdapter.notifyDataSetChanged();

				userEdit.setText("");
			} else {
				// nothing to add: treat as save
				onClick(v.getRootView().findViewById(
						R.id.share_coll_user_setting_dialog_save_btn));
			}

		}

	}

	public void populatePeopleList() {
		// The list is cleared first so that repeated calls do not pile up entries; mPeopleList
		// must already exist.
		mPeopleList.clear();

		Cursor people = context.getApplicationContext().getContentResolver()
				.query(Contacts.ContactMethods.CONTENT_EMAIL_URI,
						new String[] { Contacts.ContactMethods.DATA }, null,
						null, null);

		while (people.moveToNext()) {
			String email = people.getString(people
					.getColumnIndex(Contacts.ContactMethods.DATA));
			// Blank values and values without "@" are skipped: "bob" is dropped, while "bob@x" is
			// kept. Name and Email both hold the address.
			if (email == null || email.trim().length() <= 0
					|| email.indexOf("@") <= -1)
				continue;

			Map<String, String> NamePhoneType = new HashMap<String, String>();
			NamePhoneType.put("Name", email);
			NamePhoneType.put("Email", email);
			// contains compares maps by their contents, so an address that appears twice in the
			// contacts is added only once.
			if (!mPeopleList.contains(NamePhoneType)) {
				mPeopleList.add(NamePhoneType);
			}
		}
		people.close();
	}

	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		switch (actionId) {
		// GO in the address box acts like pressing add; with an empty box, that in turn acts as
		// save. DONE and IME_NULL do nothing, but true is returned for every action, so default
		// editor handling never runs.
		case EditorInfo.IME_ACTION_GO:
			if (v.getId() == R.id.share_coll_user_setting_dialog_add_user_edit)
				onClick(v.getRootView().findViewById(
						R.id.share_coll_user_setting_dialog_add_user_btn));
			break;
		case EditorInfo.IME_ACTION_DONE:
			break;
		case EditorInfo.IME_NULL:
			break;
		}
		return true;
	}

}
