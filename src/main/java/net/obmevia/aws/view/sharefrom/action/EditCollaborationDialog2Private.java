/*
 * Add-member dialog with an auto-completing address field and a radio group of share types built
 * at runtime from three parallel string resources: titles, values and description phrases. The
 * constructor loads the arrays and sizes the button array; showEditDialog inflates the layout,
 * fills the group and keeps privilege and the phrase text in step with the checked button.
 * getSharePriority hands the selected value to the caller. EditCollaborationEditDialogType2
 * extends this class and reuses its protected fields.
 */
package net.obmevia.aws.view.sharefrom.action;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface.OnClickListener;
import android.graphics.Color;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AutoCompleteTextView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RadioGroup.OnCheckedChangeListener;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;

import com.zallenor.asuswebstorage.ASUSWebstorage;
import com.zallenor.asuswebstorage.Res;

import net.obmevia.aws.sqlite.helper.EmailAutoCompleteHelper;

public class EditCollaborationDialog2Private implements OnCheckedChangeListener,OnEditorActionListener{
	public static final String tag = "EditCollaborationDialog2Private";
	private OnClickListener listener;
	protected Context context;
	protected AlertDialog collEditDialog;
	protected View dialogView;
	/**
	 * Index i of shareNames, shareTypes and sharePhases all describe the same share type.
	 */
	protected String[] shareNames;
	protected String[] shareTypes;
	protected String[] sharePhases;
	protected TextView phaseTxt;
	/**
	 * One button per title; setShareGroup creates them.
	 */
	protected RadioButton[] rbt;
	/**
	 * The shareTypes value of the checked button, written by setShareGroup and onCheckedChanged.
	 */
	protected String privilege;
	protected String viewType;
	protected String editType;
	private AutoCompleteTextView userEdit;
	
	public EditCollaborationDialog2Private(Context context) {
		this.context = context;
		shareNames = context.getResources().getStringArray(Res.array.share_type_title_array);
        shareTypes = context.getResources().getStringArray(Res.array.share_type_value_array);
     	sharePhases= context.getResources().getStringArray(Res.array.share_type_phase_array);
        // The length follows the title array, so the group gets exactly one button per title.
        rbt = new RadioButton[shareNames.length];
	}
	
	public void showEditDialog(OnClickListener listener) {
		this.listener = listener;
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle(Res.string.sharing_add_member);
		
		LayoutInflater inflater = (LayoutInflater)context.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
		dialogView = inflater.inflate(Res.layout.m_share_coll_user_setting_dialog2_type2, null);
		
		userEdit = (AutoCompleteTextView)dialogView.findViewById(Res.id.share_coll_user_dialog2_type2_add_user_edit);
		// The adapter and item-click handler are attached from a posted Runnable, after the
		// current UI message finishes.
		userEdit.post(new Runnable() {
                    @Override
                    public void run() {
                    	userEdit.setAdapter(ASUSWebstorage.populatePeopleList());
                    	userEdit.setOnItemClickListener(new OnItemClickListener() {
                    		public void onItemClick( AdapterView<?> arg0 , View arg1, int arg2 , long arg3 ) {
                    			// Replaces the typed text with the chosen row's ccontNo text and
                    			// moves the cursor to its end.
                    			TextView tv = (TextView)arg1.findViewById(Res.id.ccontNo);
                    			userEdit.setText(tv.getText().toString());
                    			userEdit.setSelection(userEdit.getText().toString().length());
                    		} 
                    	});   
                    }
                });
		userEdit.setOnEditorActionListener(this);
		userEdit.setFocusableInTouchMode(true);
		userEdit.requestFocus();
		
		// phaseTxt has to be looked up before setShareGroup, which writes the first phrase into
		// it.
		phaseTxt = (TextView)dialogView.findViewById(Res.id.share_coll_user_dialog2_type2_phase_txt);
	
		RadioGroup shareGroup = (RadioGroup)dialogView.findViewById(Res.id.share_coll_user_dialog2_type2_share_type_group);
		setShareGroup(shareGroup,rbt,shareNames);
		// Attached after setShareGroup, so the default check of the first button does not reach
		// onCheckedChanged; setShareGroup sets privilege itself for that case.
		shareGroup.setOnCheckedChangeListener(this);
		
		builder.setView(dialogView);
	
		builder.setPositiveButton(Res.string.aty_upload_save_butt, listener);
		builder.setNegativeButton(Res.string.aty_upload_cancel_butt, listener);
		
		collEditDialog = builder.create();
		collEditDialog.show();
	}
	
	// Radio button ids are the indexes into the share type arrays
	public void onCheckedChanged(RadioGroup group, int checkId) {
		// For example, checking the second button (id 1) sets privilege to shareTypes[1] and shows
		// sharePhases[1].
		privilege = shareTypes[checkId];
		phaseTxt.setText(sharePhases[checkId]);
	}
	
	public View getDialogView() {
		return dialogView;
	}
	
	/**
	 * Returns null if called before showEditDialog has built the group.
	 */
	public String getSharePriority() {
		return privilege;
	}
	
	/**
	 * Gives the buttons ids 0..n-1 and puts a line01 divider between neighbours, so three titles
	 * yield button, divider, button, divider, button: five children.
	 */
	protected void setShareGroup(RadioGroup group, RadioButton[] rbs, String[] shareNames) {
		for(int i=0;i<rbs.length;i++) {
   			rbs[i] = new RadioButton(context);
   			rbs[i].setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
   			rbs[i].setText(shareNames[i]);
   			rbs[i].setTextColor(Color.BLACK);
   			rbs[i].setId(i);
   			
   			group.addView(rbs[i]);
   			
   			// No divider follows the last button.
   			if(i != (rbs.length-1)) {
   				LinearLayout ll = new LinearLayout(context);
   				ll.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
   				ll.setBackgroundResource(Res.drawable.line01);
   				group.addView(ll);
   			}
   		}
		
		// The first share type is the default, so at least one title is assumed.
		rbs[0].setChecked(true);
		privilege = shareTypes[0];
		// The phrase is shown only when there is one phrase per title.
		if(sharePhases != null && sharePhases.length == this.shareNames.length) {
			phaseTxt.setText(sharePhases[0]);
		}
	}
	
	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		// Non-blank trimmed text is saved to autocomplete history and sent to the listener as a
		// positive click; blank input only closes the dialog.
		if(this.collEditDialog != null && userEdit.getText().toString().trim().length() > 0) {
    		EmailAutoCompleteHelper.saveMailItem(context.getApplicationContext(), userEdit.getText().toString().trim());
    		listener.onClick(collEditDialog, AlertDialog.BUTTON_POSITIVE);
    	}
		collEditDialog.cancel();
		return false;
	}
	
	
}
