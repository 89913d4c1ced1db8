/*
 * Gives access to the accinfo table and uses a process-wide flag so that only one adapter holds
 * the database at a time. open() blocks on DBHelper.dbLock until DBHelper.databaseOpen is false,
 * then claims the flag and opens a writable database. close() releases the flag and wakes one
 * waiter. Every other method uses db, so open() must come first. close() must follow, or every
 * later open() waits forever. Queries return columns in TableScheme order, which AccInfo reads by
 * index.
 */
package com.zallenor.asuswebstorage.sqlite.helper;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.zallenor.asuswebstorage.ASUSWebstorage;

public class AccInfoAdapter {
	private static final String TAG = "AccInfoAdapter"; 	
	
	private static final String KEY_ID = "id"; 
	private static final String KEY_PWD = "pwd";
	private static final String KEY_SGW = "sgw";
	private static final String KEY_ENCRYPT_PWD = "encryptPwd";
	private static final String KEY_PASSWORD_KEY = "password_key";
	private static final String DATABASE_TABLE = "accinfo";
	
	

	/*TableScheme 格式是
	 * id               		-- 0 account ID
	 * pwd               		-- 1 account password
	 * sgw               		-- 2 service gateway
	 * encryptPwd             	-- 3 encrypted original password
	 * password_key             -- 4 金鑰原文  
	 * */	
    private static final String[] TableScheme = {
    	KEY_ID,					// 0
    	KEY_PWD,			    // 1
    	KEY_SGW,				// 2
    	KEY_ENCRYPT_PWD,		// 3
    	KEY_PASSWORD_KEY,		// 4
    };   
    
	private DBHelper dbHelper;
	private SQLiteDatabase db;

	private final Context context; 
	

	public AccInfoAdapter(Context ctx)
	{
		this.context = ctx;
		dbHelper = new DBHelper(context);	
	}	
	
	public AccInfoAdapter open() throws SQLException {
		synchronized (DBHelper.dbLock) {
			// wait until no other adapter holds the database
			while (DBHelper.databaseOpen) {
				   // wait() releases dbLock while blocked. An interrupt is swallowed, and the loop
				   // checks the flag again.
				   try{DBHelper.dbLock.wait();} catch (InterruptedException e){};     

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
	
	public void close() {
		synchronized (DBHelper.dbLock) { 
			dbHelper.close();
			DBHelper.databaseOpen = false;
			DBHelper.dbLock.notify();
		}
	}	

	/**
	 * password_key is not set here; updateAccKeyPwd writes it separately.
	 */
	public long insertAccInfo(String id, String pwd, String sgw, String encryptPwd) 
	{
		ContentValues initialValues = new ContentValues();
		initialValues.put(KEY_ID, id);
		initialValues.put(KEY_PWD, pwd);
		initialValues.put(KEY_SGW, sgw);
		initialValues.put(KEY_ENCRYPT_PWD, encryptPwd);
		long rtn = db.insert(DATABASE_TABLE, null, initialValues);
		
		if (ASUSWebstorage.DEBUG) Log.d(TAG, "insertAccInfo="+id+"/"+sgw);
		
		return rtn;
	}

	public long updateAccEncryptPwd(String id, String encryptPwd) 
	{
		// Updates every row whose id matches and returns the number changed, which is 0 when the
		// id is absent.
		String whereClause = KEY_ID+"=?";
		
		ContentValues initialValues = new ContentValues();
		initialValues.put(KEY_ENCRYPT_PWD, encryptPwd);
		long rtn = db.update(DATABASE_TABLE, initialValues, whereClause, new String[]{id});
		
		if (ASUSWebstorage.DEBUG) Log.d(TAG, "updateAccEncryptPwd="+id);
				
		return rtn;
	}
	
	public long updateAccKeyPwd(String id, String keyPwd) 
	{
		String whereClause = KEY_ID+"=?";
		
		ContentValues initialValues = new ContentValues();
		initialValues.put(KEY_PASSWORD_KEY, keyPwd);
		long rtn = db.update(DATABASE_TABLE, initialValues, whereClause, new String[]{id});
				
		return rtn;
	}
	
	public long updateServiceGateway(String id, String serviceGateway) 
	{
		String whereClause = KEY_ID+"=?";
		
		ContentValues initialValues = new ContentValues();
		initialValues.put(KEY_SGW, serviceGateway);
		long rtn = db.update(DATABASE_TABLE, initialValues, whereClause, new String[]{id});
				
		return rtn;
	}
		
	public Cursor getAccInfo()
	{
		// With no selection or ordering, every row comes back. The caller owns the cursor and must
		// close it.
		Cursor mCursor = db.query(DATABASE_TABLE, TableScheme,
                null, null, null, null, null);
		return mCursor;
	}

	

	
	public boolean deleteAccInfo() {
		// A null where clause deletes all rows. The result is true only if at least one row
		// existed.
		boolean rtn = db.delete(DATABASE_TABLE, null, null) > 0;
		
		if (ASUSWebstorage.DEBUG) Log.d(TAG, "deleteAccInfo:"+rtn);
		
        return rtn;
    } 
}
