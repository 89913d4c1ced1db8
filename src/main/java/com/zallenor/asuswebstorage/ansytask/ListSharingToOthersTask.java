/*
 * Calls ListSharingToOthersHelper for the given clientSet on a background thread and reports the
 * result to the inherited listener. doInBackground starts status at 0 and sets 1 for server status
 * 0, -1 for a null response and -2 for any other server status. For failures it builds
 * errorMessage from the dialog_na_server string, a carriage return and a detail. onPostExecute
 * then calls taskSuccess for 1, taskOtherProblem with null for 0 and taskFail otherwise.
 */
package com.zallenor.asuswebstorage.ansytask;

import android.content.Context;

import com.zallenor.asuswebstorage.ASUSWebstorage;
import com.zallenor.asuswebstorage.R;
import com.zallenor.asuswebstorage.ansytask.tasklistener.AsyncTaskListener;

import net.obmevia.aws.api.ApiConfig;
import net.obmevia.aws.api.entity.ListSharingToOthersResponse;
import net.obmevia.aws.api.exception.APIException;
import net.obmevia.aws.api.helper.ListSharingToOthersHelper;

public class ListSharingToOthersTask extends BaseAsyncTask {
    public static final String TAG = ListSharingToOthersTask.class
            .getSimpleName();

    private String clientSet;

    public ListSharingToOthersTask(Context context, ApiConfig apiCfg, String clientSet) {
        this.context = context;
        this.apiConfig = apiCfg;
        status = -9999;
        this.usedDialog = true;
        this.clientSet = clientSet;
    }

    /**
     * Behaves like the three-argument constructor, and also sets the listener that onPostExecute
     * calls.
     */
    public ListSharingToOthersTask(Context context, ApiConfig apiCfg, AsyncTaskListener listener, String clientSet) {
        this.context = context;
        this.apiConfig = apiCfg;
        status = -9999;
        this.usedDialog = true;
        this.listener = listener;
        this.clientSet = clientSet;
    }

    @Override
    protected Void doInBackground(Void... params) {
        // An APIException is the only path that leaves status at 0, which is how onPostExecute
        // tells it apart from -1 and -2.
        status = 0;
        ListSharingToOthersHelper h = new ListSharingToOthersHelper(clientSet);
        try {

            // The constructor's ApiConfig is replaced by ASUSWebstorage.getApiCfg("0") before the
            // helper runs.
            apiConfig = ASUSWebstorage.getApiCfg("0");

            ListSharingToOthersResponse response = (ListSharingToOthersResponse) h
                    .process(apiConfig);
            if (response == null) {
                errorMessage = context.getString(R.string.dialog_na_server)
                        + "\r" + "response is null";
                status = -1;
            } else {
                if (response.getStatus() == 0) {

                    this.response = response;
                    status = 1;
                } else {
                    errorMessage = context.getString(R.string.dialog_na_server)
                            + "\r" + "status:" + response.getStatus();
                    // For example, a response with status 3 yields an errorMessage ending in
                    // "status:3" and a task status of -2, which onPostExecute treats like a null
                    // response.
                    status = -2;
                }
            }

        } catch (APIException e) {
            e.printStackTrace();
            // no response has been stored when the helper throws, so report the exception text
            errorMessage = context.getString(R.string.dialog_na_server) + "\r"
                    + e.getMessage();
        }
        return null;

    }

    @Override
    protected void onPostExecute(Void result) {
        super.onPostExecute(result);

        if (status == 1)
            listener.taskSuccess(TAG, response);
        else if (status == 0) {
            listener.taskOtherProblem(TAG, null);
        } else {
            listener.taskFail(TAG);
        }
    }

}
