/*
 * Broadcast receiver that reacts to package installs and replacements and to its own repeating
 * alarm. It forwards app events to the push service and, while pushing is enabled, starts
 * ActionService with ACTION_KEEP_ACTIVE. resetAlarm points that alarm back at this same receiver,
 * so each tick lands in onReceive again and the keep-active start repeats about hourly.
 */
package com.cytedor.go2reach;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.SystemClock;

import com.cytedor.go2reach.impl.PushServiceImpl;
import com.sdkbase.log.Logger;

public class ActionMonitor extends BroadcastReceiver {
	
	/**
	 * 3,600,000 ms, used both as the delay before the first alarm and as the repeat period.
	 */
	public static final long AWAKE_INTERVAL = 1*60*60*1000; // 1 hour
	/**
	 * Created when the class loads, so it posts to the Looper of the thread that loaded the class;
	 * resetAlarm runs its work through it.
	 */
	private static Handler handler = new Handler();

	public ActionMonitor() {
		new Runnable() {
			@Override
			public void run() {}
		};
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		try {
			PushServiceImpl pushService = (PushServiceImpl)Services.get(IPushService.class, context);
			Logger.debug("Action Monitor : "+intent.getAction()+"("+pushService.isEnabled()+")");
			if ("android.intent.action.PACKAGE_ADDED".equals(intent.getAction())) {
				// Drops the eight-character "package:" prefix of the data URI, so
				// "package:com.example.app" yields "com.example.app".
				String appPackage = intent.getDataString().substring(8);
				Logger.debug("App Added : "+appPackage);
				if (pushService.isEnabled())
					pushService.reportAppEvent(appPackage, 2);
			}
			if ("android.intent.action.PACKAGE_REPLACED".equals(intent.getAction())) {
				String appPackage = intent.getDataString().substring(8);
				Logger.debug("App Replaced : "+appPackage);
				if (pushService.isEnabled())
					pushService.reportAppEvent(appPackage, 2);
			}
			// Reached for every broadcast, including the alarm, whose intent carries no action.
			if (pushService.isEnabled()) {
				Intent serviceIntent = new Intent(ActionService.ACTION_KEEP_ACTIVE);
				serviceIntent.setClass(context, ActionService.class);
				context.startService(serviceIntent);
			}
		} catch (Exception e) {
			Logger.error(e);
		}
	}
	
    public static void resetAlarm(final Context context) {
		// The work runs one second later on the handler's thread, so it reads isEnabled as it
		// stands then rather than at call time.
		handler.postDelayed(new Runnable() {
			
			@Override
			public void run() {
				PushServiceImpl pushService = (PushServiceImpl)Services.get(IPushService.class, context);

		        Intent intent = new Intent(context, ActionMonitor.class);
		        PendingIntent sender = PendingIntent.getBroadcast(context, 0, intent, 0);
		        AlarmManager am = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
		        // Cancelling first drops any earlier schedule for an equal PendingIntent, so a
		        // disabled service ends up with no alarm at all.
		        am.cancel(sender);
		        if (pushService != null && pushService.isEnabled()) {
		            // ELAPSED_REALTIME does not wake a sleeping device; the inexact alarm first
		            // fires about one hour from now and roughly hourly after that.
		            am.setInexactRepeating(AlarmManager.ELAPSED_REALTIME, SystemClock.elapsedRealtime() + AWAKE_INTERVAL, AWAKE_INTERVAL, sender);
		            Logger.debug("Alarm every "+AWAKE_INTERVAL/1000+"s");
		        } else {
		        	Logger.debug("Alarm disabled! ");
		        }
			}
		}, 1000);
    }

}
