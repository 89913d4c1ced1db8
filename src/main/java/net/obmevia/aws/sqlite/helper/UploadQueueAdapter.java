/*
 * Keeps a SQLite upload queue where each row holds a user id, file path and name, size, type,
 * target folder, status, attr, cloud file id and a delete-after-upload flag. Callers must call
 * open() before any other method, since every query uses the db field it sets, and close()
 * afterwards. Those two calls share DBHelper.dbLock and the DBHelper.databaseOpen flag, so only
 * one adapter holds the database at a time. Rows enter with status -1 through insertUpload, are
 * read oldest-first by the pop methods, are updated by the change methods and are removed by the
 * delete methods.
 */
package net.obmevia.aws.sqlite.helper;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

public class UploadQueueAdapter {
	public static final String	KEY_ROWID				= "_id";
	public static final String	KEY_USERID				= "userid";				// 用來控制多隻Device登入的問題
	public static final String	KEY_PATH				= "path";
	public static final String	KEY_UPLOADFILENAME		= "uploadfilename";
	public static final String	KEY_FILEID				= "uploadfileid";		// 上傳完的fileid
	public static final String	KEY_SIZE				= "size";
	public static final String	KEY_UTP					= "uptype";
	// 0:表示上傳已經完成, -1代表「尚未開始上傳」, -2代表正上傳中途失敗重新上的
	public static final String	KEY_STATUS				= "status";
	public static final String	KEY_UFO					= "uploadfolder";		// upload to 哪個folderid
	public static final String	KEY_ATTR				= "attr";
	public static final String	KEY_DELAFTERUPLOAD		= "delafterupload";

	// 上傳的type
	// type 1. 代表Sanpy; 2.代表ClipIt; 3.代表檔案上傳; 4.代表Channel; 5. 表示對方的下傳上傳給我;
	// 99.表示minor 換major所下的指令

	private static final String	TAG						= "UploadQueueAdapter";

	private static final String	DATABASE_TABLE			= "uploadqueue";

	/**
	 * The column order here sets the cursor indexes that every TableScheme query returns, so
	 * callers that read by index depend on it; KEY_FILEID comes after KEY_ATTR, not in insert
	 * order.
	 */
	private static final String[]	TableScheme						= new String[] { KEY_ROWID, KEY_USERID, KEY_PATH,
		KEY_UPLOADFILENAME, KEY_SIZE, KEY_UTP, KEY_UFO, KEY_STATUS, KEY_ATTR, KEY_FILEID, KEY_DELAFTERUPLOAD	};

	private final Context			context;

	private DBHelper				dbHelper;
	/**
	 * Stays null until open() succeeds, so any query before that throws NullPointerException.
	 */
	private SQLiteDatabase			db;

	public UploadQueueAdapter(Context ctx) {
		this.context = ctx;
		dbHelper = new DBHelper(context);
	}

