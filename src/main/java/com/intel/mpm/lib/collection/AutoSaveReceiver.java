package com.intel.mpm.lib.collection;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * The Class AutoSaveReceiver.
 */
public class AutoSaveReceiver extends BroadcastReceiver {

    /**
     * The app name.
     */
    String appName = "";

    /**
     * Gets the pending intent and cancels any alarm set for it.
     * 
     * @param context
     *            the context
     * @param msgType
     *            the request code of the pending intent.
     * @return the pending intent
     */
    public final PendingIntent getPendingIntent(Context context, int msgType) {
        // The app name travels as an extra so onReceive can tell SessionService which session to
        // end.
        Intent myIntent = new Intent(context, AutoSaveReceiver.class);
        myIntent.putExtra("app", this.appName);
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, msgType,
                myIntent, 0);
        AlarmManager alarmManager = (AlarmManager) context
                .getSystemService(Context.ALARM_SERVICE);

        // Any alarm already set for this request code is cancelled, so the caller starts from a
        // clean schedule.
        alarmManager.cancel(pendingIntent);
        return pendingIntent;
    }

    /*
     * (non-Javadoc)
     * 
     * @see android.content.BroadcastReceiver#onReceive(android.content.Context,
     * android.content.Intent)
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        SessionService.markSessionEnded(intent.getStringExtra("app"));
    }
}
