/*
 * Static helpers over the download queue table: each method creates a DownloadQueueAdapter, opens
 * it, runs one query or write, and closes it before returning, so no adapter outlives a call.
 * Methods that change rows then make the same change in the static in-memory downloadList, when
 * that list exists, so the cached list keeps matching the table. Cached entries are matched to
 * rows by their idx field. Reads build each DownloadItem from the current cursor row through its
 * Cursor constructor.
 */
package com.zallenor.asuswebstorage.sqlite.helper;

import android.content.Context;
import android.database.Cursor;
import android.util.Log;

import com.zallenor.asuswebstorage.ASUSWebstorage;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import com.zallenor.asuswebstorage.sqlite.entity.DownloadItem;

public class DownloadQueueHelper {
	public static String TAG = "DownloadQueueHelper";

	/**
	 * Deletes the row by id, then removes the cached entry whose idx equals the row id, stopping
	 * at the first such entry.
	 */
	public static void removeDownloadItem(Context ctx,long rowid)
	{
		if(ASUSWebstorage.DEBUG)
			Log.d(TAG,"removeDownloadItem\r\n\t" + rowid);
		DownloadQueueAdapter wia = new DownloadQueueAdapter(ctx);
		wia.open();
		wia.deleteItem(rowid);
		wia.close();

		// Update current download list
		if(ASUSWebstorage.downloadList != null)
		{
			// Removal goes through the Iterator rather than the list, so removing while walking
			// does not raise ConcurrentModificationException.
			for(Iterator<DownloadItem> it = ASUSWebstorage.downloadList.iterator();it.hasNext();)
			{
				DownloadItem item = it.next();
				if(item.idx == rowid)
				{
					it.remove();
					return;
				}
			}
		}
	}
	
	/**
	 * Deletes completed rows for this user and home in the table. It then removes from the cached
	 * list each entry with this userid and status 0; the in-memory filter matches on userid and
	 * status only.
	 */
	public static void removeAllCompleteDownloadItem(Context ctx,String userid, String homeid)
	{
		if(ASUSWebstorage.DEBUG)
			Log.d(TAG,"deleteAllCompleteItem\r\n\t" + userid);
		
		DownloadQueueAdapter wia = new DownloadQueueAdapter(ctx);
		wia.open();
		wia.deleteAllCompleteItem(userid,homeid);
		wia.close();
		
		// update current download list
		if(ASUSWebstorage.downloadList != null)
		{
			for(Iterator<DownloadItem> it = ASUSWebstorage.downloadList.iterator();it.hasNext();)
			{
				DownloadItem item = it.next();
				// Status 0 is the value getAllStatusCnt counts as success.
				if(item.userid.equals(userid) && item.status == 0)
					it.remove();
			}	
		}
	}	
	
	/**
	 * Only an item whose status is PRIVACY_RISK passes a status to the adapter; every other item
	 * goes through the shorter overload, so any other status set on di is not written by this
	 * call.
	 */
	public static long insertDownloadItem(Context ctx,DownloadItem di)
	{
		long rtn = -1;
		
		DownloadQueueAdapter wia = new DownloadQueueAdapter(ctx);
		wia.open();
		
		if(di.status == DownloadItem.PRIVACY_RISK)
		{
			wia.insertDownloadItem(	di.userid,
				di.homeid,
				di.areaid,
				di.fileid,
				di.savepath,
				di.filename,
				di.size,
				di.fileuploadtime,
				di.autoRename,
				di.notifyOpenFile,
				DownloadItem.PRIVACY_RISK);			
		}
		else
		{
			wia.insertDownloadItem(	di.userid,
							di.homeid,
							di.areaid,
							di.fileid,
							di.savepath,
							di.filename,
							di.size,
							di.fileuploadtime,
							di.autoRename,
							di.notifyOpenFile);
		}
			
		wia.close();
		
		return rtn;
	}

	/**
	 * Uses the same per-item choice as insertDownloadItem, but one adapter stays open for the
	 * whole list, so the database is opened and closed once rather than once per item. An empty
	 * list opens and closes without inserting.
	 */
	public static long insertDownloadItems(Context ctx,List<DownloadItem> dis)
	{
		long rtn = -1;
		
		DownloadQueueAdapter wia = new DownloadQueueAdapter(ctx);
		wia.open();
		
		for(Iterator<DownloadItem> it = dis.iterator();it.hasNext();)
		{
			DownloadItem di = it.next();
			
			if(di.status == DownloadItem.PRIVACY_RISK)
			{
					wia.insertDownloadItem(	di.userid,
						di.homeid,
						di.areaid,
						di.fileid,
						di.savepath,
						di.filename,
						di.size,
						di.fileuploadtime,
						di.autoRename,
						di.notifyOpenFile,
						DownloadItem.PRIVACY_RISK);			
			}
			else
			{
				wia.insertDownloadItem(	di.userid,
							di.homeid,
							di.areaid,
							di.fileid,
							di.savepath,
							di.filename,
							di.size,
							di.fileuploadtime,
							di.autoRename,
							di.notifyOpenFile);	
			}
		}
		
		wia.close();
		
		return rtn;
	}	
	
