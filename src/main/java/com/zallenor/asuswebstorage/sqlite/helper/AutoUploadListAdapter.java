/*
 * Keeps an upload queue in the autoupload SQLite table, one row per file, and treats the status
 * column as a state. Inserts start at -1, the pick queries take the oldest row with status below
 * zero, 0 marks finished rows, and values above 0 are reset to -1 by resumeAllFailItems. Callers
 * call open first, which waits on the lock and flag in DBHelper that the other adapters share.
 * They then run queries and updates on the returned instance and call close, which frees the flag
 * for the next waiter. Most methods limit rows to one user id and home id.
 */
package com.zallenor.asuswebstorage.sqlite.helper;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.zallenor.asuswebstorage.ASUSWebstorage;

public class AutoUploadListAdapter {

	private static final String TAG = AutoUploadListAdapter.class.getSimpleName();

	public static final String KEY_UFO = "uploadfolder";
	public static final String KEY_STATUS = "status";
	public static final String KEY_ATTR = "attr";
	public static final String KEY_FILEID = "uploadfileid";
	public static final String KEY_UTP = "uptype";

	public static final String KEY_ROWID = "_id";
	public static final String KEY_USERID = "userid";
	public static final String KEY_HOMEID = "homeid";
	public static final String KEY_PATH = "path";
	public static final String KEY_UPLOADFILENAME = "uploadfilename";
	public static final String KEY_SIZE = "size";
	public static final String KEY_DELAFTERUPLOAD = "delafterupload";
	public static final String KEY_ISGROUPWARE = "isgroupware";
	public static final String KEY_ISAUTOUPLOAD = "isAutoUpload";
	public static final String KEY_TRANSID = "transid";
	public static final String KEY_OFFSET = "offset";
	public static final String KEY_CHECKSUM = "checksum";

	private static final String DATABASE_TABLE = "autoupload";
	/**
	 * Projection used by every full-row query, so each cursor from those queries carries these
	 * columns in this order.
	 */
	private static final String[] TableScheme = { KEY_ROWID, KEY_USERID, KEY_HOMEID, KEY_PATH, KEY_UPLOADFILENAME, KEY_SIZE,
			KEY_UTP, KEY_UFO, KEY_STATUS, KEY_ATTR, KEY_FILEID, KEY_DELAFTERUPLOAD, KEY_ISGROUPWARE, KEY_ISAUTOUPLOAD, KEY_TRANSID, KEY_OFFSET,
			KEY_CHECKSUM };

	private static final int MAX_Size = 200;

	private final Context context;

	/**
	 * Set by open; every query method dereferences it, so calling one before open throws
	 * NullPointerException.
	 */
	private SQLiteDatabase db;
	private DBHelper dbHelper;

	public AutoUploadListAdapter(Context context) {
		this.context = context;
		dbHelper = new DBHelper(this.context);
	}

	/**
	 * Waits while any adapter sharing DBHelper.databaseOpen holds the database, then claims the
	 * flag and opens the database for writing. An interrupt is swallowed and the wait loop
	 * resumes. If getWritableDatabase throws, the flag is cleared and one waiter is woken before
	 * the exception is rethrown, so later open calls do not block forever.
	 */
	public AutoUploadListAdapter open() throws SQLException {
		synchronized (DBHelper.dbLock) {
			while (DBHelper.databaseOpen) {
				try {
					DBHelper.dbLock.wait();
				} catch (InterruptedException e) {
				}
			}
			DBHelper.databaseOpen = true;
			try {
				db = dbHelper.getWritableDatabase();
			} catch (RuntimeException e) {
				DBHelper.databaseOpen = false;
				DBHelper.dbLock.notify();
				throw e;
			}
		}
		return this;
	}

	/**
	 * Removes the rows of every user and home, and returns true only if at least one row was
	 * deleted.
	 */
	public boolean deleteAllWatchItem() {
		boolean rst = (db.delete(DATABASE_TABLE, null, null) > 0);
		if (ASUSWebstorage.DEBUG)
			Log.d(TAG, "deleteAllWatchItem:" + rst);
		return rst;
	}

	/**
	 * Closes the helper, clears the shared flag and wakes one thread waiting in open, which may
	 * belong to another adapter class.
	 */
	public void close() {
		synchronized (DBHelper.dbLock) {
			dbHelper.close();
			DBHelper.databaseOpen = false;
			DBHelper.dbLock.notify();
		}
	}

