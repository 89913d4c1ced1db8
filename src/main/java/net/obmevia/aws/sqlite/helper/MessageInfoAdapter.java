/*
 * Stores per-message folder metadata in message_info_list, keyed in practice by entry id, with
 * insert, full or read-flag-only update, lookups by user or entry, and deletes. Access is
 * serialised through the static DBHelper.dbLock and DBHelper.databaseOpen flag shared with the
 * other adapters here: open waits until no adapter has the database, marks it taken and opens it,
 * and close releases it and wakes one waiter. Each open must be followed by close; a second open
 * before close, even from the same thread, waits until that close.
 */
package net.obmevia.aws.sqlite.helper;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import net.obmevia.aws.view.message.MessageInfoModel;

public class MessageInfoAdapter {
	///DB fields
	public static final String DATABASE_TABLE = "message_info_list";
	public static final String KEY_KEY = "key";
	public static final String KEY_ENTRY_ID = "entry_id";
	public static final String KEY_IS_FOLDER = "is_folder";	
	public static final String KEY_TYPE = "type";
	public static final String KEY_READ = "read";
	public static final String KEY_OWNER = "owner";	
	public static final String KEY_ROOT_FOLDER = "root_folder";
	public static final String KEY_FNAME = "fname";
	public static final String KEY_USER_ID = "user_id";
	public static final String[] TableScheme = { KEY_KEY, KEY_ENTRY_ID, KEY_IS_FOLDER
		, KEY_TYPE, KEY_READ, KEY_OWNER
		, KEY_ROOT_FOLDER, KEY_FNAME, KEY_USER_ID };
	///DB fields

	private final Context context; 
	/**
	 * Each adapter builds its own DBHelper; close shuts only this one.
	 */
	private DBHelper dbHelper;
	private SQLiteDatabase db;

	public MessageInfoAdapter(Context context) {
		this.context = context;
		dbHelper = new DBHelper(context);
	}
	
	/**
	 * Waits until no other adapter holds the database, then opens it for writing.
	 * @throws SQLException
	 */
	//---opens the database---
	public MessageInfoAdapter open() throws SQLException {
		synchronized (DBHelper.dbLock) {
			// Looping rather than a single check re-tests the flag after every wakeup, since
			// another opener may have taken the database first.
			while (DBHelper.databaseOpen) {
				try {
					// An interrupt is swallowed and the loop simply waits again.
					DBHelper.dbLock.wait();
				} catch (InterruptedException e) {
				}
			}
			DBHelper.databaseOpen = true;
			try {
				db = dbHelper.getWritableDatabase();
			} catch (RuntimeException e) {
				// On a failed open the flag is reset and one waiter woken, otherwise every later
				// open would wait forever.
				DBHelper.databaseOpen = false;
				DBHelper.dbLock.notify();
				throw e;
			}
		}
		return this;
	}
	
	/**
	 * close the db and wake up a waiting opener
	 */
	//---closes the database---    
	public void close() {
		synchronized (DBHelper.dbLock) {
			dbHelper.close();
			DBHelper.databaseOpen = false;
			// notify wakes a single waiter, which is enough because only one opener can hold the
			// database at a time.
			DBHelper.dbLock.notify();
		}
	}
	
	public long insertMessageInfo(MessageInfoModel msg, String userId)
	{
	      long rtn = -1;
		  ContentValues initialValues = new ContentValues();         
		  initialValues.put(KEY_KEY, msg.getKey());
		  initialValues.put(KEY_ENTRY_ID, msg.getEntryId());
		  // Booleans are stored as 1 or 0; MessageInfoHelper treats only 1 as true.
		  initialValues.put(KEY_IS_FOLDER, msg.isFolder()?1:0);
		  // The cast to int drops any fractional part of the type before storing it.
		  initialValues.put(KEY_TYPE, (int) msg.getType());
		  initialValues.put(KEY_READ, msg.isRead()?1:0);
		  initialValues.put(KEY_OWNER, msg.getOwner());
		  initialValues.put(KEY_ROOT_FOLDER, msg.getRootFolder());
		  initialValues.put(KEY_FNAME, msg.getFname());
		  initialValues.put(KEY_USER_ID, userId);
		  rtn = db.insert(DATABASE_TABLE, null, initialValues);
	      return rtn;
	}
	
