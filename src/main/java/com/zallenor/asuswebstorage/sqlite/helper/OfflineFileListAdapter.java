/*
 * Keeps a local SQLite table of offline file entries, one row per fsitem_id, and offers row-level
 * insert, update, flag, delete and query calls over it. A caller must call open() before any other
 * method and close() afterwards. open() waits on the lock object shared through DBHelper until no
 * other adapter holds the shared flag, so adapters take turns on the database. Every query
 * projects TableScheme, so the column positions of each returned cursor follow that array's order.
 * Writes take their values either from a server FsInfo entry or from an OfflineItem read back
 * earlier.
 */
package com.zallenor.asuswebstorage.sqlite.helper;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.zallenor.asuswebstorage.offlineaction.OfflineItem;

import com.zallenor.asuswebstorage.handler.entity.FsInfo;

public class OfflineFileListAdapter {
	
	private final Context context; 
	/**
	 * Set by open(); every query and write method dereferences it, so calling them before open()
	 * throws NullPointerException.
	 */
	private SQLiteDatabase db;
	private DBHelper dbHelper;
	public static final String DATABASE_TABLE = "offline_file_list";
	
	public static final String KEY_FSITEM_ID = "fsitem_id";
	public static final String KEY_USER_ID = "user_id";
	public static final String KEY_HOME_ID = "homeid";
	public static final String KEY_ITEM_NAME = "item_name";
	public static final String KEY_PATH = "path";
	public static final String KEY_PARENT = "parent";
	public static final String KEY_TYPE = "type";
	public static final String KEY_MODIFYTIME = "modifytime";
	public static final String KEY_IS_ORIGINAL_DELETED = "is_original_deleted";
	public static final String KEY_IS_MARKED = "is_marked";
	public static final String KEY_IS_BUCKUP = "is_backup";
	public static final String KEY_MEDIA_TYPE = "media_type";
	public static final String KEY_LAST_UPDATE_TIME = "last_update_time";
	public static final String KEY_IS_PUBLIC = "is_public";
	public static final String KEY_IS_GROUPAWARE = "is_groupaware";
	public static final String KEY_DOWNLOAD_STATUS = "download_status";
	public static final String KEY_CHANGE_SEQ = "change_seq";
	public static final String KEY_IS_OWNER = "is_owner";
	public static final String KEY_OWNER = "owner";
	public static final String KEY_CONTRIBUTE = "contribute ";
	public static final String KEY_IS_INFECTED = "is_infected";
	public static final String KEY_IS_PRIVACY_RISK = "is_privacy_risk";
	public static final String KEY_IS_PRIVACY_SUSPECT = "is_privacy_suspect";
	public static final String KEY_SIZE = "size";
	public static final String KEY_VERSION = "version";
	
	/**
	 * Projection used by every query here; its order is the index layout OfflineFileListHelper
	 * reads by position (ROW_FSITEM_ID is 0, ROW_VERSION is 24), so adding, removing or moving a
	 * key here must be matched there.
	 */
	public static final String[] TableScheme = {
		KEY_FSITEM_ID,		KEY_USER_ID,		KEY_HOME_ID,			KEY_ITEM_NAME,
		KEY_PATH,			KEY_PARENT, 		KEY_TYPE,				KEY_MODIFYTIME,
		KEY_IS_ORIGINAL_DELETED,KEY_IS_MARKED,	KEY_IS_BUCKUP,			KEY_MEDIA_TYPE,
		KEY_LAST_UPDATE_TIME, KEY_IS_PUBLIC,	KEY_IS_GROUPAWARE,		KEY_DOWNLOAD_STATUS,
		KEY_CHANGE_SEQ,		KEY_IS_OWNER,		KEY_OWNER,				KEY_CONTRIBUTE,
		KEY_IS_INFECTED,	KEY_IS_PRIVACY_RISK,	KEY_IS_PRIVACY_SUSPECT,	KEY_SIZE,
		KEY_VERSION
	};
	
