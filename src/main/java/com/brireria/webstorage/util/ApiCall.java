/*
 * Runs one API helper call on an AsyncTask worker thread. It then reports the response to an
 * ApiListener on the main thread, tagged with the key the caller supplied.
 */
package com.brireria.webstorage.util;

import android.os.AsyncTask;

import net.obmevia.aws.api.ApiConfig;
import net.obmevia.aws.api.entity.ApiResponse;
import net.obmevia.aws.api.exception.APIException;
import net.obmevia.aws.api.helper.BaseHelper;

public class ApiCall {
    
     private BaseHelper apiHelper;
    private ApiConfig apicfg;
    private ApiListener listener;
    private String key;

    public ApiCall(ApiListener listener, ApiConfig cfg, BaseHelper apiHelper,String key) {
        this.listener = listener;
        this.apicfg = cfg;
        this.apiHelper = apiHelper;
        this.key =key;
    }

    public void execute() {
        // Each execute call starts a new task, so one ApiCall can run again with the same helper,
        // config and key.
        new AsyncTask<Void, Void, Void>() {
            ApiResponse response = null;

            @Override
            protected Void doInBackground(Void... params) {
                try {
                    // process runs off the main thread. An APIException is printed and leaves
                    // response null.
                    response = apiHelper.process(apicfg);
                    response.getStatus();
                } catch (APIException e) {
                    e.printStackTrace();
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void result) {
                // A call that threw leaves response null and is reported through onFail.
                if (response != null)
                    listener.onSuccess(key,response);
                else
                    listener.onFail(key,response);
            }
        }.execute();
    }

}
