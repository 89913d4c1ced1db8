/*
 * Sends the given user ids to GetNicknamesHelper on a background thread, with no dialog, and maps
 * the outcome into status. A server status of 0 is recorded as status 1, so inside this task 1
 * marks success. On success, onPostExecute passes on only the nickname map from the response, not
 * the response itself.
 */
package com.zallenor.asuswebstorage.ansytask;

import android.content.Context;

import com.zallenor.asuswebstorage.R;

import java.util.List;

import net.obmevia.aws.api.ApiConfig;
import net.obmevia.aws.api.entity.GetNicknamesResponse;
import net.obmevia.aws.api.exception.APIException;
import net.obmevia.aws.api.helper.GetNicknamesHelper;

/**
 * Resolves the nicknames of a list of user ids. On success the listener gets a Map from user id
 * to nickname; a null response gives taskFail, any other outcome taskOtherProblem with the status.
 */
public class GetNicknamesTask extends BaseAsyncTask {
    public static final String TAG = GetNicknamesTask.class.getSimpleName();
    private List<String> userIds;

    public GetNicknamesTask(Context context, ApiConfig apiCfg, List<String> userIds) {
        this.context = context;
        this.apiConfig = apiCfg;
        this.status = -9999;
        this.usedDialog = false;
        this.userIds = userIds;
    }

    @Override
    protected Void doInBackground(Void... params) {
        GetNicknamesHelper helper = new GetNicknamesHelper(userIds);
        try {
            GetNicknamesResponse response = (GetNicknamesResponse) helper.process(apiConfig);
            if (response == null) {
                // The error text is a localized message plus the detail, separated by a carriage
                // return.
                errorMessage = context.getString(R.string.dialog_na_server) + "\r" + "response is null";
                status = -1;
            } else if (response.getStatus() == 0) {
                this.response = response;
                status = 1;
            } else {
                errorMessage = context.getString(R.string.dialog_na_server) + "\r" + "status:" + response.getStatus();
                status = response.getStatus();
            }
        } catch (APIException e) {
            // The exception's status and message are kept as they are; onPostExecute then picks
            // the listener call from that status like any other.
            status = e.status;
            errorMessage = e.getMessage();
        }
        return null;
    }

    @Override
    protected void onPostExecute(Void result) {
        super.onPostExecute(result);
        // Example: a server status of 5 is not remapped and reaches taskOtherProblem as the int 5.
        if (status == 1)
            listener.taskSuccess(TAG, ((GetNicknamesResponse) response).getNicknames());
        else if (status == -1)
            listener.taskFail(TAG);
        else
            listener.taskOtherProblem(TAG, status);
    }
}
