/*
 * Stores and queries a per-user download queue in the "download_queue" SQLite table, keyed by user
 * id and home id, with a status code on each row. A caller must call open() before any query or
 * update, because db stays null until then, and must call close() afterwards. Both calls go
 * through the shared DBHelper.dbLock and DBHelper.databaseOpen flag, so only one adapter holds the
 * database at a time. Inserts trim old completed rows once their count passes a threshold, and
 * cursor-returning queries hand ownership of the cursor to the caller.
 */
package com.zallenor.asuswebstorage.sqlite.helper;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.zallenor.asuswebstorage.ASUSWebstorage;

public class DownloadQueueAdapter
{
	private static final String TAG = "DownloadQueueAdapter";

	private static final String DATABASE_TABLE = "download_queue";
	
	// DB Schema
	public static final String KEY_ROWID = "_id";
	public static final String KEY_USERID = "userid";
	public static final String KEY_HOMEID = "homeid";
	public static final String KEY_AREAID = "areaid";
	public static final String KEY_FILEID = "fileid";
	public static final String KEY_SAVEPATH = "savepath";
	public static final String KEY_FILENAME = "filename";
	public static final String KEY_SIZE = "size";
	public static final String KEY_FILEUPLOADTIME = "fileuploadtime"; //File last upload time
	/**
	 * Status codes the queries here rely on: -1 is set by the shorter insert and selected by
	 * popTopDownloadQueueItem and deleteAllNotStartItem, 0 is counted for the trim after each
	 * insert, values above 0 are removed by deleteAllErrItem and counted by getStatusCnt(…, 999),
	 * and -2 can be counted separately.
	 */
	public static final String KEY_STATUS = "status";
	public static final String KEY_AUTORENAME = "autorename";
	public static final String KEY_NOTIFYOPENFILE = "notifyopenfile";
	
	/**
	 * Target number of completed rows kept per user/home; the trim in both inserts starts only
	 * once the count of status-0 rows exceeds MAX_Size + MAX_Size/4, which is 250.
	 */
	public static final int MAX_Size=200;
	
	/**
	 * Column list for every cursor-returning query below, so the columns of those cursors come in
	 * this order.
	 */
	private static final String[] TableScheme = {KEY_ROWID, KEY_USERID, KEY_HOMEID, KEY_AREAID, 
		KEY_FILEID, KEY_SAVEPATH, KEY_FILENAME, KEY_SIZE, KEY_FILEUPLOADTIME,
		KEY_STATUS, KEY_AUTORENAME, KEY_NOTIFYOPENFILE};

	private DBHelper dbHelper;
	/**
	 * Assigned only in open(); every other method dereferences it.
	 */
	private SQLiteDatabase db;
	private final Context context;

	/**
	 * Only creates the helper; no database is opened until open() is called.
	 */
	public DownloadQueueAdapter(Context ctx)
	{
		this.context = ctx;
		dbHelper = new DBHelper(this.context);
	}

	// ---opens the database---
	public DownloadQueueAdapter open() throws SQLException {
		// The lock and flag are static on DBHelper, so they serialize every adapter sharing it: a
		// second open() blocks here until the holder calls close(), and an open() without a
		// matching close() keeps all other openers waiting.
		synchronized(DBHelper.dbLock) {
			while (DBHelper.databaseOpen) { //Race condition: serialize the db operation
	           try{
	            	DBHelper.dbLock.wait();
				}catch(InterruptedException e){};
	       	}
	       	// The flag is claimed before getWritableDatabase so that no other thread slips in
	       	// while the database is being opened.
	       	DBHelper.databaseOpen = true;
			try {
				db = dbHelper.getWritableDatabase();
			} catch (RuntimeException e) {
				// On failure the flag is released and one waiter is woken before rethrowing,
				// otherwise every later open() would wait forever.
				DBHelper.databaseOpen = false;
				DBHelper.dbLock.notify();
				throw e;
			}
		}
		return this;
	}

	// ---closes the database---
	public void close() {
		// Releases the flag and wakes one thread blocked in open(); one wake-up is enough because
		// only one opener may proceed.
		synchronized(DBHelper.dbLock) {
			dbHelper.close();
			DBHelper.databaseOpen = false;
			DBHelper.dbLock.notify();
		}
	}

