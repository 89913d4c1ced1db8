package net.obmevia.aws.sqlite.helper;

import android.content.Context;
import android.database.Cursor;

import java.util.ArrayList;

import net.obmevia.aws.view.message.MessageInfoModel;

/**
 * Gives callers one-shot access to MessageInfoAdapter: each method opens a fresh adapter, performs
 * a single operation and closes it, which releases the shared database lock for the next user.
 * Query results are turned into MessageInfoModel objects by reading cursor columns by position.
 */
public class MessageInfoHelper {
	/**
	 * Positions must follow MessageInfoAdapter.TableScheme order; user id at 8 is not read back.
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
	
	public static long insertMessageInfo(Context context,MessageInfoModel msg, String userId){
		long rtn = -1;
		MessageInfoAdapter wia =new MessageInfoAdapter(context);
		wia.open();
		rtn = wia.insertMessageInfo(msg, userId);
		wia.close();
		return rtn;
	}
	
	public static long updateMessageInfo(Context context,MessageInfoModel msg, String userId){
		long rtn = -1;
		MessageInfoAdapter wia =new MessageInfoAdapter(context);
		wia.open();
		rtn = wia.updateMessageInfo(msg, userId);
		wia.close();
		return rtn;
	}
	
	public static long updateMessageReadStatus(Context context,String entryId, boolean isRead){
		long rtn = -1;
		MessageInfoAdapter wia =new MessageInfoAdapter(context);
		wia.open();
		rtn = wia.updateMessageReadStatus(entryId, isRead);
		wia.close();
		return rtn;
	}
	
	public static boolean isMessageInfoExist(Context context, String entryId)
	{
		boolean rtn = false;
		MessageInfoAdapter rta = new MessageInfoAdapter(context);
		
		rta.open();
		rtn = rta.isMessageInfoExist(entryId);
		rta.close();
		
		return rtn;
	}
	
	public static ArrayList<MessageInfoModel> getMessageInfo(Context context, String userId){
		MessageInfoAdapter rta = new MessageInfoAdapter(context);
		
		rta.open();
		Cursor c = rta.getMessageInfo(userId);
		// The list is created up front, so callers always get a list, empty when the user has no
		// rows.
		ArrayList<MessageInfoModel> list = new ArrayList<MessageInfoModel>();
		if(c != null){			

			while(c.moveToNext())
			{
				MessageInfoModel model = getMessageInfoModel(c);
				list.add(model);
			}
			c.close();
		}		
		rta.close();
		return list;
	}
	
	public static MessageInfoModel getMessageInfoByEntryId(Context context, String entryId){
		MessageInfoAdapter rta = new MessageInfoAdapter(context);		
		rta.open();
		Cursor c = rta.getMessageInfoByEntryId(entryId);
		MessageInfoModel model = null;
		if(c != null){			
			// The adapter query is limited to one row, so this loop runs at most once and the
			// method returns null when nothing matches.
			while(c.moveToNext())
			{
				model = getMessageInfoModel(c);
			}
			c.close();
		}		
		rta.close();
		return model;
	}
	
	public static void deleteMessageInfo(Context context, String userId){		
		MessageInfoAdapter wia = new MessageInfoAdapter(context);
		wia.open();
		wia.deleteMessageInfo(userId);
		wia.close();
	}
	
	public static void deleteSingleMessage(Context context, String entryId)
	{
		MessageInfoAdapter wia = new MessageInfoAdapter(context);
		wia.open();
		wia.deleteSingleMessage(entryId);
		wia.close();
	}
	
	private static MessageInfoModel getMessageInfoModel(Cursor c)
	{
		MessageInfoModel msg = new MessageInfoModel();
		msg.setKey(c.getString(ROW_KEY));
		msg.setFname(c.getString(ROW_FNAME));
		msg.setEntryId(c.getString(ROW_ENTRY_ID));
		msg.setOwner(c.getString(ROW_OWNER));
		// Type was written as an int and is read back as a double, so a stored 3 comes back as
		// 3.0.
		msg.setType(c.getDouble(ROW_TYPE));
		// Any stored value other than 1, including 0, yields false.
		if(c.getInt(ROW_IS_FOLDER) == 1)
			msg.setIsFolder(true);
		else
			msg.setIsFolder(false);
		
		if(c.getInt(ROW_READ) == 1)
			msg.setRead(true);
		else
			msg.setRead(false);
		
		msg.setRootFolder(c.getString(ROW_ROOT_FOLDER));
		
		return msg;
	}
}
