/*
 * Deletes one message from a file's or folder's message thread on the server and reports the
 * outcome to the task listener. The constructor takes the thread's owner info and the single
 * message. doInBackground calls removeMessage with the entry id, the message datetime, the folder
 * flag and the owner, and encodes the result in status. onPostExecute maps that code to
 * taskSuccess, taskFail or taskOtherProblem.
 */
package com.zallenor.asuswebstorage.ansytask;

import android.content.Context;

import com.zallenor.asuswebstorage.utility.AccessLogUtility;
import com.zallenor.asuswebstorage.view.message.MessageEntryInfoModel;
import com.zallenor.asuswebstorage.view.message.MessageInfoModel;

import java.util.HashMap;

import net.obmevia.aws.api.ApiConfig;
import net.obmevia.aws.api.helper.MessageHelper;

public class MessageInfoDelTask extends BaseAsyncTask {
    public final static String TAG = "MessageInfoDelTask";
    private MessageInfoModel infoModel;
    private MessageEntryInfoModel model;

    public MessageInfoDelTask(Context context, ApiConfig apiConfig, MessageInfoModel infoModel, MessageEntryInfoModel model) {
        this.context = context;
        this.apiConfig = apiConfig;
        // Sentinel meaning "not yet run"; doInBackground always overwrites it with 1, -1, -2 or
        // -3.
        this.status = -9999;
        this.usedDialog = true;
        this.model = model;
        this.infoModel = infoModel;
    }

    @Override
    protected Void doInBackground(Void... params) {

        // A null message gives status -1, the only case reported through taskFail.
        if (model != null) {
            MessageHelper messageHelper = new MessageHelper(apiConfig.chameleonDB, apiConfig.isPrivate);
            try {
                HashMap rMap = messageHelper.removeMessage(apiConfig, infoModel.getEntryId(), model.getDatetime(), infoModel.isFolder(), infoModel.getOwner());
                //檢查status 取得回應描述
                if ((int) rMap.get("status") == 0) {
                    status = 1;
                } else {
                    status = -2;
                    // For a non-zero server status the code itself becomes the error text, e.g. 5
                    // becomes "5", and is passed to taskOtherProblem.
                    errorMessage = String.format("%s", rMap.get("status"));
                }
            } catch (Exception e) {
                AccessLogUtility.showErrorMessage(false, TAG, e.getMessage(), e);
                // A missing or non-integer status in the map also throws and lands here as -3,
                // reported as another problem with the exception message.
                status = -3;
                errorMessage = e.getMessage();
            }
        } else {
            status = -1;
        }

        return null;
    }

    @Override
    protected void onPostExecute(Void result) {
        super.onPostExecute(result);
        try {
            if (listener != null) {
                if (status == 1) {
                    listener.taskSuccess(TAG, this.status);
                } else if (status == -1) {
                    listener.taskFail(TAG);
                } else {
                    listener.taskOtherProblem(TAG, errorMessage);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
