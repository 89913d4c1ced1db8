/*
 * Keeps one integer flag in the oobe_flag table. Inserting first deletes all rows, while updating
 * changes every existing row. open and close use the same shared DBHelper lock and flag as the
 * other adapters, and db is valid only between them.
 */
package com.zallenor.asuswebstorage.sqlite.helper;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

public class OOBEFlagAdapter {
	public static final String KEY_ISFIRSTTOUSE = "isfirsttouse";

	private static final String TAG = "OOBEFlagAdapter";
	private static final String DATABASE_TABLE = "oobe_flag";

	private static final String[] TableScheme = {
		KEY_ISFIRSTTOUSE
	};

	private DBHelper dbHelper;

	private final Context context;

	private SQLiteDatabase db;

	public OOBEFlagAdapter(Context context) {
		this.context = context;
		dbHelper = new DBHelper(this.context);
	}

	/**
	 * Open the database, waiting until no other adapter holds it open.
	 *
	 * @return this (self reference, allowing this to be chained in an
	 *         initialization call)
	 * @throws SQLException if the database cannot be opened
	 */
	public OOBEFlagAdapter open() throws SQLException {

		// Waits for the shared flag to clear and then claims it. If opening fails, the flag is
		// released and one waiter is woken before the exception is rethrown.
		synchronized (DBHelper.dbLock) {
			while( DBHelper.databaseOpen ) {
				try {
					DBHelper.dbLock.wait();
				} catch( InterruptedException e ) {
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
	 * Deletes all existing rows first so the table holds only the new row. Returns the new row id,
	 * or -1 if the insert fails.
	 */
	public long insertFirstToUseFlag(int flag) {
		long rowId = -1;
		deleteOOBEFlag();
		
		ContentValues initialValues = new ContentValues();
		initialValues.put(KEY_ISFIRSTTOUSE, flag);

		rowId = db.insert(DATABASE_TABLE, null, initialValues);
		return rowId;
	}

	public Cursor getOOBEFlag() {

		// Returns every row with just the flag column. The caller must close the cursor.
		Cursor c = db.query(DATABASE_TABLE, TableScheme, null, null, null, null, null);

		return c;
	}

	public boolean deleteOOBEFlag() {
        return db.delete(DATABASE_TABLE, null, null) > 0;
    }

	/**
	 * Updates every row with no filter. On an empty table nothing changes and 0 is returned, so
	 * the flag must be inserted first.
	 */
	public long updateFirstTimeToUseFlag(int isFirstToUse) {
		ContentValues updateValues = new ContentValues();
		updateValues.put(KEY_ISFIRSTTOUSE, isFirstToUse);
		return db.update(DATABASE_TABLE, updateValues, null, null);
	}
}
