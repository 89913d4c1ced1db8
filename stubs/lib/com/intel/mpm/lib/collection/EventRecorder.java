// Stand-in for the Intel MPM library, which is not served anywhere: records the profile's broadcast intents into the session's log while it runs.
package com.intel.mpm.lib.collection;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.intel.mpm.dataProvider.dataTypes.IBufferEntry;
import com.intel.mpm.logger.ILogger;


public class EventRecorder {
	public static boolean hasBatteryPower = false;
	public static boolean isCharging = false;

	private final Context context;
	private final BroadcastReceiver receiver;
	private final ILogger logger;

	public EventRecorder(Context context, String[] intents, long startTime, Session session, final ILogger logger) {
		this.context = context;
		this.logger = logger;
		receiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context c, Intent intent) {
				if (Intent.ACTION_POWER_CONNECTED.equals(intent.getAction())) {
					isCharging = true;
				} else if (Intent.ACTION_POWER_DISCONNECTED.equals(intent.getAction())) {
					isCharging = false;
				}
				logger.writeStaticData("Event " + intent.getAction(), System.currentTimeMillis());
			}
		};
		IntentFilter filter = new IntentFilter();
		for (String action : intents) {
			filter.addAction(action);
		}
		if (filter.countActions() > 0) {
			context.registerReceiver(receiver, filter);
		}
	}

	/** An event another part of the collection reported (the "events" buffer). */
	public void recordEvent(IBufferEntry entry) {
		logger.writeEventData(entry);
	}

	public void stop() {
		try {
			context.unregisterReceiver(receiver);
		} catch (IllegalArgumentException e) {
			// nothing was registered
		}
	}
}
