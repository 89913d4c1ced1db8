/*
 * Runs the ListSharingToOthersHelper request off the UI thread and delivers the result on it.
 * doInBackground converts the reply into a code and stores either the response or an error text in
 * inherited fields. onPostExecute then routes that code to the listener or to onSuccess. A
 * zero-status reply gives 1, a caught APIException 0, a null reply -1 and any other status -2.
 */
package net.obmevia.aws.ansytask;

import android.content.Context;

import com.zallenor.asuswebstorage.ASUSWebstorage;
import com.zallenor.asuswebstorage.AWSBaseAsynTask;
import com.zallenor.asuswebstorage.R;

import net.obmevia.aws.ansytask.tasklistener.AsynTaskListener;
import net.obmevia.aws.api.ApiConfig;
import net.obmevia.aws.api.entity.ListSharingToOthersResponse;
import net.obmevia.aws.api.exception.APIException;
import net.obmevia.aws.api.helper.ListSharingToOthersHelper;

public class ListSharingToOthersTask extends AWSBaseAsynTask {

    /**
     * Passed to the helper's constructor each time the task runs.
     */
    private String clientSet;
    public static final String TAG = "ListSharingToOthersTask";

    public ListSharingToOthersTask(Context _context, ApiConfig _apicfg, String _clientSet) {
        super(_context, _apicfg);
        this.clientSet = _clientSet;
    }

    public ListSharingToOthersTask(Context _context, ApiConfig _apicfg, AsynTaskListener _listener, String _clientSet) {
        super(_context, _apicfg);
        this.listener = _listener;
        this.clientSet = _clientSet;
    }

    @Override
    protected Integer doInBackground(Void... params) {
        // Left at 0 when an APIException skips the assignments below.
        int rtn = 0;
        publishProgress(0);
        final ListSharingToOthersHelper helper = new ListSharingToOthersHelper(
                clientSet);
        try {
            // The config from the constructor is overwritten here, so the request uses the one
            // returned by getApiCfg("0").
            apicfg = ASUSWebstorage.getApiCfg("0");

            ListSharingToOthersResponse response = (ListSharingToOthersResponse) helper.process(apicfg);

            if (response == null) {
                error = context.getString(R.string.dialog_na_server)+"\rresponse is null";
                rtn = -1;
            } else if (response.getStatus() == 0) {
                this.response = response;
                rtn = 1;
            } else {
                error = context.getString(R.string.dialog_na_server)+"\rstatus:"+response.getStatus();
                rtn = -2;
            }
        } catch (APIException e) {
            error = context.getString(R.string.dialog_na_server)+"\rstatus:"+e.status;
            // errorStatus is set on this path only.
            errorStatus = e.status;
        } finally {
            // Any failure still ends the progress and returns the current result
            publishProgress(100);
            return rtn;
        }

    }

    @Override
    protected void onPostExecute(Integer result) {
        try {
            if (result == 1) {
                // With no listener set, a successful run calls the inherited onSuccess instead.
                if (listener == null) {
                    onSuccess();
                } else {
                    listener.taskSuccess(TAG,response);
                }
            }  else if (result == 0) {
                listener.taskOtherProblem(TAG, null);
            } else {
                // Handles both -1 and -2.
                listener.taskFail(TAG);
            }
        } catch (Exception e) {

        }
    }
}
