/*
 * Static helpers over the upload-queue database, reached through UploadQueueListAdapter and kept
 * in step with the shared in-memory list ASUSWebstorage.uploadList. Each method makes its own
 * adapter, opens it, runs one or a few queries and closes it, so callers need no setup or
 * teardown. Read methods turn each cursor row into an UploadItem. Write methods change the
 * database first and then apply the same change to the cached list, but only when that list is
 * non-null. Statuses are plain integers, and several methods select or rewrite rows by value (0,
 * 999, -1, -2, above zero).
 */
package com.zallenor.asuswebstorage.sqlite.helper;

import android.content.Context;
import android.database.Cursor;
import android.util.Log;

import com.zallenor.asuswebstorage.ASUSWebstorage;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import com.zallenor.asuswebstorage.sqlite.entity.UploadItem;

public class UploadQueueHelper {
	/**
	 * Log tag for the debug messages below, which are written only when ASUSWebstorage.DEBUG is
	 * true.
	 */
	public static String TAG = "UploadQueueHelper";

	/**
	 * Queues ui only if no row with the same user, home, path and upload folder already has status
	 * 1 or -2. A match at any other status, such as 0, does not block the insert, so that file is
	 * queued again. File name and size play no part in the check.
	 */
	public static void insertUploadItem(Context ctx,UploadItem ui) {
		UploadQueueListAdapter adapter = new UploadQueueListAdapter(ctx);
		boolean isExist = false;
		adapter.open();
		if((adapter.getUploadItemExist(ui.userid, ui.homeid, ui.path,
				ui.uploadFolder,
				1) || adapter.getUploadItemExist(
				ui.userid, ui.homeid, ui.path, ui.uploadFolder,
				-2)))
			isExist = true;
		if (!isExist) {			
			adapter.insertUpload(ui.userid, ui.homeid, ui.path, ui.uploadFileName, ui.size,
					ui.uptype, ui.uploadFolder,ui.attr, ui.delAfterUpload,ui.isGroupware,ui.isAutoUpload);							
		}
		// The adapter is closed on both branches, whether or not a row was inserted.
		adapter.close();
	}
	
	/**
	 * Deletes the row by id, then drops every cached item whose idx equals rowid. Removal goes
	 * through the iterator, since removing from the list inside a for-each loop would throw
	 * ConcurrentModificationException.
	 */
	public static void removeUploadItem(Context ctx,long rowid) {
		if (ASUSWebstorage.DEBUG)
			Log.d(TAG,"removeUploadItem\r\n\t" + rowid);
		UploadQueueListAdapter adapter = new UploadQueueListAdapter(ctx);
		adapter.open();
		adapter.removeUploadQueue(rowid);								
		adapter.close();
		
		// The cache can be null, and clearUploadQueue sets it so; then only the database changes.
		if(ASUSWebstorage.uploadList!=null){
			Iterator<UploadItem> items = ASUSWebstorage.uploadList.iterator();
			while(items.hasNext()){
				UploadItem item = items.next();
				if(item.idx == rowid){
					items.remove();
				}
			}
		}
	}

	/**
	 * The database delete gets user, home, file id and folder, but the cache is pruned by
	 * uploadFileId alone. Cached items with that file id under another user or folder are dropped
	 * as well.
	 */
	public static void removeUploadItem(Context ctx,String userId, String homeid, long fileId,
			String uploadFolderId) {
		UploadQueueListAdapter adapter = new UploadQueueListAdapter(ctx);		
		adapter.open();
		adapter.deleteUploadItem(userId, homeid, fileId, uploadFolderId);
		adapter.close();
		if(ASUSWebstorage.uploadList!=null){
			Iterator<UploadItem> items = ASUSWebstorage.uploadList.iterator();
			while(items.hasNext()){
				UploadItem item = items.next();
				if(item.uploadFileId == fileId){
					items.remove();
				}
			}
		}
	}

