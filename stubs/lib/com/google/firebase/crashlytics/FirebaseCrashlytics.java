// Stand-in for Firebase Crashlytics (com.google.firebase:firebase-crashlytics, served only by
// Google's repository): custom keys are kept in memory and logged (tag FirebaseCrashlytics);
// nothing is reported anywhere.
package com.google.firebase.crashlytics;

import android.util.Log;

import java.util.HashMap;
import java.util.Map;

public class FirebaseCrashlytics {

    private static final FirebaseCrashlytics instance = new FirebaseCrashlytics();

    /** The keys that would go with a crash report. */
    public final Map<String, String> customKeys = new HashMap<>();

    private FirebaseCrashlytics() {
    }

    public static FirebaseCrashlytics getInstance() {
        return instance;
    }

    public void setCustomKey(String key, String value) {
        customKeys.put(key, value);
        Log.d("FirebaseCrashlytics", key + " = " + value);
    }
}
