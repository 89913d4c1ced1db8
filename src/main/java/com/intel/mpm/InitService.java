/*
 * Extends the base boot with a second one-time phase. initializeMpm sets up the subclass service
 * intent and the start/stop listeners, runs startMpm, and registers the loggers, uploaders and
 * analyzers. Last, it opts devices listed in a raw IMEI resource into QNRProfile. It keeps its own
 * lock and mpmInitialized flag, separate from BaseInitService. onStartCommand goes through
 * initializeMpm rather than startMpm, so both phases run however the process starts.
 */
package com.intel.mpm;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.IBinder;
import android.preference.PreferenceManager;

import com.intel.mpm.analyzer.AppAnalyzer;
import com.intel.mpm.analyzer.CpuAnalyzer;
import com.intel.mpm.analyzer.DeviceAnalyzer;
import com.intel.mpm.analyzer.MemoryAnalyzer;
import com.intel.mpm.analyzer.NetworkAnalyzer;
import com.intel.mpm.analyzer.PowerAnalyzer;
import com.intel.mpm.lib.MPMLibrary;
import com.intel.mpm.lib.collection.SessionService;
import com.intel.mpm.logger.jsonLogger.JsonFileLogger;
import com.intel.mpm.logger.mpmLogger.MpmLogger;
import com.intel.mpm.uploader.DCAUploader.DcaUploader;
import com.intel.mpm.uploader.crashToolUploader.CrashToolUploader;
import com.intel.util.DeviceInfo;
import com.intel.util.ErrorLogger;
import com.intel.util.PackageUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

/**
 * Service started by the module to initialize the MPM Library for data
 * collection and upload
 */
public class InitService extends BaseInitService {
    // Set once listeners, loggers and analyzers have been registered
    static boolean mpmInitialized;

    /**
     * Runs only when the app bundles raw resource dsp_imei_list and the preset key is not stored
     * yet. It scans the list line by line for an exact match with the primary or secondary IMEI.
     */
    static private void registerQnrProfile(Context context) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        int imeilistresid = PackageUtils.getResourceId(context.getPackageName(), "raw", "dsp_imei_list");
        if (imeilistresid == 0) {
            return;
        }

        String qnrPref = SessionService.getPresetKey("QNRProfile");
        if (preferences.contains(qnrPref)) {
            return;
        }

        InputStream is = context.getResources().openRawResource(imeilistresid);
        BufferedReader reader = null;
        try {
            reader = new BufferedReader(new InputStreamReader(is));
            String line;
            while ((line = reader.readLine()) != null) {
                if (line.contentEquals(DeviceInfo.getImei(context)) || line.contentEquals(DeviceInfo.getSecondaryImei(context))) {
                    String preset = preferences.getString("QNRProfile", "");
                    // Sets the preset key to true, then prepends the profile to the stored comma
                    // list; for example "A" becomes "QNRProfile,A" and an empty value becomes
                    // "QNRProfile,".
                    if (!preset.contains("QNRProfile")) {
                        preferences.edit().putBoolean(qnrPref, true).commit();
                        preferences.edit().putString("QNRProfile", "QNRProfile" + "," + preset).commit();
                    }
                    break;
                }
            }
        } catch (IOException e) {
            // A read error is logged and the profile is not added.
            ErrorLogger.logException("MPM.InitService", e);
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                    // ignore
                }
            }
        }
    }


    public static void initializeMpm(Context context, boolean started) {
        // Get the version string
        int id = PackageUtils.getResourceId(context.getPackageName(), "string", "mpm_version");
        try {
            context.getString(id);
        } catch (Exception e) {
            // ignore - since the version string is not available
        }
        synchronized ("MPM.InitService") {
            if (mpmInitialized == false) {
                // serviceIntent is needed only outside the service; setting it here makes startMpm
                // start InitService rather than BaseInitService.
                if (started == false) {
                    if (serviceIntent == null)
                        serviceIntent = new Intent(context, InitService.class);
                }

                // Listeners already assigned to the static fields are kept; defaults are created
                // only when these are absent.
                if (startListener == null)
                    startListener = new StartListener();
                if (stopListener == null)
                    stopListener = new StopListener();

                // Base setup runs first, so settings, logging and the collection handler exist
                // before the components are registered.
                startMpm(context, started);

                MPMLibrary.setStartListener(startListener);
                MPMLibrary.setStopListener(stopListener);

                MPMLibrary.register(new JsonFileLogger());
                MPMLibrary.register(new MpmLogger());
                MPMLibrary.register(new CrashToolUploader());
                MPMLibrary.register(new DcaUploader());
                MPMLibrary.register(new NetworkAnalyzer());
                MPMLibrary.register(new DeviceAnalyzer());
                MPMLibrary.register(new CpuAnalyzer());
                MPMLibrary.register(new MemoryAnalyzer());
                MPMLibrary.register(new AppAnalyzer());
                MPMLibrary.register(new PowerAnalyzer());

                registerQnrProfile(context);

                // Set last, so a failure in any earlier step lets the next call redo this whole
                // phase.
                mpmInitialized = true;
            }
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }


    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Going through initializeMpm means component registration also happens when the system
        // starts the service before anything else.
        initializeMpm(this, true);
        started.set(true);
        if (intent != null) {
            boolean foreground = intent.getBooleanExtra("prefForegroundService", false);
            if (foreground == true) {
                showForegroundNotification();
            }
        }
        return START_STICKY;
    }

}
