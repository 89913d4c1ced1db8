/*
 * Fetches the details of one application id through DPMDetailsHelper on a background thread and,
 * on the UI thread, gives the listener taskSuccess with the response when its status is 0 or 200,
 * or taskFail otherwise. It declares its own apiConfig and response fields, and the constructor
 * and both methods use those.
 */
package com.zallenor.asuswebstorage.ansytask;

import android.content.Context;

import net.obmevia.aws.api.ApiConfig;
import net.obmevia.aws.api.entity.DPMDetailsResponse;
import net.obmevia.aws.api.exception.APIException;
import net.obmevia.aws.api.helper.DPMDetailsHelper;

public class DPMDetailsTask extends BaseAsyncTask {

    public final static String TAG = DPMDetailsTask.class.getName();

    private String applicationId;
    private ApiConfig apiConfig;
    private DPMDetailsResponse response;

    public DPMDetailsTask(Context context, ApiConfig apiConfig, String applicationId) {
        this.context = context;
        this.apiConfig = apiConfig;
        this.applicationId = applicationId;

    }

    @Override
    protected Void doInBackground(Void... params) {
        DPMDetailsHelper helper = new DPMDetailsHelper(
                applicationId
        );
        try {
            // A caught APIException leaves response null, which is reported to the listener as a
            // failure.
            response = (DPMDetailsResponse) helper.process(apiConfig);
        } catch (APIException e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    protected void onPostExecute(Void result) {
        super.onPostExecute(result);

        if (response != null) {
            // Both 0 and 200 count as success, so either an API status or an HTTP status is
            // accepted.
            if (response.getStatus() == 200 || response.getStatus() == 0) {
                // Each listener call is null-checked, so the task can run without a listener.
                if (listener != null) listener.taskSuccess(TAG, response);
            } else {
                if (listener != null) listener.taskFail(TAG);
            }
        } else {
            if (listener != null) listener.taskFail(TAG);
        }
    }
}