	public static void removeUploadFolder(Context ctx,String userId, String homeid,
			String uploadFolderId) {
		UploadQueueListAdapter adapter = new UploadQueueListAdapter(ctx);		
		adapter.open();
		adapter.deleteUploadFolder(userId, homeid, uploadFolderId);
		adapter.close();
		
		if(ASUSWebstorage.uploadList!=null){
			Iterator<UploadItem> items = ASUSWebstorage.uploadList.iterator();
			while(items.hasNext()){
				UploadItem item = items.next();
				// uploadFolder is turned into text for the comparison, so folder 42 matches "42"
				// but not "042" or " 42".
				if(String.valueOf(item.uploadFolder).equals(uploadFolderId)){
					items.remove();
				}
			}
		}
	}

	/**
	 * Count and size come straight from the adapter's totals for the user and home; no cache is
	 * consulted.
	 */
	public static int getUploadItemCount(Context ctx,String userid,String homeid) {
		UploadQueueListAdapter adapter = new UploadQueueListAdapter(ctx);
		int rtn;
		adapter.open();
		rtn = adapter.getUploadTotalCnt(userid, homeid);
		adapter.close();
		return rtn;
	}

	public static long getUploadItemSize(Context ctx,String userid,String homeid) {
		UploadQueueListAdapter adapter = new UploadQueueListAdapter(ctx);
		long rtn;
		adapter.open();
		rtn = adapter.getUploadTotalSize(userid, homeid);
		adapter.close();
		return rtn;
	}

	/**
	 * Matches on user, home, path, file name and folder (size is not used) and reports true when
	 * the count is at least one.
	 */
	public static boolean isUploadItemExist(Context ctx,UploadItem ui) {
		UploadQueueListAdapter adapter = new UploadQueueListAdapter(ctx);
		int cnt = 0;
		adapter.open();
		cnt = adapter.getSingleUploadItemCount(ui.userid,
				ui.homeid, ui.path, ui.uploadFileName, ui.uploadFolder);		
		adapter.close();
		return cnt > 0;
	}

	/**
	 * Rows are copied in the cursor's order, and the cursor is closed before the adapter that
	 * produced it.
	 */
	public static LinkedList<UploadItem> getUploadCaptureItem(Context ctx,String userid,String homeid) {		
		LinkedList<UploadItem> rtn = new LinkedList<UploadItem>();
        UploadQueueListAdapter adapter = new UploadQueueListAdapter(ctx);
        adapter.open();
        
        Cursor cr = adapter.popUploadCaptureItem(userid,homeid);
        
        while (cr.moveToNext()){  
              UploadItem itm = new UploadItem(cr);
              rtn.add(itm);
        }				  
        if(cr!=null) cr.close();
        adapter.close();
        
        return rtn;
	}

	/**
	 * Three counts in fixed slots: index 0 is status 0, index 1 is status 999, index 2 is status
	 * -2. For example, {3, 1, 0} means three rows at 0, one at 999 and none at -2. Rows with any
	 * other status, such as -1 or 1, fall into no slot.
	 */
	public static int[] getAllStatusCnt(Context ctx,String userid,String homeid) {
		int[] rtn = new int[] { 0, 0, 0 };
		UploadQueueListAdapter adapter = new UploadQueueListAdapter(ctx);
		adapter.open();
		rtn[0] = adapter.getStatusCnt(userid,homeid,0);
		rtn[1] = adapter.getStatusCnt(userid,homeid,999);
		rtn[2] = adapter.getStatusCnt(userid,homeid,-2);
		adapter.close();

		return rtn;
	}

	/**
	 * Same query as slot 0 of getAllStatusCnt, run on its own.
	 */
	public static int getSuccessCnt(Context ctx,String userid,String homeid) {
		UploadQueueListAdapter adapter = new UploadQueueListAdapter(ctx);
		int rtn;
		adapter.open();		
		rtn = adapter.getStatusCnt(userid,homeid,0);		
		adapter.close();
		return rtn;
	}
	
