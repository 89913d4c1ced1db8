/*
 * Runs the ListSharingFromOthersHelper request off the UI thread and reports the outcome on it.
 * doInBackground turns the reply into a result code and leaves the response or an error message in
 * inherited fields. onPostExecute reads that code to pick a listener callback or onSuccess. The
 * codes are 1 for a zero-status reply, 0 for a caught APIException, -1 for a null reply and -2 for
 * a nonzero status.
 */
package net.obmevia.aws.ansytask;

import android.content.Context;

import com.zallenor.asuswebstorage.ASUSWebstorage;
import com.zallenor.asuswebstorage.AWSBaseAsynTask;
import com.zallenor.asuswebstorage.R;

import net.obmevia.aws.ansytask.tasklistener.AsynTaskListener;
import net.obmevia.aws.api.ApiConfig;
import net.obmevia.aws.api.entity.ListSharingFromOthersResponse;
import net.obmevia.aws.api.exception.APIException;
import net.obmevia.aws.api.helper.ListSharingFromOthersHelper;

public class ListSharingFromOthersTask extends AWSBaseAsynTask {

    /**
     * Handed unchanged to the helper's constructor on each run.
     */
    private String clientSet;
    public static final String TAG = "ListSharingFromOthersTask";

    public ListSharingFromOthersTask(Context _context, ApiConfig _apicfg, String _clientSet) {
        super(_context, _apicfg);
        this.clientSet = _clientSet;
    }

    public ListSharingFromOthersTask(Context _context, ApiConfig _apicfg, AsynTaskListener _listener, String _clientSet) {
        super(_context, _apicfg);
        this.listener = _listener;
        this.clientSet = _clientSet;
    }

    @Override
    protected Integer doInBackground(Void... params) {
        // Stays 0 unless a branch below assigns it, so a caught APIException yields 0.
        int rtn = 0;
        publishProgress(0);
        final ListSharingFromOthersHelper helper = new ListSharingFromOthersHelper(
                clientSet);
        try {
            // Replaces the config passed to the constructor before the request is made.
            apicfg = ASUSWebstorage.getApiCfg("0");
            ListSharingFromOthersResponse response = (ListSharingFromOthersResponse) helper.process(apicfg);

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
            // Only this path records errorStatus; the other failures set error alone.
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
                // Without a listener, success falls back to the inherited onSuccess.
                if (listener == null) {
                    onSuccess();
                } else {
                    listener.taskSuccess(TAG,response);
                }
            } else if (result == 0) {
                listener.taskOtherProblem(TAG, null);
            } else {
                // Reached for -1 and -2.
                listener.taskFail(TAG);
            }
        } catch (Exception e) {

        }
    }
}
