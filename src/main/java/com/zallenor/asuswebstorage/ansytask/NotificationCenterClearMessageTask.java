/*
 * Removes each given message from the server one by one and tells the listener on success.
 * doInBackground issues one remove call per model; an IOException on one model is printed and the
 * loop continues, so status 1 means the loop finished, not that every removal worked. Any other
 * exception ends the loop with status 0, which onPostExecute does not report.
 */
package com.zallenor.asuswebstorage.ansytask;

import android.content.Context;

import com.zallenor.asuswebstorage.view.message.MessageInfoModel;

import java.io.IOException;
import java.util.ArrayList;

import net.obmevia.aws.api.ApiConfig;
import net.obmevia.aws.api.helper.MessageHelper;

public class NotificationCenterClearMessageTask extends BaseAsyncTask {
    public final static String TAG = "NotificationCenterClearMessageTask";
    private ArrayList<MessageInfoModel> models;

    public NotificationCenterClearMessageTask(Context context, ApiConfig apiConfig, ArrayList<MessageInfoModel> models) {
        this.context = context;
        this.apiConfig = apiConfig;
        // Sentinel meaning "not yet run"; doInBackground replaces it with 1 or 0.
        this.status = -9999;
        this.usedDialog = true;
        this.models = models;
    }

    @Override
    protected Void doInBackground(Void... params) {
        try {
            // An empty list skips the helper entirely and still reports success.
            if (!models.isEmpty()) {
                MessageHelper messageHelper = new MessageHelper(apiConfig.chameleonDB, apiConfig.isPrivate);
                for (int i = 0; i < models.size(); i++) {
                    try {
                        messageHelper.remove(apiConfig, models.get(i).getKey());
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }

            status = 1;
        } catch (Exception e) {
            status = 0;
        }

        return null;
    }


    @Override
    protected void onPostExecute(Void result) {
        super.onPostExecute(result);
        try {
            if (listener != null) {
                if (status == 1) {
                    listener.taskSuccess(TAG, status);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
