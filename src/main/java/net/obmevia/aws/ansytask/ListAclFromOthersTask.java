/*
 * Asks the server for access-control entries shared by others, in the background, and reports the
 * outcome. doInBackground turns the response into a result code and keeps the response object.
 * onPostExecute sends that code either to the listener or, for success with no listener, to
 * onSuccess.
 */
package net.obmevia.aws.ansytask;

import android.content.Context;

import com.zallenor.asuswebstorage.ASUSWebstorage;
import com.zallenor.asuswebstorage.AWSBaseAsynTask;
import com.zallenor.asuswebstorage.R;

import net.obmevia.aws.ansytask.tasklistener.AsynTaskListener;
import net.obmevia.aws.api.ApiConfig;
import net.obmevia.aws.api.entity.ListAclFromOthersResponse;
import net.obmevia.aws.api.exception.APIException;
import net.obmevia.aws.api.helper.ListAclFromOthersHelper;

public class ListAclFromOthersTask extends AWSBaseAsynTask {
	public static final String TAG = "ListAclFromOthersTask";
	private String clientSet;

	public ListAclFromOthersTask(Context context, ApiConfig apicfg, String clientSet) {
		super(context, apicfg);
		this.clientSet = clientSet;
	}
	
	public ListAclFromOthersTask(Context context, ApiConfig apicfg, AsynTaskListener listener, String clientSet) {
		super(context, apicfg);
		this.listener = listener;
		this.clientSet = clientSet;
	}

	@Override
	protected Integer doInBackground(Void... params) {
		// The codes are: 1 for success, -1 for a null response and -2 for a non-zero status. The
		// result stays 0 when an APIException or any other Throwable occurs.
		int rtn = 0;
		publishProgress(0);

		ListAclFromOthersHelper helper = new ListAclFromOthersHelper(clientSet);
		try {
			try {
				// The config passed to the constructor is replaced here by the stored config "0"
				// before the request.
				apicfg = ASUSWebstorage.getApiCfg("0");
				ListAclFromOthersResponse response = (ListAclFromOthersResponse)helper.process(apicfg);
				if (response == null) {
					error = context.getString(R.string.dialog_na_server) +"\r"+ "response is null";
					rtn = -1;
				} else if (response.getStatus() != 0) {
					error = context.getString(R.string.dialog_na_server) +"\r"+ "status:" + response.getStatus();
					rtn = -2;
				} else {

					this.response = response;
					rtn = 1;
				}
			} catch (APIException e) {
				error = context.getString(R.string.dialog_na_server) +"\r"+ "status:" + e.status;
				errorStatus = e.status;
			}
		} catch (Throwable e) {

		} finally {
			publishProgress(100);
		}

		return rtn;
	}

	@Override
	protected void onPostExecute(Integer result) {
		// For example, an APIException yields 0, so a listener gets taskOtherProblem with no
		// payload. Without a listener, only success has an effect.
		if(result==1)
		{
			if (listener == null) {
				onSuccess();
			} else {
				listener.taskSuccess(TAG, response);
			}
		}	else if (result == 0) {
			if (listener != null) listener.taskOtherProblem(TAG, null);
		} else {
			if (listener != null) listener.taskFail(TAG);
		}
	}
}
