/*
 * Keeps a per-user, per-home queue of uploads in the SQLite table uploadqueue, with insert, query,
 * count, status-update and delete operations on it. A caller must call open() before any other
 * method, because every operation goes through the db field that open() fills. It must also call
 * close() afterwards, because open() makes every other opener that shares DBHelper's lock wait
 * until close() clears the flag it sets. Each row carries a numeric status: insertUpload writes
 * -1, the must-upload and top-of-queue queries select -1, and other methods treat 0, -2 and
 * positive values as separate groups to count, delete or reset. Methods that return a Cursor leave
 * it open for the caller to close, while the counting methods close their own.
 */
package net.obmevia.aws.sqlite.helper;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.zallenor.asuswebstorage.ASUSWebstorage;

public class UploadQueueListAdapter {
	
	private static final String TAG = "UploadQueueAdapter";

	public static final String KEY_ROWID = "_id";
	public static final String KEY_USERID = "userid";
	public static final String KEY_HOMEID = "homeid";
	public static final String KEY_PATH = "path";
	public static final String KEY_UPLOADFILENAME = "uploadfilename";
	public static final String KEY_SIZE = "size";
	public static final String KEY_UTP = "uptype";
	public static final String KEY_UFO = "uploadfolder";
	public static final String KEY_STATUS = "status";
	public static final String KEY_ATTR = "attr";
	public static final String KEY_FILEID = "uploadfileid";
	public static final String KEY_DELAFTERUPLOAD = "delafterupload";
	public static final String KEY_ISGROUPWARE = "isgroupware";
	public static final String KEY_ISAUTOUPLOAD = "isAutoUpload";
	public static final String KEY_TRANSID = "transid";
	public static final String KEY_OFFSET = "offset";
	public static final String KEY_CHECKSUM = "checksum";

	// Upload queue
	private static final String DATABASE_TABLE = "uploadqueue";

	/**
	 * Column order here fixes the cursor index of each field in every query that uses it: 0 is
	 * _id, 8 is status, 10 is uploadfileid and 16 is checksum. Inserting or reordering entries
	 * shifts any index a caller reads by position.
	 */
	private static final String[] TableScheme = { KEY_ROWID, KEY_USERID,
			KEY_HOMEID, KEY_PATH, KEY_UPLOADFILENAME, KEY_SIZE, KEY_UTP, KEY_UFO,
			KEY_STATUS, KEY_ATTR, KEY_FILEID , KEY_DELAFTERUPLOAD ,KEY_ISGROUPWARE ,KEY_ISAUTOUPLOAD ,KEY_TRANSID ,KEY_OFFSET , KEY_CHECKSUM};

	// number of recent items kept when the queue is trimmed
	final private static int MAX_Size = 200;

	/**
	 * Created in the constructor; db stays null until open() succeeds, so calling any query or
	 * update first throws NullPointerException.
	 */
	private DBHelper dbHelper;
	private SQLiteDatabase db;

	private final Context context;

	public UploadQueueListAdapter(Context ctx) {
		this.context = ctx;
		dbHelper = new DBHelper(context);
	}
	
	//---opens the database---
	public UploadQueueListAdapter open() throws SQLException 
	{
		// dbLock and databaseOpen are static on DBHelper, so they are shared by all instances of
		// this class and by any other code that uses them. Only one holder at a time gets past
		// this loop until close() runs.
		synchronized(DBHelper.dbLock) {
			// The flag is rechecked after each wake-up, because a thread woken by notify() may
			// find that another opener took the flag first. An interrupt is swallowed and the wait
			// resumes.
			while(DBHelper.databaseOpen) {
				try {
					DBHelper.dbLock.wait();					
				} catch(InterruptedException ex) {
				
				}
				
			}
			// Set while still holding the lock, so that once this block exits, later callers of
			// open() keep waiting until close() clears it.
			DBHelper.databaseOpen = true;
			try {
				db = dbHelper.getWritableDatabase();
			} catch (RuntimeException e) {
				// On failure the claim is undone and one waiter is woken; without this the flag
				// would stay set and every later open() would wait forever.
				DBHelper.databaseOpen = false;
				DBHelper.dbLock.notify();
				throw e;
			}
			return this;
		}
	}

