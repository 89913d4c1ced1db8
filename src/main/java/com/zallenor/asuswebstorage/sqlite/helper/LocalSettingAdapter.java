/*
 * Reads and writes the localsetting table, which holds two display flags and a user-defined
 * service gateway. open() must come before any query. It waits on the shared DBHelper.dbLock until
 * no other adapter has marked the database open, then sets that flag; close() clears the flag and
 * wakes one waiter. Callers must pair open with close, because an adapter left open blocks every
 * later open that checks the same flag.
 */
package com.zallenor.asuswebstorage.sqlite.helper;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.zallenor.asuswebstorage.ASUSWebstorage;

public class LocalSettingAdapter {
	private static final String TAG = "LocalSettingAdapter";
	// Database fields
	private static final String DATABASE_TABLE = "localsetting";
	
	private static final String KEY_SHOWMYBACKUP = "showmybackup";
	private static final String KEY_SHOWMYCOLLECTION = "showmycollection";
	private static final String KEY_USERDEFINESG = "userdefineservicegateway";

	/**
	 * Columns that getSetting returns, in this order.
	 */
	private static final String[] TableScheme = {KEY_SHOWMYBACKUP,
												KEY_SHOWMYCOLLECTION,KEY_USERDEFINESG};
	
	private DBHelper dbHelper;
	private SQLiteDatabase db;
	private final Context context;

	public LocalSettingAdapter(Context ctx) {
		this.context = ctx;
		dbHelper = new DBHelper(context);
	}

	// ---opens the database---	
	public LocalSettingAdapter open() throws SQLException {
		// The databaseOpen flag, not the monitor, keeps adapters out while another is in use.
		// wait() releases the monitor, so the thread holding the database can still enter close().
		synchronized(DBHelper.dbLock)
		{
			while(DBHelper.databaseOpen)
			{
				// An interrupt is swallowed and the loop checks the flag again, so open keeps
				// waiting.
				try{DBHelper.dbLock.wait();}catch(InterruptedException e){}
			}
			DBHelper.databaseOpen = true;
			try
			{
				db = dbHelper.getWritableDatabase();
			}
			catch (RuntimeException e)
			{
				// If getWritableDatabase throws, the flag is cleared and a waiter is woken before
				// rethrowing; otherwise every later open would block forever.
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
			// notify wakes a single waiter, and only one thread can take the flag at a time
			// anyway.
			DBHelper.dbLock.notify();
		}
	}

	// ---inserts setting---
	public long insertSetting(int showmybackup,int showmycollection) {
		ContentValues initialValues = new ContentValues();
		initialValues.put(KEY_SHOWMYBACKUP, showmybackup);
		initialValues.put(KEY_SHOWMYCOLLECTION, showmycollection);
		
		long rtn = db.insert(DATABASE_TABLE, null, initialValues);
		if (ASUSWebstorage.DEBUG)
			Log.d(TAG, "insertSetting=" + showmybackup + "/" + showmycollection);
		return rtn;
	}
	
	// ---inserts setting with a user defined service gateway---
	public long insertSetting(int showmybackup,int showmycollection, String userdefinege) {
		ContentValues initialValues = new ContentValues();
		initialValues.put(KEY_SHOWMYBACKUP, showmybackup);
		initialValues.put(KEY_SHOWMYCOLLECTION, showmycollection);
		initialValues.put(KEY_USERDEFINESG, userdefinege);
		
		long rtn = db.insert(DATABASE_TABLE, null, initialValues);
		if (ASUSWebstorage.DEBUG)
			Log.d(TAG, "insertSetting=" + showmybackup + "/" + showmycollection);
		return rtn;
	}


	// ---retrieves setting---
	public Cursor getSetting() {
		Cursor mCursor =
				db.query(DATABASE_TABLE, TableScheme, null, null, null, null, null);
		return mCursor;
	}

	// ---deletes all setting---
	public boolean deleteAllSetting() {
		// True only when at least one row was deleted.
		boolean rtn =  db.delete(DATABASE_TABLE, null, null) > 0;
		if (ASUSWebstorage.DEBUG)
			Log.d(TAG, "deleteAllSetting:" + rtn);
		return rtn;
	}
	
}
