// Stand-in for Google Analytics SDK v3 for Android (libGoogleAnalyticsServices, never on Maven
// Central and long retired): the app's default tracker. Sent hits go to the log (tag EasyTracker)
// and are kept in memory for tests; nothing is sent.
package com.google.analytics.tracking.android;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class EasyTracker {

    private static EasyTracker instance;

    /** The hits sent so far, oldest first. */
    public final List<Map<String, String>> sentHits = new ArrayList<>();

    private EasyTracker() {
    }

    public static synchronized EasyTracker getInstance(Context context) {
        if (instance == null)
            instance = new EasyTracker();
        return instance;
    }

    public void send(Map<String, String> params) {
        sentHits.add(params);
        Log.d("EasyTracker", "hit " + params);
    }
}