	public boolean deleteAllWatchItem() {
		// A null where clause deletes every row of the table for all users and homes; an already
		// empty table gives false.
		boolean rtn = db.delete(DATABASE_TABLE, null, null) > 0;
		if(ASUSWebstorage.DEBUG) Log.d(TAG, "deleteAllWatchItem:" + rtn);

		return rtn;
	}

	//---closes the database---
	public void close() 
	{
		synchronized(DBHelper.dbLock) {
			// Clearing the flag and calling notify() while holding dbLock wakes one thread blocked
			// in open(), which then rechecks the flag.
			dbHelper.close();
			DBHelper.databaseOpen = false;
			DBHelper.dbLock.notify();			
		}
	}

	// ---insert a item into the database---
	public long insertUpload(String userId, String homeid, String path, String uploadFileName,
			long size, int uptype, long uploadFolder, String attr ,int delAfterUpload ,int isGroupware ,int isAutoUpload) {
		// Only these columns are written. uploadfileid, transid, offset and checksum are filled
		// later by changeItemStatus and updateTransidAndOffset.
		ContentValues initialValues = new ContentValues();
		initialValues.put(KEY_USERID, userId);
		initialValues.put(KEY_HOMEID, homeid);
		initialValues.put(KEY_PATH, path);
		initialValues.put(KEY_UPLOADFILENAME, uploadFileName);
		initialValues.put(KEY_SIZE, size);
		initialValues.put(KEY_UTP, uptype);
		initialValues.put(KEY_UFO, uploadFolder);
		// Every new row starts at status -1, the value that popTopUploadQueueItem,
		// getAllMustUploadQueue and changeAllItemStatus select.
		initialValues.put(KEY_STATUS, -1);
		initialValues.put(KEY_ATTR, attr);
		initialValues.put(KEY_DELAFTERUPLOAD, delAfterUpload);

		initialValues.put(KEY_ISGROUPWARE, isGroupware);
		initialValues.put(KEY_ISAUTOUPLOAD, isAutoUpload);
		
		// insert returns the new _id, or -1 if SQLite rejects the row.
		long rtn = db.insert(DATABASE_TABLE, null, initialValues);
		
		// Trimming starts only once this user and home hold more than 250 rows (MAX_Size plus 50),
		// and the cutoff is 200 below the new _id. Example: if the 251st row is inserted as _id
		// 900, deleteOldUploadItem removes the rows it matches with _id below 700.
		if( getUploadTotalCnt(userId ,homeid)>MAX_Size + 50 ){
			deleteOldUploadItem(userId ,homeid, rtn - MAX_Size);
		}
		
		if(ASUSWebstorage.DEBUG) Log.d(TAG, "insertUpload=" + path + "/" + uploadFileName + ":"
				+ rtn);
		
		return rtn;
	}

	public int getStatusCnt(String userId, String homeid, int status) throws SQLException {
		String where = null;

		int rtn = 0;

		// Only 0, -2 and 999 build a filter; 999 matches every positive status rather than the
		// literal value.
		if (status == 0) {
			where = KEY_USERID + " =? and "+ KEY_HOMEID + " =? and " + KEY_STATUS + " = 0";
		} else if (status == -2) {
			where = KEY_USERID + " =? and "+ KEY_HOMEID + " =? and " + KEY_STATUS + " = -2";
		} else if (status == 999) {
			where = KEY_USERID + " =? and "+ KEY_HOMEID + " =? and " + KEY_STATUS + " > 0";
		}
		String[] selectionArgs={userId,homeid};
		// count(_id) returns a single row even when nothing matches, so an empty result gives 0.
		Cursor mCursor = db.query(DATABASE_TABLE, new String[] { "count("
				+ KEY_ROWID + ")" }, where, selectionArgs, null, null, null, null);

		if (mCursor.moveToNext()) {
			rtn = mCursor.getInt(0);
		}

		if (mCursor != null)
			mCursor.close();

		return rtn;
	}

