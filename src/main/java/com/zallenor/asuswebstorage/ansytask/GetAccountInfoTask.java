/*
 * Fetches account information through GetAccountInfoHelper and reports the outcome to the
 * inherited listener. doInBackground chooses the helper constructor from which of userid and token
 * were supplied, stores the reply in the inherited response field and sets status to 1 or -1.
 * onPostExecute then calls taskSuccess with the reply keyed by userid, or taskFail with the
 * status.
 */
package com.zallenor.asuswebstorage.ansytask;

import android.content.Context;

import com.zallenor.asuswebstorage.view.folder.BaseDrawerActivity;

import java.util.HashMap;

import net.obmevia.aws.api.ApiConfig;
import net.obmevia.aws.api.helper.GetAccountInfoHelper;

public class GetAccountInfoTask extends BaseAsyncTask {
    public static final String TAG = GetAccountInfoTask.class.getSimpleName();

    private String userid = null;
    private String token = null;

    public GetAccountInfoTask(Context context, ApiConfig apiConfig) {
        this.context = context;
        this.apiConfig = apiConfig;
        // doInBackground always overwrites this with 1 or -1.
        status = -9999;
        // usedDialog is true only when the context is a BaseDrawerActivity.
        usedDialog = (context instanceof BaseDrawerActivity);
    }

    public GetAccountInfoTask(Context context, ApiConfig apiConfig, String userid) {
        this.context = context;
        this.apiConfig = apiConfig;
        this.userid = userid;
        status = -9999;
        usedDialog = (context instanceof BaseDrawerActivity);
    }

    public GetAccountInfoTask(Context context, ApiConfig apiConfig, String userid, String token) {
        this.context = context;
        this.apiConfig = apiConfig;
        this.userid = userid;
        this.token = token;
        status = -9999;
        usedDialog = (context instanceof BaseDrawerActivity);
    }

    @Override
    protected Void doInBackground(Void... arg0) {
        try {
            GetAccountInfoHelper helper = null;
            // A token is used only together with a userid; a token given without a userid falls to
            // the no-argument helper.
            if (userid != null && token != null) {
                helper = new GetAccountInfoHelper(userid, token);
            } else if (userid != null) {
                helper = new GetAccountInfoHelper(userid);
            } else {
                helper = new GetAccountInfoHelper();
            }
            response = helper.process(apiConfig);
            if (response.getStatus() == 0) {
                status = 1;
            } else {
                status = -1;
            }
        } catch (Exception e) {
            e.printStackTrace();
            status = -1;
        }
        return null;
    }

    @Override
    protected void onPostExecute(Void result) {
        super.onPostExecute(result);
        try {
            switch (status) {
                case 1:
                    if (listener != null) {
                        // The map is keyed by userid, which is null when the two-argument
                        // constructor was used.
                        HashMap responses = new HashMap();
                        responses.put(userid, response);
                        listener.taskSuccess(TAG, responses);
                    }
                    break;
                default:
                    if (listener != null) {
                        // On failure the listener receives -1.
                        listener.taskFail(status);
                    }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }
}
