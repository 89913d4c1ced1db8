/*
 * Saves a Search through SearchHandler on a background thread, then shows a short toast on the UI
 * thread saying whether it worked. doInBackground records the outcome in the inherited status
 * field: 1 when saved, and 0 for a false result or any exception. onPostExecute reads that same
 * field, so the two must run in the normal AsyncTask order.
 */
package com.zallenor.asuswebstorage.ansytask;

import android.content.Context;
import android.widget.Toast;

import com.zallenor.asuswebstorage.R;
import com.zallenor.asuswebstorage.handler.SearchHandler;
import com.zallenor.asuswebstorage.handler.entity.Search;

import net.obmevia.aws.api.ApiConfig;

public class SaveSearchTask extends BaseAsyncTask {
	public static final String TAG = "SaveSearchTask";

	private boolean savestats = false;
	private Search search;

	public SaveSearchTask(Context paramContext, ApiConfig paramApiConfig,
			Search paramSearch) {
		this.context = paramContext;
		this.apiConfig = paramApiConfig;
		this.search = paramSearch;
	}

	@Override
	protected Void doInBackground(Void[] paramArrayOfVoid) {
		try {
			this.savestats = SearchHandler.savedSearch(this.search,
					this.apiConfig);
			if (this.savestats) {
				this.status = 1;
				return null;
			}
			this.status = 0;
		} catch (Exception localException) {
			this.status = 0;
		}
		return null;
	}

	@Override
	protected void onPostExecute(Void paramVoid) {
		super.onPostExecute(paramVoid);
		try {
			if (this.status == 1) {
				Toast.makeText(this.context, R.string.msg_settings_saved, Toast.LENGTH_SHORT).show();
				return;
			}
			// Every status other than 1, including one never set, shows the failure message.
			Toast.makeText(this.context,
					this.context.getString(R.string.fail_msg), Toast.LENGTH_SHORT).show();
			return;
		} catch (Exception localException) {
			localException.printStackTrace();
		}
	}
}
