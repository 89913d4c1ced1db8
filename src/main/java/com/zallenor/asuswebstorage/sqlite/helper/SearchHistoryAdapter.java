/*
 * Reads and writes search history rows of text and time through the db handle inherited from
 * BaseDBAdapter. Both queries return the two columns in TableScheme order, sorted by time. Insert
 * and update are separate calls, so a caller that wants one row per text can try updateHistory
 * first and insert only when it returns 0.
 */
package com.zallenor.asuswebstorage.sqlite.helper;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

/**
 * Adapter for the "search_history" table; open() must run before these calls and close() after.
 */
public class SearchHistoryAdapter extends BaseDBAdapter {
	private static final String DATABASE_TABLE = "search_history";

	private static final String KEY_SEARCH_TEXT = "search_text";
	private static final String KEY_SEARCH_TIME = "search_time";

	/**
	 * Column order read by SearchHistoryModel(Cursor).
	 */
	private static final String[] TableScheme = new String[] { KEY_SEARCH_TEXT, KEY_SEARCH_TIME };

	SearchHistoryAdapter(Context context) {
		super(context);
	}

	/**
	 * Returns the new row id, or -1 when SQLiteDatabase.insert fails; nothing here stops a second
	 * row with the same text.
	 */
	long insertHistory(String searchText, long searchTime) {
		ContentValues values = new ContentValues();
		values.put(KEY_SEARCH_TEXT, searchText);
		values.put(KEY_SEARCH_TIME, searchTime);
		return this.db.insert(DATABASE_TABLE, null, values);
	}

	/**
	 * Sets the time of the rows holding this text.
	 */
	int updateHistory(String searchText, long searchTime) {
		ContentValues values = new ContentValues();
		values.put(KEY_SEARCH_TIME, searchTime);
		// Matches the text exactly and returns the number of rows changed, which is 0 when no row
		// holds that text.
		return this.db.update(DATABASE_TABLE, values, KEY_SEARCH_TEXT + "=?", new String[] { searchText });
	}

	Cursor getHistoryByASC() {
		return this.db.query(DATABASE_TABLE, TableScheme, null, null, null, null, KEY_SEARCH_TIME + " ASC");
	}

	Cursor getHistoryByDESC() {
		return this.db.query(DATABASE_TABLE, TableScheme, null, null, null, null, KEY_SEARCH_TIME + " DESC");
	}

	boolean deleteAllHistory() {
		// An empty table gives false, just as deleteHistory gives false for a text with no rows.
		return this.db.delete(DATABASE_TABLE, null, null) > 0;
	}

	boolean deleteHistory(String searchText) {
		return this.db.delete(DATABASE_TABLE, KEY_SEARCH_TEXT + "=?", new String[] { searchText }) > 0;
	}
}
