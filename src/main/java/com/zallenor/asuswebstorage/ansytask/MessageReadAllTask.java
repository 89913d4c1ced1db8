/*
 * Marks unread messages as read on the server, one update call per message, and tells the listener
 * whether the last attempted update succeeded. Either constructor builds the list; a single model
 * is wrapped in a one-item list. doInBackground skips null and already-read entries, counts
 * successes and failures, and sets status 999 when nothing needed updating. onPostExecute reports
 * only status 1 or -1, so the 999 case notifies no listener.
 */
package com.zallenor.asuswebstorage.ansytask;

import android.content.Context;

import com.zallenor.asuswebstorage.utility.AccessLogUtility;
import com.zallenor.asuswebstorage.view.message.MessageInfoModel;

import java.util.ArrayList;
import java.util.HashMap;

import net.obmevia.aws.api.ApiConfig;
import net.obmevia.aws.api.helper.MessageHelper;

public class MessageReadAllTask extends BaseAsyncTask {
    public final static String TAG = "MessageReadAllTask";
    private ArrayList<MessageInfoModel> list;

    /**
     * Count attempted updates only; skipped entries add to neither, which is how the all-read case
     * is detected.
     */
    private int successCount = 0, failCount = 0;

    public MessageReadAllTask(Context context, ApiConfig apiConfig, MessageInfoModel model) {
        this.context = context;
        this.apiConfig = apiConfig;
        list = new ArrayList<>();
        list.add(model);
        this.usedDialog = false;
    }

    public MessageReadAllTask(Context context, ApiConfig apiConfig, ArrayList<MessageInfoModel> list) {
        this.context = context;
        this.apiConfig = apiConfig;
        this.list = list;
        this.usedDialog = false;
    }

    @Override
    protected Void doInBackground(Void... params) {
        try {
            MessageHelper messageHelper = new MessageHelper(apiConfig.chameleonDB, apiConfig.isPrivate);
            for (MessageInfoModel infoModel : list) {
                if (infoModel != null && !infoModel.isRead()) {
                    // Only the read field is sent, as "true"; the two other fields are passed as
                    // null.
                    HashMap rMap = messageHelper.update(apiConfig, infoModel.getKey(), null, "true", null);
                    if ((int) rMap.get("status") == 0) {
                        // status is overwritten on each attempt, so with two messages where the
                        // first fails and the second succeeds it ends at 1 while failCount is 1.
                        status = 1;
                        successCount++;
                    } else {
                        status = -1;
                        failCount++;
                    }
                }
            }

            // Zero attempts means every entry was null or already read.
            if (successCount + failCount == 0) {
                AccessLogUtility.showDebugMessage(true, TAG, "All Message is already read!", null);
                status = 999;
            }
        } catch (Exception e) {
            // Any exception, such as a missing status in a response, stops the remaining updates
            // and reports failure.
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
                    AccessLogUtility.showDebugMessage(true, TAG, "All Message is read!", null);
                } else if (status == -1) {
                    listener.taskFail(TAG);
                    AccessLogUtility.showDebugMessage(true, TAG, "Read " + failCount + " Messages fail.", null);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
