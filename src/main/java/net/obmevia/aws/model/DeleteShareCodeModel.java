/*
 * Constructing the object shows a confirmation dialog for cancelling the share of the item at
 * position in the adapter's list; confirming starts a DeleteShareCodeTask with the same context,
 * config, adapter and position, while the cancel button does nothing more. No state is kept.
 */
package net.obmevia.aws.model;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.zallenor.asuswebstorage.R;

import net.obmevia.aws.ansytask.DeleteShareCodeTask;
import net.obmevia.aws.api.ApiConfig;
import net.obmevia.aws.view.navigate.BrowseAdapter;

public class DeleteShareCodeModel {
	
	private static final String TAG = "DeleteShareCodeModel";

	public DeleteShareCodeModel(final Context ctx, final ApiConfig apicfg,
			final BrowseAdapter ba, final int position) {

		AlertDialog.Builder cancelshare = new AlertDialog.Builder(ctx);

		cancelshare.setTitle(R.string.cancel_share);

		// position must index ba.list, since that item's display text is formatted into the
		// message.
		cancelshare.setMessage(String.format(ctx.getString(R.string.cancel_share_confirm_msg), ba.list.get(position).display));

		cancelshare.setNegativeButton(ctx.getResources().getText(R.string.common_login_cancel_butt), new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Android dismisses the dialog after a button click, so no further action is
				// needed here.
				return;
			}
		});
		cancelshare.setPositiveButton(ctx.getResources().getText(R.string.Btn_confirm), new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				new DeleteShareCodeTask(ctx, apicfg, ba, position).execute(null, (Void[]) null);
			}
		});
		AlertDialog cancelshareAlert = cancelshare.create();
		cancelshareAlert.show();
		
	}

}
