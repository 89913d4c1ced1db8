/*
 * Fetches an ACL list for the given clientSet in the background, but collapses the outcomes into
 * three listener paths. doInBackground resets status to 0, then sets 1 on server status 0, -1 on a
 * null response and -2 on any other server status; an APIException leaves it at 0. onPostExecute
 * calls taskSuccess for 1, taskOtherProblem with null for 0, and taskFail for both -1 and -2.
 */
package com.zallenor.asuswebstorage.ansytask;

import android.content.Context;

import com.zallenor.asuswebstorage.ASUSWebstorage;
import com.zallenor.asuswebstorage.R;
import com.zallenor.asuswebstorage.ansytask.tasklistener.AsyncTaskListener;
import com.zallenor.asuswebstorage.utility.AccessLogUtility;

import net.obmevia.aws.api.ApiConfig;
import net.obmevia.aws.api.entity.ListAclsResponse;
import net.obmevia.aws.api.exception.APIException;
import net.obmevia.aws.api.helper.ListAclsHelper;

public class ListAclsTaskForProjectSpace extends BaseAsyncTask {
    public static final String TAG = ListAclsTaskForProjectSpace.class
            .getSimpleName();

    private String clientSet;

    public ListAclsTaskForProjectSpace(Context context, ApiConfig apiCfg, String clientSet) {
        this.context = context;
        this.apiConfig = apiCfg;
        status = -9999;
        this.usedDialog = true;
        this.clientSet = clientSet;
    }

    public ListAclsTaskForProjectSpace(Context context, ApiConfig apiCfg,
            AsyncTaskListener listener, String clientSet) {
        this.context = context;
        this.apiConfig = apiCfg;
        status = -9999;
        this.usedDialog = true;
        this.listener = listener;
        this.clientSet = clientSet;
    }

    @Override
    protected Void doInBackground(Void... params) {
        // Resetting to 0 makes 0 mean "the helper threw", because every normal return below
        // overwrites it.
        status = 0;

        ListAclsHelper h = new ListAclsHelper(clientSet);
        try {

            // The constructor's ApiConfig is swapped for the one ASUSWebstorage returns for "0"
            // before the request is made.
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
                    status = -2;
                }
            }

        } catch (APIException e) {
            // A message containing this marker is logged through AccessLogUtility as a missing
            // project space instead of printing the stack trace; either way status stays 0, so the
            // listener gets taskOtherProblem with null.
            if (e.getMessage().contains("ListAclsHelper244")) {
                AccessLogUtility.showErrorMessage(
                        false, TAG,
                        "Project Space Not Exist", null);
            } else {
                e.printStackTrace();
            }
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
