/*
 * Wraps each OfflineFileListAdapter call in its own open and close, so a caller gets a one-shot
 * operation without holding the database. Query results are copied out of the cursor into
 * OfflineItem objects by column position, and the cursor and database are closed before the list
 * is returned. Because open() waits while any adapter holds the shared flag, none of these methods
 * may be called while the same thread has an adapter open, or it waits forever. A few methods add
 * logic beyond the adapter: insert-or-mark, and removing the local file after flagging a row.
 */
package com.zallenor.asuswebstorage.sqlite.helper;

import android.content.Context;
import android.database.Cursor;

import com.zallenor.asuswebstorage.offlineaction.OfflineItem;

import java.io.File;
import java.util.ArrayList;

import com.zallenor.asuswebstorage.handler.entity.FsInfo;

public class OfflineFileListHelper {
	
	/**
	 * Column positions in every cursor from OfflineFileListAdapter, whose queries all project
	 * TableScheme; each value must equal the index of its key in that array, e.g. ROW_TYPE 6 is
	 * KEY_TYPE at index 6.
	 */
	public static final int ROW_FSITEM_ID = 0;
	public static final int ROW_USER_ID = 1;
	public static final int ROW_HOME_ID = 2;
	public static final int ROW_ITEM_NAME = 3;
	public static final int ROW_PATH = 4;
	public static final int ROW_PARENT = 5;
	public static final int ROW_TYPE = 6;
	public static final int ROW_MODIFYTIME = 7;
	public static final int ROW_IS_ORIGINAL_DELETED = 8;
	public static final int ROW_IS_MARKED = 9;
	public static final int ROW_IS_BACKUP = 10;
	public static final int ROW_MEDIA_TYPE = 11;
	public static final int ROW_LAST_UPDATE_TIME = 12;
	public static final int ROW_IS_PUBLIC = 13;
	public static final int ROW_IS_GROUPAWARE = 14;
	public static final int ROW_DOWNLOAD_STATUS = 15;
	public static final int ROW_CHANGE_SEQ = 16;
	public static final int ROW_IS_OWNER = 17;
	public static final int ROW_OWNER = 18;
	public static final int ROW_CONTRIBUTE = 19;
	public static final int ROW_IS_INFECTED = 20;
	public static final int ROW_IS_PRIVACY_RISK = 21;
	public static final int ROW_IS_PRIVACY_SUSPECT = 22;
	public static final int ROW_SIZE = 23;
	public static final int ROW_VERSION = 24;



	
	
	
	/**
	 * Insert-or-mark keyed by _fs.id: an existing row only gets is_marked set to 1, with every
	 * other column untouched, while a new id gets a full row with is_marked from _fs.isStarred and
	 * download status 0. For example, an id already stored with is_marked 0 ends with is_marked 1
	 * and keeps its old path, parent and change_seq.
	 */
	public static void insertOfflineItem(Context _ctx, FsInfo _fs, String userId,
			String homeId, String parent, String path, int media_type,
			long lastUpdateTime, int chgseq){
		
		// A fresh adapter per call; open() may block here until another adapter is closed.
		OfflineFileListAdapter sqlHelper = new OfflineFileListAdapter(_ctx);
		sqlHelper.open();
		
		Cursor c = sqlHelper.getOfflineItem(_fs.id);
		// The cursor is closed on both the update and the insert branch.
		if (c != null && c.getCount() > 0) {
			sqlHelper.updateOfflineItem(_fs, 1);
			c.close();
		} else {
			if (c != null) {
				c.close();
			}
			sqlHelper.insertOfflineItem(_fs, userId, homeId, parent, path,
					media_type, lastUpdateTime, chgseq);
		}

		sqlHelper.close();
	}
	
	/**
	 * Refreshes the row of _fs.id from the server entry; if no row has that id, nothing is
	 * written.
	 */
	public static void updateOfflineItem(Context _ctx, FsInfo _fs, String userId,
			String homeId, String parent, String path, int media_type,
			long lastUpdateTime){
		
		OfflineFileListAdapter sqlHelper = new OfflineFileListAdapter(_ctx);
		sqlHelper.open();
		
		sqlHelper.updateOfflineItem(_fs, userId, homeId, parent, path, media_type, lastUpdateTime);

		sqlHelper.close();
	}
	
	/**
	 * Sets is_marked to the given value for _fs.id; updateStatusIsMarked derives that value from
	 * isStarred.
	 */
	public static void updateOfflineItem(Context _ctx, FsInfo _fs, int isMarked) {

		OfflineFileListAdapter sqlHelper = new OfflineFileListAdapter(_ctx);
		sqlHelper.open();
		
		sqlHelper.updateOfflineItem(_fs, isMarked);

		sqlHelper.close();

	}
	
