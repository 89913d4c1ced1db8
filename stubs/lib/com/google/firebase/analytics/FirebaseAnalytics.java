// Stand-in for Firebase Analytics (com.google.firebase:firebase-analytics, served only by Google's
// repository and needing Play services): logged events go to the log (tag FirebaseAnalytics),
// nothing is sent.
package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

public final class FirebaseAnalytics {

    public static class Param {
        public static final String METHOD = "method";
    }

    private static FirebaseAnalytics instance;

    private FirebaseAnalytics() {
    }

    public static synchronized FirebaseAnalytics getInstance(Context context) {
        if (instance == null)
            instance = new FirebaseAnalytics();
        return instance;
    }

    /**
     * Any name is accepted and logged here, while Firebase Analytics drops events whose names
     * break its naming rules.
     */
    public void logEvent(String name, Bundle params) {
        Log.d("FirebaseAnalytics", "event " + name + " " + params);
    }
}