	//Delete all item
	public boolean deleteAllItem(String userid,String homeid)
	{
		// String.valueOf on a null String yields the text "null", so a null user id or home id
		// matches that literal text instead of failing.
		String[] selectionArgs = {String.valueOf(userid),String.valueOf(homeid)};
		int rtn = db.delete(DATABASE_TABLE, "userid=? and homeid=?",selectionArgs);
		boolean boRtn = (rtn > 0);

		if (ASUSWebstorage.DEBUG)
			Log.d(TAG,"deleteAllItem:" + boRtn);
		return boRtn;
	}

	//Delete all start status item
	public boolean deleteAllStstusItem(String userid,String homeid,int startStatus)
	{
		String[] selectionArgs = {String.valueOf(userid),String.valueOf(homeid)};
		// The status is an int concatenated into the SQL, so only the user and home ids are bound
		// as arguments.
		int rtn = db.delete(DATABASE_TABLE, "userid=? and homeid=? and status=" + startStatus,selectionArgs);
		boolean boRtn = (rtn > 0);
		if (ASUSWebstorage.DEBUG)
			Log.d(TAG,"deleteAllStatusItem:" + boRtn);
		return boRtn;
	}
	
	//Delete completed items of this user/home and items of other users below the given row id
	public boolean deleteOldDownloadItem(String userid,String homeid,long lastId)
	{
		// Deletes this user/home's status-0 rows below lastId and every row of any other user
		// below lastId. Example: lastId 800 deletes status-0 rows with _id 1..799 for this user
		// and all rows with _id below 800 belonging to other users.
		String whereClause="(userid=? and homeid=? and " + KEY_ROWID + "<" + lastId + " and " + KEY_STATUS + "=0) OR " +
			"userid<>? and " + KEY_ROWID + "<" + lastId;
		// The user id appears twice because the clause has three placeholders: user, home, then
		// the user again for the "userid<>?" part.
		String[] selectionArgs = {userid,homeid,userid};
		int rtn = db.delete(DATABASE_TABLE, whereClause,selectionArgs);
		boolean boRtn = (rtn > 0);
		if (ASUSWebstorage.DEBUG)
			Log.d(TAG,"deleteAllUploadItem:" + rtn);
		return boRtn;
	}
	
	public boolean deleteItem(long rowid)
	{
		// Matches by row id only, across every user and home.
		int rtn = db.delete(DATABASE_TABLE, "_id=" + rowid ,null);
		boolean boRtn = (rtn > 0);
		if (ASUSWebstorage.DEBUG)
			Log.d(TAG,"deleteAllStatusItem:" + boRtn);
		return boRtn;
	}

	//Delete all complete item
	public boolean deleteAllCompleteItem(String userid,String homeid)
	{
		String[] selectionArgs = {String.valueOf(userid),String.valueOf(homeid)};
		// "status>=0" removes rows with status 0 and every positive status, leaving only negative
		// ones such as -1 and -2.
		int rtn = db.delete(DATABASE_TABLE, "userid=? and homeid=? and status>=0",selectionArgs);
		boolean boRtn = (rtn > 0);
		if (ASUSWebstorage.DEBUG)
			Log.d(TAG,"deleteAllStatusItem:" + boRtn);
		return boRtn;
	}
	
	//Delete all uncomplete item
	public boolean deleteAllUnCompleteItem(String userid,String homeid)
	{
		String[] selectionArgs = {String.valueOf(userid),String.valueOf(homeid)};
		// Removes every row whose status is not 0, which includes -1, -2 and the positive codes.
		int rtn = db.delete(DATABASE_TABLE, "userid=? and homeid=? and status<> 0",selectionArgs);
		boolean boRtn = (rtn > 0);
		if (ASUSWebstorage.DEBUG)
			Log.d(TAG,"deleteAllStatusItem:" + boRtn);
		return boRtn;
	}
	
	
	//Delete Error item
	public boolean deleteAllErrItem(String userid,String homeid)
	{
		String[] selectionArgs = {String.valueOf(userid),String.valueOf(homeid)};
		int rtn = db.delete(DATABASE_TABLE, "userid=? and homeid=? and status> 0" ,selectionArgs);
		boolean boRtn = (rtn > 0);
		if (ASUSWebstorage.DEBUG)
			Log.d(TAG,"deleteAllErrItem:" + boRtn);
		return boRtn;
	}	

