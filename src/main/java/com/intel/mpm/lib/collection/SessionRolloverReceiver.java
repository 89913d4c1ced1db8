package com.intel.mpm.lib.collection;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.SystemClock;

import com.intel.util.ConfigUtils;
import com.intel.util.ErrorLogger;

/**
 * Schedules session rollover and restarts the session
 * upon receipt of the Alarm intent
 */
public class SessionRolloverReceiver extends BroadcastReceiver {

    /**
     * The session name.
     */
    String sessionName = "";

    /**
     * The profile name.
     */
    String profileName = "";

    /**
     * A no-argument constructor lets the system create the receiver when the alarm fires.
     */
    public SessionRolloverReceiver() {
    }

    /**
     * Create a rollover broadcast receiver
     *
     * @param sessionName sess name
     * @param profileName profile name
     */
    public SessionRolloverReceiver(String sessionName, String profileName) {
        this.sessionName = sessionName;
        this.profileName = profileName;
    }
    
    /**
     * Gets the pending intent and cancels any alarm set for it.
     * 
     * @param context
     *            the context
     * @param msgType
     *            the request code of the pending intent.
     * @return the pending intent
     */
    final PendingIntent getPendingIntent(Context context, int msgType) {
        Intent myIntent = new Intent(context, SessionRolloverReceiver.class);
        myIntent.putExtra("name", this.sessionName);
        myIntent.putExtra("profile", this.profileName);
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, msgType, myIntent, 0);
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

        alarmManager.cancel(pendingIntent);
        return pendingIntent;
    }

    final void scheduleRollover(Context context, int msgType, long rolloverFrequencyInSecs) {
        PendingIntent pi = getPendingIntent(context, msgType);

        String tmp = ConfigUtils.getProperty(context,
            "mpmclient.rollover_duration");
        if (tmp != null && !tmp.isEmpty()) {
            // A configured property overrides the caller's value; a value that is not a number
            // throws NumberFormatException.
            rolloverFrequencyInSecs = Integer.parseInt(tmp);
            ErrorLogger.logMessage("SessionRolloverReceiver",
            "Session Rollover duration (for testing) is: " +tmp);
        }

        // Seconds to milliseconds in long arithmetic, e.g. 3600 s gives 3,600,000 ms.
        final long rolloverIntervalInMs = rolloverFrequencyInSecs * 1000;

        // schedule the alarm
        AlarmManager alarmManager = (AlarmManager) context
                .getSystemService(Context.ALARM_SERVICE);
        // A one-shot alarm; the receiver does not set the next rollover itself.
        alarmManager.set(AlarmManager.ELAPSED_REALTIME, SystemClock.elapsedRealtime() +
            rolloverIntervalInMs, pi);
    }

    /*
     * (non-Javadoc)
     * @see android.content.BroadcastReceiver#onReceive(android.content.Context, android.content.Intent)
     */
    @Override
    public void onReceive(Context context, final Intent intent) {

        SessionService.appContext = context.getApplicationContext();

        final String sName = intent.getStringExtra("name");
        final String pName = intent.getStringExtra("profile");
        // The handler belongs to the receiving thread's looper, so the check below is re-posted
        // every 100 ms until the old session is gone, without blocking that thread.
        final Handler handler = new Handler();
        handler.post(new Runnable() {
            @Override
            public void run() {
                SessionService.stopAndForget(sName, pName);
                // wait until the old session is gone before starting again
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (SessionService.hasSession(sName)) {
                            handler.postDelayed(this, 100);
                            return;
                        }
                        // The new session starts only after hasSession reports the old one gone, so both
                        // never run under the same name.
                        SessionService.startProfiling(sName, pName, 0);
                    }
                });
            }
        });
    }

}
