/*
 * Broadcast receiver that reports package installs and replacements to the TradeManager singleton
 * as app events. After boot it records a boot event, stamped with the current wall-clock time, in
 * the manager's event store. Every exception is logged and swallowed, so a bad broadcast cannot
 * crash the process.
 */
package com.cytedor.trade;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.cytedor.trade.impl.TradeManager;
import com.tradebase.util.Logger;

import org.json.JSONObject;

public class OfferWallMonitor extends BroadcastReceiver {
	
	@Override
	public void onReceive(Context context, Intent intent) {
		try {
			TradeManager tradeManager = TradeManager.getInstance();
			if ("android.intent.action.PACKAGE_ADDED".equals(intent.getAction())) {
				// Same eight-character "package:" prefix removal, e.g. "package:com.example.app"
				// gives "com.example.app".
				String appPackage = intent.getDataString().substring(8);
				Logger.debug("App Added : "+appPackage);
				if (tradeManager != null)
					tradeManager.reportAppEvent(appPackage, null, 2);
			} else if ("android.intent.action.PACKAGE_REPLACED".equals(intent.getAction())) {
				String appPackage = intent.getDataString().substring(8);
				Logger.debug("App Replaced : "+appPackage);
				if (tradeManager != null)
					tradeManager.reportAppEvent(appPackage, null, 2);
			} else if ("android.intent.action.BOOT_COMPLETED".equals(intent.getAction())) {
				try {
					JSONObject eventData = new JSONObject();
					eventData.put("type", "boot");
					// Milliseconds since the epoch, from the wall clock, so it shifts if the user
					// changes the time.
					eventData.put("at", System.currentTimeMillis());
					// The recordEvent result is only logged; a failure here is caught by the inner
					// try.
					Logger.debug("Record Data "+tradeManager.getEventStore().recordEvent(null, eventData)+":"+eventData);
				} catch (Exception e) {
					Logger.error(e);
				}
			}
		} catch (Exception e) {
			Logger.error(e);
		}
	}

}
