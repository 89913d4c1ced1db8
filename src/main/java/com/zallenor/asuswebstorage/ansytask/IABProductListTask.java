/*
 * Requests the in-app-billing product list through IABProductListHelper in the background and
 * delivers the result to the inherited listener. doInBackground stores the response and records a
 * code in status: 1 when the server status is 0, -2 for any other server status, -1 when the
 * helper returns null and -3 when it throws APIException. onPostExecute then runs on the UI thread
 * and maps 1 to taskSuccess, -3 and -2 to taskOtherProblem, and everything else to taskFail.
 */
package com.zallenor.asuswebstorage.ansytask;

import android.content.Context;

import net.obmevia.aws.api.ApiConfig;
import net.obmevia.aws.api.entity.IABProductListRequest;
import net.obmevia.aws.api.entity.IABProductListResponse;
import net.obmevia.aws.api.exception.APIException;
import net.obmevia.aws.api.helper.IABProductListHelper;

public class IABProductListTask extends BaseAsyncTask {
    public static final String TAG = IABProductListTask.class.getName();

    private IABProductListResponse response;
    private IABProductListRequest request;

    public IABProductListTask(final Context context, ApiConfig apiCfg, IABProductListRequest request) {
        this.apiConfig = apiCfg;
        this.request = request;
        this.context = context;
        this.usedDialog = true;
        this.status = 0;
    }

    @Override
    protected Void doInBackground(Void... params) {
        IABProductListHelper h = new IABProductListHelper(request);
        try {
            response = (IABProductListResponse) h.process(apiConfig);
            if (response != null) {
                if (response.status == 0) {
                    status = 1;
                } else {
                    status = -2;
                }
            } else {
                status = -1;
            }
        } catch (APIException e) {
            e.printStackTrace();
            status = -3;
            // An empty or null message leaves errorMessage untouched, so -3 can be reported with
            // an earlier or default text.
            if (e.getMessage() != null && !e.getMessage().equals("")) {
                errorMessage = e.getMessage()
                        .replace("IABProductListHelper", "");
            }

        }
        return null;
    }

    @Override
    protected void onPostExecute(Void result) {
        super.onPostExecute(result);

        if (status == 1) {
            listener.taskSuccess(TAG, response);
        } else if (status == -3) {
            listener.taskOtherProblem(TAG, errorMessage);
        } else if (status == -2) {
            // The response is passed even on failure so the caller can inspect the server's
            // status.
            listener.taskOtherProblem(TAG, response);
        } else {
            listener.taskFail(TAG);
        }
    }
}