	public OfflineFileListAdapter(Context _context) {

		this.context = _context;
		dbHelper = new DBHelper(_context);
		
	}

	
	/**
	 * Blocks until no other adapter has claimed the database, then claims it by setting the shared
	 * flag and opens a writable database; returns this so calls can chain, as in new
	 * OfflineFileListAdapter(ctx).open().
	 */
	public OfflineFileListAdapter open() throws SQLException {
		
		synchronized(DBHelper.dbLock) {
			// A loop rather than a single wait, because a woken thread must recheck the flag in
			// case another thread claimed it first; an interrupt is swallowed and the wait
			// resumes, so an open() with no matching close() can leave every later open() waiting
			// forever, including one on the same thread.
			while (DBHelper.databaseOpen) {
				try { DBHelper.dbLock.wait(); } catch (InterruptedException ex) {}
			}
			DBHelper.databaseOpen = true;
			try {
				db = dbHelper.getWritableDatabase();
			} catch (RuntimeException e) {
				DBHelper.databaseOpen = false;
				DBHelper.dbLock.notify();
				throw e;
			}
			return this;
		}

	}
	
	/**
	 * Closes the helper's database, then clears the shared flag and wakes one thread blocked in
	 * open(), which then rechecks the flag and claims it.
	 */
	public void close() {
		
		synchronized(DBHelper.dbLock) {
			dbHelper.close();
			DBHelper.databaseOpen = false;
			DBHelper.dbLock.notify();
		}
		
	}
	
	/**
	 * Builds a full row from a server entry plus the caller's location data and inserts it,
	 * returning the new row id or -1 when SQLiteDatabase.insert fails. Download status starts at
	 * 0. The numeric text fields of fs go through Integer.parseInt or Long.parseLong, so a null or
	 * non-numeric value throws NumberFormatException before anything is written.
	 */
	public long insertOfflineItem(FsInfo fs, String userId, String homeId,
			String parent, String path, int media_type, long lastUpdateTime,
			int chgseq) {

		ContentValues values = new ContentValues();
		values.put(KEY_FSITEM_ID, fs.id);
		values.put(KEY_USER_ID, userId);
		values.put(KEY_HOME_ID, homeId);
		values.put(KEY_ITEM_NAME, fs.display);
		values.put(KEY_PATH, path);
		values.put(KEY_PARENT, parent);
		values.put(KEY_TYPE, fs.entryType.getInt());
		// A missing creation time falls back to the current time in milliseconds; a present one
		// must be a decimal string, e.g. "12345" is stored as the long 12345.
		if (fs.attribute.getCreationtime() == null) {
			values.put(KEY_MODIFYTIME, System.currentTimeMillis());
		} else {
			values.put(KEY_MODIFYTIME,
					Long.parseLong(fs.attribute.getCreationtime()));
		}
		values.put(KEY_IS_ORIGINAL_DELETED,
				Integer.parseInt(fs.isorigdeleted));
		if (fs.isStarred) {
			values.put(KEY_IS_MARKED, 1);
		} else {
			values.put(KEY_IS_MARKED, 0);
		}
		values.put(KEY_IS_BUCKUP, Integer.parseInt(fs.isbackup));
		values.put(KEY_MEDIA_TYPE, media_type);
		values.put(KEY_LAST_UPDATE_TIME, lastUpdateTime);
		values.put(KEY_IS_PUBLIC, Integer.parseInt(fs.ispublic));
		values.put(KEY_IS_GROUPAWARE, fs.isgroupaware);
		values.put(KEY_DOWNLOAD_STATUS, 0);
		values.put(KEY_CHANGE_SEQ, chgseq);
		values.put(KEY_IS_OWNER, ownerType(fs));
		// For an entry whose isowner is, e.g., "0", no owner value is put in values, so the insert
		// writes none for that column.
		if (fs.isowner.equals("1") || fs.isowner.length() == 0) {
			values.put(KEY_OWNER, userId);
		}
		values.put(KEY_CONTRIBUTE, fs.contributor);
		// The three safety flags are stored as the strings "1" or "0"; the not-virus queries below
		// compare against the string "1".
		values.put(KEY_IS_INFECTED, fs.isinfected ? "1" : "0");
		values.put(KEY_IS_PRIVACY_RISK, fs.isprivacyrisk ? "1" : "0");
		values.put(KEY_IS_PRIVACY_SUSPECT, fs.isprivacysuspect ? "1" : "0");
		values.put(KEY_SIZE, fs.fsize);
		values.put(KEY_VERSION, fs.version);

		long rtn = db.insert(DATABASE_TABLE, null, values);
		return rtn;
	}

