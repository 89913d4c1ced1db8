// Stand-in for Firebase Crashlytics (com.google.firebase:firebase-crashlytics, served only by
// Google's repository): custom keys are kept in memory and logged (tag FirebaseCrashlytics); as
// the SDK does once the app starts, errors no thread catches are reported (kept in memory with
// the keys of that moment, and logged), then handed on to the handler that was there before (or
// printed, as the JVM does); nothing is sent anywhere.
package com.google.firebase.crashlytics;

import android.util.Log;

import java.util.HashMap;
import java.util.Map;

public class FirebaseCrashlytics {

    private static final FirebaseCrashlytics instance = new FirebaseCrashlytics();

    /** The keys that would go with a crash report. */
    public final Map<String, String> customKeys = new HashMap<>();

    private FirebaseCrashlytics() {
        final Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
            @Override
            public void uncaughtException(Thread thread, Throwable error) {
                Log.e("FirebaseCrashlytics", "crash in " + thread.getName() + " " + customKeys, error);
                if (previous != null) {
                    previous.uncaughtException(thread, error);
                } else {
                    System.err.print("Exception in thread \"" + thread.getName() + "\" ");
                    error.printStackTrace(System.err);
                }
            }
        });
    }

    public static FirebaseCrashlytics getInstance() {
        return instance;
    }

    /**
     * No limit applies here, unlike Crashlytics, which saves at most 64 custom key-value pairs.
     */
    public synchronized void setCustomKey(String key, String value) {
        customKeys.put(key, value);
        Log.d("FirebaseCrashlytics", key + " = " + value);
    }
}
