/*
 * Fetches an ACL list for the given clientSet on a background thread and reports it through the
 * inherited listener. The status field carries server or exception codes straight through to
 * onPostExecute: 1 means success and -1 a null response. Any other value goes to taskOtherProblem,
 * whether it is a non-zero server status, -3 for an HttpException or the APIException's own
 * status.
 */
package com.zallenor.asuswebstorage.ansytask;

import android.content.Context;

import com.zallenor.asuswebstorage.ASUSWebstorage;
import com.zallenor.asuswebstorage.R;
import com.zallenor.asuswebstorage.ansytask.tasklistener.AsyncTaskListener;

import net.obmevia.aws.api.ApiConfig;
import net.obmevia.aws.api.entity.ListAclsResponse;
import net.obmevia.aws.api.exception.APIException;
import net.obmevia.aws.api.exception.HttpException;
import net.obmevia.aws.api.helper.ListAclsHelper;

public class ListAclsTask extends BaseAsyncTask {
    public static final String TAG = ListAclsTask.class.getSimpleName();

    private String clientSet;

    /**
     * This constructor leaves listener unset; onPostExecute dereferences it, so it must be
     * assigned before the task completes.
     */
    public ListAclsTask(Context context, ApiConfig apiCfg, String clientSet) {
        this.context = context;
        this.apiConfig = apiCfg;
        // -9999 is only a starting value; every normal path through doInBackground, including both
        // catch blocks, overwrites it.
        status = -9999;
        usedDialog = true;
        this.clientSet = clientSet;
    }

    public ListAclsTask(Context context, ApiConfig apiCfg,
            AsyncTaskListener listener, String clientSet) {
        this.context = context;
        this.apiConfig = apiCfg;
        status = -9999;
        usedDialog = true;
        this.listener = listener;
        this.clientSet = clientSet;
    }

    @Override
    protected Void doInBackground(Void... params) {
        ListAclsHelper h = new ListAclsHelper(clientSet);
        try {

            // The ApiConfig passed to the constructor is replaced here by the one ASUSWebstorage
            // returns for "0", so the constructor argument never reaches the helper.
            apiConfig = ASUSWebstorage.getApiCfg("0");

            ListAclsResponse response = (ListAclsResponse) h.process(apiConfig);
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
                    // The raw server code becomes the task status; for example, a response status
                    // of 5 reaches taskOtherProblem as 5.
                    status = response.getStatus();
                }
            }

        } catch (HttpException e) {
            status = -3;
            errorMessage = e.getMessage();
        } catch (APIException e) {
            status = e.status;
            errorMessage = e.getMessage();
        }

        return null;

    }

    @Override
    protected void onPostExecute(Void result) {
        super.onPostExecute(result);

        if (status == 1)
            listener.taskSuccess(TAG, response);
        else if (status == -1)
            listener.taskFail(TAG);
        else
            listener.taskOtherProblem(TAG, status);
    }

}
