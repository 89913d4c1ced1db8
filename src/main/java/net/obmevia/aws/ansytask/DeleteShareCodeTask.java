/*
 * Removes the share code of a file or folder on the server in the background, then updates the
 * browse list when the delete succeeds. One constructor takes the entry type and id directly; the
 * other reads them from the adapter row at a given position and keeps the adapter and position.
 * doInBackground shows a cancelable progress dialog, calls DeleteShareCodeHelper, records a
 * message in error on failure, and returns 1 only on status 0. onPostExecute then runs isSuccess
 * or shows a failure toast.
 */
package net.obmevia.aws.ansytask;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.view.AWSToast;

import com.zallenor.asuswebstorage.ASUSWebstorage;
import com.zallenor.asuswebstorage.AWSBaseBaseAsynTask;
import com.zallenor.asuswebstorage.Res;

import net.obmevia.aws.api.ApiConfig;
import net.obmevia.aws.api.entity.DeleteShareCodeResponse;
import net.obmevia.aws.api.exception.APIException;
import net.obmevia.aws.api.helper.DeleteShareCodeHelper;
import net.obmevia.aws.dto.BrowseToObject;
import net.obmevia.aws.handler.entity.FsInfo;
import net.obmevia.aws.view.navigate.BrowseActivity;
import net.obmevia.aws.view.navigate.BrowseAdapter;

public class DeleteShareCodeTask extends AWSBaseBaseAsynTask {
	Context ctx;
	ProgressDialog _mdialog;
	BrowseAdapter ba = null;
	AsyncTask task = this;
	ApiConfig apicfg;

	String entrytype;
	String entryid;
	String error = null;
	
	/**
	 * -1 marks a task built from type and id alone, so isSuccess leaves every list untouched.
	 */
	int position = -1;

	public DeleteShareCodeTask(Context ctx, ApiConfig apicfg,
			String entrytype, String entryid) {
		super();
		this.apicfg = apicfg;
		this.ctx = ctx;
		this.task = this;
		this.entryid = entryid;
		this.entrytype = entrytype;
	}
	
	public DeleteShareCodeTask(Context ctx, ApiConfig apicfg,
			BrowseAdapter ba, int position) {
		super();
		this.apicfg = apicfg;
		this.ctx = ctx;
		this.task = this;
		this.ba = ba;
		this.position = position;
		// position must be a valid index into ba.list, or the constructor throws.
		FsInfo fi = ba.list.get(position);
		entryid = fi.id;
		entrytype = fi.entryType.getString();
	}

	@Override
	protected Integer doInBackground(Void... params) {
		int rtn = 0;
		publishProgress(new Integer[] { 0 });
		// The entry type string "1" is sent as "0" and any other value, null included, as "1".
		DeleteShareCodeHelper dcH = new DeleteShareCodeHelper(
				"1".equals(entrytype) ? "0" : "1", entryid);

		try {
			// Replaces whatever config the constructor received with the one stored under "0".
			apicfg = ASUSWebstorage.getApiCfg("0");
			DeleteShareCodeResponse dcR = (DeleteShareCodeResponse) dcH
					.process(apicfg);
			if (dcR == null) {
				error = ctx.getString(Res.string.dialog_na_server)
						+ "\rresponse is null";
			} else if (dcR.getStatus() == 0) {
				rtn = 1;
			} else {
				error = ctx.getString(Res.string.dialog_na_server)
						+ "\rstatus:" + dcR.getStatus();
			}
		} catch (APIException ae) {
			error = ctx.getString(Res.string.dialog_na_server) + "\r"
					+ ae.getMessage();
		} finally {
			// always close the dialog and report the last result
			publishProgress(new Integer[] { 100 });
			// Returning from finally drops any non-API exception, such as a failed cast, so the
			// task ends with 0 and error possibly still null.
			return rtn;
		}
	}

	@Override
	protected void onCancelled() {
		super.onCancelled();
		if (_mdialog != null)
			try {
				_mdialog.dismiss();
			} catch (Exception e) {
			}
	}

	@Override
	protected void onProgressUpdate(Integer... values) {
		super.onProgressUpdate(values);
		if (values[0] == 0) {
			try {
				_mdialog = ProgressDialog
						.show(ctx,
								ctx.getString(Res.string.app_name),
								ctx.getString(Res.string.dialog_conn_svr),
								true, true,
								new DialogInterface.OnCancelListener() {
									@Override
									public void onCancel(DialogInterface arg0) {
										// Backing out of the dialog cancels the task with
										// interruption, so AsyncTask runs onCancelled instead of
										// onPostExecute.
										task.cancel(true);
									}
								});
			} catch (Exception e) {
			}
		} else {
			if (_mdialog != null)
				try {
					_mdialog.dismiss();
				} catch (Exception e) {
				}
		}
	}

	@Override
	protected void onPostExecute(Integer result) {
		if (result == 1) {
			isSuccess();
		} else {
			// Only the generic failure text is shown; the message built in error is not displayed
			// here.
			AWSToast.makeText(ctx.getApplicationContext(),
					Res.string.dialog_na_server_fail,
					1).show();
		}
	}

	protected void isSuccess() {
		// Needs both an adapter and a real position, which only the adapter constructor supplies.
		if (ba != null && position >= 0) {
			// Marks the row as no longer public; only when the hosting BrowseActivity shows the
			// AllShares list is the row also removed and the adapter refreshed.
			ba.list.get(position).ispublic="0";
			
			if(ctx instanceof BrowseActivity){
				if(((BrowseActivity) ctx).bv != null) {
					if(((BrowseActivity) ctx).bv.getBrowseType() == BrowseToObject.BrowseType.AllShares) {
						ba.list.remove(position);
						ba.notifyDataSetChanged();
					}
				}
			}
		}
	}

}
