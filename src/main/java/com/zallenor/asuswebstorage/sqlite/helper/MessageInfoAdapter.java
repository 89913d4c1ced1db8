/*
 * Reads and writes rows of the message_info_list table, matching them by key, entry id or user id.
 * Callers must call open before any other method, because db is set only there, and call close
 * afterwards. Both open and close coordinate through the shared DBHelper.dbLock and databaseOpen
 * flag, so only one adapter using that flag holds the database at a time while others wait. Query
 * methods return cursors that the caller must close.
 */
package com.zallenor.asuswebstorage.sqlite.helper;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.zallenor.asuswebstorage.view.message.MessageInfoModel;

public class MessageInfoAdapter {
	public static final String KEY_KEY = "key";
	public static final String KEY_ENTRY_ID = "entry_id";
	public static final String KEY_IS_FOLDER = "is_folder";
	public static final String KEY_TYPE = "type";
	public static final String KEY_READ = "read"; //1=read; 0=unread
	public static final String KEY_OWNER = "owner";
	public static final String KEY_ROOT_FOLDER = "root_folder";
	public static final String KEY_FNAME = "fname";
	public static final String KEY_USER_ID = "user_id";
	public static final String KEY_TIME = "time";
	public static final String DATABASE_TABLE = "message_info_list";

	/**
	 * Column order for every query here. MessageInfoHelper reads columns by position, key at 0
	 * through time at 9, so reordering this array breaks that mapping.
	 */
	public static final String[] TableScheme = {
		KEY_KEY,
		KEY_ENTRY_ID,
		KEY_IS_FOLDER,
		KEY_TYPE,
		KEY_READ,
		KEY_OWNER,
		KEY_ROOT_FOLDER,
		KEY_FNAME,
		KEY_USER_ID,
		KEY_TIME
	};

	private final Context context;
	private DBHelper dbHelper;
	private SQLiteDatabase db;

	public MessageInfoAdapter(Context context) {
		this.context= context;
		dbHelper = new DBHelper(context);
	}