	/**
	 * Returns every column of the rows with this id; an empty cursor means no such row, and the
	 * caller must close the cursor either way.
	 */
	public Cursor getOfflineItem(String id) {
		String where = KEY_FSITEM_ID + "= ?";

		Cursor mCursor = db.query(DATABASE_TABLE,
				TableScheme, where,
				new String[] { id }, null, null,
				null, null);

		return mCursor;

	}
	
	/**
	 * Rows under one parent for one user and home whose original is not flagged deleted, larger
	 * type values first.
	 */
	public Cursor getAlignParentOfflineList(String parent, String userId, String homeId) {
		
		String where = KEY_PARENT+ "= ? and " + KEY_IS_ORIGINAL_DELETED + "=0"
			+" and "+ KEY_USER_ID +"= ? and "+ KEY_HOME_ID + "= ?";
		String orderBy = KEY_TYPE + " desc "; 
		
		Cursor mCursor =
            	db.query(DATABASE_TABLE, TableScheme, 
            			where, 
            			new String[]{parent, userId, homeId}, 
            			null, null, orderBy, null);
		
		return mCursor;
	}
	
	public Cursor getAlignStarMarkOfflineList(String userId, String homeId) {
		
		String where = KEY_IS_MARKED+ "=1 and " + KEY_IS_ORIGINAL_DELETED + "=0"
					+" and "+ KEY_USER_ID +"= ? and "+ KEY_HOME_ID + "= ?";
		String orderBy = KEY_TYPE + " desc "; 
		
		Cursor mCursor =
            	db.query(DATABASE_TABLE, TableScheme, 
            			where, 
            			new String[]{userId, homeId}, 
            			null, null, orderBy, null);
		
		return mCursor;
	}

	/**
	 * Same filter as getAlignStarMarkOfflineList except that it keeps only rows whose original is
	 * flagged deleted (is_original_deleted = 1).
	 */
	public Cursor getAlignStarMarkOfflineListByIsDel(String userId, String homeId) {
		
		String where = KEY_IS_MARKED+ "=1 and " + KEY_IS_ORIGINAL_DELETED + "=1"
					+" and "+ KEY_USER_ID +"= ? and "+ KEY_HOME_ID + "= ?";
		String orderBy = KEY_TYPE + " desc "; 
		
		Cursor mCursor =
            	db.query(DATABASE_TABLE, TableScheme, 
            			where, 
            			new String[]{userId, homeId}, 
            			null, null, orderBy, null);
		
		return mCursor;
	}

	/**
	 * The lists above without the rows whose file is flagged infected.
	 */
	public Cursor getAlignParentOfflineNotVirusList(String parent, String userId, String homeId) {
		// "is not" is SQLite's null-aware inequality: a row whose is_infected is NULL is kept,
		// where "!=" would drop it because NULL != '1' yields NULL, not true.
		String where = KEY_PARENT + "= ? and " + KEY_IS_ORIGINAL_DELETED + "=0"
			+ " and " + KEY_USER_ID + "= ? and " + KEY_HOME_ID + "= ? and "
			+ KEY_IS_INFECTED + " is not ?";
		return db.query(DATABASE_TABLE, TableScheme, where,
				new String[]{parent, userId, homeId, "1"}, null, null, KEY_TYPE + " desc ", null);
	}