	/**
	 * Queues a file with status -1, the value that popTopUploadQueueItem and getAllMustUploadQueue
	 * select. Transfer id, offset, checksum and uploaded file id are not written here;
	 * changeItemStatus and updateTransidAndOffset fill them later. Returns the new row id, or -1
	 * if the insert fails.
	 */
	public long insertUpload(String userid, String homeid, String path, String uploadfilename, long size, int uptype, long uploadfolder, String attr,
			int delafterupload, int isgroupware, int isAutoUpload) {

		ContentValues initialValues = new ContentValues();
		initialValues.put(KEY_USERID, userid);
		initialValues.put(KEY_HOMEID, homeid);
		initialValues.put(KEY_PATH, path);
		initialValues.put(KEY_UPLOADFILENAME, uploadfilename);
		initialValues.put(KEY_SIZE, size);
		initialValues.put(KEY_UTP, uptype);
		initialValues.put(KEY_UFO, uploadfolder);
		initialValues.put(KEY_STATUS, -1);
		initialValues.put(KEY_ATTR, attr);
		initialValues.put(KEY_DELAFTERUPLOAD, delafterupload);
		initialValues.put(KEY_ISGROUPWARE, isgroupware);
		initialValues.put(KEY_ISAUTOUPLOAD, isAutoUpload);

		long rst = db.insert(DATABASE_TABLE, null, initialValues);
		if (ASUSWebstorage.DEBUG)
			Log.d(TAG, "insertUpload=" + path + "/" + uploadfilename + ":" + rst);
		return rst;
	}

	/**
	 * Filters 0, -2 and 999 select finished, status -2 and failed rows. Any other filter leaves
	 * where null, so all rows are counted, and no arguments are bound.
	 */
	public int getStatusCnt(String userid, String homeid, int filter) throws SQLException {
		String where = null;
		if (filter == 0)
			where = KEY_USERID + " =? and " + KEY_HOMEID + " =? and " + KEY_STATUS + " = 0";
		else if (filter == -2)
			where = KEY_USERID + " =? and " + KEY_HOMEID + " =? and " + KEY_STATUS + " = -2";
		else if (filter == 999)
			where = KEY_USERID + " =? and " + KEY_HOMEID + " =? and " + KEY_STATUS + " > 0";

		int cnt = 0;
		String[] whereArgs = where == null ? null : new String[] { userid, homeid };
		Cursor cursor = db.query(DATABASE_TABLE, new String[] { "count(" + KEY_ROWID + ")" }, where, whereArgs, null, null, null, null);

		// A count query returns exactly one row, so cnt takes the count; for example, three status
		// 0 rows with filter 0 give 3.
		if (cursor.moveToNext()) {
			cnt = cursor.getInt(0);
		}
		if (cursor != null)
			cursor.close();

		return cnt;
	}

	/**
	 * Deletes the single row with this _id, and returns false if no such row exists.
	 */
	public boolean removeUploadQueue(long rowId) {
		String where = " " + KEY_ROWID + "=" + rowId;
		boolean rst = (db.delete(DATABASE_TABLE, where, null) > 0);
		if (ASUSWebstorage.DEBUG)
			Log.d(TAG, "removeAnUploadQueue=" + where + ":" + rst);
		return rst;
	}

	/**
	 * Same delete by _id as removeUploadQueue, logged under a different tag.
	 */
	public boolean deleteUploadItem(long rowId) {
		boolean rst = db.delete(DATABASE_TABLE, KEY_ROWID + "=" + rowId, null) > 0;
		if (ASUSWebstorage.DEBUG)
			Log.d(TAG, "deleteUploadItem=" + rowId + ":" + rst);
		return rst;
	}

	/**
	 * Deletes the rows for one uploaded file id in one folder of this user and home. The folder is
	 * bound as a string, while the file id is written into the clause as a number.
	 */
	public boolean deleteUploadItem(String userid, String homeid, long uploadfileid, String uploadfolder) {
		String where = KEY_USERID + "=? and " + KEY_HOMEID + "=? and " + KEY_FILEID + " = " + uploadfileid + " and " + KEY_UFO + "=? ";
		String[] whereArgs = { userid, homeid, uploadfolder };
		boolean rst = db.delete(DATABASE_TABLE, where, whereArgs) > 0;

		return rst;
	}

