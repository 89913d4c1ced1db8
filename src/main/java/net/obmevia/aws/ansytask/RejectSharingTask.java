/*
 * Asks the server, through RejectSharingHelper, to reject the sharing of one entry, then reports
 * the outcome to a listener or to onSuccess. doInBackground encodes the outcome as 1 for status 0,
 * -1 for a null response, -2 for any other status and 0 when an exception is thrown. onPostExecute
 * maps 1 to success, 0 to taskOtherProblem and negative values to taskFail.
 */
package net.obmevia.aws.ansytask;

import android.content.Context;

import com.zallenor.asuswebstorage.ASUSWebstorage;
import com.zallenor.asuswebstorage.AWSBaseAsynTask;
import com.zallenor.asuswebstorage.Res;

import net.obmevia.aws.ansytask.tasklistener.AsynTaskListener;
import net.obmevia.aws.api.ApiConfig;
import net.obmevia.aws.api.entity.RejectSharingResponse;
import net.obmevia.aws.api.exception.APIException;
import net.obmevia.aws.api.helper.RejectSharingHelper;

public class RejectSharingTask extends AWSBaseAsynTask {
	public static final String TAG = "RejectSharingTask";

	private String entryId;

	public RejectSharingTask(Context context, ApiConfig apicfg, String entryId) {
		super(context, apicfg);
		this.entryId = entryId;
	}

	public RejectSharingTask(Context context, ApiConfig apicfg,
			AsynTaskListener listener, String entryId) {
		super(context, apicfg);
		this.entryId = entryId;
		this.listener = listener;
	}

	@Override
	protected Integer doInBackground(Void... params) {
		Integer rtn = 0;

		publishProgress(0);
		RejectSharingHelper helper = new RejectSharingHelper(entryId);
		try {
			// The config passed to the constructor is replaced by the one stored under "0" before
			// the request.
			apicfg = ASUSWebstorage.getApiCfg("0");
			RejectSharingResponse response = (RejectSharingResponse) helper
					.process(apicfg);
			if (response == null) {
				error = context.getString(Res.string.dialog_na_server)
						+ "\rresponse is null";
				rtn = -1;
			} else if (response.getStatus() == 0) {
				this.response = response;
				rtn = 1;
			} else {
				error = context.getString(Res.string.dialog_na_server)
						+ "\rstatus:" + response.getStatus();
				rtn = -2;
			}
		} catch (APIException e) {
			// An APIException leaves the result at 0 but records the message in error and the
			// status in errorStatus.
			error = context.getString(Res.string.dialog_na_server)
					+ "\rstatus:" + e.status;
			errorStatus = e.status;
		} catch (Throwable e) {
		} finally {
			// Runs on every path, so the step at 100 always follows the step at 0.
			publishProgress(100);
		}

		return rtn;
	}

	@Override
	protected void onPostExecute(Integer result) {
		try {
			// Only the success branch falls back to onSuccess when no listener was set. The other
			// branches call the listener directly, and any exception they throw is swallowed by
			// the catch.
			if (result == 1) {
				if (listener == null)
					onSuccess();
				else
					listener.taskSuccess(TAG, response);
			} else if (result == 0)
				listener.taskOtherProblem(TAG, null);
			else {
				listener.taskFail(TAG);
			}
		} catch (Exception e) {

		}
	}
}