	/**
	 * Arguments pass through in the adapter's order: id, groupaware, public.
	 */
	public static void updateOfflineItem(Context _ctx, String id, int isGroupaware, int isPublic) {

		OfflineFileListAdapter sqlHelper = new OfflineFileListAdapter(_ctx);
		sqlHelper.open();
		
		sqlHelper.updateOfflineItem(id, isGroupaware, isPublic);

		sqlHelper.close();

	}
	
	public static void updateOfflineItem(Context _ctx, OfflineItem Item, int downloadStatus) {

		OfflineFileListAdapter sqlHelper = new OfflineFileListAdapter(_ctx);
		sqlHelper.open();
		
		sqlHelper.updateOfflineItem(Item, downloadStatus);

		sqlHelper.close();

	}
	
	/**
	 * Writes the item's editable columns back by fsItemId; the adapter's
	 * updateOfflineItem(OfflineItem) lists the columns it leaves alone.
	 */
	public static void updateOfflineItem(Context _ctx, OfflineItem Item){
		
		OfflineFileListAdapter sqlHelper = new OfflineFileListAdapter(_ctx);
		sqlHelper.open();
		
		sqlHelper.updateOfflineItem(Item);

		sqlHelper.close();

	}
	
	public static void updateChangeSeq(Context _ctx, String id, int chgseq) {
		OfflineFileListAdapter sqlHelper = new OfflineFileListAdapter(_ctx);
		sqlHelper.open();

		sqlHelper.updateChangeSeq(id, chgseq);

		sqlHelper.close();

	}
	
	/**
	 * Writes Item.isOriginalDeleted into its row, then removes the local file at Item.path if the
	 * write matched a row. The database is closed first, so the file work does not hold the shared
	 * lock. The file is removed whenever a row matched, whatever flag value Item carries.
	 */
	public static void deleteOfflineItem(Context _ctx, OfflineItem Item){
		OfflineFileListAdapter sqlHelper = new OfflineFileListAdapter(_ctx);
		sqlHelper.open();
		
		long rtn = sqlHelper.deleteOfflineItem(Item);
		
		sqlHelper.close();

		// 刪除檔案
		if (rtn > 0) {
			// A null or empty path skips the file step, and the boolean result of File.delete is
			// ignored.
			if (Item.path != null && Item.path.length() > 0) {
				File tmpFile = new File(Item.path);
				if (tmpFile.exists()) {
					tmpFile.delete();
				}
			}
		}
		
	}

	/**
	 * Writes the same flag as deleteOfflineItem but never touches the local file, so a caller that
	 * first sets isOriginalDeleted to 0 makes the row show again in the queries that filter on 0.
	 */
	public static void recoverOfflineItem(Context _ctx, OfflineItem Item){
		OfflineFileListAdapter sqlHelper = new OfflineFileListAdapter(_ctx);
		sqlHelper.open();
		
		sqlHelper.deleteOfflineItem(Item);
		sqlHelper.close();
	}
	
	/**
	 * Removes every row of the user and home; local files are not touched.
	 */
	public static void deleteOfflineItemByUser(Context _ctx, String userId, String homeId){
		OfflineFileListAdapter sqlHelper = new OfflineFileListAdapter(_ctx);
		sqlHelper.open();
		
		sqlHelper.deleteOfflineItemByUser(userId, homeId);

		sqlHelper.close();

	}
	
	/**
	 * Changes only item_name for _fs.id; path and parent stay as stored.
	 */
	public static void renameOfflineItem(Context _ctx, FsInfo _fs,
			String rename) {

		OfflineFileListAdapter sqlHelper = new OfflineFileListAdapter(_ctx);
		sqlHelper.open();
		
		sqlHelper.renameOfflineItem(_fs, rename);

		sqlHelper.close();

	}
	
	/**
	 * Opens, checks with a one-row query, and closes; returns true only when a row with this id
	 * exists.
	 */
	public static boolean isOfflineItemExist(Context ctx, String id) {

		OfflineFileListAdapter helper = new OfflineFileListAdapter(ctx);
		helper.open();
		
		boolean isExist = helper.isOfflineItemExist(id);

		helper.close();
		
		return isExist;

	}

	/**
	 * Returns the stored row for id as an OfflineItem, or null when absent; the adapter's cursor
	 * holds at most one row, so the loop reads it once.
	 */
	public static OfflineItem getExistOfflineItem(Context ctx, String id) {

		OfflineFileListAdapter helper = new OfflineFileListAdapter(ctx);
		helper.open();
		
		Cursor c = helper.getExistOfflineItem(id);
		OfflineItem item = null;
		if (c != null) {
			while(c.moveToNext()){
				item = getOfflineItemByCursor(c);
			}
			c.close();
		}

		helper.close();

		return item;

	}