	/**
	 * Open the database, waiting until no other adapter holds it open.
	 *
	 * @return this (self reference, allowing this to be chained in an
	 *         initialization call)
	 * @throws SQLException if the database cannot be opened
	 */
	public MessageInfoAdapter open() throws SQLException {

		// Waits while another adapter holds the database. The loop rechecks the flag after each
		// wakeup because another caller may have claimed it first. An interrupt is swallowed and
		// the wait simply resumes.
		synchronized (DBHelper.dbLock) {
			while( DBHelper.databaseOpen ) {
				try {
					DBHelper.dbLock.wait();
				} catch( InterruptedException e ) {
				}
			}

			// The flag is claimed before opening. If getWritableDatabase throws, the flag is
			// cleared and one waiter is woken so other callers do not block forever, then the
			// exception is rethrown.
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
	 * Closes the helper, releases the flag and wakes one waiting open call. Every successful open
	 * needs this call, or later opens block indefinitely.
	 */
	public void close() {
		synchronized (DBHelper.dbLock) {
			dbHelper.close();
			DBHelper.databaseOpen = false;
			DBHelper.dbLock.notify();
		}
	}

	/**
	 * Booleans are stored as 1 or 0 and the type is cast to int. The row is stamped with the
	 * current time in seconds. Returns the new row id, or -1 if the insert fails.
	 */
	public long insertMessageInfo(MessageInfoModel model, String userId) {
		ContentValues initialValues = new ContentValues();
		
		initialValues.put(KEY_KEY, model.getKey());
		initialValues.put(KEY_ENTRY_ID, model.getEntryId());
		initialValues.put(KEY_IS_FOLDER, model.isFolder() ? 1 : 0);
		initialValues.put(KEY_TYPE, (int) model.getType());
		initialValues.put(KEY_READ, model.isRead() ? 1 : 0);
		initialValues.put(KEY_OWNER, model.getOwner());
		initialValues.put(KEY_ROOT_FOLDER, model.getRootFolder());
		initialValues.put(KEY_FNAME, model.getFname());
		initialValues.put(KEY_USER_ID, userId);
		initialValues.put(KEY_TIME, getCurrentTimeStamp());

		return db.insert(DATABASE_TABLE, null, initialValues);
	}

	/**
	 * Updates the row whose key equals model.getKey(). The entry id column is left as it was and
	 * time is reset to now. Returns the number of rows changed.
	 */
	public long updateMessageInfo(MessageInfoModel model, String userId) {
		String where = KEY_KEY + "=?";

		ContentValues updateValues = new ContentValues();
		updateValues.put(KEY_KEY, model.getKey());
		updateValues.put(KEY_IS_FOLDER, model.isFolder() ? 1 : 0);
		updateValues.put(KEY_TYPE, (int) model.getType());
		updateValues.put(KEY_READ, model.isRead() ? 1 : 0);
		updateValues.put(KEY_OWNER, model.getOwner());
		updateValues.put(KEY_ROOT_FOLDER, model.getRootFolder());
		updateValues.put(KEY_FNAME, model.getFname());
		updateValues.put(KEY_USER_ID, userId);
		updateValues.put(KEY_TIME, getCurrentTimeStamp());

		return db.update(DATABASE_TABLE, updateValues, where, new String[] { String.valueOf(model.getKey()) });
	}

	/**
	 * Changes only the read flag, for every row with this entry id. Returns the count of rows
	 * changed.
	 */
	public long updateMessageReadStatus(String entry_id, boolean isRead) {
		String where = KEY_ENTRY_ID + "=?";
		
		ContentValues updateValues = new ContentValues();
		updateValues.put(KEY_READ, isRead ? 1 : 0);
		
		return db.update(DATABASE_TABLE, updateValues, where, new String[] { String.valueOf(entry_id) });
	}
	
	public boolean isMessageInfoExist(String entryId) {
		String selection = KEY_ENTRY_ID + "=?";
		// The limit "0,1" means offset 0 and at most one row, so the count only needs to be above
		// zero.
		Cursor cursor = db.query(DATABASE_TABLE, TableScheme, selection, new String[] { String.valueOf(entryId) }, null, null, null, "0,1");
		if (cursor != null) {
			if (cursor.getCount() > 0) {
				cursor.close();
				return true;
			} else {
				cursor.close();
				return false;
			}
		} else 
			return false;
	}
	
	/**
	 * Sorted by read ascending, so unread rows (0) come before read rows (1).
	 */
	public Cursor getMessageInfo(String user_id) {
		String selection = KEY_USER_ID + "=?";
		return db.query(DATABASE_TABLE, TableScheme, selection, new String[] { String.valueOf(user_id) }, null, null, KEY_READ + " ASC", null);
	}
	
	public Cursor getMessageInfoByEntryId(String entryId) {
		String selection = KEY_ENTRY_ID + "=?";
		// Returns at most one row. The caller must close the cursor.
		return db.query(DATABASE_TABLE, TableScheme, selection, new String[] { String.valueOf(entryId) }, null, null, null, "0,1");
	}

	public boolean deleteMessageInfo(String userId) {
		String where = KEY_USER_ID + "=?";
		// True when at least one row was deleted.
		return db.delete(DATABASE_TABLE, where, new String[] { String.valueOf(userId) }) > 0;
	}
	
	public boolean deleteSingleMessage(String entryId) {
		String where = KEY_ENTRY_ID + "=?";
		return db.delete(DATABASE_TABLE, where, new String[] { String.valueOf(entryId) }) > 0;
	}
	
	/**
	 * Seconds since the epoch as a decimal string. For example, 1700000000123 ms becomes
	 * "1700000000", because integer division drops the milliseconds.
	 */
	private String getCurrentTimeStamp(){
		return Long.valueOf(System.currentTimeMillis()/1000).toString();
	}
}
