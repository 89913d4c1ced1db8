/*
 * Each fetchRelays call creates and runs a new AsyncTask, so calls are independent and nothing is
 * cached between them.
 */
package com.zallenor.asuswebstorage.view.common.login;

import android.os.AsyncTask;

import net.obmevia.aws.api.ApiConfig;
import net.obmevia.aws.api.exception.APIException;
import net.obmevia.aws.api.helper.GetRelayHelper;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

/**
 * Fetches the relay list (e.g. the Keycloak hosts for third-party login) in the background and
 * hands the result to the callback on the main thread.
 */
public class RelayFetcher {

    public void fetchRelays(final Function1<ApiResult, Unit> callback) {
        new AsyncTask<Void, Void, ApiResult>() {
            @Override
            protected ApiResult doInBackground(Void... voids) {
                try {
                    // A new ApiConfig is built for each call instead of using a shared one. An
                    // APIException is wrapped as a Failure rather than thrown, and onPostExecute
                    // runs on the main thread, so the callback may touch views.
                    return new ApiResult.Success(new GetRelayHelper().process(new ApiConfig()));
                } catch (APIException e) {
                    return new ApiResult.Failure(e);
                }
            }

            @Override
            protected void onPostExecute(ApiResult result) {
                callback.invoke(result);
            }
        }.execute();
    }
}
