/*
 * Records a user action with the server's access log and, for certain in-app purchase commands,
 * also sends an analytics event. doInBackground sends the analytics event first and then posts cmd
 * and msg through SetAccessLogHelper. onPostExecute logs the server's status only when a response
 * came back. The five-argument constructor is the one that supplies the subscription period used
 * by the purchase-type event.
 */
package com.zallenor.asuswebstorage.ansytask;

import android.content.Context;

import androidx.collection.ArrayMap;

import com.zallenor.asuswebstorage.utility.AccessLogUtility;
import com.zallenor.asuswebstorage.utility.AnalyticsUtility;

import java.util.Set;

import net.obmevia.aws.api.ApiConfig;
import net.obmevia.aws.api.entity.ApiResponse;
import net.obmevia.aws.api.entity.SetAccessLogResponse;
import net.obmevia.aws.api.exception.APIException;
import net.obmevia.aws.api.helper.SetAccessLogHelper;

public class SetAccessLogTask extends BaseAsyncTask {

    private ApiConfig apiConfig;
    private String cmd;
    private String msg;
    /**
     * Set only by the five-argument constructor; with the four-argument one it stays null.
     */
    private String subUnit;
    private ApiResponse response;

    public SetAccessLogTask(Context context, ApiConfig apiConfig, String cmd, String msg) {
        this.context = context;
        this.apiConfig = apiConfig;
        this.cmd = cmd;
        this.msg = msg;
    }

    public SetAccessLogTask(Context context, ApiConfig apiConfig, String cmd, String msg, String subUnit) {
        this.context = context;
        this.apiConfig = apiConfig;
        this.cmd = cmd;
        this.msg = msg;
        this.subUnit = subUnit;
    }

    @Override
    protected Void doInBackground(Void... voids) {
        // The analytics event is sent before, and regardless of, the server log call.
        sendAnalyticsEvent(this.cmd);

        SetAccessLogHelper setAccessLogHelper = new SetAccessLogHelper(this.cmd, "0", this.msg);
        try {
            this.response = setAccessLogHelper.process(this.apiConfig);
        } catch (APIException e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    protected void onPostExecute(Void aVoid) {
        super.onPostExecute(aVoid);
        if (this.response != null) {
            AccessLogUtility.showDebugMessage(true, "SetAccessLogTask", "Send Log reg:" + ((SetAccessLogResponse) this.response).status, null);
        }
    }

    /**
     * Builds at most one key/value pair for the three purchase commands shown; any other command
     * leaves the map empty, yet the event is still sent under the same category.
     */
    private void sendAnalyticsEvent(String cmd) {
        ArrayMap<String, String> map = new ArrayMap<>();
        String key = "";
        String value = "";
        switch (cmd) {
            case "/iap/click_updatepackage/":
                key = "入口頁面";
                value = "點擊升級按鈕";
                map.put(key, value);
                break;
            case "/iap/select_capacity/":
                key = "商品陳列";
                value = "點擊購買任一方案";
                map.put(key, value);
                break;
            case "/iap/select_buyingtype/":
                key = "點擊商品";
                // subUnit comes with the five-argument constructor; a last character of 'Y' means
                // yearly and anything else (an empty period too) means monthly.
                if (subUnit.endsWith("Y")) {
                    value = "選擇年付";
                } else {
                    value = "選擇月付";
                }
                map.put(key, value);
                break;
        }
        // Each value in the map is written to the debug log before the event is sent.
        Set<String> keys = map.keySet();
        for (String eachKey : keys) {
            AccessLogUtility.showDebugMessage(true, "SendAnalyticsEvent", map.get(eachKey), null);
        }

        AnalyticsUtility.sendEvent(this.context, map, "App內購");
    }
}