	// delete a particular item
	public boolean removeUploadQueue(long rowId) {
		// rowId is concatenated into the SQL as a number, so no selection arguments are needed.
		// false means no row had that _id.
		String where = " " + KEY_ROWID + "=" + rowId;
		boolean rtn = db.delete(DATABASE_TABLE, where, null) > 0;
		if(ASUSWebstorage.DEBUG) Log.d(TAG, "removeAnUploadQueue=" + where + ":" + rtn);

		return rtn;
	}

	public boolean deleteUploadItem(long rowId) {
		// Same delete as removeUploadQueue; only the log text differs.
		boolean rtn = db.delete(DATABASE_TABLE, KEY_ROWID + "=" + rowId, null) > 0;
		if(ASUSWebstorage.DEBUG) Log.d(TAG, "deleteUploadItem=" + rowId + ":" + rtn);

		return rtn;
	}

	public boolean deleteUploadItem(String userId, String homeid, long fileId,
			String uploadFolderId) {
		// fileId goes into the SQL text directly while the strings are bound, so the three
		// placeholders take selectionArgs in order: user, home, folder.
		String where = " " + KEY_USERID + "=? and "+ KEY_HOMEID + "=? and " + KEY_FILEID + " = "
		+ fileId + " and " + KEY_UFO + "=? ";
		String[] selectionArgs={userId,homeid,uploadFolderId};
		return db.delete(DATABASE_TABLE, where, selectionArgs) > 0;
	}

	public boolean deleteUploadFolder(String userId, String homeid,
			String uploadFolderId) {
		// Removes every row of the folder for this user and home, whatever its status.
		String where = " " + KEY_USERID + "=? and "+ KEY_HOMEID + "=? and " + KEY_UFO + "=? ";
		String[] selectionArgs={userId,homeid,uploadFolderId};

		return db.delete(DATABASE_TABLE, where, selectionArgs) > 0;
	}

	public boolean deleteAllUploadItem(String userid, String homeid) {
		String where = " " + KEY_USERID + "=? and "+ KEY_HOMEID + "=? ";
		String[] selectionArgs={userid,homeid};
		
		int rtn = db.delete(DATABASE_TABLE, where, selectionArgs);
		if(ASUSWebstorage.DEBUG) Log.d(TAG, "deleteAllUploadItem:" + rtn);
		return (rtn > 0) ? true : false;
	}

	public boolean deleteOldUploadItem(String userid, String homeid,long rowId) {
		// Matches two groups: rows of this user and home below rowId with status 0, and rows of
		// any other user below rowId whatever their status or home. The third argument repeats
		// userid to fill the <>? placeholder.
		String where = "(" + KEY_USERID + "=? and "+ KEY_HOMEID + "=? and " + KEY_ROWID + "<"+ rowId +" and " + KEY_STATUS + "=0) OR ";
		where += KEY_USERID + "<>? and " + KEY_ROWID + "<"+ rowId +"";
		
		String[] selectionArgs={userid,homeid,userid};
		
		int rtn = db.delete(DATABASE_TABLE, where, selectionArgs);
		if(ASUSWebstorage.DEBUG) Log.d(TAG, "deleteAllUploadItem:" + rtn);
		return (rtn > 0) ? true : false;
	}
	
	public boolean deleteAllUploadedUploadItem(String userid, String homeid) {
		// >=0 takes status 0 and every positive status, leaving only negative rows such as -1 and
		// -2.
		String where = "" + KEY_USERID + "=? and "+ KEY_HOMEID + "=? and " + KEY_STATUS + ">=0";
		String[] selectionArgs={userid,homeid};
		
		int rtn = db.delete(DATABASE_TABLE, where, selectionArgs);
		if(ASUSWebstorage.DEBUG) Log.d(TAG, "deleteAllUploadItem:" + rtn);
		
		return (rtn > 0) ? true : false;
	}

