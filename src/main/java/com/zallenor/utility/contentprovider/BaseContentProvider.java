/*
 * Serialises access to the shared database across providers through DBHelper.dbLock and the
 * DBHelper.databaseOpen flag. open() waits until the flag is false, claims it and gets a writable
 * database. close() clears the flag and wakes one waiter. dbHelper is not assigned here, so a
 * subclass must set it before open().
 */
package com.zallenor.utility.contentprovider;

import android.content.ContentProvider;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.zallenor.asuswebstorage.sqlite.helper.DBHelper;

public abstract class BaseContentProvider extends ContentProvider {
	protected DBHelper dbHelper;
	protected SQLiteDatabase db;

	public void open() throws SQLException {
		synchronized (DBHelper.dbLock) {
			// Wait until no other user holds the shared database open
			while (DBHelper.databaseOpen) {
				try {
					// An interrupt is swallowed and the loop keeps waiting.
					DBHelper.dbLock.wait();
				} catch (InterruptedException e) {
				}
			}
			DBHelper.databaseOpen = true;
			try {
				this.db = this.dbHelper.getWritableDatabase();
			} catch (RuntimeException e) {
				// If opening fails, the flag is reset and one waiter is woken so the lock is not
				// held forever.
				DBHelper.databaseOpen = false;
				DBHelper.dbLock.notify();
				throw e;
			}
		}
	}

	public void close() {
		synchronized (DBHelper.dbLock) {
			this.dbHelper.close();
			DBHelper.databaseOpen = false;
			DBHelper.dbLock.notify();
		}
	}

	@Override
	public boolean onCreate() {
		// Creating the provider does not open the database; that happens only in open().
		return true;
	}
}
