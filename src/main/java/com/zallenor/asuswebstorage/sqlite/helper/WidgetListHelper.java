package com.zallenor.asuswebstorage.sqlite.helper;

import android.content.Context;

/**
 * Access to the "widget_list" table, which maps a home-screen widget id to the folder it shows.
 */
public class WidgetListHelper {
	private static final String DATABASE_TABLE = "widget_list";
	private static final String KEY_WIDGET_ID = "widget_id";

	/**
	 * Removes the rows of this widget; true when at least one row was deleted.
	 */
	public static boolean deleteWidget(Context context, int widgetId) {
		BaseDBAdapter adapter = new BaseDBAdapter(context);
		adapter.open();
		try {
			return adapter.db.delete(DATABASE_TABLE, KEY_WIDGET_ID + "=?", new String[] { String.valueOf(widgetId) }) > 0;
		} finally {
			adapter.close();
		}
	}
}