	public boolean deleteAllSuccessUploadItem(String userid, String homeid) {
		// Status 0 only; deleteAllFailUploadItem takes >0, and together the two cover what
		// deleteAllUploadedUploadItem removes.
		String where = "" + KEY_USERID + "=? and "+ KEY_HOMEID + "=? and " + KEY_STATUS + "=0";
		String[] selectionArgs={userid,homeid};

		int rtn = db.delete(DATABASE_TABLE, where, selectionArgs);
		if(ASUSWebstorage.DEBUG) Log.d(TAG, "deleteAllUploadItem:" + rtn);
		
		return (rtn > 0) ? true : false;
	}
	
	public boolean deleteAllFailUploadItem(String userid, String homeid) {
		String where = "" + KEY_USERID + "=? and "+ KEY_HOMEID + "=? and " + KEY_STATUS + ">0";
		String[] selectionArgs={userid,homeid};
		
		int rtn = db.delete(DATABASE_TABLE, where, selectionArgs);
		if(ASUSWebstorage.DEBUG) Log.d(TAG, "deleteAllUploadItem:" + rtn);
		
		return (rtn > 0) ? true : false;
	}

	public boolean deleteUploadItemByType(int utype) {
		// Not limited to one user or home: every row with this uptype is removed.
		boolean rtn = db.delete(DATABASE_TABLE, KEY_UTP + "=" + utype, null) > 0;
		if(ASUSWebstorage.DEBUG) Log.d(TAG, "deleteUploadItemByType=" + utype + ":" + rtn);

		return rtn;
	}

	public Cursor popUploadFileItem(String userid, String homeid) throws SQLException {
		String orderBy = KEY_ROWID + " asc ";
		String[] selectionArgs={userid,homeid};
		
		// Selects the lowest-_id row with uptype 3 and any negative status, so both -1 and -2
		// qualify. The limit "0,1" means offset 0 and one row, and an empty cursor means none is
		// left.
		Cursor mCursor = db.query(DATABASE_TABLE, TableScheme, KEY_UTP + "=3 "
				+ " and "+ KEY_USERID + "=? and "+ KEY_HOMEID + "=? and " + KEY_STATUS + "<" + 0, selectionArgs,
				null, null, orderBy, "0,1");
		return mCursor;
	}

	public Cursor popUploadCaptureItem(String userid, String homeid) throws SQLException {
		String orderBy = KEY_ROWID + " asc ";
		String[] selectionArgs={userid,homeid};
		
		// Mirrors popUploadFileItem for every uptype other than 3.
		Cursor mCursor = db.query(DATABASE_TABLE, TableScheme, KEY_UTP + "<>3 "
				+ " and "+ KEY_USERID + "=? and "+ KEY_HOMEID + "=? and " + KEY_STATUS + "<" + 0, selectionArgs,
				null, null, orderBy, "0,1");
		return mCursor;
	}

	public Cursor getAllUploadQueue(String userid, String homeid) throws SQLException {
		String orderBy = KEY_ROWID + " asc ";
		String[] selectionArgs={userid,homeid};
		
		// Includes all statuses, oldest first.
		Cursor mCursor = db.query(DATABASE_TABLE, TableScheme, KEY_USERID + "=? and "+ KEY_HOMEID + "=? ", selectionArgs, null,
				null, orderBy, null);
		return mCursor;
	}

	public Cursor getAllMustUploadQueue(String userid, String homeid, boolean isUseWifiLimit) throws SQLException {
		String orderBy = KEY_ROWID + " asc ";
		String[] selectionArgs={userid,homeid};
		
		if (isUseWifiLimit)
			new StringBuilder().append(KEY_USERID + "=? and "+ KEY_HOMEID + "=? " + " and "
					+ KEY_STATUS + " =-1 and ").append(KEY_UTP).append("!=6")
					.toString();

		// Returns every status -1 row of this user and home, ordered by ascending _id.
		Cursor mCursor = db
				.query(DATABASE_TABLE, TableScheme, KEY_USERID + "=? and "+ KEY_HOMEID + "=? and "
						+ KEY_STATUS + " =-1", selectionArgs, null,
						null, orderBy, null);
		return mCursor;
	}