	//Delete all start status(Ready to download) item
	public boolean deleteAllNotStartItem(String userid,String homeid)
	{
		// -1 is the status the shorter insertDownloadItem gives new rows.
		return deleteAllStstusItem(userid,homeid,-1);
	}

	//Get Single download item count
	public int getSingleDownloadItemCount(String userid, String homeid, long fileid,String savePath,String saveFileName)
	{
		String whereClause = "userid=? and homeid=? and " + 
			KEY_FILEID + " = " + fileid + " and " +
			KEY_SAVEPATH + "=? and " + KEY_FILENAME + "=?";
		
		String[] selectionArgs = {userid,homeid,savePath,saveFileName};
		
		// A count aggregate returns one row even when nothing matches, so rtn becomes 0 in that
		// case.
		Cursor cr = db.query(DATABASE_TABLE, new String[]{"count(_id)"}, whereClause, selectionArgs, null, null, null);
		int rtn = 0;
		if (cr.moveToNext())
		{
			rtn = cr.getInt(0);
		}
		cr.close();
		return rtn;
	}
	
	//insert download item
	public long insertDownloadItem(String userid,String homeid,int areaid,long fileid,String savePath,String saveFileName,long size,long fileUploadTime,int autoRename,int notifyFileOpen)
	{
		ContentValues initialValues = new ContentValues();
		initialValues.put(KEY_USERID, userid);
		initialValues.put(KEY_HOMEID, homeid);
		initialValues.put(KEY_AREAID, areaid);		
		initialValues.put(KEY_FILEID,fileid);	
		initialValues.put(KEY_SAVEPATH, savePath);
		initialValues.put(KEY_FILENAME, saveFileName);
		initialValues.put(KEY_SIZE, size);
		initialValues.put(KEY_FILEUPLOADTIME, fileUploadTime);		
		// New rows start at -1, which is what popTopDownloadQueueItem selects.
		initialValues.put(KEY_STATUS, -1);
		initialValues.put(KEY_AUTORENAME, autoRename);
		initialValues.put(KEY_NOTIFYOPENFILE, notifyFileOpen);
		
		long rtn = db.insert(DATABASE_TABLE, null, initialValues);
		// Example: with 251 status-0 rows and a new row id of 1000, deleteOldDownloadItem receives
		// lastId 800. SQLiteDatabase.insert returns -1 on failure, which gives lastId -201.
		if (getStatusCnt(userid,homeid,0) > (MAX_Size + MAX_Size/4) ){
			deleteOldDownloadItem(userid,homeid, rtn - MAX_Size);
		}
		if (ASUSWebstorage.DEBUG)
			Log.d(TAG,"insertDownloadItem=" + savePath+saveFileName + ":" + rtn );
		return rtn;		
	}
	
	public long insertDownloadItem(String userid,String homeid,int areaid,long fileid,String savePath,String saveFileName,long size,long fileUploadTime,int autoRename,int notifyFileOpen,int status)
	{
		ContentValues initialValues = new ContentValues();
		initialValues.put(KEY_USERID, userid);
		initialValues.put(KEY_HOMEID, homeid);
		initialValues.put(KEY_AREAID, areaid);		
		initialValues.put(KEY_FILEID,fileid);	
		initialValues.put(KEY_SAVEPATH, savePath);
		initialValues.put(KEY_FILENAME, saveFileName);
		initialValues.put(KEY_SIZE, size);
		initialValues.put(KEY_FILEUPLOADTIME, fileUploadTime);		
		// Unlike the shorter overload, the caller chooses the initial status, so inserting with 0
		// adds to the count checked just below.
		initialValues.put(KEY_STATUS, status);
		initialValues.put(KEY_AUTORENAME, autoRename);
		initialValues.put(KEY_NOTIFYOPENFILE, notifyFileOpen);
		
		long rtn = db.insert(DATABASE_TABLE, null, initialValues);
		if (getStatusCnt(userid,homeid,0) > (MAX_Size + MAX_Size/4) ){
			deleteOldDownloadItem(userid,homeid, rtn - MAX_Size);
		}
		if (ASUSWebstorage.DEBUG)
			Log.d(TAG,"insertDownloadItem=" + savePath+saveFileName + ":" + rtn );
		return rtn;		
	}
	