	/**
	 * Writes di's fields back to the row with id di.idx. Status is not among the values passed, so
	 * status changes go through updateItemStatus instead. The cached list is not touched here.
	 */
	public static long updateDownloadItem(Context ctx,DownloadItem di)
	{
		long rtn = -1;
		
		DownloadQueueAdapter wia = new DownloadQueueAdapter(ctx);
		wia.open();
		wia.updateDownloadItem(	di.idx,					
						di.userid,
						di.homeid,
						di.areaid,
						di.fileid,
						di.savepath,
						di.filename,
						di.size,
						di.fileuploadtime,
						di.autoRename,
						di.notifyOpenFile);	
		wia.close();
		
		return rtn;
	}
	
	/**
	 * Reads every queued row for this user and home into a new LinkedList in cursor order. When no
	 * row matches, it returns an empty list rather than null.
	 */
	public static LinkedList<DownloadItem> getAllDownloadItems(Context ctx,String userid,String homeid)
	{
		LinkedList<DownloadItem> rtn = new LinkedList<DownloadItem>();
		
		DownloadQueueAdapter rta = new DownloadQueueAdapter(ctx);
		rta.open();
		Cursor cr = rta.getAllDownloadQueue(userid,homeid);
		while(cr.moveToNext())
		{
			DownloadItem itm = new DownloadItem(cr);
			if(ASUSWebstorage.DEBUG)
				Log.d(TAG, "File-->" + itm.filename);
			rtn.add(itm);
		}
		
		if(cr != null)
			cr.close();
		rta.close();
		return rtn;
	}

	/**
	 * Returns three counts for this user and home from three count queries on one open adapter.
	 * Index 0 counts status 0 (success), index 1 counts status 999, and index 2 counts status -2.
	 */
	public static int[] getAllStatusCnt(Context ctx,String userid,String homeid)
	{
		int[] rtn = new int[]{0,0,0};
		
		DownloadQueueAdapter rta = new DownloadQueueAdapter(ctx);
		rta.open();
		rtn[0] = rta.getStatusCnt(userid, homeid, 0);		// Success
		rtn[1] = rta.getStatusCnt(userid, homeid, 999);
		rtn[2] = rta.getStatusCnt(userid, homeid, -2);
		rta.close();
		
		return rtn;
	}
	
	public static int getSuccessCnt(Context ctx,String userid,String homeid)
	{
		DownloadQueueAdapter rta = new DownloadQueueAdapter(ctx);
		rta.open();
		int rtn = rta.getStatusCnt(userid, homeid, 0);		// Success
		rta.close();
		
		return rtn;
	}
	
	/**
	 * Gives the same result as getSuccessCnt: the number of status-0 rows.
	 */
	public static int getSuccessStatusCnt(Context ctx,String userid,String homeid)
	{
		DownloadQueueAdapter rta = new DownloadQueueAdapter(ctx);
		rta.open();
		int rtn = rta.getStatusCnt(userid, homeid, 0);		// Success
		rta.close();
		
		return rtn;
	}
	
	/**
	 * Duplicate check: true when at least one row has the same user, home, file id, save path and
	 * file name as di.
	 */
	public static boolean isDownloadItemExist(Context ctx,DownloadItem di)
	{
		boolean rtn = false;
		
		DownloadQueueAdapter rta = new DownloadQueueAdapter(ctx);
		rta.open();
		int i = rta.getSingleDownloadItemCount(di.userid,di.homeid, di.fileid, di.savepath, di.filename);
		rta.close();
		rtn = (i > 0);
				
		return rtn;
	}
	
	/**
	 * Turns the first row of popTopDownloadQueueItem into a DownloadItem and returns it. Returns
	 * null when the cursor has no row. Only that one row is read.
	 */
	public static DownloadItem getTopDownloadQueueItem(Context ctx,String userid,String homeid)
	{
		LinkedList<DownloadItem> rtn = new LinkedList<DownloadItem>();
		DownloadItem itm = null;
		DownloadQueueAdapter rta = new DownloadQueueAdapter(ctx);
		rta.open();
		Cursor cr = rta.popTopDownloadQueueItem(userid,homeid);
		if(cr.moveToNext())
		{
			itm = new DownloadItem(cr);
			if(ASUSWebstorage.DEBUG)
				Log.d(TAG, "getTopDownloadQueueItem-->" + itm.fileid);
			rtn.add(itm);
		}
		if(cr != null)
			cr.close();
		rta.close();
		return itm;
	}

	/**
	 * Returns the first row for this user, home and file id, or null when none matches.
	 */
	public static DownloadItem getDownloadQueueItemByFileId(Context ctx,String userid,String homeid,long fileId)
	{
		LinkedList<DownloadItem> rtn = new LinkedList<DownloadItem>();
		DownloadItem itm = null;
		DownloadQueueAdapter rta = new DownloadQueueAdapter(ctx);
		rta.open();
		Cursor cr = rta.getDownloadQueueItemByFileId(userid,homeid,fileId);
		if(cr.moveToNext())
		{
			itm = new DownloadItem(cr);
			if(ASUSWebstorage.DEBUG)
				Log.d(TAG, "getTopDownloadQueueItem-->" + itm.fileid);
			rtn.add(itm);
		}
		if(cr != null)
			cr.close();
		rta.close();
		return itm;
	}
	
