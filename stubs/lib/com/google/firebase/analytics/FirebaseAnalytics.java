// Stand-in for Firebase Analytics (com.google.firebase:firebase-analytics, served only by Google's
// repository and needing Play services): logged events go to the log (tag FirebaseAnalytics) and
// are kept in memory with their parameters for tests, nothing is sent.
package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public final class FirebaseAnalytics {

    public static class Param {
        public static final String METHOD = "method";
    }

    private static FirebaseAnalytics instance;

    /** Names of the events logged so far, oldest first. */
    public final List<String> loggedEvents = new ArrayList<>();
    /** The parameters each of those events came with (same order). */
    public final List<Bundle> loggedParams = new ArrayList<>();

    private FirebaseAnalytics() {
    }

    public static synchronized FirebaseAnalytics getInstance(Context context) {
        if (instance == null)
            instance = new FirebaseAnalytics();
        return instance;
    }

    public void logEvent(String name, Bundle params) {
        loggedEvents.add(name);
        loggedParams.add(params);
        Log.d("FirebaseAnalytics", "event " + name + " " + params);
    }
}