	public Cursor getAlignStarMarkOfflineNotVirusList(String userId, String homeId) {
		String where = KEY_IS_MARKED + "=1 and " + KEY_IS_ORIGINAL_DELETED + "=0"
			+ " and " + KEY_USER_ID + "= ? and " + KEY_HOME_ID + "= ? and "
			+ KEY_IS_INFECTED + " is not ?";
		return db.query(DATABASE_TABLE, TableScheme, where,
				new String[]{userId, homeId, "1"}, null, null, KEY_TYPE + " desc ", null);
	}

	/**
	 * Every row of the user, deleted originals included.
	 */
	public Cursor getAllOfflineList(String userId) {
		return db.query(DATABASE_TABLE, TableScheme, KEY_USER_ID + "= ?",
				new String[]{userId}, null, null, null, null);
	}

	/**
	 * Live rows of the user, folders first; browseSort 2 and 3 order by time, newest first,
	 * any other value by name.
	 */
	public Cursor getAllOfflineListBySort(String userId, int browseSort) {
		String orderBy = KEY_TYPE + " desc, ";
		if (browseSort == 2 || browseSort == 3) {
			orderBy += KEY_MODIFYTIME + " desc";
		} else {
			// "collate nocase" ignores ASCII case, so "apple" sorts before "Banana" rather than
			// after it.
			orderBy += KEY_ITEM_NAME + " collate nocase asc";
		}
		return db.query(DATABASE_TABLE, TableScheme,
				KEY_USER_ID + "= ? and " + KEY_IS_ORIGINAL_DELETED + "=0",
				new String[]{userId}, null, null, orderBy, null);
	}

	/**
	 * Live rows of the user whose name contains the keyword.
	 */
	public Cursor getOfflineListBySearch(String userId, String keyword) {
		// The keyword is wrapped in % and bound as a parameter; a % or _ inside it still acts as a
		// LIKE wildcard, so "a_c" also matches "abc", and SQLite's LIKE ignores ASCII case by
		// default.
		return db.query(DATABASE_TABLE, TableScheme,
				KEY_USER_ID + "= ? and " + KEY_IS_ORIGINAL_DELETED + "=0 and " + KEY_ITEM_NAME + " like ?",
				new String[]{userId, "%" + keyword + "%"}, null, null, KEY_TYPE + " desc ", null);
	}

	/**
	 * Removes the row itself, unlike deleteOfflineItem(OfflineItem), which only flags it.
	 */
	public boolean removeOfflineItem(String id) {
		// Returns true when at least one row was deleted, false when no row had this id.
		return db.delete(DATABASE_TABLE, KEY_FSITEM_ID + "= ?", new String[]{id}) > 0;
	}

	/**
	 * Rows with download status 0 and type 0 that are not flagged deleted, for one user and home,
	 * in no set order.
	 */
	public Cursor getAllNonDownloadOfflineList(String userId, String homeId) {
		
		String where = KEY_DOWNLOAD_STATUS+ "=0 and " + KEY_IS_ORIGINAL_DELETED + "=0"
					+" and "+ KEY_TYPE + "=0 and "+ KEY_USER_ID +"= ? and "+ KEY_HOME_ID + "= ?";
		
		Cursor mCursor =
            	db.query(DATABASE_TABLE, TableScheme, 
            			where, 
            			new String[]{userId, homeId}, 
            			null, null, null, null);
		
		return mCursor;
	}
	
