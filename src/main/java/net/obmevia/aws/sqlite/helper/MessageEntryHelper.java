/*
 * Wraps each MessageEntryAdapter operation in its own open, call and close, so callers pass only a
 * Context and never hold a database handle. Rows come back as MessageEntryInfoModel objects built
 * from the cursor by column position.
 */
package net.obmevia.aws.sqlite.helper;

import android.content.Context;
import android.database.Cursor;

import java.util.ArrayList;

import net.obmevia.aws.view.message.MessageEntryInfoModel;

public class MessageEntryHelper {
	/**
	 * These positions must match MessageEntryAdapter.TableScheme; index 0 (entry id) and 4 (user
	 * id) are not read back.
	 */
	public static final int ROW_DATETIME = 1;
	public static final int ROW_MSG = 2;
	public static final int ROW_AUTHOR = 3;
	
	public static long insertMessageEntry(Context context,String entryId, MessageEntryInfoModel msg, String userId){
		long rtn = -1;
		MessageEntryAdapter wia =new MessageEntryAdapter(context);
		wia.open();
		rtn = wia.insertMessageEntry(entryId, msg, userId);
		wia.close();
		return rtn;
	}
	
	public static ArrayList<MessageEntryInfoModel> getMessageEntryList(Context context, String entryId){
		MessageEntryAdapter rta = new MessageEntryAdapter(context);		
		rta.open();
		Cursor c = rta.getMessageEntryList(entryId);
		// Stays null only when the query gives no cursor; a query with no matching rows gives an
		// empty list.
		ArrayList<MessageEntryInfoModel> list = null;
		if(c != null){			
			list = new ArrayList<MessageEntryInfoModel>();
			// moveToNext starts before the first row, so this visits every row once.
			while(c.moveToNext())
			{
				MessageEntryInfoModel model = getMessageEnttry(c);
				list.add(model);
			}
			c.close();
		}		
		// The cursor is closed before the adapter so the shared database is released with nothing
		// still reading it.
		rta.close();
		return list;
	}
	
	public static void deleteMessageInfo(Context context, String userId){		
		MessageEntryAdapter wia = new MessageEntryAdapter(context);
		wia.open();
		wia.deleteMessageInfo(userId);
		wia.close();
	}
	
	public static void deleteMessageInfoByEntryId(Context context, String entryId){		
		MessageEntryAdapter wia = new MessageEntryAdapter(context);
		wia.open();
		wia.deleteMessageInfoByEntryId(entryId);
		wia.close();
	}
	
	public static boolean deleteSingleMessageInfoByTime(Context context, String time){		
		boolean rtn = false;
		MessageEntryAdapter wia = new MessageEntryAdapter(context);
		wia.open();
		rtn = wia.deleteSingleMessageInfoByTime(time);
		wia.close();
		return rtn;
	}
	
	public static boolean isMessageEntryExist(Context context, String entryId, String dateTime){
		boolean rtn = false;
		MessageEntryAdapter rta = new MessageEntryAdapter(context);
		
		rta.open();
		rtn = rta.isMessageEntryExist(entryId, dateTime);
		rta.close();
		
		return rtn;
	}
	
	/**
	 * Copies only author, datetime and text from the current cursor row; the entry id and user id
	 * stay unset in the model.
	 */
	private static MessageEntryInfoModel getMessageEnttry(Cursor c)
	{
		MessageEntryInfoModel model = new MessageEntryInfoModel();
		model.setAuthor(c.getString(ROW_AUTHOR));
		model.setDatetime(c.getString(ROW_DATETIME));
		model.setMsg(c.getString(ROW_MSG));
		return model;
	}
}
