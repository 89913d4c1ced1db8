/*
 * Static wrappers that each create a MessageEntryAdapter, open it, make one call against the
 * message entry data, and close it before returning. No adapter or database handle outlives a
 * call, so callers need no setup or cleanup. When rows are read, each cursor row becomes a
 * MessageEntryInfoModel through fixed column positions.
 */
package com.zallenor.asuswebstorage.sqlite.helper;

import android.content.Context;
import android.database.Cursor;

import com.zallenor.asuswebstorage.view.message.MessageEntryInfoModel;

import java.util.ArrayList;

public class MessageEntryHelper {
	/**
	 * Column positions in the cursor that getMessageEntryList returns. Position 0 is never read
	 * here.
	 */
	public static final int ROW_DATETIME = 1;
	public static final int ROW_MSG = 2;
	public static final int ROW_AUTHOR = 3;
	
	public static long insertMessageEntry(Context context, String entryid, MessageEntryInfoModel entry, String userid) {
		long returnrowId = -1;
		
		MessageEntryAdapter dbAdapter = new MessageEntryAdapter(context);
		dbAdapter.open();
		returnrowId = dbAdapter.insertMessageEntry(entryid, entry, userid);
		dbAdapter.close();
		return returnrowId;
	}
	
	/**
	 * Returns null, not an empty list, when the adapter gives back a null cursor. Otherwise it
	 * returns a list in cursor order, which may be empty.
	 */
	public static ArrayList<MessageEntryInfoModel> getMessageEntryList(Context context, String entryid) {
		ArrayList<MessageEntryInfoModel> messageEntryList = null;
		MessageEntryAdapter dbAdapter = new MessageEntryAdapter(context);
		Cursor c;
		dbAdapter.open();
		c = dbAdapter.getMessageEntryList(entryid);
		if (c != null) {
			messageEntryList = new ArrayList<MessageEntryInfoModel>();
			while (c.moveToNext()) {
				messageEntryList.add(getMessageEnttry(c));
			}
			// The cursor is closed before the adapter, so all rows are read while the database is
			// still open.
			c.close();
		}
		dbAdapter.close();
		return messageEntryList;
	}
	
	public static void deleteMessageInfo(Context context, String userId) {
		MessageEntryAdapter dbAdapter = new MessageEntryAdapter(context);
		dbAdapter.open();
		dbAdapter.deleteMessageInfo(userId);
		dbAdapter.close();
	}
	
	public static void deleteMessageInfoByEntryId(Context context, String entryId) {
		MessageEntryAdapter dbAdapter = new MessageEntryAdapter(context);
		dbAdapter.open();
		dbAdapter.deleteMessageInfoByEntryId(entryId);
		dbAdapter.close();
	}

	/**
	 * Returns the adapter's result unchanged, with false as the starting value.
	 */
	public static boolean deleteSingleMessageInfoByTime(Context context, String createTime) {
		boolean success = false;
		MessageEntryAdapter dbAdapter = new MessageEntryAdapter(context);
		dbAdapter.open();
		success = dbAdapter.deleteSingleMessageInfoByTime(createTime);
		dbAdapter.close();
		return success;
	}

	public static boolean isMessageEntryExist(Context context, String entryId, String createTime) {
		boolean isMessageEntryExist = false;
		MessageEntryAdapter dbAdapter = new MessageEntryAdapter(context);
		dbAdapter.open();
		isMessageEntryExist = dbAdapter.isMessageEntryExist(entryId, createTime);
		dbAdapter.close();
		return isMessageEntryExist;
	}

	/**
	 * Copies author, datetime and message from the current row. The cursor must already be
	 * positioned on a row, as the moveToNext loop ensures.
	 */
	private static MessageEntryInfoModel getMessageEnttry(Cursor c) {
		MessageEntryInfoModel item = new MessageEntryInfoModel();
		item.setAuthor(c.getString(ROW_AUTHOR));
		item.setDatetime(c.getString(ROW_DATETIME));
		item.setMsg(c.getString(ROW_MSG));
		return item;
	}
}
