/*
 * Holds a single integer first-use flag in the oobe_flag table. open and close follow the same
 * wait-and-notify handshake on DBHelper.dbLock and DBHelper.databaseOpen as the other adapters, so
 * only one adapter uses the database at a time and every open needs a matching close. Writing the
 * flag through insertFirstToUseFlag clears the table first, keeping it to one row.
 */
package net.obmevia.aws.sqlite.helper;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.zallenor.asuswebstorage.ASUSWebstorage;

public class OOBEFlagAdapter {
	public static final String KEY_ISFIRSTTOUSE = "isfirsttouse";
	private static final String TAG = "OOBEFlagAdapter";
	private static final String DATABASE_TABLE = "oobe_flag";
	private final Context context; 

	private DBHelper dbHelper;
	private SQLiteDatabase db;

    private static final String[] TableScheme =
            new String[] { KEY_ISFIRSTTOUSE };
    
	public OOBEFlagAdapter(Context ctx) 
	{
		this.context = ctx;     	
    	dbHelper = new DBHelper(context);
	}

	//---opens the database---
	public OOBEFlagAdapter open() throws SQLException 
	{
		// Shares the static lock with the other adapters, so an open here waits while any of them
		// holds the database.
		synchronized (DBHelper.dbLock) {
			// wait for database close
			while(DBHelper.databaseOpen){
				try{
					DBHelper.dbLock.wait();
				}catch(InterruptedException e){}
			}
			// set someone use database
			DBHelper.databaseOpen = true;
			try {
				db = dbHelper.getWritableDatabase();
			} catch (RuntimeException e) {
				// Releasing the flag when the open fails keeps later openers from blocking
				// forever.
				DBHelper.databaseOpen = false;
				DBHelper.dbLock.notify();
				throw e;
			}
		}
		return this;
	}

	//---closes the database---    
	public void close() 
	{
		synchronized (DBHelper.dbLock) {
			dbHelper.close();
			DBHelper.databaseOpen = false;
			DBHelper.dbLock.notify();
		}
	}

	////////////////////////////////////////////////////////////////////////////////////////////////////
	//////////////////////////////////////////vvv purely db operation    start//////////////////////////
	////////////////////////////////////////////////////////////////////////////////////////////////////
	public long insertFirstToUseFlag(int firsToUse) 
	{
		//always only 1 row
		this.deleteOOBEFlag();
		long rtn = -1;
		ContentValues initialValues = new ContentValues();
		initialValues.put(KEY_ISFIRSTTOUSE, firsToUse);
		// Because the table was just cleared, this new row is the only one; the return is its row
		// id or -1.
		rtn = db.insert(DATABASE_TABLE, null, initialValues);
		if(ASUSWebstorage.DEBUG){Log.d(TAG, "insertFirstToUseFlag=" + firsToUse);}
		return rtn;
	}
	
	public Cursor getOOBEFlag()
	{
		Cursor mCursor = null;

		// No filter, so the cursor covers every row; the caller reads the first and closes it.
		mCursor = db.query(DATABASE_TABLE, TableScheme, null, null, null, null, null);
		return mCursor;
	}

	public boolean deleteOOBEFlag()
	{
		boolean deleted = false;
		// A null where clause removes all rows; true only if at least one existed.
		if (db.delete(DATABASE_TABLE, null, null) > 0) {
			deleted = true;
		} 
		if(ASUSWebstorage.DEBUG){Log.d(TAG, "deleteOOBEFlag:" + deleted);}
		return deleted;
	}
  
	////////////////////////////////////////////////////////////////////////////////////////////////////
	// For Update
	////////////////////////////////////////////////////////////////////////////////////////////////////
	public long updateFirstTimeToUseFlag(int flag) 
	{
		long rtn = -1;
		String where = null;

		ContentValues initialValues = new ContentValues();
		initialValues.put(KEY_ISFIRSTTOUSE, flag);
		// A null where updates every row; with the table empty nothing changes and 0 is returned,
		// so insertFirstToUseFlag is needed to create the row.
		rtn = db.update(DATABASE_TABLE, initialValues, where, null);
		if(ASUSWebstorage.DEBUG){Log.d(TAG, "updateOOBEFlag=" + flag);}
		return rtn;
	}
}