	/**
	 * Same copy loop as getUploadCaptureItem, over the adapter's file-item query.
	 */
	public static LinkedList<UploadItem> getUploadFileItem(Context ctx,String userid,String homeid) {		
		LinkedList<UploadItem> rtn = new LinkedList<UploadItem>();
        UploadQueueListAdapter adapter = new UploadQueueListAdapter(ctx);
        adapter.open();
        
        Cursor cr = adapter.popUploadFileItem(userid,homeid);
        
        while (cr.moveToNext()){  
              UploadItem itm = new UploadItem(cr);
              rtn.add(itm);
        }				  
        if(cr!=null) cr.close();
        adapter.close();
        
        return rtn;
	}
	
	/**
	 * Unlike the other list readers, this one reorders its result so that status-0 items come
	 * first. Every item is already built from the cursor, so the sort can safely run before the
	 * cursor closes.
	 */
	public static LinkedList<UploadItem> getAllUploadQueueItem(Context ctx,String userid,String homeid){
		LinkedList<UploadItem> rtn = new LinkedList<UploadItem>();
        UploadQueueListAdapter adapter = new UploadQueueListAdapter(ctx);
        adapter.open();
        
        Cursor cr = adapter.getAllUploadQueue(userid,homeid);
        
        while (cr.moveToNext()){  
              UploadItem itm = new UploadItem(cr);        
              rtn.add(itm);
        }		
        //將status=0的排前面
        UploadQueueHelper.reSortUploadList(rtn);
        
        if(cr!=null) cr.close();
        adapter.close();
        
        return rtn;
	}
	
	/**
	 * isWifiLimit is only passed on to the adapter query; the loop itself filters nothing.
	 */
	public static LinkedList<UploadItem> getAllMustUploadQueueItem(Context ctx,String userid,String homeid,boolean isWifiLimit){
		LinkedList<UploadItem> rtn = new LinkedList<UploadItem>();
        UploadQueueListAdapter adapter = new UploadQueueListAdapter(ctx);
        adapter.open();
        
        Cursor cr = adapter.getAllMustUploadQueue(userid,homeid,isWifiLimit);
        
        while (cr.moveToNext()){  
              UploadItem itm = new UploadItem(cr);        
              rtn.add(itm);
        }				  
        if(cr!=null) cr.close();
        adapter.close();
        
        return rtn;
	}
	
	public static LinkedList<UploadItem> getAllUploadQueueByFolderId(Context ctx,String userid,String homeid,long uploadfolder){
		LinkedList<UploadItem> rtn = new LinkedList<UploadItem>();
        UploadQueueListAdapter adapter = new UploadQueueListAdapter(ctx);
        adapter.open();
        
        Cursor cr = adapter.getAllUploadQueueByFolderId(userid,homeid,uploadfolder);
        
        while (cr.moveToNext()){  
              UploadItem itm = new UploadItem(cr);
              // With DEBUG on, each matched item's upload file name is logged as it is read.
              if (ASUSWebstorage.DEBUG)
            	  Log.d(TAG,"Capture-->"+itm.uploadFileName);
              rtn.add(itm);
        }				  
        if(cr!=null) cr.close();
        adapter.close();
        
        return rtn;
	}
	public static LinkedList<UploadItem> getAllUploadNoReadyQueueByFolderId(Context ctx,String userid,String homeid,long uploadfolder){
		LinkedList<UploadItem> rtn = new LinkedList<UploadItem>();
        UploadQueueListAdapter adapter = new UploadQueueListAdapter(ctx);
        adapter.open();
        
        Cursor cr = adapter.getAllUploadNoReadyQueueByFolderId(userid,homeid,uploadfolder);
        
        while (cr.moveToNext()){  
              UploadItem itm = new UploadItem(cr);
              rtn.add(itm);
        }				  
        if(cr!=null) cr.close();
        adapter.close();
        
        return rtn;
	}
	