	/**
	 * Copies every matching row into a new list; an empty result or a null cursor gives an empty
	 * list, never null. The database stays open until the cursor has been read and closed, since
	 * the cursor reads from it.
	 */
	public static ArrayList<OfflineItem> getAlignParentOfflineList(Context ctx, String parent,
			String userId, String homeId) {
		
		ArrayList<OfflineItem> itemList = new ArrayList<>();
		OfflineItem item = null;
		OfflineFileListAdapter helper = new OfflineFileListAdapter(ctx);
		helper.open();
        Cursor c = helper.getAlignParentOfflineList(parent, userId, homeId);
        
        if (c != null) {
            if (c.getCount() > 0) {
                while (c.moveToNext()) {
                	item = getOfflineItemByCursor(c);
                    itemList.add(item);
                }
            }

            // make sure to close the cursor
            c.close();
        }
        
		helper.close();

		return itemList;
	}
	
	/**
	 * Star-marked rows of one user and home whose original is not flagged deleted, copied with the
	 * same loop as getAlignParentOfflineList.
	 */
	public static ArrayList<OfflineItem> getAlignStarMarkOfflineList(Context ctx, String userId, String homeId) {
		
		ArrayList<OfflineItem> itemList = new ArrayList<>();
		OfflineItem item = null;
		OfflineFileListAdapter helper = new OfflineFileListAdapter(ctx);
		helper.open();
        Cursor c = helper.getAlignStarMarkOfflineList(userId, homeId);
        
        if (c != null) {
            if (c.getCount() > 0) {
                while (c.moveToNext()) {
                	item = getOfflineItemByCursor(c);
                    itemList.add(item);
                }
            }

            // make sure to close the cursor
            c.close();
        }
        
		helper.close();

		return itemList;
	}


	/**
	 * Star-marked rows whose original is flagged deleted, for one user and home.
	 */
	public static ArrayList<OfflineItem> getAlignStarMarkOfflineListByIsDel(Context ctx, String userId, String homeId) {
		
		ArrayList<OfflineItem> itemList = new ArrayList<>();
		OfflineItem item = null;
		OfflineFileListAdapter helper = new OfflineFileListAdapter(ctx);
		helper.open();
        Cursor c = helper.getAlignStarMarkOfflineListByIsDel(userId, homeId);
        
        if (c != null) {
            if (c.getCount() > 0) {
                while (c.moveToNext()) {
                	item = getOfflineItemByCursor(c);
                    itemList.add(item);
                }
            }

            // make sure to close the cursor
            c.close();
        }
        
		helper.close();

		return itemList;
	}

	
	/**
	 * Rows with download status 0 and type 0 that are not flagged deleted, as the adapter's query
	 * selects them.
	 */
	public static ArrayList<OfflineItem> getAllNonDownloadOfflineList(Context ctx, String userId, String homeId) {
		
		ArrayList<OfflineItem> itemList = new ArrayList<>();
		OfflineItem item = null;
		OfflineFileListAdapter helper = new OfflineFileListAdapter(ctx);
		helper.open();
        Cursor c = helper.getAllNonDownloadOfflineList(userId, homeId);
        
        if (c != null) {
            if (c.getCount() > 0) {
                while (c.moveToNext()) {
                	item = getOfflineItemByCursor(c);
                    itemList.add(item);
                }
            }

            // make sure to close the cursor
            c.close();
        }

		helper.close();

		return itemList;
	}



	/**
	 * The cursor is read and closed inside getOfflineListByCursor before helper.close() runs; that
	 * order matters because the cursor reads from the open database.
	 */
	public static ArrayList<OfflineItem> getAlignParentOfflineNotVirusList(Context ctx, String parent,
			String userId, String homeId) {
		OfflineFileListAdapter helper = new OfflineFileListAdapter(ctx);
		helper.open();
		ArrayList<OfflineItem> itemList = getOfflineListByCursor(helper.getAlignParentOfflineNotVirusList(parent, userId, homeId));
		helper.close();
		return itemList;
	}

	public static ArrayList<OfflineItem> getAlignStarMarkOfflineNotVirusList(Context ctx, String userId, String homeId) {
		OfflineFileListAdapter helper = new OfflineFileListAdapter(ctx);
		helper.open();
		ArrayList<OfflineItem> itemList = getOfflineListByCursor(helper.getAlignStarMarkOfflineNotVirusList(userId, homeId));
		helper.close();
		return itemList;
	}

	public static ArrayList<OfflineItem> getAllOfflineList(Context ctx, String userId) {
		OfflineFileListAdapter helper = new OfflineFileListAdapter(ctx);
		helper.open();
		ArrayList<OfflineItem> itemList = getOfflineListByCursor(helper.getAllOfflineList(userId));
		helper.close();
		return itemList;
	}

