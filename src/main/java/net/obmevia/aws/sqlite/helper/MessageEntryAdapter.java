/*
 * Keeps message entries in the message_entry_list table, one row per message holding its entry id,
 * datetime, text, author and owning user id. It offers an insert, a lookup by entry id, an
 * existence check on entry id plus datetime, and deletes by user, by entry or by datetime. Every
 * method works on the db handle inherited from BaseDBAdapter, so the adapter must be opened before
 * any call and closed afterwards, the sequence MessageEntryHelper follows for each operation.
 */
package net.obmevia.aws.sqlite.helper;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import net.obmevia.aws.view.message.MessageEntryInfoModel;

public class MessageEntryAdapter extends BaseDBAdapter{
	///DB fields
	public static final String DATABASE_TABLE = "message_entry_list";
	public static final String KEY_ENTRY_ID = "entry_id";
	public static final String KEY_DATETIME = "datetime";
	public static final String KEY_MSG = "msg";
	public static final String KEY_AUTHOR = "author";
	public static final String KEY_USER_ID = "user_id";
	/**
	 * Column order here fixes the cursor positions (0 entry id, 1 datetime, 2 msg, 3 author, 4
	 * user id) that MessageEntryHelper reads by index, so reordering breaks that reader.
	 */
	public static final String[] TableScheme = { KEY_ENTRY_ID, KEY_DATETIME, KEY_MSG, KEY_AUTHOR, KEY_USER_ID };
	///DB fields
	
	public MessageEntryAdapter(Context ctx) {
		super(ctx);
	}
	
	public long insertMessageEntry(String entryId, MessageEntryInfoModel msg, String userId){
		long rtn = -1;
		ContentValues initialValues = new ContentValues();
		initialValues.put(KEY_ENTRY_ID, entryId);
		initialValues.put(KEY_DATETIME, msg.datetime);
		initialValues.put(KEY_MSG, msg.msg);
		initialValues.put(KEY_AUTHOR, msg.author);
		initialValues.put(KEY_USER_ID, userId);
		// SQLiteDatabase.insert gives the new row id, or -1 if the insert fails.
		rtn = db.insert(DATABASE_TABLE, null, initialValues); 
		return rtn;
	}
	
	public Cursor getMessageEntryList(String entryId) {
		Cursor mCursor = null;
		
		String where = KEY_ENTRY_ID + "= ?";
		mCursor =
			db.query(DATABASE_TABLE, TableScheme, where, new String[]{entryId}, null, null, null, null);
		
		// The cursor is returned open; the caller must close it before closing the adapter.
		return mCursor;
	}
	
	public boolean isMessageEntryExist(String entryId, String dateTime)
	{
		boolean rtn = false;
		
		String where = KEY_ENTRY_ID + "= ? and " + KEY_DATETIME + "= ?";
		// The limit "0,1" means offset 0 and at most one row, so getCount is 0 or 1 and only
		// presence is tested.
		Cursor cr = db.query(DATABASE_TABLE, TableScheme, where, new String[]{entryId, dateTime}, null, null, null,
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
	
	//delete all sqlite data of the given user
	public boolean deleteMessageInfo(String userId)
	{		
		String where = KEY_USER_ID + "= ?";
        // Returns true only if at least one row was removed; String.valueOf turns a null id into
        // the text "null", which then matches no real user.
        int i = db.delete(DATABASE_TABLE, where, new String[]{String.valueOf(userId)});
        if(i>0){
        	return true;
        }else{
        	return false;	
        }
	}
	
	public boolean deleteMessageInfoByEntryId(String entryId)
	{		
		String where = KEY_ENTRY_ID + "= ?";
        int i = db.delete(DATABASE_TABLE, where, new String[]{String.valueOf(entryId)});
        if(i>0){
        	return true;
        }else{
        	return false;	
        }
	}
	
	public boolean deleteSingleMessageInfoByTime(String time)
	{		
		String where = KEY_DATETIME + "= ?";
        // Matches on datetime alone, so every row with this time is removed whatever its entry or
        // user.
        int i = db.delete(DATABASE_TABLE, where, new String[]{String.valueOf(time)});
        if(i>0){
        	return true;
        }else{
        	return false;	
        }
	}
}
