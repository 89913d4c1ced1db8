/*
 * Caches each area's API settings in the areatoken table through AreaTokenAdapter. saveToken
 * updates the token of an existing area row or inserts a full new row, and getAreaToken rebuilds
 * an ApiConfig from a stored row. Each call opens the adapter, which waits on the shared database
 * flag, and closes it afterwards so other waiting callers can open.
 */
package com.zallenor.asuswebstorage.sqlite.helper;

import android.content.Context;
import android.database.Cursor;
import android.util.Log;

import com.zallenor.asuswebstorage.ASUSWebstorage;
import com.zallenor.asuswebstorage.Res;

import net.obmevia.aws.api.ApiConfig;

public class AreaTokenHelper {

	public static String TAG = "AreaTokenHelper";

	/**
	 * Returns -1 when there is no token, the update count when the area already has a row, or the
	 * new row id on insert. An areaid of "abc" parses to 0, which finds no row and is not
	 * inserted, so the result is -1.
	 */
	public static long saveToken(Context context, ApiConfig tokenResponse) {
		long result = -1;
		if ((tokenResponse != null) && (tokenResponse.getToken() != null)) {
			AreaTokenAdapter adapter = new AreaTokenAdapter(context);
			Cursor c;
			int areaId = 0;
			try {
				areaId = Integer.valueOf(tokenResponse.areaid);
			} catch (Exception e) {
			}
			adapter.open();
			try {
			c = adapter.getAreaToken(areaId);

			// For an existing row, only the token column is rewritten; the gateway and relay
			// columns keep their stored values.
			if ((c != null) && (c.getCount() > 0)) {
				result = adapter.updateToken(areaId, tokenResponse.getToken());
				if (ASUSWebstorage.DEBUG) {
					Log.d(TAG, "updateToken\r\n\t" + tokenResponse.toString());
				}
			} else if (areaId > 0) {
				result = adapter.insertToken(areaId,
						tokenResponse.getToken(),
						tokenResponse.ServiceGateway, tokenResponse.getAllInfoRelay(),
						tokenResponse.mediaRelay, tokenResponse.searchServer,
						tokenResponse.getAllWebRelay());
				if (ASUSWebstorage.DEBUG) {
					Log.d(TAG, "saveToken\r\n\t" + tokenResponse.toString());
				}
			}
			if (c != null) {
				c.close();
				c = null;
			}
			} finally {
				// Closing in finally clears the open flag even when a query throws, so later
				// open() callers are not left waiting.
				adapter.close();
			}
		}
		return result;
	}

	/**
	 * serverNode is the area id whose cached token is looked up.
	 */
	public static ApiConfig getAreaToken(Context context, String serverNode) {

		if (ASUSWebstorage.DEBUG) {
			Log.d(TAG, "getAreaToken\r\n\t" + serverNode);
		}
		ApiConfig result = null;
		Cursor c;
		int areaId = 0;
		try {
			// A missing or non-numeric area id leaves areaId at 0.
			areaId = Integer.valueOf(serverNode);
		} catch (Exception e) {
		}
		AreaTokenAdapter adapter = new AreaTokenAdapter(context);
		adapter.open();
		c = adapter.getAreaToken(areaId);

		// Only the first matching row is used. Indices 0 to 6 follow the adapter's column order:
		// areaid, token, servicegateway, inforelay, mediarelay, searchserver, webrelay.
		if ((c != null) && c.moveToNext()) {
			result = new ApiConfig();
			// isPrivate is not stored in the table, so it is recomputed on every read.
			result.isPrivate = Res.bypassSSL(context);
			result.areaid = String.valueOf(c.getInt(0));
			result.setToken(c.getString(1));
			result.ServiceGateway = c.getString(2);
			result.setInfoRelay(c.getString(3));
			result.mediaRelay = c.getString(4);
			result.searchServer = c.getString(5);
			result.setWebRelay(c.getString(6));
		}
		if (c != null) {
			c.close();
		}
		adapter.close();
		// Null when no row exists for the area, including a non-numeric serverNode that became 0
		// and matched nothing.
		return result;
	}
}
