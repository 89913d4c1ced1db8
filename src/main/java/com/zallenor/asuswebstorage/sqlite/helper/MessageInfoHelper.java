/*
 * Static entry points for message info records. Each one builds a MessageInfoAdapter, opens it,
 * makes a single call and closes it, so the shared database flag is held only for that call. Reads
 * turn cursor rows into MessageInfoModel objects using the ROW_ positions, which mirror the column
 * order of MessageInfoAdapter.TableScheme.
 */
package com.zallenor.asuswebstorage.sqlite.helper;

import android.content.Context;
import android.database.Cursor;

import com.zallenor.asuswebstorage.view.message.MessageInfoModel;

import java.util.ArrayList;

public class MessageInfoHelper {
	/**
	 * Cursor positions that match MessageInfoAdapter.TableScheme, from key at 0 to time at 9. The
	 * two must change together.
	 */
	public static final int ROW_KEY = 0;
	public static final int ROW_ENTRY_ID = 1;
	public static final int ROW_IS_FOLDER = 2;
	public static final int ROW_TYPE = 3;
	public static final int ROW_READ = 4;
	public static final int ROW_OWNER = 5;
	public static final int ROW_ROOT_FOLDER = 6;
	public static final int ROW_FNAME = 7;
	public static final int ROW_USER_ID = 8;
	public static final int ROW_TIME = 9;

	public static long insertMessageInfo(Context context, MessageInfoModel model, String userId) {
		long rowId = -1;
		MessageInfoAdapter dbAdapter = new MessageInfoAdapter(context);
		dbAdapter.open();
		rowId = dbAdapter.insertMessageInfo(model, userId);
		dbAdapter.close();
		return rowId;
	}

	/**
	 * The value returned is the count of rows the update changed.
	 */
	public static long updateMessageInfo(Context context, MessageInfoModel model, String userId) {
		long rowId = -1;
		MessageInfoAdapter dbAdapter = new MessageInfoAdapter(context);
		dbAdapter.open();
		rowId = dbAdapter.updateMessageInfo(model, userId);
		dbAdapter.close();
		return rowId;
	}

	/**
	 * Returns the count of rows whose read flag was set. Every row with this entry id is affected.
	 */
	public static long updateMessageReadStatus(Context context, String entryId, boolean isRead) {
		long rowId = -1;
		MessageInfoAdapter dbAdapter = new MessageInfoAdapter(context);
		dbAdapter.open();
		rowId = dbAdapter.updateMessageReadStatus(entryId, isRead);
		dbAdapter.close();
		return rowId;
	}
	
	public static boolean isMessageInfoExist(Context context, String entryId) {
		boolean isExist = false;
		MessageInfoAdapter dbAdapter = new MessageInfoAdapter(context);
		dbAdapter.open();
		isExist = dbAdapter.isMessageInfoExist(entryId);
		dbAdapter.close();
		return isExist;
	}

	/**
	 * Never returns null: with a null cursor or no matching rows the list is empty. Unread
	 * messages come first because of the adapter's ordering.
	 */
	public static ArrayList<MessageInfoModel> getMessageInfo(Context context, String userId) {
		ArrayList<MessageInfoModel> messageInfoList = new ArrayList<MessageInfoModel>();
		Cursor c;
		MessageInfoAdapter dbAdapter = new MessageInfoAdapter(context);
		dbAdapter.open();
		c = dbAdapter.getMessageInfo(userId);
		if (c != null) {
			while (c.moveToNext()) {
				messageInfoList.add(getMessageInfoModel(c));
			}
			c.close();
		}
		dbAdapter.close();
		return messageInfoList;
	}
	
	/**
	 * The query is limited to one row, so the loop assigns at most once. Returns null when no row
	 * matches.
	 */
	public static MessageInfoModel getMessageInfoByEntryId(Context context, String entryId) {
		MessageInfoModel model = null;
		Cursor c;
		MessageInfoAdapter dbAdapter = new MessageInfoAdapter(context);
		dbAdapter.open();
		c = dbAdapter.getMessageInfoByEntryId(entryId);
		if (c != null) {
			while (c.moveToNext()) {
				model = getMessageInfoModel(c);
			}
			c.close();
		}
		dbAdapter.close();
		return model;
	}

	/**
	 * The delete result is discarded, so callers cannot tell whether any row was removed.
	 */
	public static void deleteMessageInfo(Context context, String userId) {
		MessageInfoAdapter dbAdapter = new MessageInfoAdapter(context);
		dbAdapter.open();
		dbAdapter.deleteMessageInfo(userId);
		dbAdapter.close();
	}
	
	public static void deleteSingleMessage(Context context, String entryId) {
		MessageInfoAdapter dbAdapter = new MessageInfoAdapter(context);
		dbAdapter.open();
		dbAdapter.deleteSingleMessage(entryId);
		dbAdapter.close();
	}

	/**
	 * The type is read as a double. Each boolean is true only for a stored 1, and any other
	 * integer gives false.
	 */
	private static MessageInfoModel getMessageInfoModel(Cursor c) {
		MessageInfoModel item = new MessageInfoModel();
		item.setKey(c.getString(ROW_KEY));
		item.setFname(c.getString(ROW_FNAME));
		item.setEntryId(c.getString(ROW_ENTRY_ID));
		item.setOwner(c.getString(ROW_OWNER));
		item.setType(c.getDouble(ROW_TYPE));
		if (c.getInt(ROW_IS_FOLDER) == 1)
			item.setIsFolder(true);
		else
			item.setIsFolder(false);
		if (c.getInt(ROW_READ) == 1)
			item.setRead(true);
		else
			item.setRead(false);
		item.setRootFolder(c.getString(ROW_ROOT_FOLDER));
		item.setTime(c.getString(ROW_TIME));
		return item;
	}
}
