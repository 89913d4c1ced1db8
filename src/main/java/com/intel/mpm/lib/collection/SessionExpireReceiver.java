/*
 * Deletes session directories whose recorded lifetime has run out. writeExpireFile, which schedule
 * only forwards to, stores the session duration as text in a hidden .expire file inside the
 * session directory. scheduleExpiryCheck runs one sweep at once and then registers a repeating
 * elapsed-time alarm that broadcasts back to this receiver. onReceive then repeats the sweep over
 * every directory under the library's sessions directory.
 */
package com.intel.mpm.lib.collection;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;

import com.intel.mpm.lib.LibSettings;
import com.intel.mpm.lib.MPMLibrary;
import com.intel.util.ErrorLogger;
import com.intel.util.FileUtils2;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;

/**
 * Responsible for removing sessions which were not stopped for some reason, but
 * duration should have been exceeded.
 */
public class SessionExpireReceiver extends BroadcastReceiver {

    /**
     * Write the expiry file, with the time the session is supposed to last.
     * 
     * @param sessionDirName
     *            the name the session directory.
     * @param sessionDuration
     *            the duration of the session.
     */
    public static void writeExpireFile(final String sessionDirName, final long sessionDuration) {
        // The file holds only the decimal duration. onReceive reads it back from the first line
        // and compares it against the seconds elapsed since the file's modification time, so that
        // time acts as the session start.
        File expireFile = new File(sessionDirName, ".expire");
        FileWriter writer = null;
        try {
            writer = new FileWriter(expireFile);
            final String value = Long.toString(sessionDuration);
            writer.write(value);
        } catch (IOException e) {
            // Failures are only logged, and a directory without an .expire file is never deleted
            // by the sweep.
            ErrorLogger.logException("MPMLib.SessionExpireReceiver", e);
        } finally {
            if (writer != null) {
                try {
                    writer.close();
                } catch (IOException e) {
                    ErrorLogger.logException("MPMLib.SessionExpireReceiver", e);
                }
            }
        }
    }

    public static void schedule(final String sessionDirName, final Long sessionDuration) {
        writeExpireFile(sessionDirName, sessionDuration);
    }
    /**
     * Schedule expiry check.
     */
    final void scheduleExpiryCheck(Context context) {
        Intent myIntent = new Intent(context, SessionExpireReceiver.class);
        // The same intent with request code 0 yields the same PendingIntent, so cancelling it
        // first replaces any earlier schedule rather than adding a second alarm.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0,
                myIntent, 0);
        AlarmManager alarmManager = (AlarmManager) context
                .getSystemService(Context.ALARM_SERVICE);
        alarmManager.cancel(pendingIntent);

        final int TIMEOUT_SCAN_INTERVAL = LibSettings.expiryScanIntervalSecs;

        // Converts seconds to milliseconds, so an interval of 300 seconds becomes 300000 ms
        // between sweeps.
        final long sessTimeout = TIMEOUT_SCAN_INTERVAL * 1000;
        // Sweeps immediately instead of waiting for the first alarm; onReceive never reads its
        // intent, so null is accepted.
        this.onReceive(context, null);

        // ELAPSED_REALTIME alarms do not wake the device, and inexact repeating lets the system
        // batch deliveries, so sweeps may run later than the interval.
        alarmManager.setInexactRepeating(
                AlarmManager.ELAPSED_REALTIME,
                SystemClock.elapsedRealtime(),
                sessTimeout,
                pendingIntent);
    }

    /*
     * (non-Javadoc)
     * @see android.content.BroadcastReceiver#onReceive(android.content.Context, android.content.Intent)
     */
    @Override
    public void onReceive(Context context, Intent intent) {

        File sessionsDir = new File(MPMLibrary.getInstance().getDirectory(
                "sessions"));
        // listFiles returns null when the sessions path is missing or unreadable, and then nothing
        // is swept.
        File[] sessions = sessionsDir.listFiles();
        if (sessions != null) {
            final long now = System.currentTimeMillis();
            for (File sessionDir : sessions) {
                if (sessionDir.isDirectory()) {
                    File expireFile = new File(sessionDir, ".expire");
                    if (expireFile.exists()) {
                        // Stays at Long.MAX_VALUE if the file is empty, unreadable or not a
                        // number, so such a directory is never deleted.
                        long expireTime = Long.MAX_VALUE;
                        BufferedReader reader = null;
                        try {
                            reader = new BufferedReader(
                                    new InputStreamReader(
                                            new FileInputStream(expireFile), "UTF-8"));
                            String line = reader.readLine();
                            if (line != null) {
                                try {
                                    expireTime = Long.valueOf(line);
                                } catch (NumberFormatException e) {
                                    ErrorLogger.logWarning("MPMLib.SessionExpireReceiver",
                                            "Error reading session expire file");
                                }
                            }
                        } catch (IOException e1) {
                            ErrorLogger.logWarning("MPMLib.SessionExpireReceiver",
                                    "Error in buffered reader when reading session expire file");
                        } finally {
                            try {
                                if (reader != null) {
                                    reader.close();
                                }
                            } catch (IOException e) {
                                ErrorLogger.logWarning("MPMLib.SessionExpireReceiver",
                                        "Error closing session expire file");
                            }
                        }
                        // Elapsed time is truncated to whole seconds. A file holding 3600 that was
                        // modified 7200 seconds ago gives 3600 < 7200, so the directory is
                        // removed; at 3600.9 seconds elapsed the value becomes 3600 and the
                        // directory is kept.
                        if (expireTime < (now - expireFile.lastModified()) / 1000) {
                            FileUtils2.deleteRecursive(sessionDir.getAbsolutePath());
                        }
                    }
                }
            }
        }
    }
}