	/**
	 * Refreshes a row from a server entry while leaving change_seq, owner and contributor
	 * untouched; download status is reset to 0. As in insert, a null creation time falls back to
	 * the current time in milliseconds.
	 */
	public long updateOfflineItem(FsInfo fs, String userId, String homeId,
			String parent, String path, int media_type, long lastUpdateTime) {
		String where = KEY_FSITEM_ID + "= ?";
		ContentValues values = new ContentValues();

		values.put(KEY_USER_ID, userId);
		values.put(KEY_HOME_ID, homeId);
		values.put(KEY_ITEM_NAME, fs.display);
		values.put(KEY_PATH, path);
		values.put(KEY_PARENT, parent);
		values.put(KEY_TYPE, fs.entryType.getInt());
		if (fs.attribute.getCreationtime() == null) {
			values.put(KEY_MODIFYTIME, System.currentTimeMillis());
		} else {
			values.put(KEY_MODIFYTIME, Long.parseLong(fs.attribute.getCreationtime()));
		}
		values.put(KEY_IS_ORIGINAL_DELETED,
				Integer.parseInt(fs.isorigdeleted));
		if (fs.isStarred) {
			values.put(KEY_IS_MARKED, 1);
		} else {
			values.put(KEY_IS_MARKED, 0);
		}
		values.put(KEY_IS_BUCKUP, Integer.parseInt(fs.isbackup));
		values.put(KEY_MEDIA_TYPE, media_type);
		values.put(KEY_LAST_UPDATE_TIME, lastUpdateTime);
		values.put(KEY_IS_PUBLIC, Integer.parseInt(fs.ispublic));
		values.put(KEY_IS_GROUPAWARE, fs.isgroupaware);
		values.put(KEY_DOWNLOAD_STATUS, 0);
		
		// Besides the columns the comment above names, is_owner, the three safety flags, size and
		// version are also left as stored. Returns the count of rows changed; 0 means no row has
		// fs.id, and nothing is inserted in that case.
		return db.update(DATABASE_TABLE, values, where, new String[] { fs.id });
		
	}

	/**
	 * Writes only download_status for Item.fsItemId and returns the number of rows changed.
	 */
	public long updateOfflineItem(OfflineItem Item, int downloadStatus) {
		
		String where = KEY_FSITEM_ID + "= ?";
		ContentValues values = new ContentValues();

		values.put(KEY_DOWNLOAD_STATUS, downloadStatus);
		
		return db.update(DATABASE_TABLE, values, where, new String[] { Item.fsItemId });
		
	}
	
	/**
	 * Writes only is_marked; the helper's insert path calls this with 1 for an id already stored.
	 */
	public long updateOfflineItem(FsInfo fs, int isMarked) {
		
		String where = KEY_FSITEM_ID + "= ?";
		ContentValues values = new ContentValues();

		values.put(KEY_IS_MARKED, isMarked);
		
		return db.update(DATABASE_TABLE, values, where, new String[] { fs.id });
		
	}
	
	/**
	 * The parameter order is id, groupaware, public, while values puts public first; callers must
	 * pass them in the signature's order.
	 */
	public long updateOfflineItem(String id, int isGroupaware, int isPublic) {
		
		
		String where = KEY_FSITEM_ID + "= ?";
		ContentValues values = new ContentValues();

		values.put(KEY_IS_PUBLIC, isPublic);
		values.put(KEY_IS_GROUPAWARE, isGroupaware);
		
		long rtn = db.update(DATABASE_TABLE, values, where, new String[] { id });
		return rtn;
	}

	/**
	 * Writes the item's fields back to its row, leaving change_seq, is_owner, owner, contributor,
	 * the safety flags, size and version as stored; fsItemId only selects the row and is not
	 * itself written.
	 */
	public long updateOfflineItem(OfflineItem Item) {
		String where = KEY_FSITEM_ID + "= ?";
		ContentValues values = new ContentValues();

		values.put(KEY_USER_ID, Item.userId);
		values.put(KEY_HOME_ID, Item.homeid);
		values.put(KEY_ITEM_NAME, Item.itemName);
		values.put(KEY_PATH, Item.path);
		values.put(KEY_PARENT, Item.parent);
		values.put(KEY_TYPE, Item.type);
		values.put(KEY_MODIFYTIME, Item.modifyTime);
		values.put(KEY_IS_ORIGINAL_DELETED, Item.isOriginalDeleted);
		values.put(KEY_IS_MARKED, Item.isMarked);
		values.put(KEY_IS_BUCKUP, Item.isBackup);
		values.put(KEY_MEDIA_TYPE, Item.mediaType);
		values.put(KEY_LAST_UPDATE_TIME, Item.lastUpdateTime);
		values.put(KEY_IS_PUBLIC, Item.isPublic);
		values.put(KEY_IS_GROUPAWARE, Item.isGroupaware);
		values.put(KEY_DOWNLOAD_STATUS, Item.downloadStatus);
		
		long rtn = db.update(DATABASE_TABLE, values, where, new String[] { Item.fsItemId });
		return rtn;
		
	}

