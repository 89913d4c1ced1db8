/*
 * Keeps one stored MAC address in the mac table. insertMac deletes every existing row before it
 * inserts, so getMac returns only the latest address written. open waits on the shared
 * DBHelper.dbLock flag so that one adapter holds the database at a time, and it must be called
 * before any other method; close clears the flag and wakes a waiter.
 */
package net.obmevia.aws.sqlite.helper;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.zallenor.asuswebstorage.ASUSWebstorage;

public class MacAdapter {
	private static final String TAG = "MacAdapter";
	// Database fields
	private static final String DATABASE_TABLE = "mac";
	public static final String KEY_MACADDR = "macaddr";
	private DBHelper dbHelper;
	private SQLiteDatabase db;
	private final Context context;

	public MacAdapter(Context ctx) {
		this.context = ctx;
		dbHelper = new DBHelper(context);
	}

	//---opens the database---
	public MacAdapter open() throws SQLException {
		synchronized(DBHelper.dbLock)
		{
			while(DBHelper.databaseOpen)
			{
				// An interrupt is swallowed and the loop keeps waiting for the flag to clear.
				try{DBHelper.dbLock.wait();}catch(InterruptedException e){}
			}
			DBHelper.databaseOpen = true;
			try
			{
				db = dbHelper.getWritableDatabase();
			}
			catch (RuntimeException e)
			{
				// Clears the flag and wakes a waiter before rethrowing, so a failed open does not
				// leave the database marked as held.
				DBHelper.databaseOpen = false;
				DBHelper.dbLock.notify();
				throw e;
			}
			return this;
		}
	}

	// ---closes the database---
	public void close() {
		synchronized(DBHelper.dbLock)
		{			
			dbHelper.close();
			DBHelper.databaseOpen = false;
			DBHelper.dbLock.notify();
		}
	}

	// ---replaces the stored mac address---
	public long insertMac(String macaddr) {
		// Clearing first gives replace semantics. The return value is the row id from insert,
		// which SQLiteDatabase gives as -1 when the insert fails.
		deleteMac();
		ContentValues initialValues = new ContentValues();
		initialValues.put(KEY_MACADDR, macaddr);
		long rtn = db.insert(DATABASE_TABLE, null, initialValues);
		if (ASUSWebstorage.DEBUG)
			Log.d(TAG, "insertMac=" + macaddr);
		return rtn;
	}

	// ---retrieves the mac address---
	public Cursor getMac() {
		Cursor mCursor =
				db.query(DATABASE_TABLE, new String[] { KEY_MACADDR },
						null, null, null, null, null);
		return mCursor;
	}

	// ---deletes the stored mac address---
	public boolean deleteMac() {
		// True when any row was deleted; false when the table was already empty.
		boolean rtn = db.delete(DATABASE_TABLE, null, null) > 0;
		if (ASUSWebstorage.DEBUG)
			Log.d(TAG, "deleteMac:" + rtn);
		return rtn;
	}
}