	/**
	 * Drops every row queued for this folder, whatever its status.
	 */
	public boolean deleteUploadFolder(String userid, String homeid, String uploadfolder) {
		String where = KEY_USERID + "=? and " + KEY_HOMEID + "=? and " + KEY_UFO + "=? ";
		String[] whereArgs = { userid, homeid, uploadfolder };
		boolean rst = db.delete(DATABASE_TABLE, where, whereArgs) > 0;

		return rst;
	}

	/**
	 * Deletes every row of this user and home, regardless of status or type.
	 */
	public boolean deleteAllUploadItem(String userid, String homeid) {
		boolean rst = false;
		String where = KEY_USERID + "=? and " + KEY_HOMEID + "=? ";
		String[] whereArgs = { userid, homeid };
		int cnt = db.delete(DATABASE_TABLE, where, whereArgs);
		if (ASUSWebstorage.DEBUG)
			Log.d(TAG, "deleteAllUploadItem:" + cnt);
		if (cnt > 0)
			rst = true;
		return rst;
	}

	/**
	 * AND binds tighter than OR, so the clause reads (this user and home, _id below rowkey, status
	 * 0) OR (another user, _id below rowkey). Example with rowkey 10 and user a: row 5 of user a
	 * with status -1 is kept, row 5 of user b is deleted whatever its status or home, and row 12
	 * of either user is kept. The third argument binds the same userid to the <> placeholder.
	 */
	public boolean deleteOldUploadItem(String userid, String homeid, long rowkey) {
		boolean rst = false;
		String where = "(" + KEY_USERID + "=? and " + KEY_HOMEID + "=? and " + KEY_ROWID + "<" + rowkey + " and " + KEY_STATUS + "=0" + ")" + " OR "
				+ KEY_USERID + "<>? and " + KEY_ROWID + "<" + rowkey;
		String[] whereArgs = { userid, homeid, userid };
		int cnt = db.delete(DATABASE_TABLE, where, whereArgs);
		if (ASUSWebstorage.DEBUG)
			Log.d(TAG, "deleteAllUploadItem:" + cnt);
		if (cnt > 0)
			rst = true;
		return rst;
	}

	/**
	 * Status >= 0 covers both status 0 rows and rows above 0, so only rows still below zero
	 * remain.
	 */
	public boolean deleteAllUploadedUploadItem(String userid, String homeid) {
		boolean rst = false;
		String where = KEY_USERID + "=? and " + KEY_HOMEID + "=? and " + KEY_STATUS + ">=0 ";
		String[] whereArgs = { userid, homeid };
		int cnt = db.delete(DATABASE_TABLE, where, whereArgs);
		if (ASUSWebstorage.DEBUG)
			Log.d(TAG, "deleteAllUploadItem:" + cnt);
		if (cnt > 0)
			rst = true;
		return rst;
	}

	/**
	 * Removes only the status 0 rows of this user and home.
	 */
	public boolean deleteAllSuccessUploadItem(String userid, String homeid) {
		boolean rst = false;
		String where = KEY_USERID + "=? and " + KEY_HOMEID + "=? and " + KEY_STATUS + "=0 ";
		String[] whereArgs = { userid, homeid };
		int cnt = db.delete(DATABASE_TABLE, where, whereArgs);
		if (ASUSWebstorage.DEBUG)
			Log.d(TAG, "deleteAllUploadItem:" + cnt);
		if (cnt > 0)
			rst = true;
		return rst;
	}

	/**
	 * Removes the rows with status above 0, the same ones resumeAllFailItems would requeue.
	 */
	public boolean deleteAllFailUploadItem(String userid, String homeid) {
		boolean rst = false;
		String where = KEY_USERID + "=? and " + KEY_HOMEID + "=? and " + KEY_STATUS + ">0 ";
		String[] whereArgs = { userid, homeid };
		int cnt = db.delete(DATABASE_TABLE, where, whereArgs);
		if (ASUSWebstorage.DEBUG)
			Log.d(TAG, "deleteAllUploadItem:" + cnt);
		if (cnt > 0)
			rst = true;
		return rst;
	}

	/**
	 * Deletes the rows of this upload type across all users and homes.
	 */
	public boolean deleteUploadItemByType(int type) {
		String where = KEY_UTP + "=" + type;
		boolean rst = (db.delete(DATABASE_TABLE, where, null) > 0);
		if (ASUSWebstorage.DEBUG)
			Log.d(TAG, "deleteUploadItemByType=" + type + ":" + rst);

		return rst;
	}

