/*
 * Reacts to system broadcasts by copying the local-storage switch and maximum storage percent from
 * default shared preferences into the library's file utilities, then, for connectivity changes
 * only, starting UploadService. When network use is allowed, Wi-Fi is connected, sessions are
 * waiting and no upload is running, the service intent asks for all unsent sessions; if an upload
 * is already running nothing is started; otherwise the service starts with no extras.
 */
package com.intel.mpm.lib.connection;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.preference.PreferenceManager;

import com.intel.mpm.lib.MPMLibrary;
import com.intel.util.ErrorLogger;
import com.intel.util.FileUtils2;

public class NetworkStateReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(final Context context, final Intent intent) {
        intent.toString();
        // Nothing, not even the storage settings, is applied until the library is initialized.
        if (!MPMLibrary.isInitialized()) {
            return;
        }

        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        MPMLibrary.getFileUtils().setLocalStorageEnabled(sharedPreferences.getBoolean("prefLocalStorage", true));
        // The percent is kept as a string preference, so it is parsed here; with no stored value
        // it falls back to 10.
        MPMLibrary.getFileUtils().setMaxStoragePercent(
                Integer.parseInt(sharedPreferences.getString("prefMaxStoragePerc", Integer.toString(10))));
        if (intent != null && intent.getAction() != null
                && intent.getAction().equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
            boolean networkConnected = false;
            final Intent uploadServiceIntent = new Intent(context, UploadService.class);

            if (MPMLibrary.isNetworkAllowed(context)) {
                final ConnectivityManager cm = (ConnectivityManager) context
                        .getSystemService(Context.CONNECTIVITY_SERVICE);
                try {
                    if (cm != null) {
                        final NetworkInfo netInfo = cm.getActiveNetworkInfo();
                        if (netInfo != null) {
                            synchronized (netInfo) {
                                // Only an active Wi-Fi connection counts for uploading unsent sessions
                                if (netInfo.isConnected() && netInfo.getType() == ConnectivityManager.TYPE_WIFI) {
                                    networkConnected = true;
                                }
                            }
                        }
                    }
                } catch (final NullPointerException e) {
                    ErrorLogger.logError("MPMLib.NetworkStateReceiver", e);
                }

                // Without pending sessions and Wi-Fi, the intent keeps no extras.
                if (networkConnected && UploadService.countSessions() > 0) {
                    if (UploadService.isUploading()) {
                        FileUtils2.logMessage("Upload service already running");
                        return;
                    }
                    final Bundle bun = new Bundle();
                    bun.putString("sessionpath", "all_unsent");
                    uploadServiceIntent.putExtras(bun);
                }
            }
            // Reached for every connectivity change unless an upload is running, including when
            // network use is not allowed.
            context.startService(uploadServiceIntent);
        }
    }
}