	public static ArrayList<OfflineItem> getAllOfflineListBySort(Context ctx, String userId, int browseSort) {
		OfflineFileListAdapter helper = new OfflineFileListAdapter(ctx);
		helper.open();
		ArrayList<OfflineItem> itemList = getOfflineListByCursor(helper.getAllOfflineListBySort(userId, browseSort));
		helper.close();
		return itemList;
	}

	public static ArrayList<OfflineItem> getOfflineListBySearch(Context ctx, String userId, String keyword) {
		OfflineFileListAdapter helper = new OfflineFileListAdapter(ctx);
		helper.open();
		ArrayList<OfflineItem> itemList = getOfflineListByCursor(helper.getOfflineListBySearch(userId, keyword));
		helper.close();
		return itemList;
	}

	/**
	 * Removes the row of this id; the local file is left to the caller.
	 */
	public static void deleteOfflineItem(Context _ctx, String id) {
		OfflineFileListAdapter sqlHelper = new OfflineFileListAdapter(_ctx);
		sqlHelper.open();
		sqlHelper.removeOfflineItem(id);
		sqlHelper.close();
	}

	/**
	 * Same as renameOfflineItem, which changes only item_name.
	 */
	public static void updateOfflineItemName(Context _ctx, FsInfo _fs, String rename) {
		renameOfflineItem(_ctx, _fs, rename);
	}

	/**
	 * Same as updateOfflineItem with a download status, which writes only that column.
	 */
	public static void updateStatusDownload(Context _ctx, OfflineItem Item, int downloadStatus) {
		updateOfflineItem(_ctx, Item, downloadStatus);
	}

	/**
	 * Stores the entry's current star flag.
	 */
	public static void updateStatusIsMarked(Context _ctx, FsInfo _fs) {
		updateOfflineItem(_ctx, _fs, _fs.isStarred ? 1 : 0);
	}

	/**
	 * Same as updateOfflineItem(ctx, id, isGroupaware, isPublic), with the arguments in the same
	 * order.
	 */
	public static void updateStatusShared(Context _ctx, String id, int isGroupaware, int isPublic) {
		updateOfflineItem(_ctx, id, isGroupaware, isPublic);
	}

	/**
	 * Reads every row of the cursor and closes it; a null cursor gives an empty list.
	 */
	private static ArrayList<OfflineItem> getOfflineListByCursor(Cursor c) {
		ArrayList<OfflineItem> itemList = new ArrayList<>();
		if (c != null) {
			while (c.moveToNext()) {
				itemList.add(getOfflineItemByCursor(c));
			}
			c.close();
		}
		return itemList;
	}

	/**
	 * Reads one row by the ROW_ positions, so the cursor must project TableScheme in its order;
	 * the safety flags come back as the stored "1" or "0" strings and version as text.
	 */
	private static OfflineItem getOfflineItemByCursor(Cursor c) {
		OfflineItem item = new OfflineItem();

		item.fsItemId = c.getString(ROW_FSITEM_ID);
		item.userId = c.getString(ROW_USER_ID);
		item.homeid = c.getString(ROW_HOME_ID);
		item.itemName = c.getString(ROW_ITEM_NAME);
		item.path = c.getString(ROW_PATH);
		item.parent = c.getString(ROW_PARENT);
		item.type = c.getInt(ROW_TYPE);
		item.modifyTime = c.getLong(ROW_MODIFYTIME);
		item.isOriginalDeleted = c.getInt(ROW_IS_ORIGINAL_DELETED);
		item.isMarked = c.getInt(ROW_IS_MARKED);
		item.isBackup = c.getInt(ROW_IS_BACKUP);
		item.mediaType = c.getInt(ROW_MEDIA_TYPE);
		item.lastUpdateTime = c.getLong(ROW_LAST_UPDATE_TIME);
		item.isPublic = c.getInt(ROW_IS_PUBLIC);
		item.isGroupaware = c.getInt(ROW_IS_GROUPAWARE);
		item.downloadStatus = c.getInt(ROW_DOWNLOAD_STATUS);
		item.chgseq = c.getInt(ROW_CHANGE_SEQ);
		item.isOwner = c.getInt(ROW_IS_OWNER);
		item.owner = c.getString(ROW_OWNER);
		item.contribute = c.getString(ROW_CONTRIBUTE);
		item.isinfected = c.getString(ROW_IS_INFECTED);
		item.isprivacyrisk = c.getString(ROW_IS_PRIVACY_RISK);
		item.isprivacysuspect = c.getString(ROW_IS_PRIVACY_SUSPECT);
		item.size = c.getLong(ROW_SIZE);
		item.version = c.getString(ROW_VERSION);

		return item;
	}

}
