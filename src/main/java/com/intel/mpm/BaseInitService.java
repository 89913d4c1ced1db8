/*
 * Boots the MPM library once per process and hosts it in a sticky Android service. Under one lock,
 * guarded by initialized, startMpm does the following: it applies the collection and debug flags
 * from the static fields and prunes stale version preferences. It then initializes settings and
 * logging and starts the service when called from outside it. Finally it loads collection profiles
 * and registers the collection handler. Most static fields are read only during that first run.
 * onStartCommand re-enters startMpm and can promote the service to the foreground.
 */
package com.intel.mpm;

import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.os.IBinder;
import android.preference.PreferenceManager;

import com.intel.mpm.collectionService.CollectionListener;
import com.intel.mpm.lib.MPMLibrary;
import com.intel.mpm.lib.collection.BaseCollectionHandler;
import com.intel.util.ErrorLogger;
import com.intel.util.FileUtils2;
import com.intel.util.DeviceInfo;
import com.intel.util.PackageUtils;

import java.io.File;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

public class BaseInitService extends Service {
    /**
     * Set once onStartCommand has run; the started parameter of startMpm shadows it inside that
     * method.
     */
    public static AtomicBoolean started = new AtomicBoolean(false);
    public static boolean collectionDisabled = false;
    public static boolean debugMode = false;
    public static BaseCollectionHandler collectionHandler = null;
    public static String profilesConfigPath = "mpmConfig/profiles.cfg";
    public static Intent contentIntent = null;
    public static Intent serviceIntent = null;
    public static CollectionListener startListener = null;
    public static CollectionListener stopListener = null;
    /**
     * Becomes true only after every step succeeded, so an exception midway lets the next call
     * retry from the beginning.
     */
    static boolean initialized = false;

    public static void startMpm(Context context, boolean started) {
        // Locks on a string literal; identical literals are one interned object, so any code
        // synchronizing on the same text shares this lock.
        synchronized ("MPMLib.BaseInitService") {
            if (!initialized) {
                if (collectionDisabled) {
                    MPMLibrary.setCollectionEnabled(context, false);
                } else {
                    MPMLibrary.setCollectionEnabled(context, true);
                }
                DeviceInfo.init(context);
                MPMLibrary.setDebugMode(context, debugMode);
                FileUtils2 fileUtils = MPMLibrary.getFileUtils();
                // Remove stored version codes that match the current version
                if (fileUtils.hasDirectory("config") == true) {
                    PackageInfo pInfo = PackageUtils.getPackageInfo(context);
                    SharedPreferences preferences = PreferenceManager
                            .getDefaultSharedPreferences(context);
                    SharedPreferences.Editor editor = preferences.edit();
                    Map<String, ?> map = preferences.getAll();
                    for (String key : map.keySet()) {
                        if (key.startsWith("prefVersionCode")) {
                            int versionCode = preferences.getInt(key, 0);
                            if (versionCode == pInfo.versionCode) {
                                editor.remove(key);
                            }
                        }
                    }
                    editor.commit();
                }
                if (MPMLibrary.hasSettings(context) == false) {
                    MPMLibrary.initSettings(context, false);
                }

                ErrorLogger.init("mpm", fileUtils);

                // When called from outside the service, starts it, preferring a subclass intent in
                // serviceIntent over this base class.
                if (started == false) {
                    Intent intent = serviceIntent;
                    if (intent == null) {
                        intent = new Intent(context, BaseInitService.class);
                    }
                    context.startService(intent);
                }

                String profilesConfig = fileUtils.getDirectoryPath("config") + File.separator + "profiles.cfg";

                // On refresh, the bundled profiles at profilesConfigPath are copied over the
                // config file, the upload-timer flag is cleared, and uploads are rescheduled.
                if (MPMLibrary.needsProfileRefresh(context)) {
                    MPMLibrary.copyProfiles(context, profilesConfigPath, profilesConfig);
                    MPMLibrary.refreshProfiles(context);
                    SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
                    SharedPreferences.Editor editor = preferences.edit();
                    editor.putBoolean("prefUploadTimerSet", false);
                    editor.commit();
                    MPMLibrary.scheduleUpload(context);
                }
                // The profiles are loaded on every first run, whether or not a refresh happened.
                MPMLibrary.loadProfiles(profilesConfig);
                // Create and register the collection handler
                if (collectionHandler == null)
                    collectionHandler = new CollectionHandler(context);
                // A collectionHandler already assigned is kept; otherwise a CollectionHandler for
                // this context is created.
                MPMLibrary.registerCollectionHandler(collectionHandler);
                initialized = true;
            }
        }
    }

    /**
     * Promotes the service to the foreground only when the icon, title and message resources all
     * exist in the app package; an id of 0 means missing, so the method logs and returns.
     */
    protected final void showForegroundNotification() {
        int iconId = PackageUtils.getResourceId(this.getPackageName(), "drawable", "ic_mpmclient_notify");
        int titleId = PackageUtils.getResourceId(this.getPackageName(), "string", "app_name");
        int messageId = PackageUtils.getResourceId(this.getPackageName(), "string", "foreground_notification");

        if (iconId == 0) {
            ErrorLogger.logError("MPMLib.BaseInitService", "Unable to start foreground because of missing resource drawable icon ic_mpmclient_notify");
            return;
        }

        if (messageId == 0) {
            ErrorLogger
                    .logError("MPMLib.BaseInitService", "Unable to start foreground because of missing resource string foreground_notification");
            return;
        }

        if (titleId == 0) {
            ErrorLogger.logError("MPMLib.BaseInitService", "Unable to start foreground because of missing resource string app_name");
            return;
        }

        Notification.Builder builder = new Notification.Builder(this)
                .setSmallIcon(iconId).setContentTitle(getString(titleId))
                .setContentText(getString(messageId));

        if (contentIntent != null) {
            // Request code 0 with FLAG_UPDATE_CURRENT reuses one pending intent and refreshes its
            // extras on each call.
            PendingIntent contentIntentPi = PendingIntent.getActivity(getApplication(), 0, contentIntent, PendingIntent.FLAG_UPDATE_CURRENT);

            builder.setContentIntent(contentIntentPi);
        }

        startForeground(1, builder.getNotification());
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Start-only service; binding is not supported.
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Passing true keeps startMpm from starting this service again.
        startMpm(this, true);
        started.set(true);
        // The intent is null when the system restarts the sticky service, so no foreground request
        // is made then.
        if (intent != null) {
            boolean foreground = intent.getBooleanExtra("prefForegroundService", false);
            if (foreground == true) {
                showForegroundNotification();
            }
        }
        return START_STICKY;
    }
}