	public long updateChangeSeq(String id,
			int chgseq) {
		
		String where = KEY_FSITEM_ID + "= ?";
		ContentValues values = new ContentValues();
		values.put(KEY_CHANGE_SEQ, chgseq);
		long rtn = db.update(DATABASE_TABLE,values,where,new String[] { id });
		
		return rtn;
	}
	
	/**
	 * Deletes no row: it writes item.isOriginalDeleted into the row, so 1 flags the original as
	 * deleted and 0 clears the flag. Returns the number of rows changed.
	 */
	public long deleteOfflineItem(OfflineItem item) {
		
		String where = KEY_FSITEM_ID + "= ?";
		
		ContentValues values = new ContentValues();
		values.put(KEY_IS_ORIGINAL_DELETED,item.isOriginalDeleted);
        
		long rtn = db.update(DATABASE_TABLE, values, where, new String[] { item.fsItemId });
		return rtn;
		
	}
	
	/**
	 * Deletes every row of one user and home and returns true when at least one went;
	 * String.valueOf turns a null id into the text "null", which then matches only rows stored
	 * with that text.
	 */
	public boolean deleteOfflineItemByUser(String userId, String homeId) {
		
		String where = KEY_USER_ID + "= ? and "+ KEY_HOME_ID + "= ?";
		return (db.delete(DATABASE_TABLE, where,
				new String[]{String.valueOf(userId), String.valueOf(homeId)}) > 0);
		
	}
	
	public long renameOfflineItem(FsInfo fs, String rename) {
		
		String where = KEY_FSITEM_ID + "= ?";

		ContentValues values = new ContentValues();
		values.put(KEY_ITEM_NAME, rename);
		long rtn = db.update(DATABASE_TABLE,values,where,new String[] { fs.id });
		
		return rtn;
	}


	/**
	 * Limit "0,1" reads at most one row (offset 0, count 1), enough to answer whether the id
	 * exists; the cursor is closed on both branches.
	 */
	public boolean isOfflineItemExist(String id) {

		String where = KEY_FSITEM_ID + "= ?";
		Cursor cr = db.query(DATABASE_TABLE, TableScheme, 
						where, new String[]{id}, null, null, null, "0,1");

		if (cr != null) {
			if (cr.getCount() > 0) {
				cr.close();
				cr = null;
				return true;
			} else {
				cr.close();
				cr = null;
			}
		}
		return false;
		
	}

	
	/**
	 * Returns an open cursor holding the first matching row, which the caller must close, or null
	 * when the id is absent, in which case the empty cursor is closed here.
	 */
	public Cursor getExistOfflineItem(String id) {

		String where = KEY_FSITEM_ID + "= ?";
		Cursor cr = db.query(DATABASE_TABLE, TableScheme, 
						where, new String[]{id}, null, null, null, "0,1");

		if (cr != null) {
			if (cr.getCount() > 0) {
				return cr;
			} else {
				cr.close();
				cr = null;
				return null;
			}
		}
		return null;

	}
	
	
	/**
	 * 1 when isowner is "1" or the empty string, else 0; a null isowner throws
	 * NullPointerException.
	 */
	private int ownerType(FsInfo fs) {
		int owner = 0;
		if (fs.isowner.equals("1") || fs.isowner.length() == 0) {
			owner = 1;
		} 
		return owner;
	}

}
