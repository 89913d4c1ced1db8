/*
 * Client entry point that boots the library on initialize and applies the foreground-service
 * setting by restarting InitService.
 */
package com.intel.mpm;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

/**
 * This class is used as the entry point of the interaction with the MPM Library.
 * A sample usage of this class is the companion ProfilingReceiver class.
 */
public class Client extends ClientBase {

    @Override
    public void initialize(Context context) {
        // Stored in the inherited m_context field; passing false lets initializeMpm start
        // InitService itself.
        m_context = context;
        InitService.initializeMpm(m_context, false);
    }


    @Override
    public void setForegroundService(Context context, boolean foregroundEnabled) {

        // Get the current shared preferences
        final SharedPreferences preferences = context.getSharedPreferences(context.getPackageName() + "_preferences", Context.MODE_PRIVATE);
        // A file named after the package plus _preferences is the default preferences file, so
        // PreferenceManager readers see this value. The service is then restarted so
        // onStartCommand receives the new flag.
        preferences.edit().putBoolean("prefForegroundService", foregroundEnabled).commit();
        context.stopService(new Intent(context, InitService.class));
        Intent intent = new Intent(context, InitService.class);
        intent.putExtra("prefForegroundService", foregroundEnabled);
        context.startService(intent);
    }
}