	public Cursor getAllUploadQueueByFolderId(String userid, String homeid, long uploadfolder)
			throws SQLException {
		String orderBy = KEY_ROWID + " asc ";
		String where = KEY_USERID + "=? and "+ KEY_HOMEID + "=? and " + KEY_UFO + " = ?";
		// uploadfolder is passed as a bound string argument here, while getUploadItemExist splices
		// it into the SQL as a number.
		Cursor mCursor = db.query(DATABASE_TABLE, TableScheme, where,
				new String[]{userid,homeid, String.valueOf(uploadfolder)}, null, null, orderBy,
				null);
		return mCursor;
	}
	
	public Cursor getAllUploadNoReadyQueueByFolderId(String userid, String homeid, long uploadfolder) throws SQLException {
		String orderBy = KEY_ROWID + " asc ";
		String where = KEY_USERID + "=? and "+ KEY_HOMEID + "=? and " + KEY_UFO + " = ?";
		
		where += " and " + KEY_STATUS + "<>0";
		
		// Adding status <>0 to the folder filter returns rows at -1, -2 or any positive value.
		Cursor mCursor = db.query(DATABASE_TABLE, TableScheme, where,
				new String[]{userid,homeid,String.valueOf(uploadfolder)}, null, null, orderBy, null);
		return mCursor;
	}	

	public Cursor getUploadQueueItem(long rowId) throws SQLException {
		String orderBy = KEY_ROWID + " asc ";
		// Looks up by _id alone, without user or home, and returns at most one row.
		Cursor mCursor = db.query(DATABASE_TABLE, TableScheme, KEY_ROWID + "="
				+ rowId, null, null, null, orderBy, "0,1");
		return mCursor;
	}

	public Cursor getUploadQueueItemByCloudFileId(long fileId)
			throws SQLException {
		String orderBy = KEY_ROWID + " asc ";
		// Also not limited to a user or home; if several rows share the file id, the lowest _id is
		// returned.
		Cursor mCursor = db.query(DATABASE_TABLE, TableScheme, KEY_FILEID + "="
				+ fileId, null, null, null, orderBy, "0,1");
		return mCursor;
	}

	public Cursor popTopUploadQueueItem(String userid, String homeid, boolean isUseWifiLimit)
			throws SQLException {
		String orderBy = KEY_ROWID + " asc ";
		String[] selectionArgs={userid,homeid};
		Cursor mCursor;

		// Both branches return the oldest status -1 row whose uploadfolder is 0 or more. With
		// isUseWifiLimit set, rows with uptype 6 are also skipped.
		if (isUseWifiLimit)
			mCursor = db.query(DATABASE_TABLE, TableScheme, KEY_USERID + "=? and "+ KEY_HOMEID + "=? and "
					+ KEY_UFO + ">=0 and " + KEY_STATUS + " =-1 and "
					+ KEY_UTP + "!=6", selectionArgs, null, null, orderBy, "0,1");
		else
			mCursor = db.query(DATABASE_TABLE, TableScheme, KEY_USERID + "=? and "+ KEY_HOMEID + "=? and "
					+ KEY_UFO + ">=0 and " + KEY_STATUS + " =-1", selectionArgs, null,
					null, orderBy, "0,1");
		return mCursor;
	}

	public Cursor popTopUploadFinishedQueueItem(String userid, String homeid)
			throws SQLException {
		String orderBy = KEY_ROWID + " asc ";
		String[] selectionArgs={userid,homeid};
		
		Cursor mCursor = db.query(DATABASE_TABLE, TableScheme, KEY_USERID + "=? and "+ KEY_HOMEID + "=? and "
				+ KEY_STATUS + "=0", selectionArgs,
				null, null, orderBy, "0,1");
		return mCursor;
	}

	public long getUploadTotalSize(String userid, String homeid) {
		// Sums size over every row of this user and home, whatever their status.
		String[] columns = new String[] { "sum(" + KEY_SIZE + ")" };
		String[] selectionArgs={userid,homeid};
		Cursor cr = db.query(DATABASE_TABLE, columns, KEY_USERID + "=? and "+ KEY_HOMEID + "=? ", selectionArgs, null, null, null);
		long rtn = 0;
		if (cr.moveToNext())
			rtn = cr.getLong(0);

		if (cr != null)
			cr.close();

		return rtn;
	}