	/**
	 * Reads the oldest row of type 3 whose status is below zero, which covers -1 and -2, but does
	 * not remove it. The caller must change its status or delete it, or the same row comes back
	 * next time. Limit 0,1 means offset 0 and one row.
	 */
	public Cursor popUploadFileItem(String userid, String homeid) throws SQLException {
		return db.query(DATABASE_TABLE, TableScheme, KEY_UTP + "=3  and " + KEY_USERID + "=? and " + KEY_HOMEID + "=? and " + KEY_STATUS + "<0",
				new String[] { userid, homeid }, null, null, KEY_ROWID + " asc ", "0,1");
	}

	/**
	 * Same pick as popUploadFileItem, but for every type except 3.
	 */
	public Cursor popUploadCaptureItem(String userid, String homeid) throws SQLException {
		return db.query(DATABASE_TABLE, TableScheme,
				KEY_UTP + "<>3" + " and " + KEY_USERID + "=? and " + KEY_HOMEID + "=? and " + KEY_STATUS + "<0", new String[] { userid, homeid }, null,
				null, KEY_ROWID + " asc ", "0,1");
	}

	/**
	 * Newest first; the empty limit string adds no LIMIT clause, so all rows of this user and home
	 * are returned.
	 */
	public Cursor getAllUploadQueue(String userid, String homeid) throws SQLException {
		return db.query(DATABASE_TABLE, TableScheme, KEY_USERID + "=? and " + KEY_HOMEID + "=?", new String[] { userid, homeid }, null, null, KEY_ROWID
				+ " desc ", "");

	}

	/**
	 * Returns every status -1 row of this user and home, oldest first.
	 */
	public Cursor getAllMustUploadQueue(String userid, String homeid, boolean nofileupload) throws SQLException {
		return db.query(DATABASE_TABLE, TableScheme, KEY_USERID + "=? and " + KEY_HOMEID + "=? and " + KEY_STATUS + "=-1", new String[] { userid, homeid },
				null, null, KEY_ROWID + " asc ", null);

	}

	/**
	 * Returns the rows of one folder in any status, oldest first.
	 */
	public Cursor getAllUploadQueueByFolderId(String userid, String homeid, long folderid) throws SQLException {

		return db.query(DATABASE_TABLE, TableScheme, KEY_USERID + "=? and " + KEY_HOMEID + "=? and " + KEY_UFO + " = ?", new String[] { userid, homeid,
				String.valueOf(folderid) }, null, null, KEY_ROWID + " asc ", null);

	}

	/**
	 * Leaves out status 0 rows, so the folder's -1, -2 and above-0 rows remain.
	 */
	public Cursor getAllUploadNoReadyQueueByFolderId(String userid, String homeid, long folderid) throws SQLException {

		return db.query(DATABASE_TABLE, TableScheme, KEY_USERID + "=? and " + KEY_HOMEID + "=? and " + KEY_UFO + " = ?" + " and " + KEY_STATUS + "<>0",
				new String[] { userid, homeid, String.valueOf(folderid) }, null, null, KEY_ROWID + " asc ", null);

	}

	/**
	 * Returns at most one row; the cursor is empty if the id does not exist.
	 */
	public Cursor getUploadQueueItem(long rowId) throws SQLException {
		return db.query(DATABASE_TABLE, TableScheme, KEY_ROWID + "=" + rowId, null, null, null, KEY_ROWID + " asc ", "0,1");
	}

	/**
	 * Looks up by uploaded file id across all users; if several rows share the id, the oldest one
	 * is returned.
	 */
	public Cursor getUploadQueueItemByCloudFileId(long fileId) throws SQLException {
		return db.query(DATABASE_TABLE, TableScheme, KEY_FILEID + "=" + fileId, null, null, null, KEY_ROWID + " asc ", "0,1");
	}

	/**
	 * Picks the oldest status -1 row whose folder value is not negative, and passes over type 6
	 * rows when nofileupload is set. Like the other pop methods, it leaves the row in place.
	 */
	public Cursor popTopUploadQueueItem(String userid, String homeid, boolean nofileupload) throws SQLException {
		if (nofileupload) {
			// skip items of upload type 6
			return db.query(DATABASE_TABLE, TableScheme, KEY_USERID + "=? and " + KEY_HOMEID + "=? and " + KEY_UFO + ">=0 and " + KEY_STATUS + "=-1 and "
					+ KEY_UTP + "!=6", new String[] { userid, homeid }, null, null, KEY_ROWID + " asc ", "0,1");

		} else {
			return db.query(DATABASE_TABLE, TableScheme, KEY_USERID + "=? and " + KEY_HOMEID + "=? and " + KEY_UFO + ">=0 and " + KEY_STATUS + "=-1",
					new String[] { userid, homeid }, null, null, KEY_ROWID + " asc ", "0,1");
		}
	}

