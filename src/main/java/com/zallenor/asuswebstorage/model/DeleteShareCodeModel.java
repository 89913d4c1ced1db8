/*
 * Asks the user to confirm cancelling the share of the item at a list position, and starts a
 * DeleteShareCodeTask for that item only if the positive button is chosen. The constructor does
 * all the work and keeps no state. The negative button's listener is empty, so pressing it just
 * closes the dialog.
 */
package com.zallenor.asuswebstorage.model;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.zallenor.asuswebstorage.Res;
import com.zallenor.asuswebstorage.ansytask.DeleteShareCodeTask;
import com.zallenor.asuswebstorage.view.navigate.BrowseAdapter;

import net.obmevia.aws.api.ApiConfig;

public class DeleteShareCodeModel {
	private static final String TAG = "DeleteShareCodeModel";
	
	public DeleteShareCodeModel(final Context ctx, 
			final ApiConfig apicfg, 
			final BrowseAdapter ba,
			final int position) {
		
		AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
		builder.setTitle(Res.string.cancel_share);		
		// The item's display text fills the placeholder in the confirmation message; a position
		// outside ba.list throws here, before any dialog appears.
		builder.setMessage(String.format(ctx.getString(Res.string.cancel_share_confirm_msg),
				ba.list.get(position).display));	
		
		builder.setNegativeButton(
				ctx.getResources().getText(Res.string.common_login_cancel_butt),
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {						
					}
				});
		builder.setPositiveButton(			
				ctx.getResources().getText(Res.string.Btn_confirm),
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						// The context, config, adapter and position captured when the dialog was
						// built are handed to the task, so the task works on whatever ba.list
						// holds at the moment of the click.
						new DeleteShareCodeTask(ctx, apicfg, ba, position).execute(
									null
									,(Void[])null);
					}
				});
		
		// show() returns at once; deletion happens only later, from the positive button callback.
		AlertDialog ad = builder.create();
		ad.show();
		
	}
}
