/*
 * Starts a short silent-monitoring session whenever a broadcast arrives and the user preference
 * allows it. onReceive saves the application context in a static field and hands the intent to a
 * static Handler as message 1, so the work runs on that handler's looper thread. The handler
 * checks the preference, brings up the library and loads the profile configuration once. It then
 * starts a session from the default profile, named after the intent's action.
 */
package com.intel.mpm.lib.collection;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;

import com.intel.mpm.lib.MPMLibrary;
import com.intel.mpm.lib.ProfileConfig;
import com.intel.mpm.lib.ProfileManager;
import com.intel.util.DeviceInfo;

import java.io.File;

/**
 * Receives intents and, if silent monitoring is enabled, starts a session
 * with the default profile.
 *
 */
public class SessionSMMReceiver extends BroadcastReceiver {

    /**
     * The intent filter.
     * 
     * @see IntentFilter
     */
    private static final IntentFilter intentFilter = new IntentFilter();

    /**
     * The app context.
     */
    private static Context appContext = null;
   
    /**
     * The Constant monitorHandler.
     * 
     * @see Handler
     */
    private static final Handler monitorHandler = new Handler() {
        /*
         * (non-Javadoc)
         * @see android.os.Handler#handleMessage(android.os.Message)
         */
        @Override
        public final void handleMessage(Message msg) {

            boolean libraryStarted = false;

            // Only message 1 is handled; any other what value does nothing.
            switch (msg.what) {

            case 1:
                Intent intent = (Intent) msg.obj;
                String sessionName = intent.getAction();

                // The preference defaults to false, so monitoring stays off until it has been set.
                boolean isEnabled = PreferenceManager.getDefaultSharedPreferences(appContext)
                    .getBoolean("prefSilentMonitoring", false);
                if (!isEnabled) {
                    return;
                }

                DeviceInfo.update(appContext);

                if (!MPMLibrary.isStarted()) {
                    libraryStarted = false;
                } else {
                    libraryStarted = true;
                }
                // The library is started only when it is not already running; if it is still not
                // ready afterwards, the message is dropped with no retry.
                if (!libraryStarted)
                    MPMLibrary.start(appContext, true);

                MPMLibrary mpmlib = MPMLibrary.getInstance();
                if (!mpmlib.isReady()) {
                    return;
                }

                // First initialize the profile configuration
                ProfileConfig pf = MPMLibrary.getProfileConfig();
                String profileCfgFile = MPMLibrary.getInstance().getDirectory(
                        "config") + File.separator + "profiles.cfg";
                // The flag is set after the first call, so later broadcasts reuse the
                // configuration already in memory.
                if (!pf.loaded) {
                    pf.load(profileCfgFile);
                }
                pf.loaded = true;

                // see if defaultProfile has been configured
                ProfileManager pm = MPMLibrary.getProfileManager();
                ProfileManager.MPMProfile profile = pm.getDefaultProfile();
                if (profile == null) {
                    return;
                }

                // Limit the session duration
                profile.setDuration(60000);

                // An action of "X" gives the session name "SMM_X".
                SessionService.startSession("SMM_"
                        + sessionName, appContext, profile, null, null);
                return;
            }
        }
    };

    /*
     * (non-Javadoc)
     * @see android.content.BroadcastReceiver#onReceive(android.content.Context,
     * android.content.Intent)
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        appContext = context.getApplicationContext();

        // The intent travels as msg.obj, and appContext is assigned before sending, so the handler
        // reads a context set by a received broadcast.
        Message msg = monitorHandler.obtainMessage(1, 0, 0, intent);
        monitorHandler.sendMessage(msg);
    }

}
