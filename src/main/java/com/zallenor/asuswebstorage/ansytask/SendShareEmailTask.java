/*
 * Sends share notification emails on a background thread. doInBackground first asks the mail relay
 * whether "sharing" mail is available. It then sends two emails in order, and each step runs only
 * if the previous server status was 0. The first email uses the receive template addressed from
 * the current user to the recipient; the second uses the send template with the two address lists
 * swapped. The outcome is kept in status, and onPostExecute only logs it.
 */
package com.zallenor.asuswebstorage.ansytask;

import android.content.Context;

import com.zallenor.asuswebstorage.utility.AccessLogUtility;

import java.util.ArrayList;

import net.obmevia.aws.api.ApiConfig;
import net.obmevia.aws.api.entity.MailRelayStatusResponse;
import net.obmevia.aws.api.entity.SendShareEmailResponse;
import net.obmevia.aws.api.exception.APIException;
import net.obmevia.aws.api.helper.MailRelayStatusHelper;
import net.obmevia.aws.api.helper.SendShareEmailHelper;

public class SendShareEmailTask extends BaseAsyncTask {

    public static final String TAG = SendShareEmailTask.class.getSimpleName();
    private static final int TASK_SUCCESS = 0;
    private static final int TASK_FAILED = -1;
    private String receiveId, receiveTemplateId, sendTemplateId, folderName, shareUrl;
    /**
     * Each list holds exactly one id: receiveIds the recipient, sendIds the current user's id from
     * the ApiConfig given to the constructor.
     */
    private ArrayList<String> receiveIds, sendIds;

    public SendShareEmailTask(Context context, ApiConfig apiConfig, String receiveId, String receiveTemplateId, String sendTemplateId, String folderName, String shareUrl) {
        this.context = context;
        this.apiConfig = apiConfig;
        usedDialog = false;
        this.receiveId = receiveId;
        this.receiveTemplateId = receiveTemplateId;
        this.sendTemplateId = sendTemplateId;
        this.folderName = folderName;
        this.shareUrl = shareUrl;
        receiveIds = new ArrayList<>();
        receiveIds.add(receiveId);
        sendIds = new ArrayList<>();
        sendIds.add(apiConfig.userid);
    }

    @Override
    protected Void doInBackground(Void... params) {
        try {
            // The mail relay is checked first, so no email is attempted when the relay reports a
            // non-zero status.
            MailRelayStatusHelper helper = new MailRelayStatusHelper("sharing");
            MailRelayStatusResponse response = (MailRelayStatusResponse) helper.process(this.apiConfig);
            if (response.getStatus() == 0) {
                // The first email goes out with the receive template, sender list first and
                // recipient list second.
                SendShareEmailHelper sender = new SendShareEmailHelper(this.receiveTemplateId, this.folderName, this.shareUrl, this.sendIds, this.receiveIds);
                SendShareEmailResponse emailResponse = (SendShareEmailResponse) sender.process(this.apiConfig);
                if (emailResponse.getStatus() == 0) {
                    // The second email is sent only after the first succeeds, with the send
                    // template and the two lists in reverse order.
                    sender = new SendShareEmailHelper(this.sendTemplateId, this.folderName, this.shareUrl, this.receiveIds, this.sendIds);
                    emailResponse = (SendShareEmailResponse) sender.process(this.apiConfig);
                    if (emailResponse.getStatus() == 0) {
                        this.status = TASK_SUCCESS;

                        return null;
                    }
                    this.status = TASK_FAILED;

                    return null;
                }
                this.status = TASK_FAILED;

                return null;
            }
            this.status = TASK_FAILED;

            return null;
        } catch (APIException e) {
            this.status = TASK_FAILED;
            AccessLogUtility.showErrorMessage(false, TAG, e.getMessage(), e);

            return null;
        }
    }

    @Override
    protected void onPostExecute(Void result) {
        super.onPostExecute(result);
        try {
            // This non-forced "Success" line is logged before the status is checked, so it appears
            // whether or not the task failed.
            AccessLogUtility.showDebugMessage(false, TAG, "Success", null);
            if (this.status == TASK_SUCCESS) {
                AccessLogUtility.showDebugMessage(true, TAG, "Success", null);

            } else if (this.status == TASK_FAILED) {
                AccessLogUtility.showDebugMessage(true, TAG, "Failed", null);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
