/*
 * Manages the cache_queue table, keyed by file ID and holding the file's size, last-modified time
 * and file name. The adapter uses the same single-holder lock on DBHelper as the other adapters,
 * so a caller must open it before any query and close it afterwards. insertCache replaces any
 * existing row for the same file.
 */
package net.obmevia.aws.sqlite.helper;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.zallenor.asuswebstorage.ASUSWebstorage;

public class CacheQueueAdapter {
	private static final String TAG = "CacheQueueAdapter";
    
    private static final String DATABASE_TABLE = "cache_queue";
    public static final String KEY_FILEID = "fileid";
    public static final String KEY_SIZE = "size";
    public static final String KEY_LASTMODIFYTIME = "lastmodifytime";
    public static final String KEY_FILENAME = "filename";
    
	private static final String[] TableScheme = { KEY_FILEID, KEY_SIZE,KEY_LASTMODIFYTIME,KEY_FILENAME};
	private DBHelper dbHelper;
	private SQLiteDatabase db;
	private final Context context;
	public CacheQueueAdapter (Context ctx) 
	{
		this.context = ctx;
		dbHelper = new DBHelper(context);
	}

	/**
	 * Blocks until no other adapter holds the database. On a failed open it clears the flag and
	 * wakes one waiter before rethrowing.
	 */
	public CacheQueueAdapter open() throws SQLException 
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
	
	public void close() 
	{
		synchronized(DBHelper.dbLock) {
			dbHelper.close();
			DBHelper.databaseOpen = false;
			DBHelper.dbLock.notify();
		}
		
	}
	
	/**
	 * Deletes any row for this file ID before inserting, so rows written here stay unique per
	 * file. It returns the new row ID, or -1 on failure.
	 */
	public long insertCache(long fileId,long size,long lastmodifytime,String filename) {
		deleteCacheItem(fileId);
		ContentValues initialValues = new ContentValues();
		initialValues.put(KEY_FILEID, fileId);
		initialValues.put(KEY_SIZE, size);
		initialValues.put(KEY_LASTMODIFYTIME, lastmodifytime);
		initialValues.put(KEY_FILENAME, filename);
		
		
		long rtn =  db.insert(DATABASE_TABLE, null, initialValues);
		if (ASUSWebstorage.DEBUG) {
			Log.d(TAG, "insertCache="+fileId+"/"+lastmodifytime+":"+rtn);
		}
		
		
		return rtn;
	}
	
	/**
	 * Returns true only when at least one row was deleted.
	 */
	public boolean deleteAllCacheItem() {
		int rtn = db.delete(DATABASE_TABLE, null, null);
		if (ASUSWebstorage.DEBUG) {
			Log.d(TAG, "deleteAllUploadItem:"+rtn);
		}
		return rtn>0;
	}
	
	public boolean deleteCacheItem(long fileId) {
		String where = KEY_FILEID+"="+fileId;
		boolean rtn =  db.delete(DATABASE_TABLE, where, null) > 0;
		if (ASUSWebstorage.DEBUG) {
			Log.d(TAG, "deleteCacheItem="+fileId+":"+rtn);
		}
		return rtn;
	}
	
	public Cursor getCacheItem(long fileId) {
		String where = KEY_FILEID+"="+fileId;
		// The limit "0,1" means offset 0 and count 1, so the cursor holds at most one row.
		Cursor mCursor = db.query(DATABASE_TABLE, TableScheme, where, null, null, null, null,"0,1");
		return mCursor;
	}
}
