/*
 * Stops all collection sessions when the device shuts down: it sets SessionService's shutdown
 * flag, then hands each running session to stopAndForget. SessionService registers it in onCreate
 * and unregisters it in onDestroy.
 */
package com.intel.mpm.lib.collection;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.intel.util.ErrorLogger;

public class ShutdownReceiver extends BroadcastReceiver {
	private final String logTag = "ShutdownReceiver";
	
	final void register(Context context) {
		context.registerReceiver(this, new IntentFilter(Intent.ACTION_SHUTDOWN));
	}
	
	final void unregister(Context context) {
		try {
			// Unregistering a receiver that is not registered throws, so the failure is only
			// logged.
			context.unregisterReceiver(this);
		} catch (Exception e) {
			// Unable to unregister the receiver.
			ErrorLogger.logException(logTag, e);
		}
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		
		try {
			// Setting shuttingDown first makes stopAndForget keep each session name in
			// preferences, so the sessions can be resumed after the reboot.
			if (intent.getAction().equals(Intent.ACTION_SHUTDOWN)) {
				// stop all collections
				SessionService.shuttingDown.set(true);
				for (String sessionId : SessionService.sessions.keySet()) {
					Session session = SessionService.sessions.get(sessionId);
					if (session != null) {
						SessionService.stopAndForget(session.sessionName, session.profile.getProfileName());
					}
				}
			}
		} catch (Exception e) {
			// BroadcastReceiver must make sure it does not throw any Exception
			ErrorLogger.logException(logTag, e);
		}
	}
}