	/**
	 * Returns the oldest status 0 row without removing it.
	 */
	public Cursor popTopUploadFinishedQueueItem(String userid, String homeid) throws SQLException {
		return db.query(DATABASE_TABLE, TableScheme, KEY_USERID + "=? and " + KEY_HOMEID + "=? and " + KEY_STATUS + "=0", new String[] { userid, homeid },
				null, null, KEY_ROWID + " asc ", "0,1");
	}

	/**
	 * A sum over an empty set still yields one row, so moveToNext succeeds. The total includes the
	 * sizes of rows in every status.
	 */
	public long getUploadTotalSize(String userid, String homeid) {
		long rst = 0;

		String[] whereArgs = { userid, homeid };
		Cursor cursor = db.query(DATABASE_TABLE, new String[] { "sum(" + KEY_SIZE + ")" }, KEY_USERID + "=? and " + KEY_HOMEID + "=?", whereArgs, null,
				null, null);
		if (cursor.moveToNext()) {
			rst = cursor.getLong(0);
		}
		if (cursor != null)
			cursor.close();
		return rst;
	}

	/**
	 * Counts the rows of every status for this user and home.
	 */
	public int getUploadTotalCnt(String userid, String homeid) {
		int item = 0;

		String[] whereArgs = { userid, homeid };
		Cursor cursor = db.query(DATABASE_TABLE, new String[] { "count(" + KEY_ROWID + ")" }, KEY_USERID + "=? and " + KEY_HOMEID + "=?", whereArgs,
				null, null, null);
		if (cursor.moveToNext()) {
			item = cursor.getInt(0);
		}
		if (cursor != null)
			cursor.close();
		return item;
	}

