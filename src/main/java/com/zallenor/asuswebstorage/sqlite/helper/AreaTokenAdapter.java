package com.zallenor.asuswebstorage.sqlite.helper;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

/**
 * Access to the areatoken table; all queries return columns in TableScheme order, which readers
 * index by position.
 */
public class AreaTokenAdapter {

	private static final String KEY_AREAID = "areaid";
	private static final String KEY_TOKEN = "token";
	private static final String KEY_SERVICEGATEWAY = "servicegateway";
	private static final String KEY_INFORELAY = "inforelay";
	private static final String KEY_MEDIARELAY = "mediarelay";
	private static final String KEY_SEARCHSERVER = "searchserver";
	private static final String KEY_WEBRELAY = "webrelay";
	private static final String DATABASE_TABLE = "areatoken";

	private SQLiteDatabase db; // database object
	private DBHelper dbHelper; // database helper object
	private final Context context;

	private static final String TableScheme[] = { KEY_AREAID, KEY_TOKEN,
			KEY_SERVICEGATEWAY, KEY_INFORELAY, KEY_MEDIARELAY,
			KEY_SEARCHSERVER, KEY_WEBRELAY };

	private static final String TAG = "AreaTokenAdapter";

	public AreaTokenAdapter(Context context) {
		this.context = context;
		dbHelper = new DBHelper(this.context);
	}

	/**
	 * Open the database, waiting until no other adapter holds it open
	 * 
	 * @return this AreaTokenAdapter
	 * @throws SQLException
	 */
	public AreaTokenAdapter open() throws SQLException {
		// Only one adapter may hold the database open at a time across all adapters sharing
		// DBHelper.databaseOpen; interruptions are ignored and waiting resumes.
		synchronized (DBHelper.dbLock) {
			while (DBHelper.databaseOpen) {
				try {
					DBHelper.dbLock.wait();
				} catch (InterruptedException e) {
				}
			}
			DBHelper.databaseOpen = true;
			// databaseOpen is set before opening and cleared again if getWritableDatabase throws.
			try {
				db = dbHelper.getWritableDatabase();
			} catch (RuntimeException e) {
				DBHelper.databaseOpen = false;
				DBHelper.dbLock.notify();
				throw e;
			}
			return this;
		}
	}

	/**
	 * Close the database and wake a waiting opener
	 */
	public void close() {
		// Must be called once after each open, or other openers keep waiting; notify wakes one of
		// them.
		synchronized (DBHelper.dbLock) {
			dbHelper.close();
			DBHelper.databaseOpen = false;
			DBHelper.dbLock.notify();
		}
	}

	/**
	 * Add a new area token to the database
	 * 
	 * @return the row id of the newly inserted row, or -1 on error
	 */
	public long insertToken(int areaId, String token, String serviceGateway,
			String infoRelay, String mediaRelay, String searchServer,
			String webRelay) {
		ContentValues content_values = new ContentValues();
		content_values.put(KEY_AREAID, areaId);
		content_values.put(KEY_TOKEN, token);
		content_values.put(KEY_SERVICEGATEWAY, serviceGateway);
		content_values.put(KEY_INFORELAY, infoRelay);
		content_values.put(KEY_MEDIARELAY, mediaRelay);
		content_values.put(KEY_SEARCHSERVER, searchServer);
		content_values.put(KEY_WEBRELAY, webRelay);
		return db.insert(DATABASE_TABLE, null, content_values);
	}

	// returns the number of rows updated
	public long updateToken(int areaId, String token) {
		// areaId is an int, so building the clause by concatenation cannot inject text.
		String where = KEY_AREAID + "=" + areaId;
		ContentValues content_values = new ContentValues();
		// A blank token is not written, so no row is updated.
		if (token != null && token.trim().length() > 0) {
			content_values.put(KEY_TOKEN, token);
		}
		if (content_values.size() == 0) {
			return 0;
		}
		return db.update(DATABASE_TABLE, content_values, where, null);
	}

	/**
	 * Get a Cursor of all area tokens.
	 * 
	 * @return a Cursor over all area tokens
	 */
	public Cursor getAllToken() {
		return db.query(DATABASE_TABLE, TableScheme, null, null, null, null,
				null);
	}

	/**
	 * Get the token row of the given area
	 * 
	 * @return a Cursor over the matching rows
	 */
	public Cursor getAreaToken(int areaId) {
		String where;
		where = KEY_AREAID + "=" + areaId;
		Cursor result = db.query(DATABASE_TABLE, TableScheme, where,
				null, null, null, null);
		return result;
	}

	/**
	 * Delete all area tokens.
	 * 
	 * @return true if any row was deleted
	 */
	public boolean deleteAllToken() {
		return db.delete(DATABASE_TABLE, null, null) > 0;
	}

	public boolean deleteToken(int areaId) {
		String where = KEY_AREAID + "=" + areaId;
		return db.delete(DATABASE_TABLE, where, null) > 0;
	}
}
