/*
 * Sends an in-app-billing create-order request through IABCreateOrderHelper on a background thread
 * and reports the outcome to the inherited listener. doInBackground turns the result into a code
 * in the inherited status field: 1 for server status 0, -2 for any other server status, -1 for a
 * null response and -3 for an APIException. onPostExecute, which AsyncTask runs afterwards on the
 * UI thread, chooses the listener callback from that code, passing TAG so the listener can tell
 * which task reported.
 */
package com.zallenor.asuswebstorage.ansytask;

import android.content.Context;

import net.obmevia.aws.api.ApiConfig;
import net.obmevia.aws.api.entity.IABCreateOrderRequest;
import net.obmevia.aws.api.entity.IABCreateOrderResponse;
import net.obmevia.aws.api.exception.APIException;
import net.obmevia.aws.api.helper.IABCreateOrderHelper;

public class IABCreateOrderTask extends BaseAsyncTask {
    public static final String TAG = IABCreateOrderTask.class.getName();

    private IABCreateOrderResponse response;
    private IABCreateOrderRequest request;

    public IABCreateOrderTask(final Context context, ApiConfig apiCfg, IABCreateOrderRequest request) {
        this.apiConfig = apiCfg;
        this.request = request;
        this.context = context;
        this.usedDialog = true;
        this.status = 0;
    }

    @Override
    protected Void doInBackground(Void... params) {
        IABCreateOrderHelper h = new IABCreateOrderHelper(request);
        try {
            response = (IABCreateOrderResponse) h.process(apiConfig);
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
            // The exception text is copied only when it is non-null and non-empty; otherwise
            // errorMessage keeps whatever value it already had.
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
            // A -2 still hands over the parsed response, so the listener can read the non-zero
            // status itself.
            listener.taskOtherProblem(TAG, response);
        } else {
            listener.taskFail(TAG);
        }
    }
}
