/*
 * Shows the share screen's pop-ups and opens the collaboration edit screens. Three showDialog
 * overloads build an AlertDialog from a text message, an inflated layout or a list adapter, and
 * each keeps the newest dialog in a field. showPopupInfoWindow drops a small text bubble under a
 * given view. editBrowseActivityAction starts one of two edit activities, picked by collaboration
 * type, and passes the FsInfo fields as intent extras. A Context must be supplied at construction,
 * because every method uses it to build views, look up strings or start activities.
 */
package com.zallenor.asuswebstorage.view.sharefrom;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.zallenor.asuswebstorage.R;
import com.zallenor.asuswebstorage.handler.entity.FsInfo;
import com.zallenor.asuswebstorage.view.sharefrom.setting.CollaborationEditBrowseActivity;
import com.zallenor.asuswebstorage.view.sharefrom.setting.CollaborationEditByOthersBrowseActivity;

public class PublicShareDialog{
	
	/**
	 * Holds only the dialog from the latest showDialog call; a new call overwrites it without
	 * dismissing the previous dialog.
	 */
	protected AlertDialog dialog = null;
	protected Context      context = null;
	protected PopupWindow infoWindow = null;
	
	public PublicShareDialog(Context context)
	{
		this.context = context;
	}
	
	/**
	 * Positive and negative buttons share one listener, so the caller tells them apart by the
	 * which argument (DialogInterface.BUTTON_POSITIVE or BUTTON_NEGATIVE).
	 */
	public void showDialog(String title, 
						   String msg,
						   String positive,
						   String negative, 
						   DialogInterface.OnClickListener listener)
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		if (title!=null)
			builder.setTitle(title);
		
		if (msg!=null)
			builder.setMessage(msg);
		
		if (positive!=null)
			builder.setPositiveButton(positive, listener);
		
		if (negative!=null)
			builder.setNegativeButton(negative, listener);
		
		// With no button labels given, a confirm button with a null listener is added so the
		// dialog can still be closed; clicking it only dismisses.
		if (positive==null && negative==null)
			builder.setPositiveButton(context.getString(R.string.Btn_confirm), null);
		
		dialog = builder.create();  
		dialog.show();
	}
	
	public void showDialog(String title, int layout, 				   
			   				String positive,
			   				String negative, 
			   				DialogInterface.OnClickListener listener)
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		if (title!=null)
			builder.setTitle(title);
		
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated with a null parent, so layout params on the root of the layout resource are not
        // applied.
        View v = inflater.inflate(layout, null);
	
		if (v!=null)
			builder.setView(v);
		
		if (positive!=null)
			builder.setPositiveButton(positive, listener);
		
		if (negative!=null)
			builder.setNegativeButton(negative, listener);
		
		if (positive==null && negative==null)
			builder.setPositiveButton(context.getString(R.string.Btn_confirm), null);
		
		dialog = builder.create();  
		dialog.show();
	}
	
	public void showDialog(String title, 
            ListAdapter adapter,
            String positive,
            String negative, 
            DialogInterface.OnClickListener listener)
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		if (title!=null)
			builder.setTitle(title);
		
		// The same listener gets item clicks, where which is the item position (0, 1, …), and
		// button clicks, where which is a negative BUTTON_* constant; this keeps the two apart.
		if (adapter!=null)
			builder.setAdapter(adapter, listener);
		
		if (positive!=null)
			builder.setPositiveButton(positive, listener);
		
		if (negative!=null)
			builder.setNegativeButton(negative, listener);
		
		if (positive==null && negative==null)
			builder.setPositiveButton(context.getString(R.string.Btn_confirm), null);
		
		dialog = builder.create();  
		dialog.show();
	}
	
   /**
    * Only info and collType decide what happens; the call goes straight to the intent builder
    * below and shows no dialog.
    */
   public void editBrowseActivityAction(String title, 
											String msg,
			   								String positive,
			   								String negative, 
			   								final FsInfo info,
			   								final int collType)
   {
	   
	   intentToEditBrowseActivity(info, collType);

   }
   
   /**
    * 显示信息弹窗
    * @param parentView 显示在这个View的下面 
    */
   public void showPopupInfoWindow(View parentView, String showInfo) {  
       // 一个自定义的布局，作为显示的内容  
       LinearLayout ll = new LinearLayout(context);  
       ll.setOrientation(LinearLayout.VERTICAL);
       ll.setBackgroundResource(R.drawable.searchbg);
       
       TextView tv = new TextView(context);
       tv.setText(showInfo);
       tv.setTextSize(15);
       tv.setTextColor(Color.BLACK);
       LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		llp.setMargins(5,5,5,5);
       ll.addView(tv, llp);
		
       // Sized to wrap the text plus its 5-pixel margins on each side.
       infoWindow = new PopupWindow(ll, LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);  
       infoWindow.setAnimationStyle(android.R.style.Animation_Toast);
       // A non-null background, together with focusable and outside-touchable, lets a touch
       // outside the bubble or the back key dismiss it.
       ColorDrawable dw = new ColorDrawable(Color.TRANSPARENT);  
       infoWindow.setBackgroundDrawable(dw);
       infoWindow.setFocusable(true);
       infoWindow.setOutsideTouchable(true);
       infoWindow.showAsDropDown(parentView);
   }
   
   /**
    * Chooses the target screen by collType: 0 opens CollaborationEditBrowseActivity, and any other
    * value, e.g. 1, opens the by-others screen with the owner id added.
    */
   private void intentToEditBrowseActivity(FsInfo info, int collType)
   {
	   Intent intent;
	   
		if( collType == 0 ){
			intent = new Intent(context, CollaborationEditBrowseActivity.class);
		} else {
			intent = new Intent(context, CollaborationEditByOthersBrowseActivity.class);
			intent.putExtra("owner_id", info.collOwnerId);
		}
		
		intent.putExtra("fi.id",info.id);
		intent.putExtra("fi.display", info.display);
		// The backup flag goes as the string "0" and the read-only flag as a boolean, so the
		// receiving screen must read each with the matching type.
		intent.putExtra("fi.isbackup", "0");
		intent.putExtra("fi.isReadOnly", false);
		intent.putExtra("is_bulletin", info.isBulletin );
		
		// The privilege extras are added only when non-blank; a value of "  " is left out, so the
		// receiver sees no extra rather than an empty string.
		if( info.privilege !=null && info.privilege.trim().length() > 0 ){
			intent.putExtra("fi.privilege",info.privilege);
		}

		if( info.nonmemberprivilege !=null && info.nonmemberprivilege.trim().length() > 0 ){
			intent.putExtra("fi.nonmemberprivilege", info.nonmemberprivilege);
		}
		// setFlags replaces any flags already on the intent, and CLEAR_TOP finishes activities
		// above an existing instance of the target instead of stacking a duplicate.
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP );
		context.startActivity(intent);
   }

	
}
