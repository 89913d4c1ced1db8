/*
 * Keeps rows of the offlinequeue SQLite table, where each row records one entry for a user under
 * an offline parent id, together with its display name, size, type, path, read-only flag and mark.
 * The caller calls open() first, then any of the insert, update, remove or query methods on the db
 * handle it sets, then close(). open() and close() share a static flag and lock object in DBHelper
 * with the other adapters here, so only one adapter at a time gets past open() until its close()
 * runs. Query methods return a Cursor over every column, newest lastmodifytime first, and the
 * caller owns that cursor.
 */
package net.obmevia.aws.sqlite.helper;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.zallenor.asuswebstorage.ASUSWebstorage;

public class OfflineQueueAdapter {
	private static final String TAG = "OfflineQueueAdapter";
	private static final String DATABASE_TABLE = "offlinequeue";
	public static final String KEY_ROWID = "_id";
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
	 * Projection for every query here; its order fixes the column indexes in the returned cursors,
	 * so readers using positions must change with it.
	 */
	private static final String[] TableScheme = new String[] { KEY_ROWID,
			KEY_USERID, KEY_ENTRYID, KEY_DISPLAY, KEY_SIZE, KEY_ENTRYTYPE,
			KEY_OFFLINE_PARENT, KEY_LAST_MODIFY_TIME, KEY_OFFLINE_PATH,
			KEY_RAED_ONLY, KEY_MARK };
	private final Context context;
	private DBHelper dbHelper;
	/**
	 * Stays null until open() succeeds, so calling any data method before open() throws
	 * NullPointerException.
	 */
	private SQLiteDatabase db;

	public OfflineQueueAdapter(Context ctx) {
		this.context = ctx;
		dbHelper = new DBHelper(context);
	}

	/**
	 * Returns this so a caller can write new OfflineQueueAdapter(ctx).open() and keep the result.
	 */
	public OfflineQueueAdapter open() throws SQLException {
		synchronized (DBHelper.dbLock) {
			// A loop, not a single check, because a woken thread may find another thread has
			// already claimed the flag after the previous close().
			while (DBHelper.databaseOpen) {
				try {
					DBHelper.dbLock.wait();
				} catch (InterruptedException e) {

				}
			}
			// The flag is claimed before getWritableDatabase runs and cleared again if that call
			// throws.
			DBHelper.databaseOpen = true;
			try {
				db = dbHelper.getWritableDatabase();
			} catch (RuntimeException e) {
				DBHelper.databaseOpen = false;
				// Wakes one thread blocked in open(), since the flag is free again after the
				// failed open.
				DBHelper.dbLock.notify();
				throw e;
			}
		}
		return this;
	}

	/**
	 * Deletes every row for every user; true only if at least one row existed.
	 */
	public boolean deleteAllWatchItem() {
		boolean rtn = db.delete(DATABASE_TABLE, null, null) > 0;
		if (ASUSWebstorage.DEBUG)
			Log.d(TAG, "deleteAllWatchItem:" + rtn);
		return rtn;
	}

	/**
	 * Must follow each successful open(); without it the shared flag stays true and every later
	 * open() on any adapter using this lock waits.
	 */
	public void close() {
		synchronized (DBHelper.dbLock) {
			dbHelper.close();
			DBHelper.databaseOpen = false;
			DBHelper.dbLock.notify();
		}
	}

	/**
	 * Returns the new row id from SQLiteDatabase.insert, or -1 if the insert fails.
	 */
	public long insertOffline(String userid, long entryid, String display,
			long size, int entrytype, long offlineParent, long lastModifyTime,
			String offlinePath, int readOnly, String mark) {
		ContentValues initialValues = new ContentValues();
		initialValues.put(KEY_USERID, userid);
		initialValues.put(KEY_ENTRYID, entryid);
		initialValues.put(KEY_DISPLAY, display);
		initialValues.put(KEY_SIZE, size);
		initialValues.put(KEY_ENTRYTYPE, entrytype);
		initialValues.put(KEY_OFFLINE_PARENT, offlineParent);
		initialValues.put(KEY_LAST_MODIFY_TIME, lastModifyTime);
		initialValues.put(KEY_OFFLINE_PATH, offlinePath);
		initialValues.put(KEY_RAED_ONLY, readOnly);
		initialValues.put(KEY_MARK, mark);

		long rtn = db.insert(DATABASE_TABLE, null, initialValues);
		if (ASUSWebstorage.DEBUG)
			Log.d(TAG, "insertUpload=" + entryid + "/" + display + ":" + rtn);
		return rtn;
	}

