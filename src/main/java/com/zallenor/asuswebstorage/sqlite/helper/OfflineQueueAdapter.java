/*
 * Stores a per-user list of items in the offlinequeue table. Each row holds an entry id, parent
 * entry, display name, size, type, path, modify time, read-only flag and mark. Queries select by
 * user and parent, or by entry id alone, and return cursors sorted newest modify time first that
 * callers must close. open must run before any other method, because db is set only there. open
 * and close share the DBHelper lock and flag, so only one adapter holds the database at a time.
 */
package com.zallenor.asuswebstorage.sqlite.helper;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.zallenor.asuswebstorage.ASUSWebstorage;

public class OfflineQueueAdapter {
	public static final String KEY_USERID = "userid";
	public static final String KEY_ENTRYID = "entryid";
	public static final String KEY_DISPLAY = "display";
	public static final String KEY_SIZE = "size";
	public static final String KEY_ENTRYTYPE = "entrytype";
	public static final String KEY_OFFLINE_PARENT = "offlineparent";
	public static final String KEY_LAST_MODIFY_TIME = "lastmodifytime";
	public static final String KEY_OFFLINE_PATH = "offlinepath";
	public static final String KEY_RAED_ONLY = "readonly";
	public static final String KEY_MARK = "mark";
	/**
	 * Row id column. It is listed first in TableScheme, so it is column 0 of every cursor returned
	 * here.
	 */
	public static final String KEY_ROWID = "_id";

	private static final String TAG = "OfflineQueueAdapter";
	private static final String DATABASE_TABLE = "offlinequeue";

	private static final String[] TableScheme = {
		KEY_ROWID,
		KEY_USERID,
		KEY_ENTRYID,
		KEY_DISPLAY,
		KEY_SIZE,
		KEY_ENTRYTYPE,
		KEY_OFFLINE_PARENT,
		KEY_LAST_MODIFY_TIME,
		KEY_OFFLINE_PATH,
		KEY_RAED_ONLY,
		KEY_MARK
	};

	private DBHelper dbHelper;

	private final Context context;

	private SQLiteDatabase db;