	/**
	 * True when a row in this folder has a path column equal to fileName and a status other than
	 * -1, such as 0, -2 or above 0.
	 */
	public boolean getUploadItemExist(String userid, String homeid, String fileName, long sz, long folderId) {
		String sqlCheck = KEY_USERID + "= ? and " + KEY_HOMEID + "= ? and " + KEY_PATH + "= ? and " + KEY_UFO + "=" + folderId + " and " + KEY_STATUS
				+ " <>-1";
		Cursor c = db.query(DATABASE_TABLE, TableScheme, sqlCheck, new String[] { userid, homeid, fileName }, null, null, KEY_ROWID + " asc ", "0,1");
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
	 * Same check as the other overload, but for one exact status; for example, status 0 finds an
	 * existing finished row.
	 */
	public boolean getUploadItemExist(String userid, String homeid, String fileName, long folderId, int status) {
		String sqlCheck = KEY_USERID + "= ? and " + KEY_HOMEID + "= ? and " + KEY_PATH + "= ? and " + KEY_UFO + "=" + folderId + " and " + KEY_STATUS
				+ " =" + status;
		Cursor c = db.query(DATABASE_TABLE, TableScheme, sqlCheck, new String[] { userid, homeid, fileName }, null, null, KEY_ROWID + " asc ", "0,1");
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
	 * Returns -1 when a status 0 row with the same path, size and folder exists, and 0 otherwise,
	 * so callers test an int rather than a boolean. Example: with path x, size 100 and folder 5
	 * stored at status 0, the call gives -1; the same call with size 101 gives 0.
	 */
	public int getUploadItemComplete(String userid, String homeid, String fileName, long sz, long folderId) {
		String sqlCheck = KEY_USERID + "= ? and " + KEY_HOMEID + "= ? and " + KEY_PATH + "= ? and " + KEY_SIZE + "=" + sz + " and " + KEY_UFO + "="
				+ folderId + " and " + KEY_STATUS + "=0";
		Cursor c = db.query(DATABASE_TABLE, TableScheme, sqlCheck, new String[] { userid, homeid, fileName }, null, null, KEY_ROWID + " asc ", "0,1");
		if (c != null) {
			if (c.getCount() > 0) {
				c.close();
				return -1;
			} else {
				c.close();
			}
		}
		return 0;
	}

	/**
	 * Counts rows of any status that match the folder path, file name and folder id; the count
	 * query always yields one row.
	 */
	public int getSingleUploadItemCount(String userid, String homeid, String folderPath, String fileName, long folderId) {
		int dataCount = 0;

		String where = KEY_USERID + "= ? and " + KEY_HOMEID + "= ? and " + KEY_PATH + "= ? and " + KEY_UPLOADFILENAME + "= ? and " + KEY_UFO + " = "
				+ folderId;
		String[] whereArgs = { userid, homeid, folderPath, fileName };
		Cursor cursor = db.query(DATABASE_TABLE, new String[] { "count(" + KEY_ROWID + ")" }, where, whereArgs, null, null, null);
		if (cursor.moveToNext()) {
			dataCount = cursor.getInt(0);
		}
		cursor.close();
		return dataCount;
	}

	/**
	 * Returns one row per upload type, with the type in column 0 and its row count in column 1;
	 * the caller closes the cursor.
	 */
	public Cursor getUploadCounts(String userid, String homeid) {
		return db.query(DATABASE_TABLE, new String[] { KEY_UTP, "count(" + KEY_ROWID + ")" }, KEY_USERID + "=? and " + KEY_HOMEID + "=?", new String[] {
				userid, homeid }, KEY_UTP, null, null);
	}

	/**
	 * Sets status, file name and file id together on one row, and returns the number of rows
	 * updated, 0 or 1.
	 */
	public long changeItemStatus(long rowid, int newstatus, String filename, long fileid) {
		String where = KEY_ROWID + "=" + rowid;
		ContentValues initialValues = new ContentValues();
		initialValues.put(KEY_STATUS, newstatus);
		initialValues.put(KEY_UPLOADFILENAME, filename);
		initialValues.put(KEY_FILEID, fileid);
		long rst = db.update(DATABASE_TABLE, initialValues, where, null);
		if (ASUSWebstorage.DEBUG)
			Log.d(TAG, "changeItemStatus=" + rowid + "/" + newstatus);
		return rst;
	}

	/**
	 * Only rows still at -1 change, so status 0 and failed rows keep their status. Example:
	 * newstatus -2 moves all pending rows of this user and home to -2. popTopUploadQueueItem then
	 * skips them, while popUploadFileItem still matches them because their status is below zero.
	 */
	public long changeAllItemStatus(String userid, String homeid, int newstatus) {

		String where = KEY_USERID + "=? and " + KEY_HOMEID + "=? and " + KEY_STATUS + "=-1";
		String[] whereArgs = { userid, homeid };
		ContentValues initialValues = new ContentValues();
		initialValues.put(KEY_STATUS, newstatus);
		long rst = db.update(DATABASE_TABLE, initialValues, where, whereArgs);
		if (ASUSWebstorage.DEBUG)
			Log.d(TAG, "changeAllItemStatus=" + userid + "/" + newstatus);
		return rst;
	}

	/**
	 * Puts every row with status above 0 back to -1 so the pick queries select it again; status 0
	 * and -2 rows stay as they are.
	 */
	public long resumeAllFailItems(String userid, String homeid) {
		String where = KEY_USERID + "=? and " + KEY_HOMEID + "=? and " + KEY_STATUS + ">0";
		String[] whereArgs = { userid, homeid };
		ContentValues initialValues = new ContentValues();
		initialValues.put(KEY_STATUS, -1);
		long rst = db.update(DATABASE_TABLE, initialValues, where, whereArgs);
		if (ASUSWebstorage.DEBUG)
			Log.d(TAG, "resumeAllFailItems=" + userid);
		return rst;
	}

	/**
	 * Points every row flagged isAutoUpload = 1 for this user and home at newFolder, whatever its
	 * status.
	 */
	public long updatePhotoUploadFolder(String userid, String homeid, String newFolder) {
		String where = KEY_USERID + "=? and " + KEY_HOMEID + "=? and " + KEY_ISAUTOUPLOAD + "=1";
		String[] whereArgs = { userid, homeid };
		ContentValues initialValues = new ContentValues();
		initialValues.put(KEY_UFO, newFolder);
		return db.update(DATABASE_TABLE, initialValues, where, whereArgs);
	}

	/**
	 * Stores the three values on one row found by _id, and returns the number of rows updated.
	 */
	public long updateTransidAndOffset(long rowid, String transid, long offset, String checksum) {
		String where = KEY_ROWID + "=" + rowid;
		ContentValues initialValues = new ContentValues();
		initialValues.put(KEY_TRANSID, transid);
		initialValues.put(KEY_OFFSET, offset);
		initialValues.put(KEY_CHECKSUM, checksum);
		return db.update(DATABASE_TABLE, initialValues, where, null);
	}

}
