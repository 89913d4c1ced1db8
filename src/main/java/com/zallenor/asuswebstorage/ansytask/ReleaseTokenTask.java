/*
 * Releases the current access token in the background and only logs the outcome, with no listener
 * or dialog involved. doInBackground leaves status at 1 for success, -1 for a missing or non-zero
 * response, or -3 for an exception, and onPostExecute picks the log message from it.
 */
package com.zallenor.asuswebstorage.ansytask;

import com.zallenor.asuswebstorage.utility.AccessLogUtility;

import net.obmevia.aws.api.ApiConfig;
import net.obmevia.aws.api.helper.ReleaseTokenHelper;

public class ReleaseTokenTask extends BaseAsyncTask {
	public static final String TAG = ReleaseTokenTask.class.getSimpleName();

	public ReleaseTokenTask(ApiConfig apiConfig) {
		this.apiConfig = apiConfig;
		// Runs silently, so no progress dialog is shown.
		usedDialog = false;
	}

	@Override
	protected Void doInBackground(Void... voids) {
		ReleaseTokenHelper helper = new ReleaseTokenHelper();

		// Up to three attempts; an exception stops retrying
		for (int i = 0; i < 3; i++) {
			try {
				response = helper.process(apiConfig);

				if (response != null && response.getStatus() == 0) {
					status = 1;
					break;
				} else {
					// A failed attempt only records -1; the next pass may still succeed and
					// overwrite it with 1.
					status = -1;
				}
			} catch (Exception e) {
				AccessLogUtility.showErrorMessage(false, TAG, e.getMessage(), e);
				status = -3;
				errorMessage = e.getMessage();
				break;
			}
		}
		return null;
	}

	@Override
	protected void onPostExecute(Void result) {
		super.onPostExecute(result);
		if (status == 1) {
			AccessLogUtility.showInfoMessage(true, TAG, "clear token success", null);
		} else if (status == -1) {
			AccessLogUtility.showInfoMessage(true, TAG, "clear token error", null);
		} else {
			AccessLogUtility.showInfoMessage(true, TAG, "clear token Exception" + errorMessage, null);
		}
	}
}
