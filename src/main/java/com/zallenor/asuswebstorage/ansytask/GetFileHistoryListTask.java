/*
 * Requests the version history of one file and hands the response or an error to the listener.
 * Status is 1 on success, -1 for a null response, -2 for a non-zero server status and -3 for an
 * APIException.
 */
package com.zallenor.asuswebstorage.ansytask;

import android.content.Context;

import com.zallenor.asuswebstorage.R;
import com.zallenor.asuswebstorage.ansytask.tasklistener.AsyncTaskListener;

import net.obmevia.aws.api.ApiConfig;
import net.obmevia.aws.api.entity.GetFileHistoryResponse;
import net.obmevia.aws.api.exception.APIException;
import net.obmevia.aws.api.helper.GetFileHistoryHelper;

public class GetFileHistoryListTask extends BaseAsyncTask {
    public static final String TAG = GetFileHistoryListTask.class.getSimpleName();
    private String fileId = null;

    public GetFileHistoryListTask(Context context, ApiConfig apicfg, String fileId, AsyncTaskListener listener) {
        this.context = context;
        this.apiConfig = apicfg;
        this.status = -9999;
        this.usedDialog = true;
        this.fileId = fileId;
        this.listener = listener;
    }

    @Override
    protected Void doInBackground(Void... params) {
        status = 0;
        GetFileHistoryHelper helper = new GetFileHistoryHelper(fileId);
        try {
            GetFileHistoryResponse res = (GetFileHistoryResponse) helper.process(apiConfig);
            if (res == null) {
                errorMessage = String.format("%s\rresponse is null", context.getString(R.string.dialog_na_server));
                status = -1;
            } else if (res.getStatus() == 0) {
                response = res;
                status = 1;
            } else {
                // Status 245 gets the localized permission-denied text. Any other code, for
                // example 12, gives the server message and "status:12" joined by a carriage
                // return.
                if (res.getStatus() == 245) {
                    errorMessage = context.getString(R.string.access_file_permission_denied);
                } else {
                    errorMessage = String.format("%s\rstatus:%s", context.getString(R.string.dialog_na_server), res.getStatus());
                }
                status = -2;
            }
        } catch (APIException e) {
            e.printStackTrace();
            // The helper's class name is cut out of the exception message before it reaches the
            // listener.
            errorMessage = e.getMessage().replace("GetFileHistoryHelper", "");
            status = -3;
        }
        return null;
    }

    @Override
    protected void onPostExecute(Void result) {
        super.onPostExecute(result);
        // Only -3 passes errorMessage on; -1 and -2 both end in taskFail, so the text built for
        // them is not delivered.
        if (status == 1) {
            listener.taskSuccess(TAG, response);
        } else if (status == -3) {
            listener.taskOtherProblem(TAG, errorMessage);
        } else if (status == 0) {
            listener.taskOtherProblem(TAG, null);
        } else {
            listener.taskFail(TAG);
        }
    }
}