	//Update download item
	public long updateDownloadItem(long rowId,String userid,String homeid,int areaId,long fileid,String savePath,String saveFileName,long size,long fileUploadTime,int autoRename,int notifyFileOpen)
	{
		String whereClause = KEY_ROWID + "=" + rowId;
		String[] value=null;
		
		// With a negative rowId and a non-empty user id, path and name plus a positive fileid, the
		// row is found by file id, user, home, path, name and area instead of by row id. Otherwise
		// the clause set above matches by rowId, with no bound arguments.
		if (rowId < 0 && 
			userid != null && userid.length() > 0 && 
			fileid > 0 &&
			savePath != null && savePath.length() > 0 &&
			saveFileName != null && saveFileName.length() > 0)
		{
			whereClause = KEY_FILEID + "=" + fileid + " and " +
				KEY_USERID + " = ? and " + 
				KEY_HOMEID + " = ? and " + 
				KEY_SAVEPATH + " = ? and " + 
				KEY_FILENAME + " = ? and " + 
				KEY_AREAID + " = " + areaId;
				
			String[] selectionArgs = {userid,homeid,savePath,saveFileName};
			value = selectionArgs;
		}
		
		ContentValues initialValues = new ContentValues();
		
		// Path, name, auto-rename and notify flags change only when a row id is given; a lookup by
		// file identity updates size and upload time alone.
		if (rowId >= 0)
		{
			if (savePath != null && savePath.length() > 0)
				initialValues.put(KEY_SAVEPATH, savePath);
			if (saveFileName != null && saveFileName.length() > 0)
				initialValues.put(KEY_FILENAME, saveFileName); 
			initialValues.put(KEY_AUTORENAME, autoRename);	
			initialValues.put(KEY_NOTIFYOPENFILE, notifyFileOpen);
		}
		
		// Zero or negative size and upload time mean "leave unchanged".
		if (size > 0) 
		{
			initialValues.put(KEY_SIZE, size);
		}
		if (fileUploadTime > 0)
		{
			initialValues.put(KEY_FILEUPLOADTIME, fileUploadTime);
		}
		// Returns the number of rows updated, not a row id.
		long rtn = db.update(DATABASE_TABLE, initialValues, whereClause, value);

		if (ASUSWebstorage.DEBUG)
			Log.d(TAG,"updateDownloadItem=" + rowId);
		return rtn;
	}

	//Fetch the status count
	//status==0    -> status = 0
	//status==-2   -> status = -2
	//status==999  -> status > 0
	public int getStatusCnt(String userid,String homeid,int status) throws SQLException
	{
		int rtn = 0;
		String whereClause=null;
		// Only 0, -2 and 999 produce a clause; 999 counts every positive status, and any other
		// value leaves whereClause null while still passing two arguments.
		if (status == 0)
		{
			whereClause = KEY_USERID + " =? and " + KEY_HOMEID + " =? and "+KEY_STATUS+" = 0";
		}
		else if (status == -2)
		{
			whereClause = KEY_USERID + " =? and " + KEY_HOMEID + " =? and "+KEY_STATUS+" = -2";
		}
		else if (status == 999) 
		{
			whereClause = KEY_USERID + " =? and " + KEY_HOMEID + " =? and "+KEY_STATUS+" >0";
		}
		
		String[] selectionArgs = {userid,homeid};
		Cursor mCursor = db.query(DATABASE_TABLE, new String[] {"count("+KEY_ROWID+")" },
				whereClause, selectionArgs, null, null, null, null);

		if (mCursor.moveToNext())
		{
			rtn = mCursor.getInt(0);
		}
		
		if(mCursor != null)
			mCursor.close();
		
		return rtn;
	}	
	

	//Get all download queue records
	public Cursor getAllDownloadQueue(String userid,String homeid) throws SQLException
	{
		// Ascending _id returns rows in insertion order; the caller must close the cursor.
		String orderBy=KEY_ROWID + " asc ";
		String whereClause=KEY_USERID + "=? and " +
			KEY_HOMEID + "=?" ;
		String[] selectionArgs = {String.valueOf(userid),String.valueOf(homeid)};

		Cursor mCursor =
				db.query(DATABASE_TABLE, TableScheme,
						whereClause, selectionArgs, null, null, orderBy, null);
		return mCursor;
	}

