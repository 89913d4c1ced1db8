/*
 * Static wrappers around OOBEFlagAdapter that open it, make one call and close it. Each call is
 * logged when debug output is on.
 */
package com.zallenor.asuswebstorage.sqlite.helper;

import android.content.Context;
import android.database.Cursor;
import android.util.Log;

import com.zallenor.asuswebstorage.ASUSWebstorage;
import com.zallenor.asuswebstorage.sqlite.entity.OOBE;

public class OOBEFlagHelper {
	public static String TAG = "OOBEFlagHelper";

	/**
	 * Replaces any stored flag with the given value, because the adapter deletes existing rows
	 * before inserting.
	 */
	public static void insertFirstToUseFlag(Context context, int firstTimeEnterFlag) {
		if (ASUSWebstorage.DEBUG)
			Log.d(TAG, "insertFirstToUseFlag\r\n\t" + firstTimeEnterFlag);

		OOBEFlagAdapter dbAdapter = new OOBEFlagAdapter(context);
		dbAdapter.open();
		dbAdapter.insertFirstToUseFlag(firstTimeEnterFlag);
		dbAdapter.close();		
	}

	public static void deleteOOBEFlag(Context context) {
		if (ASUSWebstorage.DEBUG)
			Log.d(TAG, "deleteOOBEFlag\r\n\t");

		OOBEFlagAdapter dbAdapter = new OOBEFlagAdapter(context);
		dbAdapter.open();
		dbAdapter.deleteOOBEFlag();
		dbAdapter.close();		
	}

	/**
	 * Reads the first row through OOBE and returns its flag. Returns 0 when the table is empty or
	 * the cursor is null.
	 */
	public static int getOOBEFlag(Context context) {
		if (ASUSWebstorage.DEBUG)
			Log.d(TAG, "getOOBEFlag\r\n\t");

		int isFirstToUse = 0;
		Cursor cursor = null;
		OOBEFlagAdapter dbAdapter = new OOBEFlagAdapter(context);
		dbAdapter.open();
		cursor = dbAdapter.getOOBEFlag();

		if (cursor != null) {
			if (cursor.moveToNext()) {
				OOBE oobe = new OOBE(cursor);
				isFirstToUse = oobe.getIsfirsttouse();
			}
			cursor.close();
		}

		dbAdapter.close();
		return isFirstToUse;
	}
	
	/**
	 * Changes only existing rows. If no row exists the flag stays unset, and getOOBEFlag keeps
	 * returning 0.
	 */
	public static void updateFirstTimeToUseFlag(Context context, int flag) {
		if (ASUSWebstorage.DEBUG)
			Log.d(TAG, "updateFirstTimeToUseFlag\r\n\t");

		OOBEFlagAdapter dbAdapter = new OOBEFlagAdapter(context);
		dbAdapter.open();
		dbAdapter.updateFirstTimeToUseFlag(flag);
		dbAdapter.close();		
	}
}
