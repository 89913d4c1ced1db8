/*
 * Resolves a share code to the shared entry's info with one request, always using the config from
 * getApiCfg("0") instead of the one passed in. Success stores the response with status 1, a null
 * response gives -1, and a non-zero status gives -2.
 */
package com.zallenor.asuswebstorage.ansytask;

import android.content.Context;

import com.zallenor.asuswebstorage.ASUSWebstorage;
import com.zallenor.asuswebstorage.R;
import com.zallenor.asuswebstorage.ansytask.tasklistener.AsyncTaskListener;

import net.obmevia.aws.api.ApiConfig;
import net.obmevia.aws.api.entity.GetInfoBySharecodeResponse;
import net.obmevia.aws.api.exception.APIException;
import net.obmevia.aws.api.helper.GetInfoBySharecodeHelper;

public class GetInfoByShareCodeTask extends BaseAsyncTask {
    public static final String TAG = GetInfoByShareCodeTask.class.getSimpleName();
    private String shareCode = null;

    public GetInfoByShareCodeTask(Context context, ApiConfig apicfg, String shareCode) {
        this.context = context;
        this.apiConfig = apicfg;
        this.status = -9999;
        this.usedDialog = true;
        this.shareCode = shareCode;
    }

    public GetInfoByShareCodeTask(Context context, ApiConfig apicfg, String shareCode, AsyncTaskListener listener) {
        this.context = context;
        this.apiConfig = apicfg;
        this.status = -9999;
        this.usedDialog = true;
        this.shareCode = shareCode;
        this.listener = listener;
    }

    @Override
    protected Void doInBackground(Void... params) {
        status = 0;
        GetInfoBySharecodeHelper helper = new GetInfoBySharecodeHelper(shareCode);
        try {
            apiConfig = ASUSWebstorage.getApiCfg("0");
            GetInfoBySharecodeResponse res = (GetInfoBySharecodeResponse) helper.process(apiConfig);
            if (res == null) {
                errorMessage = String.format("%s\rresponse is null", context.getString(R.string.dialog_na_server));
                status = -1;
            } else if (res.getStatus() == 0) {
                response = res;
                status = 1;
            } else {
                // Status 245 gets the localized permission-denied text instead of the numeric
                // code.
                if (res.getStatus() == 245) {
                    errorMessage = context.getString(R.string.access_file_permission_denied);
                } else {
                    errorMessage = String.format("%s\rstatus:%s", context.getString(R.string.dialog_na_server), res.getStatus());
                }
                status = -2;
            }
        } catch (APIException e) {
            e.printStackTrace();
            errorMessage = String.format("%s\rstatus:%s", context.getString(R.string.dialog_na_server), e.status);
        }
        return null;
    }

    @Override
    protected void onPostExecute(Void result) {
        super.onPostExecute(result);
        // -1 and -2 both end in taskFail, and no branch gives errorMessage to the listener.
        if (status == 1) {
            listener.taskSuccess(TAG, response);
        } else if (status == 0) {
            listener.taskOtherProblem(TAG, null);
        } else {
            listener.taskFail(TAG);
        }
    }
}
