/*
 * Saves the folder entry picked from a browse list as the account's quick-upload folder. The
 * constructor captures the FsInfo at the given adapter position, and doInBackground writes its id
 * and display name into the shared account settings and persists them through AccSettingHelper.
 * Progress 0 opens a waiting dialog and 100 closes it; onPostExecute refreshes the adapter on
 * success or shows a failure toast.
 */
package net.obmevia.aws.ansytask;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.view.AWSToast;
import android.widget.Toast;

import com.zallenor.asuswebstorage.ASUSWebstorage;
import com.zallenor.asuswebstorage.AWSBaseBaseAsynTask;
import com.zallenor.asuswebstorage.R;

import net.obmevia.aws.api.ApiConfig;
import net.obmevia.aws.handler.entity.FsInfo;
import net.obmevia.aws.sqlite.helper.AccSettingHelper;
import net.obmevia.aws.view.navigate.BrowseAdapter;

public class SetDefaultUploadFolderTask extends AWSBaseBaseAsynTask {

	int position = 0;
	ApiConfig apicfg;
	FsInfo br;
	Context ctx;
	AsyncTask<?, ?, ?> task;
	BrowseAdapter ba;
	public SetDefaultUploadFolderTask(Context ctx,ApiConfig apicfg, BrowseAdapter ba,int position) {

		this.apicfg = apicfg;
		this.position = position;
		// The entry is read once here, so the folder saved is whichever item sat at this index
		// when the task was built, even if the list changes later.
		this.br = ba.list.get(position);
		this.ctx = ctx;
		this.ba = ba;
		task = this;
	}

	@Override
	protected Integer doInBackground(Void... args0) {
		int rtn = 0;

		publishProgress(0);

		try {
			ASUSWebstorage.getAccSetting(apicfg.userid);
			// A non-numeric id makes parseLong throw, so neither setting field changes, nothing is
			// persisted and the catch leaves rtn at 0.
			ASUSWebstorage.accSetting.quickUploadFolder = Long
					.parseLong(br.id);
			ASUSWebstorage.accSetting.quickUploadFolderName = br.display;
			AccSettingHelper.updateQuickUploadSetting(ctx, ASUSWebstorage.accSetting);
			rtn = 1;
		} catch (Exception e) {
			rtn = 0;
		}
		// Sent on success and failure alike, so the dialog opened by progress 0 is closed either
		// way.
		publishProgress(100);
		return rtn;
	}

	ProgressDialog _mdialog;

	protected void onCancelled() {
		super.onCancelled();
		if (_mdialog != null && _mdialog != null)
			try {
				_mdialog.dismiss();
			} catch (Exception e) {
			}
	};

	@Override
	protected void onProgressUpdate(Integer... values) {
		super.onProgressUpdate(values);
		// Any other value dismisses the dialog; the cancel listener is empty, so backing out of
		// the dialog only hides it while the settings write carries on.
		if (values[0] == 0) {
			_mdialog = ProgressDialog.show(ctx, ctx.getString(R.string.app_name),
					ctx.getString(R.string.dialog_conn_svr), true, true,
					new DialogInterface.OnCancelListener() {

						@Override
						public void onCancel(DialogInterface dialog) {
						}
					});
		} else {
			if (_mdialog != null)
				try {
					_mdialog.dismiss();
				} catch (Exception e) {
				}

		}
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
	}

	@Override
	protected void onPostExecute(Integer result) {
		if (result == 1) {
			ba.notifyDataSetChanged();
		} else {
			AWSToast.makeText(ctx.getApplicationContext(),"fail...", Toast.LENGTH_LONG).show();
		}

	}

}
