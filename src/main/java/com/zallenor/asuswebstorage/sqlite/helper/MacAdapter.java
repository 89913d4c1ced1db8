/*
 * Keeps a single stored address string in the mac table: insertMac clears the table before
 * inserting, so getMac returns at most the newest value. open and close use the same DBHelper lock
 * and flag as the other adapters.
 */
package com.zallenor.asuswebstorage.sqlite.helper;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

public class MacAdapter {

	private static final String TAG = "MacAdapter";

	public static final String KEY_MACADDR = "macaddr";

	private static final String DATABASE_TABLE = "mac";

	private final Context context;

	private SQLiteDatabase db;
	private DBHelper dbHelper;

	public MacAdapter(Context context) {
		this.context = context;
		dbHelper = new DBHelper(this.context);
	}

	public MacAdapter open() throws SQLException {
		synchronized (DBHelper.dbLock) {
			while (DBHelper.databaseOpen) {
				try {
					DBHelper.dbLock.wait();
				} catch (InterruptedException e) {
				}
			}
			DBHelper.databaseOpen = true;
			try {
				db = dbHelper.getWritableDatabase();
			} catch (RuntimeException e) {
				DBHelper.databaseOpen = false;
				DBHelper.dbLock.notify();
				throw e;
			}
		}
		return this;
	}

	public void close() {
		synchronized (DBHelper.dbLock) {
			dbHelper.close();
			DBHelper.databaseOpen = false;
			DBHelper.dbLock.notify();
		}
	}

	/**
	 * If the insert fails, -1 is returned and the earlier value has already been deleted.
	 */
	public long insertMac(String macaddr) {
		deleteMac();

		ContentValues initialValues = new ContentValues();
		initialValues.put(KEY_MACADDR, macaddr);

		long rowId = db.insert(DATABASE_TABLE, null, initialValues);
		return rowId;
	}

	public Cursor getMac() {
		return db.query(DATABASE_TABLE, new String[] { KEY_MACADDR }, null, null, null, null, null);
	}

	/**
	 * Returns true if a row was removed; an empty table gives false.
	 */
	public boolean deleteMac() {
		return db.delete(DATABASE_TABLE, null, null) > 0;
	}

}
