/*
 * Stores email addresses for autocompletion in email_auto_complete, one address per row in the
 * emaillist column. open waits on DBHelper.dbLock until no adapter has the database marked open,
 * then sets the flag; close clears it and wakes a waiter. Every query needs the adapter to be
 * open.
 */
package net.obmevia.aws.sqlite.helper;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.zallenor.asuswebstorage.ASUSWebstorage;

public class EmailAutoCompleteAdapter {
	
	private static final String TAG = "EmailAutoCompleteAdapter";
	// Database fields
	private static final String DATABASE_TABLE = "email_auto_complete";
	
	public static final String KEY_EMAILLIST = "emaillist";
	private static final String[] TableScheme = {KEY_EMAILLIST};

	private DBHelper dbHelper;
	private SQLiteDatabase db;
	private final Context context;

	public EmailAutoCompleteAdapter(Context ctx) {
		this.context = ctx;
		dbHelper = new DBHelper(context);
	}

	//---opens the database---
	public EmailAutoCompleteAdapter open() throws SQLException {
		synchronized(DBHelper.dbLock)
		{
			while(DBHelper.databaseOpen)
			{
				// An interrupt is swallowed and the loop goes back to waiting.
				try{DBHelper.dbLock.wait();}catch(InterruptedException e){}
			}
			DBHelper.databaseOpen = true;
			try {
				db = dbHelper.getWritableDatabase();
			} catch (RuntimeException e) {
				// The flag is cleared and a waiter woken on failure, so later opens are not
				// blocked forever.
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
	/**
	 * Inserts without checking for an existing copy; EmailAutoCompleteHelper.saveMailItem looks
	 * the address up first.
	 */
	public long insertMailItem(String maiItem)
	{
		ContentValues initialValues = new ContentValues();
		initialValues.put(KEY_EMAILLIST, maiItem);
		long rtn = db.insert(DATABASE_TABLE, null, initialValues);
		return rtn;
	}

	// ---deletes a particular mail item---
	public boolean delMailItem(String maiItem) {
		// The address is bound as a selection argument, so quotes in it need no escaping. Every
		// row equal to it is deleted, and the method returns true when at least one row was
		// removed.
		String where = KEY_EMAILLIST + "=?";
		String[] selectionArgs = new String[]{maiItem};
		boolean rtn =  db.delete(DATABASE_TABLE, where, selectionArgs) > 0;
		if (ASUSWebstorage.DEBUG)
			Log.d(TAG, "deleteAllWatchItem:" + rtn);
		return rtn;
	}
	
	// ---retrieves all mail---
	public Cursor getMailList() {
		Cursor mCursor =
				db.query(DATABASE_TABLE, TableScheme, null, null, null, null, null);
		return mCursor;
	}
	
	// ---retrieves a particular mail item---
	public Cursor getMailItem(String maiItem) {
		// Exact-match lookup used to test whether an address is already stored.
		String where = KEY_EMAILLIST + "=?";
		String[] selectionArgs = new String[]{maiItem};		
			Cursor mCursor =
					db.query(DATABASE_TABLE, TableScheme, where, selectionArgs, null,
							null, null);
			return mCursor;
		}	
	
}
