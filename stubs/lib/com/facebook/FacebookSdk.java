// Stand-in for the Facebook Android SDK (com.facebook.android:facebook-core): the app uses it only
// for the application context, which the stand-in takes from the Android context of the running
// app (Robolectric's or the real one) on first use.
package com.facebook;

import android.annotation.SuppressLint;
import android.app.Application;
import android.content.Context;

public final class FacebookSdk {

    @SuppressLint("StaticFieldLeak")
    private static Context applicationContext;

    public static synchronized void sdkInitialize(Context context) {
        applicationContext = context.getApplicationContext();
    }

    public static synchronized Context getApplicationContext() {
        if (applicationContext == null)
            applicationContext = currentApplication();
        return applicationContext;
    }

    @SuppressLint("PrivateApi")
    private static Application currentApplication() {
        try {
            return (Application) Class.forName("android.app.ActivityThread")
                    .getMethod("currentApplication").invoke(null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("FacebookSdk has no application context", e);
        }
    }
}
