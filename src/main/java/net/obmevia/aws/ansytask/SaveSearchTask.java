/*
 * Saves a search definition through SearchHandler.savedSearch in the background and shows a
 * connecting dialog while it runs, then a short toast for success or failure. doInBackground
 * returns 1 when the handler reports true, and 0 for false or any exception. onPostExecute picks
 * the toast from that value and then publishes 100 to close the dialog.
 */
package net.obmevia.aws.ansytask;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.view.AWSToast;
import android.widget.Toast;

import com.zallenor.asuswebstorage.AWSBaseBaseAsynTask;
import com.zallenor.asuswebstorage.Res;

import net.obmevia.aws.api.ApiConfig;
import net.obmevia.aws.handler.SearchHandler;
import net.obmevia.aws.handler.entity.Search;

public class SaveSearchTask extends AWSBaseBaseAsynTask {
	/**
	 * Holds the handler's raw answer; onPostExecute reads the returned integer instead.
	 */
	boolean savestats = false;
	Context ctx;
	ProgressDialog _mdialog;
	ApiConfig apicfg;
	Search search;
	AsyncTask task;

	public SaveSearchTask(Context ctx, ApiConfig apicfg, Search search) {
		this.ctx = ctx;
		this.apicfg = apicfg;
		this.search = search;
	}

	@Override
	protected Integer doInBackground(Void... arg0) {
		try {
			task=this;
			publishProgress(0);
			savestats = SearchHandler.savedSearch(search, apicfg);
			if (savestats) {
				return 1;
			} else {
				return 0;
			}
		} catch (Exception e) {

		}
		return 0;
	}

	@Override
	protected void onCancelled() {
		super.onCancelled();
		if (_mdialog != null)
			if (_mdialog != null)
				try {
					_mdialog.dismiss();
				} catch (Exception e) {
				}
	}

	@Override
	protected void onProgressUpdate(Integer... values) {
		super.onProgressUpdate(values);
		// Value 0 opens a cancelable dialog whose cancel listener is empty, so cancelling it does
		// not stop the save. Any other value dismisses the dialog.
		if (values[0] == 0) {
			try{_mdialog = ProgressDialog.show(ctx,
					ctx.getString(Res.string.app_name),
					ctx.getString(Res.string.dialog_conn_svr), true, true,
					new DialogInterface.OnCancelListener() {
						public void onCancel(DialogInterface arg0) {
						}
					});}catch(Exception e){}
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
		try {
			// The success toast passes a string resource id with the given context, while the
			// failure toast passes a resolved string with the application context.
			if (result == 1) {
				AWSToast.makeText(
						ctx,
						Res.string.aty_search_save_ok,
						Toast.LENGTH_SHORT).show();
			} else {
				AWSToast.makeText(
						ctx.getApplicationContext(),
						ctx.getString(Res.string.aty_search_save_ng),
						Toast.LENGTH_SHORT).show();
			}

			publishProgress(100);
		} catch (Exception e) {
		}
	}

}
