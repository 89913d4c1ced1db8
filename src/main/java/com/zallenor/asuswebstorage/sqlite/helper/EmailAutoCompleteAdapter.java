/*
 * Stores strings in the single-column email_auto_complete table, with methods to insert, delete by
 * exact value, list all rows and look up one value. open and close share DBHelper's lock and flag
 * with the other adapters, so only one adapter holds the database between an open and its close.
 * Queries need a prior open.
 */
package com.zallenor.asuswebstorage.sqlite.helper;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

public class EmailAutoCompleteAdapter {

	private static final String TAG = EmailAutoCompleteAdapter.class.getSimpleName();

	public static final String KEY_EMAILLIST = "emaillist";

	private static final String DATABASE_TABLE = "email_auto_complete";
	private static final String[] TableScheme = { KEY_EMAILLIST };

	private final Context context;

	private SQLiteDatabase db;
	private DBHelper dbHelper;

	public EmailAutoCompleteAdapter(Context context) {
		this.context = context;
		dbHelper = new DBHelper(this.context);
	}

	/**
	 * Blocks until no adapter holds the shared flag; if getWritableDatabase fails, it clears the
	 * flag and wakes a waiter before rethrowing.
	 */
	public EmailAutoCompleteAdapter open() throws SQLException {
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
	 * Does not check for duplicates; EmailAutoCompleteHelper.saveMailItem looks the value up
	 * first.
	 */
	public long insertMailItem(String emaillist) {

		ContentValues initialValues = new ContentValues();
		initialValues.put(KEY_EMAILLIST, emaillist);

		long rowId = db.insert(DATABASE_TABLE, null, initialValues);

		return rowId;
	}

	/**
	 * Removes every row equal to the value, and returns true if any row was removed.
	 */
	public boolean delMailItem(String emaillist) {

		String where = KEY_EMAILLIST + "=?";
		String[] whereArgs = { emaillist };

		int rst = db.delete(DATABASE_TABLE, where, whereArgs);

		return rst > 0;
	}

	public Cursor getMailList() {

		return db.query(DATABASE_TABLE, TableScheme, null, null, null, null, null);

	}

	public Cursor getMailItem(String emaillist) {

		String where = KEY_EMAILLIST + "=?";
		String[] whereArgs = { emaillist };

		return db.query(DATABASE_TABLE, TableScheme, where, whereArgs, null, null, null);

	}

}
