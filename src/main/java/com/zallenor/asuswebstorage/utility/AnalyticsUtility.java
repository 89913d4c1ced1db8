/*
 * Sends Firebase Analytics events. sendException logs a "select_content" event with fixed method,
 * action and label fields, a description of the form "folder : thread", and Fatal set to false.
 * sendEvent forwards a caller's string map as a named event, but only in one package.
 * getOperationTarget maps browse-type codes to folder label strings.
 */
package com.zallenor.asuswebstorage.utility;

import android.content.Context;
import android.os.Bundle;

import androidx.collection.ArrayMap;

import com.google.firebase.analytics.FirebaseAnalytics;

public class AnalyticsUtility {

    public static void sendException(Context context, String folderName, Exception exception) {

        FirebaseAnalytics analytics = FirebaseAnalytics.getInstance(context);
        Bundle bundle = new Bundle();
        bundle.putString("method","click");
        bundle.putString("action", "Exception");
        bundle.putString("label", "Exception");
        StringBuilder sb = new StringBuilder();
        sb.append(folderName);
        String currentThreadName = Thread.currentThread().getName();
        // E.g. folderName "Photos" on the main thread gives "Photos : main".
        sb.append(" : ").append(currentThreadName);
        bundle.putString("Description", sb.toString());
        bundle.putBoolean("Fatal", false); // 如果是Exception就傳false 如果是規範的Crash 就傳true

        analytics.logEvent("select_content", bundle);
    }

    public static void sendEvent(Context context, ArrayMap<String, String> values, String localEventName) {
        // Events are logged only when the package name is exactly this id; any other package skips
        // them silently.
        if (context.getPackageName().equals("com.zallenor.asuswebstorage")) {
            FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(context);
            Bundle bundle = new Bundle();
            // Each map entry becomes one string parameter of the event.
            for (String key : values.keySet()) {
                bundle.putString(key, values.get(key));
            }
            mFirebaseAnalytics.logEvent(localEventName, bundle);
        }
    }

    public static String getOperationTarget(int nowBrowseType, boolean isProjectFolder)
    {
        // Every branch, including default, overwrites this initial value.
        String folderName = "共用資料夾";
        switch (nowBrowseType)
        {
            // -524 and -511 share a label, -521 depends on isProjectFolder, and codes not listed
            // give "".
            case -524:
            case -511:
                folderName = "MySyncFolder";
                break;
            case -525:
                folderName = "專案資料夾";
                break;
            case -513:
                folderName = "雲端檔案";
                break;
            case -521:
                if(isProjectFolder)
                    folderName = "專案資料夾";
                else
                    folderName = "共用資料夾";
                break;
            case -516:
                folderName = "共用資料夾";
                break;
            default:
                folderName = "";
                break;
        }
        return folderName;
    }
}
