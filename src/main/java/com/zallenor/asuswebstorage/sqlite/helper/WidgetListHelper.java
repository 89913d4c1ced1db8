/*
 * Each static method opens its own BaseDBAdapter, works on its db handle and closes it in a
 * finally block, so no connection outlives a call and callers keep no state. A widget's folder is
 * saved by deleting the widget's old rows and inserting one new row. It is read back by widget id
 * into an FsInfo and removed by widget id.
 */
package com.zallenor.asuswebstorage.sqlite.helper;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.zallenor.asuswebstorage.handler.entity.FsInfo;

/**
 * Access to the "widget_list" table, which maps a home-screen widget id to the folder it shows.
 */
public class WidgetListHelper {
	private static final String DATABASE_TABLE = "widget_list";
	private static final String KEY_WIDGET_ID = "widget_id";
	private static final String KEY_BROWSE_ID = "browse_id";
	private static final String KEY_BROWSE_DISPLAY = "browse_display";

	/**
	 * Stores the folder this widget opens; an earlier folder of the same widget is replaced.
	 */
	public static void saveTargetFolder(Context context, int widgetId, String browseId, String browseDisplay) {
		BaseDBAdapter adapter = new BaseDBAdapter(context);
		adapter.open();
		try {
			// Deleting first keeps a single row per widget id: saving twice for widget 5 removes
			// the first row before the second is added.
			adapter.db.delete(DATABASE_TABLE, KEY_WIDGET_ID + "=?", new String[] { String.valueOf(widgetId) });
			ContentValues values = new ContentValues();
			values.put(KEY_WIDGET_ID, widgetId);
			values.put(KEY_BROWSE_ID, browseId);
			values.put(KEY_BROWSE_DISPLAY, browseDisplay);
			adapter.db.insert(DATABASE_TABLE, null, values);
		} finally {
			adapter.close();
		}
	}

	/**
	 * The folder saved for this widget (id and display name), or null when none is saved.
	 */
	public static FsInfo getTargetFolder(Context context, int widgetId) {
		BaseDBAdapter adapter = new BaseDBAdapter(context);
		adapter.open();
		Cursor cursor = null;
		try {
			// This column order fixes the indexes read below, with 0 as browse_id and 1 as
			// browse_display; the widget id is bound as its decimal string.
			cursor = adapter.db.query(DATABASE_TABLE, new String[] { KEY_BROWSE_ID, KEY_BROWSE_DISPLAY },
					KEY_WIDGET_ID + "=?", new String[] { String.valueOf(widgetId) }, null, null, null);
			// With no matching row the method returns null, and the finally block still closes the
			// cursor and the adapter.
			if (!cursor.moveToFirst()) {
				return null;
			}
			FsInfo folder = new FsInfo();
			folder.id = cursor.getString(0);
			folder.display = cursor.getString(1);
			return folder;
		} finally {
			// The cursor stays null when query throws, and then only the adapter is closed.
			if (cursor != null) {
				cursor.close();
			}
			adapter.close();
		}
	}

	/**
	 * Removes the rows of this widget; true when at least one row was deleted.
	 */
	public static boolean deleteWidget(Context context, int widgetId) {
		BaseDBAdapter adapter = new BaseDBAdapter(context);
		adapter.open();
		try {
			// Deleting a widget id that has no row returns false.
			return adapter.db.delete(DATABASE_TABLE, KEY_WIDGET_ID + "=?", new String[] { String.valueOf(widgetId) }) > 0;
		} finally {
			adapter.close();
		}
	}
}