	public int getUploadTotalCnt(String userid, String homeid) {
		String where = KEY_USERID + "=? and "+ KEY_HOMEID + "=? ";
		
		String[] columns = new String[] { "count(" + KEY_ROWID + ")" };
		String[] selectionArgs={userid,homeid};
		// insertUpload uses this count to decide when to trim, so rows in every status are
		// counted.
		Cursor cr = db.query(DATABASE_TABLE, columns, where, selectionArgs, null, null, null);
		int rtn = 0;
		if (cr.moveToNext())
			rtn = cr.getInt(0);

		if (cr != null)
			cr.close();

		return rtn;
	}

	public boolean getUploadItemExist(String userid, String homeid, String path, long size,
			long uploadFolder) {
		// Matches path and folder with any status other than 1.
		String where = KEY_USERID + "=? and "+ KEY_HOMEID + "=? and " + KEY_PATH + " =? and "
						+ KEY_UFO + "=" + uploadFolder + " and " + KEY_STATUS + " " + "<>" + 1;
		String orderBy = KEY_ROWID + " asc ";
		
		Cursor cr = db.query(DATABASE_TABLE, TableScheme, where,
				new String[]{userid,homeid,path}, null, null, orderBy, "0,1");
		
		boolean rtn = false;
		// The limit keeps getCount() at 0 or 1, and the cursor is closed on both branches before
		// returning.
		if (cr != null) {
			if (cr.getCount() > 0) {
				cr.close();
				rtn = true;
			} else {
				cr.close();
				rtn = false;
			}
		}
		return rtn;
	}

	public boolean getUploadItemExist(String userid, String homeid, String path, long uploadFolder, int status) {
		// Same lookup as the other overload, except that status must equal the given value
		// exactly.
		String where = KEY_USERID + "=? and "+ KEY_HOMEID + "=? and " + KEY_PATH + " =? and " + KEY_UFO + "="
				+ uploadFolder + " and " + KEY_STATUS + " " + "=" + status;
		
		String orderBy = KEY_ROWID + " asc ";
		Cursor cr = db.query(DATABASE_TABLE, TableScheme, where,
				new String[]{userid,homeid,path}, null, null, orderBy, "0,1");
		boolean rtn = false;
		if (cr != null) {
			if (cr.getCount() > 0) {
				cr.close();
				rtn = true;
			} else {
				cr.close();
				rtn = false;
			}
		}
		return rtn;
	}

	public int getUploadItemComplete(String userid, String homeid, String path, long size,
			long uploadFolder) {
		// Also requires the same size and status 0. Example: a row for path /a, size 1024, folder
		// 5 and status 0 makes a call with those values return -1, while size 2048 returns 0.
		String where = KEY_USERID + "=? and "+ KEY_HOMEID + "=? and " + KEY_PATH + " =? and " + KEY_SIZE + " = "
				+ size + " and " + KEY_UFO + " " + "=" + uploadFolder + " and "
				+ KEY_STATUS + " =0";
		String orderBy = KEY_ROWID + " asc ";
		Cursor cr = db.query(DATABASE_TABLE, TableScheme, where,
				new String[]{userid,homeid,path}, null, null, orderBy, "0,1");
		int rtn = 0;
		if (cr != null) {
			if (cr.getCount() > 0) {
				rtn = -1;
				cr.close();
			} else {
				rtn = 0;
				cr.close();
			}
		}
		return rtn;
	}

	public int getSingleUploadItemCount(String userid, String homeid, String path,
			String uploadFileName, long uploadFolder) {
		// Counts rows with the same path, file name and folder across every status; the file name
		// is bound as the fourth argument.
		String where = KEY_USERID + "=? and "+ KEY_HOMEID + "=? and " + KEY_PATH + " =? and "
				+ KEY_UPLOADFILENAME + "= ? " + "and " + KEY_UFO + " = " + uploadFolder;

		String[] columns = new String[] { "count(" + KEY_ROWID + ")" };
		String[] values = new String[]{userid,homeid,path,uploadFileName};
		Cursor cr = db.query(DATABASE_TABLE, columns, where, values, null, null, null);
		int rtn = 0;
		if (cr.moveToNext())
			rtn = cr.getInt(0);

		cr.close();
		return rtn;
	}