	/**
	 * Reads at most the first row, returning that item or null when the cursor is empty; any
	 * further rows are ignored.
	 */
	public static UploadItem getTopUploadQueueItem(Context ctx,String userid,String homeid,boolean isUseWifiLimit){
		LinkedList<UploadItem> rtn = new LinkedList<UploadItem>();
        UploadQueueListAdapter adapter = new UploadQueueListAdapter(ctx);
        adapter.open();
        
        Cursor cr = adapter.popTopUploadQueueItem(userid,homeid,isUseWifiLimit);
        
        UploadItem itm = null;
        if (cr.moveToNext()){  
              itm= new UploadItem(cr);
              rtn.add(itm);
        }				  
        if(cr!=null) cr.close();
        adapter.close();
        
        return itm;
	}
	
	/**
	 * Lookup by row id; returns null when no row has that id.
	 */
	public static UploadItem getUploadQueueItem(Context ctx,long rowId){
		LinkedList<UploadItem> rtn = new LinkedList<UploadItem>();
        UploadQueueListAdapter adapter = new UploadQueueListAdapter(ctx);
        adapter.open();
        
        Cursor cr = adapter.getUploadQueueItem(rowId);
        
        UploadItem itm = null;
        if (cr.moveToNext()){  
              itm= new UploadItem(cr);
              rtn.add(itm);
        }				  
        if(cr!=null) cr.close();
        adapter.close();
        
        return itm;
	}
	
	/**
	 * Matches on path, size and folder for the user and home, rather than on status.
	 */
	public static boolean getIfUploadItemExist(Context ctx,UploadItem ui){
		UploadQueueListAdapter adapter = new UploadQueueListAdapter(ctx);
		adapter.open();
		boolean result = adapter.getUploadItemExist(ui.userid, ui.homeid, ui.path,ui.size,ui.uploadFolder);
		adapter.close();
		return result;
	}
	
	/**
	 * Takes an explicit status. insertUploadItem runs this same adapter check with 1 and then -2.
	 */
	public static boolean getIfUploadItemExist(Context ctx,String userid,String homeid,String path,long uploadFolder,int status){
		UploadQueueListAdapter adapter = new UploadQueueListAdapter(ctx);
		adapter.open();
		boolean result = adapter.getUploadItemExist(userid, homeid, path,uploadFolder,status);
		adapter.close();
		return result;
	}
	
	public static boolean isUploadItemExist(Context ctx,String userid,String homeid,String path,long size,long uploadFolder){
		UploadQueueListAdapter adapter = new UploadQueueListAdapter(ctx);
		adapter.open();
		boolean result = adapter.getUploadItemExist(userid, homeid, path,size,uploadFolder);
		adapter.close();
		return result;
	}
	
	/**
	 * Lookup by the file id stored on the row; returns the first match or null.
	 */
	public static UploadItem getUploadQueueItemByCloudFileId(Context ctx,long fileId){
		LinkedList<UploadItem> rtn = new LinkedList<UploadItem>();
        UploadQueueListAdapter adapter = new UploadQueueListAdapter(ctx);
        adapter.open();
        
        Cursor cr = adapter.getUploadQueueItemByCloudFileId(fileId);
        
        UploadItem itm = null;
        if (cr.moveToNext()){  
              itm= new UploadItem(cr);
              rtn.add(itm);
        }				  
        if(cr!=null) cr.close();
        adapter.close();
        
        return itm;
	}
	
    /**
     * Returns the first row of the adapter's finished-item query, or null when there is none.
     */
    public static UploadItem popTopUploadFinishedQueueItem(Context ctx,String userid,String homeid){
		LinkedList<UploadItem> rtn = new LinkedList<UploadItem>();
        UploadQueueListAdapter adapter = new UploadQueueListAdapter(ctx);
        adapter.open();
        
        Cursor cr = adapter.popTopUploadFinishedQueueItem(userid,homeid);
        
        UploadItem itm = null;
        if (cr.moveToNext()){  
              itm= new UploadItem(cr);
              rtn.add(itm);
        }				  
        if(cr!=null) cr.close();
        adapter.close();
        
        return itm;
	}