	public long updateMessageInfo(MessageInfoModel msg, String userId)
	{
	      long rtn = -1;
	      // Matches entry_id against the value of msg.getEntryId(), and entry_id itself is not
	      // rewritten.
	      String where = KEY_ENTRY_ID + "= ?";
		  ContentValues initialValues = new ContentValues();         
		  initialValues.put(KEY_KEY, msg.getKey());
		  initialValues.put(KEY_IS_FOLDER, msg.isFolder()?1:0);
		  initialValues.put(KEY_TYPE, (int) msg.getType());
		  initialValues.put(KEY_READ, msg.isRead()?1:0);
		  initialValues.put(KEY_OWNER, msg.getOwner());
		  initialValues.put(KEY_ROOT_FOLDER, msg.getRootFolder());
		  initialValues.put(KEY_FNAME, msg.getFname());
		  initialValues.put(KEY_USER_ID, userId);
		  // Returns the count of rows changed, 0 when no row has this entry id, so an update never
		  // creates a row.
		  rtn = db.update(DATABASE_TABLE, initialValues, where, new String[]{msg.getEntryId()});
	      return rtn;
	}
	
	public long updateMessageReadStatus(String entryId, boolean isRead)
	{
	      long rtn = -1;
	      String where = KEY_ENTRY_ID + "= ?";
		  ContentValues initialValues = new ContentValues();         
		  initialValues.put(KEY_READ, isRead?1:0);
		  // Only the read column changes; every row with this entry id is updated.
		  rtn = db.update(DATABASE_TABLE, initialValues, where, new String[]{entryId});
	      return rtn;
	}
	
	public boolean isMessageInfoExist(String entryId)
	{
		boolean rtn = false;

		String where = KEY_ENTRY_ID + "= ?";
		// Limiting to one row keeps the check to a 0 or 1 count.
		Cursor cr = db.query(DATABASE_TABLE, TableScheme, where, new String[]{entryId}, null, null, null,
				"0,1");;
		if(cr!=null)
		{
			if(cr.getCount()>0)
			{
				rtn = true;
				cr.close();
			}
			else
			{
				rtn = false;
				cr.close();
			}
		}

		return rtn;
	}
	
	/**
	 * Returns an open cursor over every row of the user; the caller closes it.
	 */
	public Cursor getMessageInfo(String userId) {
		Cursor mCursor = null;
		
		String where = KEY_USER_ID + "= ?";
		mCursor =
			db.query(DATABASE_TABLE, TableScheme, where, new String[]{userId}, null, null, null, null);
		
		return mCursor;
	}
	
	public Cursor getMessageInfoByEntryId(String entryId) {
		Cursor mCursor = null;
		
		String where = KEY_ENTRY_ID + "= ?";
		// At most one row is returned even if several share the entry id.
		mCursor =
			db.query(DATABASE_TABLE, TableScheme, where, new String[]{entryId}, null, null, null,
				"0,1");
		
		return mCursor;
	}
	
		//delete all sqlite data of the given user
	public boolean deleteMessageInfo(String userId)
	{		
		String where = KEY_USER_ID + "= ?";
        int i = db.delete(DATABASE_TABLE, where, new String[]{String.valueOf(userId)});
        if(i>0){
        	return true;
        }else{
        	return false;	
        }
	}
	
	public boolean deleteSingleMessage(String entryId)
	{		
		String where = KEY_ENTRY_ID + "= ?";
        // Removes every row with this entry id and reports whether any existed.
        int i = db.delete(DATABASE_TABLE, where, new String[]{String.valueOf(entryId)});
        if(i>0){
        	return true;
        }else{
        	return false;	
        }
	}
}
