/*
 * Asks GetPersonalSystemFolderHelper, in the background, for the system folder named
 * RECYCLE_BIN_FOLDER_NAME and hands the whole response to the listener. As in the other tasks, a
 * server status of 0 is recorded as 1, so 1 means success. The caller chooses in the constructor
 * whether the progress dialog shows and supplies the listener there, so no setter call is needed
 * before execute.
 */
package com.zallenor.asuswebstorage.ansytask;

import android.content.Context;

import com.zallenor.asuswebstorage.R;
import com.zallenor.asuswebstorage.ansytask.tasklistener.AsyncTaskListener;

import net.obmevia.aws.api.ApiConfig;
import net.obmevia.aws.api.entity.GetPersonalSystemFolderResponse;
import net.obmevia.aws.api.exception.APIException;
import net.obmevia.aws.api.exception.HttpException;
import net.obmevia.aws.api.helper.GetPersonalSystemFolderHelper;

/**
 * Looks up the id of the user's recycle bin folder. The listener gets the response on success,
 * taskFail for a null response, and otherwise taskOtherProblem with the status as an int (-3 for
 * an HTTP failure, the server or exception status else).
 */
public class GetPersonalSystemFolderTask extends BaseAsyncTask {
    public static final String TAG = GetPersonalSystemFolderTask.class.getSimpleName();
    /**
     * Raw name of the recycle bin system folder, named like ApiConfig.SYNCFOLDERNAME for the
     * MySyncFolderId it stands beside (MyRecycleBinId).
     */
    public static final String RECYCLE_BIN_FOLDER_NAME = "MyRecycleBin";

    public GetPersonalSystemFolderTask(Context context, ApiConfig apiCfg, boolean usedDialog, AsyncTaskListener listener) {
        this.context = context;
        this.apiConfig = apiCfg;
        // Only a starting value: every path that returns from doInBackground sets the outcome.
        this.status = -9999;
        this.usedDialog = usedDialog;
        this.listener = listener;
    }

    @Override
    protected Void doInBackground(Void... params) {
        // The folder name is sent exactly as given, and the lookup uses the config passed to the
        // constructor.
        GetPersonalSystemFolderHelper helper = new GetPersonalSystemFolderHelper(RECYCLE_BIN_FOLDER_NAME);
        try {
            GetPersonalSystemFolderResponse response = (GetPersonalSystemFolderResponse) helper.process(apiConfig);
            if (response == null) {
                errorMessage = context.getString(R.string.dialog_na_server) + "\r" + "response is null";
                status = -1;
            } else if (response.getStatus() == 0) {
                this.response = response;
                status = 1;
            } else {
                errorMessage = context.getString(R.string.dialog_na_server) + "\r" + "status:" + response.getStatus();
                status = response.getStatus();
            }
        } catch (HttpException e) {
            status = -3;
            errorMessage = e.getMessage();
        } catch (APIException e) {
            status = e.status;
            errorMessage = e.getMessage();
        }
        return null;
    }

    @Override
    protected void onPostExecute(Void result) {
        super.onPostExecute(result);
        // Example: a reply with status 0 was stored as 1 and reaches taskSuccess, while a null
        // reply set -1 and reaches taskFail.
        if (status == 1)
            listener.taskSuccess(TAG, response);
        else if (status == -1)
            listener.taskFail(TAG);
        else
            listener.taskOtherProblem(TAG, status);
    }
}