	/**
	 * Writes only the fields given: a null or empty display or offlinePath, or a lastModifyTime of
	 * zero or less, leaves the stored value, while mark is written whenever non-null, so "" clears
	 * it. If every argument is skipped the values are empty and SQLiteDatabase.update throws
	 * IllegalArgumentException. Returns the number of rows changed, 0 when no row has that id.
	 */
	public long updateOfflineItem(long id, String display,
			long lastModifyTime, String offlinePath, String mark) {
		String where = KEY_ROWID + "=" + id;
		ContentValues initialValues = new ContentValues();
		if (display != null && display.length() > 0)
			initialValues.put(KEY_DISPLAY, display);
		if (lastModifyTime > 0)
			initialValues.put(KEY_LAST_MODIFY_TIME, lastModifyTime);
		if (offlinePath != null && offlinePath.length() > 0)
			initialValues.put(KEY_OFFLINE_PATH, offlinePath);
		if (mark != null)
			initialValues.put(KEY_MARK, mark);
		long rtn = db.update(DATABASE_TABLE, initialValues, where, null);
		if (ASUSWebstorage.DEBUG)
			Log.d(TAG, "updateOfflineItem=" + id);
		return rtn;
	}

	/**
	 * userid is bound as an argument while offlineParent is a long placed straight into the
	 * clause. String.valueOf turns a null userid into the text "null", so null matches rows
	 * holding that text, not NULL rows.
	 */
	public boolean removeAllOfflineItemWithParent(String userid, long offlineParent) {
		String where = KEY_USERID + " = ? and " + KEY_OFFLINE_PARENT + " = " + offlineParent;
		boolean rtn = db.delete(DATABASE_TABLE, where, new String[] { String.valueOf(userid) }) > 0;
		if (ASUSWebstorage.DEBUG)
			Log.d(TAG, "removeAnUploadQueueItemFolderWithChildren=" + where + ":"
					+ rtn);
		return rtn;
	}

	public boolean removeOfflineItem(long id) {
		String where = KEY_ROWID + " = " + id;
		boolean rtn = db.delete(DATABASE_TABLE, where, null) > 0;
		if (ASUSWebstorage.DEBUG)
			Log.d(TAG, "removeAnUploadQueueItemFolderWithChildren=" + where + ":"
					+ rtn);
		return rtn;
	}
	
	/**
	 * Removes every row matching both user and entry id, so duplicates of one entry all go.
	 */
	public boolean removeOfflineItem(String userid,long entryid) {
		String where = KEY_USERID + " = ? and " + KEY_ENTRYID + " = " + entryid;
		boolean rtn = db.delete(DATABASE_TABLE, where, new String[] { String.valueOf(userid) }) > 0;
		if (ASUSWebstorage.DEBUG)
			Log.d(TAG, "removeAnUploadQueueItemFolderWithChildren=" + where + ":"
					+ rtn);
		return rtn;
	}

	/**
	 * Example: userid "u1", offlineParent 7 gives userid=? and offlineparent=7 with "u1" bound.
	 */
	public Cursor getAllOfflineQueue(String userid,long offlineParent) throws SQLException {
		String whereClause = KEY_USERID + "=? and "+KEY_OFFLINE_PARENT + "=" + offlineParent;
		String orderBy = KEY_LAST_MODIFY_TIME+" desc ";
		Cursor mCursor = db.query(DATABASE_TABLE, TableScheme, whereClause, new String[] { String.valueOf(userid) },
				null, null, orderBy, null);
		return mCursor;
	}
	
	/**
	 * Narrows the parent query to one entry id; the ordering still puts the newest first if
	 * duplicates exist.
	 */
	public Cursor getOfflineItem(String userid,long offlineParent,long entryId) throws SQLException {
		String whereClause = KEY_USERID + "=? and "+KEY_OFFLINE_PARENT + "=" + offlineParent+ " and "+ KEY_ENTRYID +"="+entryId;
		String orderBy = KEY_LAST_MODIFY_TIME+" desc ";
		Cursor mCursor = db.query(DATABASE_TABLE, TableScheme, whereClause, new String[] { String.valueOf(userid) },
				null, null, orderBy, null);
		return mCursor;
	}
	
	/**
	 * Matches the entry id across all users and parents.
	 */
	public Cursor getOfflineItem(long entryid) throws SQLException {
		String whereClause = KEY_ENTRYID + "=" + entryid;
		String orderBy = KEY_LAST_MODIFY_TIME+" desc ";
		Cursor mCursor = db.query(DATABASE_TABLE, TableScheme, whereClause, null,
				null, null, orderBy, null);
		return mCursor;
	}
}
