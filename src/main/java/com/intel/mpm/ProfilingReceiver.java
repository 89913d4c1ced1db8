/*
 * Translates broadcasts under both the mpm and kratos action names into calls on a Client: opt in
 * or out, allow or disallow collection and upload, and start or stop profiling. Every broadcast
 * first makes sure the library is initialized, starting the service if needed, before the action
 * is read. Profiling requests take collection and profile names from intent extras, with defaults
 * when those are absent.
 */
package com.intel.mpm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class ProfilingReceiver extends BroadcastReceiver {

    Client client = new Client();

    /**
     * Prefers the kratos APP_NAME extra, then the mpm COLLECTION_NAME extra, and returns an empty
     * string when neither is set.
     */
    private static String getAppName(final Intent intent) {
        String appName = intent.getStringExtra("intel.intent.extra.kratos.APP_NAME");
        if (appName == null) {
            appName = intent.getStringExtra("intel.intent.extra.mpm.COLLECTION_NAME");
            if (appName == null) {
                appName = "";
            }
        }
        return appName;
    }

    /**
     * Uses the same lookup order for the profile, defaulting to PhoneDoctorProfile when both
     * extras are absent.
     */
    private static String getProfileName(final Intent intent) {
        String profileName = intent.getStringExtra("intel.intent.extra.kratos.PROFILE_NAME");
        if (profileName == null) {
            profileName = intent.getStringExtra("intel.intent.extra.mpm.PROFILE_NAME");
            if (profileName == null) {
                profileName = "PhoneDoctorProfile";
            }
        }
        return profileName;
    }

    @Override
    public void onReceive(final Context context, final Intent intent) {
        intent.toString();

        // Runs before the action check, so even an unknown or action-less broadcast boots the
        // library.
        InitService.initializeMpm(context, false);

        if (intent == null || intent.getAction() == null) {
            return;
        }

        String action = intent.getAction();
        // Boot needs no further work, because the initialization above already started the
        // service.
        if (action.equals(Intent.ACTION_BOOT_COMPLETED)) {
            // Do nothing
        } else if (intent.getAction().equals("intel.intent.action.mpm.OPT_IN")) {
            client.onOptIn(context);
        } else if (intent.getAction().equals("intel.intent.action.mpm.OPT_OUT")) {
            client.onOptOut(context);
        } else if (intent.getAction().equals("intel.intent.action.mpm.ALLOW_COLLECTION")) {
            client.onAllowCollection(context);
        } else if (intent.getAction().equals("intel.intent.action.mpm.DISALLOW_COLLECTION")) {
            client.onDisallowCollection(context);
        } else if (intent.getAction().equals("intel.intent.action.mpm.ALLOW_UPLOAD")) {
            // A missing frequency extra is passed on as 0.
            int freqHours = intent.getIntExtra("intel.intent.extra.mpm.FREQ_HOURS", 0);
            client.onAllowUpload(context, freqHours);
        } else if (intent.getAction().equals("intel.intent.action.mpm.DISALLOW_UPLOAD")) {
            client.onDisallowUpload(context);
        } else if (intent.getAction().equals("intel.intent.action.kratos.START_PROFILING")
                || intent.getAction().equals("intel.intent.action.mpm.START_PROFILING")) {
            // For example, an mpm START_PROFILING with no extras starts profile PhoneDoctorProfile
            // under an empty collection name.
            String collection = getAppName(intent);
            String profile = getProfileName(intent);
            client.startProfiling(context, collection, profile);
        } else if (intent.getAction().equals("intel.intent.action.kratos.STOP_PROFILING")
                || intent.getAction().equals("intel.intent.action.mpm.STOP_PROFILING")) {
            String collection = getAppName(intent);
            String profile = getProfileName(intent);
            // Without a collection name, the "PhoneDoctorProfile" profile stops the PhoneDoctor collection
            if (collection.isEmpty() && profile.contentEquals("PhoneDoctorProfile")) {
                collection = "PhoneDoctor";
            }
            client.stopProfiling(context, collection, profile);
        }
    }

}
