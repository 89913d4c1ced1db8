/*
 * Stores message entries in message_entry_list, each row holding an entry id, a datetime string,
 * text, author and the owning user id, through the db field inherited from BaseDBAdapter. Rows are
 * read per entry id and checked for duplicates by entry id plus datetime. They are deleted by
 * user, by entry or by datetime.
 */
package com.zallenor.asuswebstorage.sqlite.helper;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.zallenor.asuswebstorage.view.message.MessageEntryInfoModel;

public class MessageEntryAdapter extends BaseDBAdapter {

	public static final String DATABASE_TABLE = "message_entry_list";

	public static final String KEY_ENTRY_ID = "entry_id";
	public static final String KEY_DATETIME = "datetime";
	public static final String KEY_MSG = "msg";
	public static final String KEY_AUTHOR = "author";
	public static final String KEY_USER_ID = "user_id";

	public static final String[] TableScheme = { KEY_ENTRY_ID, KEY_DATETIME, KEY_MSG, KEY_AUTHOR, KEY_USER_ID };

	public MessageEntryAdapter(Context context) {
		super(context);
	}

	/**
	 * Copies datetime, msg and author from the model and does no duplicate check;
	 * isMessageEntryExist is the check for an existing entry id and datetime pair.
	 */
	public long insertMessageEntry(String entry_id, MessageEntryInfoModel msgInfo, String userId) {

		ContentValues initialValues = new ContentValues();
		initialValues.put(KEY_ENTRY_ID, entry_id);
		initialValues.put(KEY_DATETIME, msgInfo.datetime);
		initialValues.put(KEY_MSG, msgInfo.msg);
		initialValues.put(KEY_AUTHOR, msgInfo.author);
		initialValues.put(KEY_USER_ID, userId);

		long rowId = db.insert(DATABASE_TABLE, null, initialValues);
		return rowId;

	}

	/**
	 * Has no ORDER BY, so rows come back in whatever order SQLite returns them.
	 */
	public Cursor getMessageEntryList(String entry_id) {
		String where = KEY_ENTRY_ID + "= ?";
		String[] whereArgs = new String[] { entry_id };

		return db.query(DATABASE_TABLE, TableScheme, where, whereArgs, null, null, null, null);
	}

	public boolean isMessageEntryExist(String entryid, String datatime) {
		String sqlCheck = KEY_ENTRY_ID + "= ? and " + KEY_DATETIME + "= ?";
		Cursor c = db.query(DATABASE_TABLE, TableScheme, sqlCheck, new String[] { entryid, datatime }, null, null, null, "0,1");
		if (c != null) {
			if (c.getCount() > 0) {
				c.close();
				return true;
			} else {
				c.close();
			}
		}
		return false;
	}

	/**
	 * String.valueOf turns a null id into the text null, which matches only rows holding that
	 * text.
	 */
	public boolean deleteMessageInfo(String userId) {
		String where = KEY_USER_ID + "=?";

		return db.delete(DATABASE_TABLE, where, new String[] { String.valueOf(userId) }) > 0;
	}

	public boolean deleteMessageInfoByEntryId(String entryid) {
		String where = KEY_ENTRY_ID + "=?";

		return db.delete(DATABASE_TABLE, where, new String[] { String.valueOf(entryid) }) > 0;
	}

	/**
	 * Matches the datetime across every entry and user, so two entries sharing a timestamp both
	 * lose their row.
	 */
	public boolean deleteSingleMessageInfoByTime(String datatime) {
		String where = KEY_DATETIME + "=?";

		return db.delete(DATABASE_TABLE, where, new String[] { String.valueOf(datatime) }) > 0;
	}

}