	/**
	 * Deletes every row for the user and home, then nulls the shared cache instead of emptying it.
	 * Until the cache is reassigned, every other method skips its cache step. Code still holding
	 * the old list reference keeps seeing its items.
	 */
	public static void clearUploadQueue(Context ctx,String userid,String homeid) {
		UploadQueueListAdapter adapter = new UploadQueueListAdapter(ctx);		
		adapter.open();
		adapter.deleteAllUploadItem(userid,homeid);
		adapter.close();
		ASUSWebstorage.uploadList = null;
	}
	
	/**
	 * Same cache pruning by idx as removeUploadItem(ctx, rowid), but the database delete goes
	 * through deleteUploadItem, and nothing is logged.
	 */
	public static void clearUploadQueueItem(Context ctx,long rowid) {
		UploadQueueListAdapter adapter = new UploadQueueListAdapter(ctx);		
		adapter.open();
		adapter.deleteUploadItem(rowid);
		adapter.close();
		
		if(ASUSWebstorage.uploadList!=null){
			Iterator<UploadItem> items = ASUSWebstorage.uploadList.iterator();
			while(items.hasNext()){
				UploadItem item = items.next();
				if(item.idx == rowid){
					items.remove();
				}
			}
		}
	}
	
	/**
	 * The cache loses every item with status 0 or above (0, 999 and positive values), while -1 and
	 * -2 stay. The cache is filtered by status only, not by userid or homeid.
	 */
	public static void deleteAllUploadedUploadItem(Context ctx,String userid,String homeid) {
		UploadQueueListAdapter adapter = new UploadQueueListAdapter(ctx);
		adapter.open();
		adapter.deleteAllUploadedUploadItem(userid,homeid);
		adapter.close();
		
		if(ASUSWebstorage.uploadList!=null){
			Iterator<UploadItem> items = ASUSWebstorage.uploadList.iterator();
			while(items.hasNext()){
				UploadItem item = items.next();
				if(item.status >= 0){
					items.remove();
				}
			}
		}
	}
	
	/**
	 * Cache pruning drops only items whose status is exactly 0; as above, user and home are not
	 * checked.
	 */
	public static void deleteAllSuccessUploadItem(Context ctx,String userid,String homeid) {
		UploadQueueListAdapter adapter = new UploadQueueListAdapter(ctx);	
		adapter.open();
		adapter.deleteAllSuccessUploadItem(userid,homeid);
		adapter.close();
		if(ASUSWebstorage.uploadList!=null){
			Iterator<UploadItem> items = ASUSWebstorage.uploadList.iterator();
			while(items.hasNext()){
				UploadItem item = items.next();
				if(item.status == 0){
					items.remove();
				}
			}
		}
	}
	
	/**
	 * Cache pruning drops items with status above zero, including 999, whatever their user or
	 * home.
	 */
	public static void deleteAllFailUploadItem(Context ctx,String userid,String homeid) {
		UploadQueueListAdapter adapter = new UploadQueueListAdapter(ctx);
		adapter.open();
		adapter.deleteAllFailUploadItem(userid,homeid);
		adapter.close();
		if(ASUSWebstorage.uploadList!=null){
			Iterator<UploadItem> items = ASUSWebstorage.uploadList.iterator();
			while(items.hasNext()){
				UploadItem item = items.next();
				if(item.status > 0){
					items.remove();
				}
			}
		}
	}
	

	
	/**
	 * Writes status, file name and file id to the row, then updates the first cached item with the
	 * same idx and stops. This relies on idx being unique in the cache, while the remove methods
	 * drop every match.
	 */
	public static void updateItemStatus(Context ctx,long rowid, int status,String fileName,long fileId) {
		if (ASUSWebstorage.DEBUG)
			Log.d(TAG,"updateItemStatus\r\n\t" + rowid + "/" + status);

		UploadQueueListAdapter adapter = new UploadQueueListAdapter(ctx);
		adapter.open();

		adapter.changeItemStatus(rowid, status,fileName,fileId);
		adapter.close();
		if(ASUSWebstorage.uploadList!=null){
			Iterator<UploadItem> items = ASUSWebstorage.uploadList.iterator();			
			while(items.hasNext()){
				UploadItem item = items.next();
				if(item.idx == rowid){
					item.status = status;
					item.uploadFileName = fileName;
					item.uploadFileId = fileId;
					break;
				}
			}
		}
	}