	/**
	 * Returns the row with this id as a DownloadItem, or null when none exists.
	 */
	public static DownloadItem getDownloadQueueItemByRowId(Context ctx,long rowId)
	{
		LinkedList<DownloadItem> rtn = new LinkedList<DownloadItem>();
		DownloadItem itm = null;
		DownloadQueueAdapter rta = new DownloadQueueAdapter(ctx);
		rta.open();
		Cursor cr = rta.getDownloadQueueItemByRowId(rowId);
		if(cr.moveToNext())
		{
			itm = new DownloadItem(cr);
			if(ASUSWebstorage.DEBUG)
				Log.d(TAG, "getDownloadQueueItemByRowId-->" + itm.idx);
			rtn.add(itm);
		}
		if(cr != null)
			cr.close();
		rta.close();
		return itm;
	}	

	/**
	 * Deletes all rows for this user and home, then sets the cached list to null instead of
	 * filtering it. Later list updates in this class then skip their in-memory step until
	 * something assigns the list again.
	 */
	public static void clearDownloadQueue(Context ctx,String userid,String homeid)
	{
		DownloadQueueAdapter bca = new DownloadQueueAdapter(ctx);
		bca.open();
		
		bca.deleteAllItem(userid,homeid);
		bca.close();
		
		// clear current download list
		ASUSWebstorage.downloadList = null;
	}
	
	/**
	 * Follows the same steps as removeDownloadItem, without the debug log.
	 */
	public static void clearDownloadQueueItem(Context ctx,long rowid)
	{
		DownloadQueueAdapter bca = new DownloadQueueAdapter(ctx);
		bca.open();
		bca.deleteItem(rowid);
		bca.close();
		
		// update current download list
		if(ASUSWebstorage.downloadList != null)
		{
			for(Iterator<DownloadItem> it = ASUSWebstorage.downloadList.iterator();it.hasNext();)
			{
				DownloadItem item = it.next();
				if(item.idx == rowid)
				{
					it.remove();
					return;
				}
			}
		}
	}
	
	/**
	 * Writes the new status to the row, then sets the same status on the cached entry with that
	 * idx.
	 */
	public static void updateItemStatus(Context ctx,long rowid,int status)
	{
		if(ASUSWebstorage.DEBUG)
			Log.d(TAG,"updateItemStatus\r\n\t" + rowid + "/" + status);
		DownloadQueueAdapter bca = new DownloadQueueAdapter(ctx);
		bca.open();
		bca.changeItemStatus(rowid,status);
		bca.close();
		
		// Update current download list
		if(ASUSWebstorage.downloadList != null)
		{
			for(Iterator<DownloadItem> it = ASUSWebstorage.downloadList.iterator();it.hasNext();)
			{
				DownloadItem item = it.next();
				if(item.idx == rowid)
				{
					item.status = status;
					return;
				}
			}
		}
	}	

	/**
	 * Saves the file name and status in one adapter call. The cached entry's filename becomes
	 * savedFileName, so the list shows the name the file was stored under.
	 */
	public static void updateItemSavedFileName(Context ctx,long rowid,String savedFileName,int status)
	{
		if(ASUSWebstorage.DEBUG)
			Log.d(TAG,"updateItemSavedFileName\r\n\t" + rowid + "/" + status);
		DownloadQueueAdapter bca = new DownloadQueueAdapter(ctx);
		bca.open();
		bca.changeItemSavedFileName(rowid,savedFileName,status);
		bca.close();
		
		// Update current download list
		if(ASUSWebstorage.downloadList != null)
		{
			for(Iterator<DownloadItem> it = ASUSWebstorage.downloadList.iterator();it.hasNext();)
			{
				DownloadItem item = it.next();
				if(item.idx == rowid)
				{
					item.filename = savedFileName;
					item.status = status;
					return;
				}
			}
		}
	}
	
	/**
	 * Stores the size in the row and on the matching cached entry.
	 */
	public static void setItemSize(Context ctx,long rowid,long size)
	{
		if(ASUSWebstorage.DEBUG)
			Log.d(TAG,"setItemSize\r\n\t" + rowid + "/" + size);
		DownloadQueueAdapter bca = new DownloadQueueAdapter(ctx);
		bca.open();
		bca.setItemSize(rowid,size);
		bca.close();
		
		// Update current download list
		if(ASUSWebstorage.downloadList != null)
		{
			for(Iterator<DownloadItem> it = ASUSWebstorage.downloadList.iterator();it.hasNext();)
			{
				DownloadItem item = it.next();
				if(item.idx == rowid)
				{
					item.size = size;
					return;
				}
			}
		}
	}
}