	// Return the oldest not-started item
	public Cursor popTopDownloadQueueItem(String userid,String homeid) throws SQLException
	{
		// Only rows still at -1 (not started) are eligible.
		String whereClause=KEY_USERID + "=? and " + KEY_HOMEID + "=? and "+KEY_STATUS+"=-1";
		String[] selectionArgs = {String.valueOf(userid),String.valueOf(homeid)};
		
		// This log line runs whether or not DEBUG is set.
		Log.d("where", whereClause);
		
		String orderBy=KEY_ROWID + " asc ";
		// Limit "0,1" returns at most the oldest matching row. The row is not removed or changed,
		// so the caller must change its status to move on to the next item.
		Cursor mCursor =
				db.query(DATABASE_TABLE, TableScheme,
						whereClause, 
						selectionArgs, null, null, orderBy, "0,1");
		return mCursor;
	}

	//Get download queue item by File ID		
	public Cursor getDownloadQueueItemByFileId(String userid,String homeid,long fileId) throws SQLException
	{
		String orderBy=KEY_ROWID + " asc ";
		String[] selectionArgs = {String.valueOf(userid),String.valueOf(homeid)};
		// The file id is concatenated into the clause; the limit returns only the earliest row for
		// that file in this user/home.
		Cursor mCursor =
				db.query(DATABASE_TABLE, TableScheme,
						KEY_USERID + "=? and " + 
						KEY_HOMEID + "=? and " +
						KEY_FILEID + "=" + fileId, selectionArgs, null, null, orderBy, "0,1");
		return mCursor;
	}
		
	//Get download queue item	
	public Cursor getDownloadQueueItem(long fileId,String savePath,String fileName) throws SQLException
	{
		String orderBy=KEY_ROWID + " asc ";
		
		String[] value={savePath,fileName};		
		// Matches by file id, path and name across all users and homes, returning at most the
		// earliest row.
		String whereClause = KEY_FILEID + "=" + fileId + " and " +
							KEY_SAVEPATH + " = ? and " + 
							KEY_FILENAME + " = ?";
		
		Cursor mCursor =
				db.query(DATABASE_TABLE, TableScheme,
						whereClause, value, null, null, orderBy, "0,1");
		
		return mCursor;
	}
	
	//Get download queue item by rowId
	public Cursor getDownloadQueueItemByRowId(long rowid) throws SQLException
	{
		String orderBy=KEY_ROWID + " asc ";
		// A row id identifies at most one row, so the ordering and limit here never change the
		// result.
		Cursor mCursor =
				db.query(DATABASE_TABLE, TableScheme,
						KEY_ROWID + "=" + rowid, null, null, null, orderBy, "0,1");
		return mCursor;
	}	
	
	//Change item status
	public long changeItemStatus(long rowId,int status)
	{
		String whereClause = KEY_ROWID + "=" + rowId;

		ContentValues initialValues = new ContentValues();
		// Returns the number of rows changed, so 0 means no row had this id.
		initialValues.put(KEY_STATUS, status);

		long rtn = db.update(DATABASE_TABLE, initialValues, whereClause, null);
		if (ASUSWebstorage.DEBUG)
			Log.d(TAG,"changeItemStatus=" + rowId + "/" + status);
		return rtn;
	}
	
	//Change item SavedFileName
	public long changeItemSavedFileName(long rowId,String savedFileName,int status)
	{
		String whereClause = KEY_ROWID + "=" + rowId;

		ContentValues initialValues = new ContentValues();
		// The status and the file name are written in the same update.
		initialValues.put(KEY_STATUS, status);
		initialValues.put(KEY_FILENAME,savedFileName);

		long rtn = db.update(DATABASE_TABLE, initialValues, whereClause, null);
		if (ASUSWebstorage.DEBUG)
			Log.d(TAG,"changeItemSavedFileName=" + rowId + "/" + savedFileName);
		return rtn;
	}	
	
	//Update Download Queue Item Size
	public long setItemSize(long rowId,long size)
	{
		String whereClause = KEY_ROWID + "=" + rowId;
		
		ContentValues initialValues = new ContentValues();
		// The size is written as given, including zero or negative values, unlike
		// updateDownloadItem, which skips non-positive sizes.
		initialValues.put(KEY_SIZE, size);
		long rtn = db.update(DATABASE_TABLE, initialValues, whereClause, null);
		if (ASUSWebstorage.DEBUG)
			Log.d(TAG,"setItemSize=" + rowId + "/" + size);
		return rtn;
	}
}
