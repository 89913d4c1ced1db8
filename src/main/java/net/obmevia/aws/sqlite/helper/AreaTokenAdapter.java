/*
 * Stores one row per area ID in the areatoken table, holding a token and that area's server
 * addresses. open() and close() share the static DBHelper.dbLock and databaseOpen flag with the
 * other adapters, so only one adapter holds the database at a time. A caller must pair open() with
 * close() and run queries only in between. Where clauses are built from the integer area ID, so
 * area 3 gives "areaid=3".
 */
package net.obmevia.aws.sqlite.helper;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.zallenor.asuswebstorage.ASUSWebstorage;

public class AreaTokenAdapter {
	private static final String TAG = "AreaTokenAdapter";
    private static final String DATABASE_TABLE = "areatoken";
    private static final String KEY_AREAID = "areaid";
    private static final String KEY_TOKEN = "token";
    private static final String KEY_SERVICEGATEWAY = "servicegateway";
    private static final String KEY_INFORELAY = "inforelay";
    private static final String KEY_MEDIARELAY = "mediarelay";
    private static final String KEY_SEARCHSERVER = "searchserver";
    private static final String KEY_WEBRELAY = "webrelay";
    
	/**
	 * Readers index cursor columns by position in this order. AreaTokenHelper reads indexes 0 to
	 * 6, so reordering this array changes what it loads.
	 */
	private static final String[] TableScheme = { KEY_AREAID,KEY_TOKEN,KEY_SERVICEGATEWAY,KEY_INFORELAY,KEY_MEDIARELAY,KEY_SEARCHSERVER,KEY_WEBRELAY};
	private DBHelper dbHelper;
	private SQLiteDatabase db;
	private final Context context;
	public AreaTokenAdapter (Context ctx) 
	{
		this.context = ctx;
		dbHelper = new DBHelper(context);
	}

	/**
	 * Waits while another adapter holds the database and re-checks the flag after every wakeup; an
	 * interrupt is ignored and the wait goes on. If getWritableDatabase throws, the flag is
	 * cleared and one waiter is woken before the exception is rethrown, so the failed open does
	 * not leave other threads blocked.
	 */
	public AreaTokenAdapter open() throws SQLException 
	{
		synchronized(DBHelper.dbLock) {
			while(DBHelper.databaseOpen) {
				try {
					DBHelper.dbLock.wait();
				} catch (InterruptedException e) {
					;
				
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
			return this;
		}
	}

	/**
	 * Closes the helper, releases the flag and wakes one waiting opener.
	 */
	public void close() 
	{
		synchronized(DBHelper.dbLock) {
			dbHelper.close();
			DBHelper.databaseOpen = false;
			DBHelper.dbLock.notify();
		}
		
	}

	/**
	 * Returns the new row ID, or -1 when SQLiteDatabase.insert fails.
	 */
	public long insertToken(int areaid,String token,String servicegateway,String inforelay,String mediarelay,String searchserver,String webrelay) {
		ContentValues initialValues = new ContentValues();
		initialValues.put(KEY_AREAID, areaid);
		initialValues.put(KEY_TOKEN, token);
		initialValues.put(KEY_SERVICEGATEWAY, servicegateway);
		initialValues.put(KEY_INFORELAY, inforelay);
		initialValues.put(KEY_MEDIARELAY, mediarelay);
		initialValues.put(KEY_SEARCHSERVER, searchserver);
		initialValues.put(KEY_WEBRELAY, webrelay);
		
		long rtn = db.insert(DATABASE_TABLE, null, initialValues);
		
		if (ASUSWebstorage.DEBUG) {
			Log.d(TAG, "insertSetting="+areaid+"/"+token);
		}
		
				
		return rtn;
	}	
	
	/**
	 * Returns the number of rows changed. That is 0 when no row has this area ID or when the token
	 * is skipped.
	 */
	public long updateToken(int areaid,String token) {
		String where = KEY_AREAID+"="+areaid;
		
		ContentValues initialValues = new ContentValues();
		// A null or blank token leaves the values empty, and then no row is updated.
		if (token!=null&&token.trim().length()>0)
			initialValues.put(KEY_TOKEN, token);
		if (initialValues.size()==0)
			return 0;
		
		long rtn =  db.update(DATABASE_TABLE, initialValues, where, null);
		
		
		return rtn;
	}	
	/**
	 * Returns every stored area, with columns in TableScheme order.
	 */
	public Cursor getAllToken () {
		Cursor mCursor = db.query(DATABASE_TABLE, TableScheme, null, null, null, null, null);
		
		return mCursor;
	}
	public Cursor getAreaToken (int areaid) {
		String where = KEY_AREAID+"="+areaid;
		Cursor mCursor = db.query(DATABASE_TABLE, TableScheme, where, null, null, null, null);
		
		return mCursor;
	}

	/**
	 * Returns true only if at least one row was removed, so an empty table gives false.
	 */
	public boolean deleteAllToken() {
		boolean rtn = db.delete(DATABASE_TABLE, null, null) > 0;
		if (ASUSWebstorage.DEBUG) {
			Log.d(TAG, "deleteAccInfo:"+rtn);
		}
		return rtn;
	}
	
	public boolean deleteToken(int areaid) {
		String where = KEY_AREAID+"="+areaid;
		
		
		boolean rtn = db.delete(DATABASE_TABLE, where, null) > 0;
		if (ASUSWebstorage.DEBUG) {
			Log.d(TAG, "deleteAccInfo:"+rtn);
		}
		return rtn;
	}
	
}
