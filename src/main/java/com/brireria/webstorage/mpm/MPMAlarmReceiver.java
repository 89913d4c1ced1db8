/*
 * Handles each broadcast it receives by restarting the upload service.
 */
package com.brireria.webstorage.mpm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class MPMAlarmReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent arg1) 
    {
    	Intent i = new Intent(context.getApplicationContext(), MPMAwsService.class);

    	// Stopping first tears down a running instance, so startService creates a fresh one and a
    	// new upload cycle begins.
    	context.getApplicationContext().stopService(i);
    	context.getApplicationContext().startService(i);
    }
}
