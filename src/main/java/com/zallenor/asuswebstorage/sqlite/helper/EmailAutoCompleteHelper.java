/*
 * Offers static entry points that each open an EmailAutoCompleteAdapter, do one read or write,
 * then close the cursor and the adapter. The shared database lock is therefore held only for the
 * length of the call.
 */
package com.zallenor.asuswebstorage.sqlite.helper;

import android.content.Context;
import android.database.Cursor;
import android.util.Log;

import com.zallenor.asuswebstorage.ASUSWebstorage;

import java.util.ArrayList;
import java.util.List;

public class EmailAutoCompleteHelper {

	public static String TAG = "OOBEFlagHelper";

	/**
	 * Null or blank input is ignored. The lookup before the insert keeps each exact string stored
	 * once, but values that differ only by surrounding spaces are stored separately.
	 */
	public static void saveMailItem(Context context, String emaildata) {
		if (emaildata == null || emaildata.trim().length() <= 0)
			return;

		EmailAutoCompleteAdapter dadp = new EmailAutoCompleteAdapter(context);
		dadp.open();

		Cursor cursor = null;
		cursor = dadp.getMailItem(emaildata);

		if ((cursor == null) || !cursor.moveToNext()) {
			dadp.insertMailItem(emaildata);

			if (ASUSWebstorage.DEBUG)
				Log.d(TAG, "saveMailItem" + "\r\n\t" + emaildata);
		}

		if (cursor != null)
			cursor.close();

		dadp.close();
	}

	public static boolean delMailItem(Context context, String emaildata) {

		if (ASUSWebstorage.DEBUG)
			Log.d(TAG, "delMailItem" + "\r\n\t" + emaildata);
		boolean rst;

		EmailAutoCompleteAdapter dadp = new EmailAutoCompleteAdapter(context);
		dadp.open();

		rst = dadp.delMailItem(emaildata);

		dadp.close();

		return rst;

	}

	/**
	 * Returns null only if the query gives a null cursor, and otherwise a list that may be empty;
	 * String.valueOf turns a null column into the text null.
	 */
	public static List<String> getMailList(Context context) {

		List<String> maildataList = null;

		EmailAutoCompleteAdapter dadp = new EmailAutoCompleteAdapter(context);
		dadp.open();

		Cursor cursor = null;
		cursor = dadp.getMailList();

		if ((cursor != null)) {

			maildataList = new ArrayList<String>();

			while (cursor.moveToNext()) {
				maildataList.add(String.valueOf(cursor.getString(0)));

				if (ASUSWebstorage.DEBUG)
					Log.d(TAG, "getMailList" + " --> " + cursor.getString(0));
			}
		}

		if (cursor != null)
			cursor.close();

		dadp.close();

		return maildataList;

	}

}
