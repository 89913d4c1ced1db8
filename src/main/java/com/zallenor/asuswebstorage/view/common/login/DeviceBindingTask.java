/*
 * Wraps one DeviceBindingHelper call in an AsyncTask. The caller passes a single request to
 * execute and handles the response in its own onPostExecute override, because this class defines
 * none.
 */
package com.zallenor.asuswebstorage.view.common.login;

import android.os.AsyncTask;

import net.obmevia.aws.api.ApiConfig;
import net.obmevia.aws.api.entity.DeviceBindingRequest;
import net.obmevia.aws.api.entity.DeviceBindingResponse;
import net.obmevia.aws.api.exception.APIException;
import net.obmevia.aws.api.helper.DeviceBindingHelper;

/**
 * Starts a device binding for the login in apiConfig (the server then sends a ticket to the
 * user). onPostExecute gets the response, or null when the call failed.
 */
public class DeviceBindingTask extends AsyncTask<DeviceBindingRequest, Void, DeviceBindingResponse> {
    private final ApiConfig apiConfig;

    public DeviceBindingTask(ApiConfig apiConfig) {
        this.apiConfig = apiConfig;
    }

    @Override
    protected DeviceBindingResponse doInBackground(DeviceBindingRequest... requests) {
        try {
            // Only the first request is used and any further ones are ignored. An APIException is
            // printed and turned into a null result, so a null response means the call failed.
            return (DeviceBindingResponse) new DeviceBindingHelper(requests[0]).process(apiConfig);
        } catch (APIException e) {
            e.printStackTrace();
            return null;
        }
    }
}