	public UploadQueueAdapter open() throws SQLException {
		// databaseOpen is a single-holder gate shared by all adapters; a second open() blocks in
		// wait() until close() clears the flag and notifies, and an interrupt is swallowed and the
		// flag re-checked.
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
				// When getWritableDatabase fails, the flag is cleared and one waiter is woken so
				// other callers are not left blocked for good.
				DBHelper.databaseOpen = false;
				DBHelper.dbLock.notify();
				throw e;
			}
			return this;
		}
	}

	public boolean deleteAllWatchItem() {
		boolean rtn;
		// A null where clause removes every row for every user; the result is true only if at
		// least one row went.
		int count = db.delete(DATABASE_TABLE, null, null);
		if (count > 0)
			rtn = true;
		else
			rtn = false;
		Log.d(TAG, "deleteAllWatchItem:" + rtn);
		return rtn;
	}

	public void close() {
		// notify wakes only one blocked open(), which then sets the flag again for itself.
		synchronized (DBHelper.dbLock) {
			dbHelper.close();
			DBHelper.databaseOpen = false;
			DBHelper.dbLock.notify();
		}
	}

	public long insertUpload(String userid, String path, String UploadFileName, long size, int uptype, long uploadFolder, String attr, int delAfterUpload) {
		ContentValues initialValues = new ContentValues();
		long rtn;
		initialValues.put(KEY_USERID, userid);
		initialValues.put(KEY_PATH, path);
		initialValues.put(KEY_UPLOADFILENAME, UploadFileName);
		initialValues.put(KEY_SIZE, size);
		initialValues.put(KEY_UTP, uptype);
		initialValues.put(KEY_UFO, uploadFolder);
		// New rows start at -1, the status that popTopUploadQueueItem and changeAllItemStatus
		// select on.
		initialValues.put(KEY_STATUS, -1);
		initialValues.put(KEY_ATTR, attr);
		initialValues.put(KEY_DELAFTERUPLOAD, delAfterUpload);
		rtn = db.insert(DATABASE_TABLE, null, initialValues);
		Log.d(TAG, "insertUpload=" + path + "/" + UploadFileName + ":" + rtn);
	
		return rtn;
	}

	/**
	 * 999 counts every row with status above 0. Any other value counts this user's rows with
	 * exactly that status.
	 */
	public int getStatusCnt(String userid, int status) throws SQLException {
		// Every branch, 999 included, also filters by userid; only the last branch binds status as
		// a parameter, so status 5 gives "userid =? and status = ?" with args {userid, "5"}.
		int rtn = 0;
		String qStr = null;
		String[] selectionArgs = {userid};
		if (status == 0)
			qStr = KEY_USERID + " =? and " + KEY_STATUS + " = 0";
		else if (status == -2)
			qStr = KEY_USERID + " =? and " + KEY_STATUS + " = -2";
		else if (status == 999)
			qStr = KEY_USERID + " =? and " + KEY_STATUS + " > 0";
		else {
			qStr = KEY_USERID + " =? and " + KEY_STATUS + " = ?";
			selectionArgs = new String[] {userid, String.valueOf(status)};
		}

		Cursor mCursor = db.query(DATABASE_TABLE, new String[] { "count(" + KEY_ROWID + ")" }, qStr,
			selectionArgs, null, null, null, null);

		// A count query returns one row, so the loop keeps that single value and leaves 0 if no
		// row comes back.
		while (mCursor.moveToNext()) {
			rtn = mCursor.getInt(0);
		}

		if (mCursor != null)
			mCursor.close();
		return rtn;
	}

	public boolean removeUploadQueue(long rowId) {
		// Removes the same row as deleteUploadItem by putting rowId straight into the clause; only
		// the log text differs.
		String whereClause = " " + KEY_ROWID + "=" + rowId;
		boolean rtn;
		int count = db.delete(DATABASE_TABLE, whereClause, null);
		if (count > 0)
			rtn = true;
		else
			rtn = false;
		Log.d(TAG, "removeAnUploadQueue=" + whereClause + ":" + rtn);
		return rtn;
	}

	public boolean deleteUploadItem(long rowid) {
		boolean rtn;
		String whereClause = KEY_ROWID + "=" + rowid;
		int count = db.delete(DATABASE_TABLE, whereClause, null);
		if (count > 0)
			rtn = true;
		else
			rtn = false;
		Log.d(TAG, "deleteUploadItem=" + rowid + ":" + rtn);
		return rtn;
	}

	public boolean deleteAllUploadItem(String userid) {
		String whereClause = " " + KEY_USERID + "=?";
		// String.valueOf on a null userid yields the text "null", which is then matched as a
		// literal value.
		int count = db.delete(DATABASE_TABLE, whereClause, new String[] { String.valueOf(userid) });
		Log.d(TAG, "deleteAllUploadItem:" + count);
		return (count > 0);
	}

	public boolean deleteAllUploadedUploadItem(String userid) {
		// Removes only this user's finished rows (status 0) and leaves pending or failed ones.
		String whereClause = " " + KEY_USERID + "=? and " + KEY_STATUS + "=0";
		int count = db.delete(DATABASE_TABLE, whereClause, new String[] { String.valueOf(userid) });
		Log.d(TAG, "deleteAllUploadItem:" + count);
		return (count > 0);
	}

	public boolean deleteUploadItemByType(int uType) {
		boolean rtn;
		// The type is not tied to a user, so matching rows of every user are removed.
		String whereClause = KEY_UTP + "=" + uType;
		int count = db.delete(DATABASE_TABLE, whereClause, null);
		if (count > 0)
			rtn = true;
		else
			rtn = false;
		Log.d(TAG, "deleteUploadItemByType=" + uType + ":" + rtn);
		return rtn;
	}

	public Cursor popUploadFileItem(String userid) throws SQLException {

		String orderBy = KEY_ROWID + " asc "; // 按先进先出顺序取出

		 // The limit "0,1" means offset 0 and one row, so the cursor holds at most the oldest
		 // type-3 row with a negative status (-1 or -2), or none; the caller must close it.
		 Cursor mCursor = db.query(DATABASE_TABLE,
		 TableScheme, KEY_UTP + "=3 " + " and " + KEY_USERID + "=?"
		 		+ " and " + KEY_STATUS + "<0" , new String[] { String.valueOf(userid) }, null, null, orderBy, "0,1");
		return mCursor;
	}

	public Cursor popUploadCaptureItem(String userid) throws SQLException {

		String orderBy = KEY_ROWID + " asc "; // 按先进先出顺序取出
		// Mirrors popUploadFileItem for every type other than 3, so the two together cover all
		// pending rows of a user.
		Cursor mCursor = db
			.query(DATABASE_TABLE, TableScheme, KEY_UTP + "<>3 and " + KEY_USERID + "=? and " + KEY_STATUS + "<0",
				new String[] { String.valueOf(userid) }, null, null,
				orderBy, "0,1");
		return mCursor;
	}

	/**
	 * Returns all statuses, finished included, in insert order; the caller owns and closes the
	 * cursor.
	 */
	public Cursor getAllUploadQueue(String userId) throws SQLException {
		String orderBy = KEY_ROWID + " asc ";
		Cursor mCursor = db.query(DATABASE_TABLE, TableScheme, KEY_USERID + "=?", new String[] {userId}, null, null, orderBy, null);

		return mCursor;
	}
	
	public Cursor getAllUploadQueueByFolderId(String userId, long uploadFolderID) throws SQLException {
		String orderBy = KEY_ROWID + " asc ";
		String selection = KEY_USERID + "=? and " + KEY_UFO + " = ?";
		Cursor mCursor = db.query(DATABASE_TABLE, TableScheme, selection, new String[] {userId, String.valueOf(uploadFolderID)}, null, null, orderBy, null);
		return mCursor;
	}
	
	public Cursor getAllUploadNoReadyQueueByFolderId(String userId, long uploadFolderID) throws SQLException {
		String orderBy = KEY_ROWID + " asc ";
		// "<>0" keeps every unfinished row, whether -1, -2 or any other non-zero status.
		String selection = KEY_USERID + "=? and " + KEY_UFO + " = ? and " + KEY_STATUS + "<>0";
		Cursor mCursor = db.query(DATABASE_TABLE, TableScheme, selection, new String[] {userId, String.valueOf(uploadFolderID)}, null, null, orderBy, null);
		return mCursor;
	}

	public Cursor getUploadQueueItem(long rowId) throws SQLException {
		String orderBy = KEY_ROWID + " asc ";
		// rowId is the primary key, so the limit only caps the result at one row.
		Cursor mCursor = db.query(DATABASE_TABLE, TableScheme, KEY_ROWID + "=" + rowId, null, null,
			null,
			orderBy, "0,1");
		return mCursor;
	}

	public Cursor getUploadQueueItemByCloudFileId(long cloudFileId) throws SQLException {
		String orderBy = KEY_ROWID + " asc ";
		// Matches the cloud file id written by changeItemStatus; rows never given one do not match
		// a real id.
		Cursor mCursor = db.query(DATABASE_TABLE, TableScheme, KEY_FILEID + "=" + cloudFileId, null,
			null,
			null,
			orderBy, "0,1");
		return mCursor;
	}

	public Cursor popTopUploadQueueItem(String userid) throws SQLException {

		String orderBy = KEY_ROWID + " asc ";
		// Only -1 matches, so rows at -2 are skipped here although the pop methods return them.
		Cursor mCursor = db.query(DATABASE_TABLE, TableScheme, KEY_USERID + "=?"
			+ " and "
			+ KEY_STATUS + "=-1", new String[] { String.valueOf(userid) }, null, null, orderBy,
			"0,1");
		return mCursor;
	}

	public Cursor popTopUploadFinishedQueueItem(String userid) throws SQLException {

		String orderBy = KEY_ROWID + " asc ";
		Cursor mCursor = db.query(DATABASE_TABLE, TableScheme, KEY_USERID + "=?"
			+ " and "
			+ KEY_STATUS + "=0", new String[] { String.valueOf(userid) }, null, null, orderBy,
			"0,1");
		return mCursor;
	}

	public long getUploadTotalSize(String userid) {
		long rtn = 0;
		// Sums the sizes of all of this user's rows, whatever their status.
		String column = "sum(" + KEY_SIZE + ")";
		Cursor cr = db.query(DATABASE_TABLE, new String[] { column }, KEY_USERID + "=?",
			new String[] { String.valueOf(userid) }, null, null, null);
		while (cr.moveToNext()) {
			rtn = cr.getLong(0);
		}
		cr.close();
		return rtn;
	}

	public int getUploadTotalCnt(String userid) {
		int rtn = 0;
		String column = "count(" + KEY_ROWID + ")";
		String where = KEY_USERID + "=?";
		Cursor cr = db.query(DATABASE_TABLE, new String[] { column }, where, new String[] { String.valueOf(userid) }, null, null, null);
		while (cr.moveToNext()) {
			rtn = cr.getInt(0);
		}
		cr.close();
		return rtn;
	}

	public int getSingleUploadItemCount(String userid, String uploadPath, String uploadFileName, long uploadFolderID) {
		int rtn = 0;
		String column = "count(" + KEY_ROWID + ")";
		// The folder id is written into the clause while the three strings are bound, and the
		// result is the number of rows with that exact user, path, name and folder.
		String where = KEY_USERID + "= ? and " + KEY_PATH + "= ? and " + KEY_UPLOADFILENAME + "= ? and " + KEY_UFO + " = " + uploadFolderID;
		String[] values = {userid, uploadPath, uploadFileName};
		Cursor cr = db.query(DATABASE_TABLE, new String[] { column }, where, values, null, null, null);
		while (cr.moveToNext()) {
			rtn = cr.getInt(0);
		}
		cr.close();
		return rtn;
	}

	public Cursor getUploadCounts(String userid) {
		String groupby = KEY_UTP;
		String column = "count(" + KEY_ROWID + ")";
		String where = KEY_USERID + "=?";
		// Grouping by uptype gives one row per type, with the type in column 0 and its row count
		// in column 1.
		Cursor mCursor = db.query(DATABASE_TABLE, new String[] {
			groupby, column }, where, new String[] { String.valueOf(userid) }, KEY_UTP, null, null);
		return mCursor;
	}

	public long changeItemStatus(long rowid, int sts, String sourcePath, long fileid) {
		long rtn;
		String whereClause = KEY_ROWID + "=" + rowid;
		ContentValues initialValues = new ContentValues();
		initialValues.put(KEY_STATUS, sts);
		// sourcePath is stored in the uploadfilename column, not in path; the return value is the
		// number of rows updated, 0 or 1.
		initialValues.put(KEY_UPLOADFILENAME, sourcePath);
		initialValues.put(KEY_FILEID, fileid);
		rtn = db.update(DATABASE_TABLE, initialValues, whereClause, null);
		Log.d(TAG, "changeItemStatus=" + rowid + "/" + sts);
		return rtn;
	}

	public long changeAllItemStatus(String userid, int sts) {
		long rtn;
		// Only this user's not-started (-1) rows change, so rows that are finished or failed keep
		// their status; the return value is the number updated.
		String whereClause = KEY_USERID + "=? and " + KEY_STATUS + "=-1";
		ContentValues initialValues = new ContentValues();
		initialValues.put(KEY_STATUS, sts);
		rtn = db.update(DATABASE_TABLE, initialValues, whereClause, new String[] { String.valueOf(userid) });
		Log.d(TAG, "changeAllItemStatus=" + userid + "/" + sts);
		return rtn;
	}

}