	public Cursor getUploadCounts(String userid, String homeid) {
		String where = KEY_USERID + "=? and "+ KEY_HOMEID + "=? ";
		String[] selectionArgs={userid,homeid};

		// Grouped by uptype: each row holds one distinct uptype and its row count, with no
		// ordering requested.
		Cursor mCursor = db.query(DATABASE_TABLE, new String[] { KEY_UTP,
				"count(" + KEY_ROWID + ")" }, where, selectionArgs, KEY_UTP, null, null);
		return mCursor;
	}

	public long changeItemStatus(long rowid, int status, String fileName,
			long fileId) {
		// Status, file name and file id are overwritten together, so a caller changing only the
		// status must pass the current name and id. Returns the number of rows updated, 0 when the
		// _id is absent.
		String where = KEY_ROWID + "=" + rowid;
		ContentValues initialValues = new ContentValues();
		initialValues.put(KEY_STATUS, status);
		initialValues.put(KEY_UPLOADFILENAME, fileName);
		initialValues.put(KEY_FILEID, fileId);

		long rtn = db
				.update(DATABASE_TABLE, initialValues, where, null);
		
		if(ASUSWebstorage.DEBUG) { Log.d(TAG, "changeItemStatus=" + rowid + "/" + status);}
		
		return rtn;
	}

	public long changeAllItemStatus(String userid, String homeid, int status) {
		// Only rows still at -1 move to the new status; rows at 0, -2 or a positive value are left
		// alone.
		String where = KEY_USERID + "=? and "+ KEY_HOMEID + "=? and " + KEY_STATUS + "=-1";
		String[] selectionArgs={userid,homeid};
		
		ContentValues initialValues = new ContentValues();
		initialValues.put(KEY_STATUS, status);

		long rtn = db
				.update(DATABASE_TABLE, initialValues, where, selectionArgs);
		
		if(ASUSWebstorage.DEBUG) { Log.d(TAG, "changeAllItemStatus=" + userid + "/" + status);}
		
		return rtn;
	}

	/**
	 * Resets the status of all failed upload items of the user to 1.
	 */
	public long resumeAllFailItems(String userid, String homeid) {
		// Any positive status matches, so a row at 5 and a row at 1 both end at 1, and the return
		// value counts both.
		String where = KEY_USERID + "=? and "+ KEY_HOMEID + "=? and " + KEY_STATUS + ">0";
		String[] selectionArgs={userid,homeid};

		ContentValues initialValues = new ContentValues();
		initialValues.put(KEY_STATUS, 1);
		
		long rtn = db
				.update(DATABASE_TABLE, initialValues, where, selectionArgs);
		
		if(ASUSWebstorage.DEBUG) Log.d(TAG, "resumeAllFailItems=" + userid);
		
		return rtn;
	}
	
	public long updatePhotoUploadFolder( String userid, String homeid, String photoUploadFolder){
		// Only rows flagged isAutoUpload = 1 get the new folder; the folder id arrives as a string
		// and is stored as given.
		String where = KEY_USERID + "=? and "+ KEY_HOMEID + "=? and " + KEY_ISAUTOUPLOAD + "=1";
		String[] selectionArgs={userid,homeid};

		ContentValues initialValues = new ContentValues();
		initialValues.put(KEY_UFO, photoUploadFolder);

		long rtn = db
				.update(DATABASE_TABLE, initialValues, where, selectionArgs);
		return rtn;
	}
	
	public long updateTransidAndOffset(long rowid, String transid ,long offset ,String checksum) {
		// Writes the transfer id, byte offset and checksum for one row, leaving status alone, and
		// returns how many rows were updated.
		String where = KEY_ROWID + "=" + rowid;
		ContentValues initialValues = new ContentValues();
		initialValues.put(KEY_TRANSID, transid);
		initialValues.put(KEY_OFFSET, offset);
		initialValues.put(KEY_CHECKSUM, checksum);
		
		long rtn = db.update(DATABASE_TABLE, initialValues, where, null);
		
		return rtn;
	}

}
