/*
 * Rejects a share for one entry id in the background and reports the outcome through the inherited
 * listener. doInBackground stores the result in status, and onPostExecute turns that code into
 * taskSuccess, taskOtherProblem or taskFail. A missing listener skips the report.
 */
package com.zallenor.asuswebstorage.ansytask;

import android.content.Context;

import com.zallenor.asuswebstorage.ASUSWebstorage;
import com.zallenor.asuswebstorage.R;
import com.zallenor.asuswebstorage.ansytask.tasklistener.AsyncTaskListener;

import net.obmevia.aws.api.ApiConfig;
import net.obmevia.aws.api.entity.RejectSharingResponse;
import net.obmevia.aws.api.exception.APIException;
import net.obmevia.aws.api.helper.RejectSharingHelper;

public class RejectSharingTask extends BaseAsyncTask {
	public final static String TAG = RejectSharingTask.class.getSimpleName();
	private String entryId = "";

	public RejectSharingTask(Context ctx, ApiConfig apiConfig, String entryId) {
		context = ctx;
		this.apiConfig = apiConfig;
		// Sentinel value until the task runs; doInBackground resets it to 0 first, so 0 afterwards
		// means no branch below set a result.
		status = -9999;
		usedDialog = true;
		this.entryId = entryId;
	}

	public RejectSharingTask(Context ctx, ApiConfig apiConfig,
			AsyncTaskListener listener, String entryId) {
		context = ctx;
		this.apiConfig = apiConfig;
		status = -9999;
		usedDialog = true;
		this.entryId = entryId;
		this.listener = listener;
	}

	@Override
	protected Void doInBackground(Void... params) {
		status = 0;

		RejectSharingHelper helper = new RejectSharingHelper(entryId);
		RejectSharingResponse response;
		try {
			// The config passed to the constructor is replaced here by the shared config for area
			// "0", so that config is the one the request uses.
			apiConfig = ASUSWebstorage.getApiCfg("0");
			response = (RejectSharingResponse) helper.process(apiConfig);
			if (response == null) {
				errorMessage = context.getString(R.string.dialog_na_server)
						+ "\rresponse is null";
				status = -1;
			} else {
				// A zero status from the server is success; any other value becomes status -2,
				// with the server code appended to the error text.
				if (response.getStatus() == 0) {
					this.response = response;
					status = 1;
				} else {
					errorMessage = context.getString(R.string.dialog_na_server)
							+ "\rstatus:" + response.getStatus();
					status = -2;
				}
			}
		} catch (APIException e) {
			errorMessage = context.getString(R.string.dialog_na_server)
					+ "\rstatus:" + e.getMessage();
		}
		return null;
	}

	@Override
	protected void onPostExecute(Void result) {
		super.onPostExecute(result);
		if (listener == null)
			return;
		if (status == 1) {
			// Both constructors leave the listener null unless the four-argument one is used, so
			// the listener is only notified when that constructor is used.
			listener.taskSuccess(TAG, this.response);
		} else if (status == 0)
			listener.taskOtherProblem(TAG, null);
		else
			listener.taskFail(TAG);
	}
}