	public OfflineQueueAdapter(Context context) {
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
	public OfflineQueueAdapter open() throws SQLException {

		// Blocks until no other adapter holds the shared flag, swallowing interrupts. If opening
		// fails, the flag is cleared and one waiter is woken before the exception is rethrown.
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

	/**
	 * Clears the table for every user. Returns true if any row was deleted.
	 */
	public boolean deleteAllWatchItem() {
		boolean ret = db.delete(DATABASE_TABLE, null, null) > 0;
		if (ASUSWebstorage.DEBUG)
			Log.d(TAG, "deleteAllWatchItem:" + ret);
		return ret;
	}
	
	/**
	 * Every successful open needs this call, or later opens wait forever on the flag.
	 */
	public void close() {
		synchronized (DBHelper.dbLock) {
			dbHelper.close();
			DBHelper.databaseOpen = false;
			DBHelper.dbLock.notify();
		}
	}

	/**
	 * Returns the new row id, or -1 if the insert fails.
	 */
	public long insertOffline(String userId, long entryId, String display, long size, int entrytype, long offlineParent, long lastModifyTime, String offlinePath, int readOnly, String mark) {
		ContentValues initialValues = new ContentValues();
		initialValues.put(KEY_USERID, userId);
		initialValues.put(KEY_ENTRYID, entryId);
		initialValues.put(KEY_DISPLAY, display);
		initialValues.put(KEY_SIZE, size);
		initialValues.put(KEY_ENTRYTYPE, entrytype);
		initialValues.put(KEY_OFFLINE_PARENT, offlineParent);
		initialValues.put(KEY_LAST_MODIFY_TIME, lastModifyTime);
		initialValues.put(KEY_OFFLINE_PATH, offlinePath);
		initialValues.put(KEY_RAED_ONLY, readOnly);
		initialValues.put(KEY_MARK, mark);

		long ret = db.insert(DATABASE_TABLE, null, initialValues);

		if (ASUSWebstorage.DEBUG)
			Log.d(TAG, "insertUpload=" + entryId + "/" + display + ":" + ret);

		return ret;
	}

	/**
	 * Writes only the fields that carry a value. Display and path are written when non-empty,
	 * modify time when above zero, and mark when not null, so an empty mark is still written. For
	 * example, updateOfflineItem(5, "", 0, "a/b", null) changes only the path of row 5.
	 */
	public long updateOfflineItem(long rowId, String display, long lastModifyTime, String offlinePath, String mark) {
		// rowId is a long, so joining it into the clause always yields a plain number.
		String where = KEY_ROWID + "=" + rowId;
		ContentValues updateValues = new ContentValues();

		if (display != null && display.length() > 0)
			updateValues.put(KEY_DISPLAY, display);
		if (lastModifyTime > 0)
			updateValues.put(KEY_LAST_MODIFY_TIME, lastModifyTime);
		if (offlinePath != null && offlinePath.length() > 0)
			updateValues.put(KEY_OFFLINE_PATH, offlinePath);
		if (mark != null)
			updateValues.put(KEY_MARK, mark);

		long ret = db.update(DATABASE_TABLE, updateValues, where, null);
		if (ASUSWebstorage.DEBUG)
			Log.d(TAG, "updateStatusDownload=" + rowId);
		return ret;
	}

	/**
	 * Deletes this user's rows whose parent equals entryId. Only direct children match, not deeper
	 * descendants.
	 */
	public boolean removeAllOfflineItemWithParent(String userId, long entryId) {
		String where = KEY_USERID + " = ? and " + KEY_OFFLINE_PARENT + " = " + entryId;
		boolean ret = (db.delete(DATABASE_TABLE, where, new String[] { String.valueOf(userId) }) > 0);
		if (ASUSWebstorage.DEBUG)
			Log.d(TAG, "removeAnUploadQueueItemFolderWithChildren=" + where + ":" + ret);
		return ret;
	}
	
	/**
	 * Deletes by row id, whatever the user.
	 */
	public boolean removeOfflineItem(long rowId) {
		String where = KEY_ROWID + " = " + rowId;
		boolean ret = (db.delete(DATABASE_TABLE, where, null) > 0);
		if (ASUSWebstorage.DEBUG)
			Log.d(TAG, "removeAnUploadQueueItemFolderWithChildren=" + where + ":" + ret);
		return ret;
	}
	
	/**
	 * Deletes this user's rows for the entry id, under any parent.
	 */
	public boolean removeOfflineItem(String userId, long entryId) {
		String where = KEY_USERID + " = ? and " + KEY_ENTRYID + " = " + entryId;
		boolean ret = (db.delete(DATABASE_TABLE, where, new String[] { String.valueOf(userId) }) > 0);
		if (ASUSWebstorage.DEBUG)
			Log.d(TAG, "removeAnUploadQueueItemFolderWithChildren=" + where + ":" + ret);
		return ret;
	}

	/**
	 * Returns the user's items directly under offlineParent, most recently modified first.
	 */
	public Cursor getAllOfflineQueue(String userId, long offlineParent) throws SQLException {
		return db.query(DATABASE_TABLE, TableScheme, KEY_USERID + "=? and " + KEY_OFFLINE_PARENT + "=" + offlineParent, new String[] { String.valueOf(userId) }, null, null, KEY_LAST_MODIFY_TIME + " desc ", null);
	}
	
	/**
	 * Also narrows to one entry id under the parent, with the same ordering. The caller closes the
	 * cursor.
	 */
	public Cursor getOfflineItem(String userId, long offlineParent, long entryId) throws SQLException {
		return db.query(DATABASE_TABLE, TableScheme, KEY_USERID + "=? and " + KEY_OFFLINE_PARENT + "=" + offlineParent + " and " + KEY_ENTRYID + "=" + entryId, new String[] { String.valueOf(userId) }, null, null, KEY_LAST_MODIFY_TIME + " desc ", null);
	}
	
	/**
	 * Matches the entry id across all users and parents.
	 */
	public Cursor getOfflineItem(long entryId) throws SQLException {
		return db.query(DATABASE_TABLE, TableScheme, KEY_ENTRYID + "=" + entryId, null, null, null, KEY_LAST_MODIFY_TIME + " desc ", null);
	}
}