	/**
	 * The database call is scoped to userid and homeid, but the cache step below rewrites items of
	 * any user.
	 */
	public static void resumeAllFailItems(Context ctx,String userid,String homeid) {
		if (ASUSWebstorage.DEBUG)
			Log.d(TAG,"resumeAllFailItems\r\n\t" + userid);
		UploadQueueListAdapter adapter = new UploadQueueListAdapter(ctx);
		adapter.open();
		adapter.resumeAllFailItems(userid,homeid);
		adapter.close();
		if(ASUSWebstorage.uploadList!=null){


			// Every cached item with status > 0 is set back to -1, as the database rows are.
			Iterator<UploadItem> items = ASUSWebstorage.uploadList.iterator();		
			while(items.hasNext()){
				UploadItem item = items.next();
				if(item.status > 0){
					item.status = -1;
				}
			}
		}
	}

	/**
	 * Calling resumeAllFailItems first turns positive statuses into -1. Running this afterwards
	 * moves those items to the given status as well, both in the cache and, going by the cache
	 * logic, in the rows.
	 */
	public static void changeAllItemStatus(Context ctx,String userid,String homeid,int status) {
		if (ASUSWebstorage.DEBUG)
			Log.d(TAG,"changeAllItemStatus\r\n\t" + userid + "/" + status);

		UploadQueueListAdapter adapter = new UploadQueueListAdapter(ctx);
		adapter.open();
		adapter.changeAllItemStatus(userid,homeid,status);
		adapter.close();
		if(ASUSWebstorage.uploadList!=null){
			// Every cached item with status -1 takes the new status, as the database rows do.
			Iterator<UploadItem> items = ASUSWebstorage.uploadList.iterator();			
			while(items.hasNext()){
				UploadItem item = items.next();
				if(item.status == -1){
					item.status = status;					
				}
			}
		}
	}
	
	/**
	 * Partitions the list in place so that status-0 items come first and all others follow, each
	 * group keeping its relative order. For example, [A(1), B(0), C(-1), D(0)] becomes [B, D, A,
	 * C]. A null or empty list is left untouched. Because the same list object is refilled,
	 * callers holding it see the new order.
	 */
	public static void reSortUploadList(List<UploadItem> list){
		if(list!=null && !list.isEmpty()){
			LinkedList<UploadItem> tmp1 = new LinkedList<UploadItem>();
			LinkedList<UploadItem> tmp2 = new LinkedList<UploadItem>();
			for(int i = 0 ; i < list.size();i++){
				if(list.get(i).status == 0){
					tmp1.add(list.get(i));
				}else{
					tmp2.add(list.get(i));
				}
			}
			// Safe to clear because tmp1 and tmp2 still hold every element reference.
			list.clear();
			for(int i = 0 ; i < tmp1.size(); i++){
				list.add(tmp1.get(i));
			}
			for(int i = 0 ; i < tmp2.size();i++){
				list.add(tmp2.get(i));
			}			
		}
	}
	
	/**
	 * Changes only the database; cached items keep their previous folder until the list is
	 * reloaded.
	 */
	public static void updatePhotoUploadFolder(Context ctx,String userid,String homeID,String photoUploadFolder){
		UploadQueueListAdapter adapter = new UploadQueueListAdapter(ctx);
		adapter.open();
		adapter.updatePhotoUploadFolder(userid, homeID,photoUploadFolder);
		adapter.close();
	}
	
	/**
	 * Stores the transfer id, offset and checksum for one row in the database only; the cached
	 * item with that idx is not updated.
	 */
	public static void updateTransidAndOffset(Context ctx,long rowid,String transid,long offset,String checksum){
		UploadQueueListAdapter adapter = new UploadQueueListAdapter(ctx);
		adapter.open();
		adapter.updateTransidAndOffset(rowid,transid,offset,checksum);
		adapter.close();
	}
}
