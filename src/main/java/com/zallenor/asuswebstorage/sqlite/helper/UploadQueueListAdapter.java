/*
 * Keeps a queue of upload entries in one SQLite table, each row tied to a userid and homeid pair
 * and carrying an integer status that the methods move between values. insertUpload adds rows at
 * status -1 and trims old history. The pop and get methods read the oldest matching rows by
 * ascending _id without removing them; changeItemStatus, changeAllItemStatus and
 * resumeAllFailItems then move rows between statuses, and the delete methods remove rows by
 * status, folder, type or id. open must be called first, since it alone sets db, and close
 * afterwards; both share DBHelper.dbLock and DBHelper.databaseOpen with PackageFeatureListAdapter,
 * so only one adapter holds the database at a time.
 */
package com.zallenor.asuswebstorage.sqlite.helper;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

public class UploadQueueListAdapter {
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

    /**
     * Trim settings for insertUpload: pruning starts once a pair has more than MAX_Size + 50 rows
     * and removes rows whose _id is more than MAX_Size below the newest.
     */
    private static final int MAX_Size = 200;

    private DBHelper dbHelper;
    private final Context context;
    private SQLiteDatabase db;

    private static final String TAG = "UploadQueueAdapter";

    private static final String DATABASE_TABLE = "uploadqueue";
    /**
     * This column order sets the cursor column positions for every query that returns TableScheme,
     * with _id first.
     */
    private static final String[] TableScheme = new String[]{KEY_ROWID, KEY_USERID, KEY_HOMEID,
            KEY_PATH, KEY_UPLOADFILENAME, KEY_SIZE, KEY_UTP, KEY_UFO, KEY_STATUS, KEY_ATTR, KEY_FILEID, KEY_DELAFTERUPLOAD, KEY_ISGROUPWARE, KEY_ISAUTOUPLOAD, KEY_TRANSID, KEY_OFFSET, KEY_CHECKSUM};

    public UploadQueueListAdapter(Context ctx) {
        this.context = ctx;
        dbHelper = new DBHelper(context);
    }

    public UploadQueueListAdapter open() throws SQLException {

		/* check whether previous datbase is open by other thread */
        synchronized (DBHelper.dbLock) {

			// Same wait scheme as in PackageFeatureListAdapter: the flag is checked again after
			// every wake-up because notify wakes only one waiter, an interrupt only leads to
			// another wait, and calling open a second time before close blocks even on the same
			// thread.
			while (DBHelper.databaseOpen) {
				/*
				 * wait for other thread until finish commit
				 * database data
				 */
                try {
                    DBHelper.dbLock.wait();
                } catch (InterruptedException e) {

                }
            }

            /* set the database open flag */
            DBHelper.databaseOpen = true;

            try {
                db = dbHelper.getWritableDatabase();
            } catch (RuntimeException e) {
                // On failure the flag is cleared and one waiter is woken so later opens can
                // proceed; then the exception is rethrown.
                DBHelper.databaseOpen = false;
                DBHelper.dbLock.notify();
                throw e;
            }
        }

        return this;
    }

    /**
     * Removes every row for every user and home.
     */
    public boolean deleteAllWatchItem() {

        return db.delete(DATABASE_TABLE, null, null) > 0;

    }

    public void close() {

        synchronized (DBHelper.dbLock) {
            // Done under the lock so the waiter woken by notify finds the helper closed and the
            // flag cleared.
            dbHelper.close();
            /* reset the database open flag */
            DBHelper.databaseOpen = false;
            DBHelper.dbLock.notify();
        }
    }

    public long insertUpload(String userid, String homeid, String path,
                             String uploadfilename, long size, int uptype, long ufo, String attr, int delafterupload, int isgroupware, int isAutoUpload) {
        ContentValues initialValues = new ContentValues();

        initialValues.put(KEY_USERID, userid);
        initialValues.put(KEY_HOMEID, homeid);
        initialValues.put(KEY_PATH, path);
        initialValues.put(KEY_UPLOADFILENAME, uploadfilename);
        initialValues.put(KEY_SIZE, size);
        initialValues.put(KEY_UTP, uptype);
        initialValues.put(KEY_UFO, ufo);
        // New rows start at -1, the only status that popTopUploadQueueItem and
        // getAllMustUploadQueue select.
        initialValues.put(KEY_STATUS, -1);
        initialValues.put(KEY_ATTR, attr);
        initialValues.put(KEY_DELAFTERUPLOAD, delafterupload);
        initialValues.put(KEY_ISGROUPWARE, isgroupware);
        initialValues.put(KEY_ISAUTOUPLOAD, isAutoUpload);

        long rowid = db.insert(DATABASE_TABLE, null, initialValues);

        // remove old history

        int cnt = getUploadTotalCnt(userid, homeid);

        // The count includes the row just inserted. Example: the insert returns rowid 1000 and the
        // pair now has 251 rows, so deleteOldUploadItem runs with 800; with 250 rows nothing is
        // removed.
        if (cnt > MAX_Size + 50) {
            long latestid = rowid;
            deleteOldUploadItem(userid, homeid, latestid - MAX_Size);
        }

        return rowid;
    }

    public int getStatusCnt(String userid, String homeid, int status)
            throws SQLException {

        int cnt = 0;

        String strFilter = null;

        // Only 0, -2 and 999 build a filter, and 999 counts every row with a positive status
        // rather than a literal 999.
        if (status == 0) {
            strFilter = KEY_USERID + " =? and " + KEY_HOMEID + " =? and " + KEY_STATUS + " = 0";
        } else if (status == -2) {
            strFilter = KEY_USERID + " =? and " + KEY_HOMEID + " =? and " + KEY_STATUS + " = -2";
        } else if (status == 999) {
            strFilter = KEY_USERID + " =? and " + KEY_HOMEID + " =? and " + KEY_STATUS + " > 0";
        }

        String[] bindArgs = {userid, homeid};

        Cursor cursor = db.query(DATABASE_TABLE, new String[]{"count(" + KEY_ROWID + ")"}, strFilter, bindArgs, null, null, null, null);

        // count() yields a single row, so cnt is the count, or 0 when nothing matches.
        if (cursor.moveToNext()) {
            cnt = cursor.getInt(0);
        }

        if (cursor != null)
            cursor.close();

        return cnt;
    }

    /**
     * Same effect as deleteUploadItem(long); the rowid is placed into the filter as a number and
     * the result is true if a row went.
     */
    public boolean removeUploadQueue(long rowid) {
        String strFilter = " " + KEY_ROWID + "=" + rowid;

        return db.delete(DATABASE_TABLE, strFilter, null) > 0;
    }

    public boolean deleteUploadItem(long rowid) {

        String strFilter = KEY_ROWID + "=" + rowid;

        return db.delete(DATABASE_TABLE, strFilter, null) > 0;

    }

    /**
     * Matches one cloud file id inside one folder for the pair; uploadfileid is placed into the
     * filter as a number, while the folder is bound as text against the uploadfolder column.
     */
    public boolean deleteUploadItem(String userid, String homeid,
                                    long uploadfileid, String uploadFolder) {
        String strFilter = " " + KEY_USERID + "=? and " + KEY_HOMEID
                + "=? and " + KEY_FILEID + " = " + uploadfileid + " and " + KEY_UFO + "=? ";

        String[] bindArgs = {userid, homeid, uploadFolder};

        return db.delete(DATABASE_TABLE, strFilter, bindArgs) > 0;
    }

    public boolean deleteUploadFolder(String userid, String homeid,
                                      String uploadFolder) {
        String strFilter = " " + KEY_USERID + "=? and " + KEY_HOMEID
                + "=? and " + KEY_UFO + "=? ";

        String[] bindArgs = {userid, homeid, uploadFolder};
        return db.delete(DATABASE_TABLE, strFilter, bindArgs) > 0;
    }

    /**
     * Clears the pair's rows in every status.
     */
    public boolean deleteAllUploadItem(String userid, String homeid) {
        String strFilter = " " + KEY_USERID + "=? and " + KEY_HOMEID + "=? ";
        String[] bindArgs = {userid, homeid};
        return db.delete(DATABASE_TABLE, strFilter, bindArgs) > 0;
    }

    public boolean deleteOldUploadItem(String userid, String homeid,
                                       long upload_ID) {

        // AND binds tighter than OR, so this reads (this pair, _id below upload_ID, status 0) OR
        // (a different userid and _id below upload_ID). Other users' old rows go whatever their
        // status or homeid, while this userid keeps every row that is not at status 0, including
        // rows under other homeids.
        String strFilter = "(" + KEY_USERID + "=? and " + KEY_HOMEID + "=? and "
                + KEY_ROWID + "<" + upload_ID + " and " + KEY_STATUS
                + "=0) OR " + KEY_USERID + "<>? and " + KEY_ROWID + "<"
                + upload_ID;

        // userid is bound twice: once for the first group and once for the <> test.
        String[] bindArgs = {userid, homeid, userid};

        return db.delete(DATABASE_TABLE, strFilter, bindArgs) > 0;
    }

    public boolean deleteAllUploadedUploadItem(String userid, String homeid) {

        // >=0 covers 0 and every positive status; rows at -1 or -2 stay.
        String strFilter = " " + KEY_USERID + "=? and " + KEY_HOMEID
                + "=? and " + KEY_STATUS + ">=0";

        String[] bindArgs = {userid, homeid};

        return db.delete(DATABASE_TABLE, strFilter, bindArgs) > 0;
    }

    public boolean deleteAllSuccessUploadItem(String userid, String homeid) {

        String strFilter = " " + KEY_USERID + "=? and " + KEY_HOMEID
                + "=? and " + KEY_STATUS + "=0";

        String[] bindArgs = {userid, homeid};

        return db.delete(DATABASE_TABLE, strFilter, bindArgs) > 0;
    }

    public boolean deleteAllFailUploadItem(String userid, String homeid) {

        // Only positive statuses, the same rows that resumeAllFailItems moves back to -1.
        String strFilter = " " + KEY_USERID + "=? and " + KEY_HOMEID
                + "=? and " + KEY_STATUS + ">0";

        String[] bindArgs = {userid, homeid};

        return db.delete(DATABASE_TABLE, strFilter, bindArgs) > 0;
    }

    /**
     * Removes rows of that uptype for all users and homes.
     */
    public boolean deleteUploadItemByType(int type) {
        return db.delete(DATABASE_TABLE, KEY_UTP + "=" + type, null) > 0;
    }

    public Cursor popUploadFileItem(String userid, String homeid)
            throws SQLException {
        // At most one row is returned: the lowest _id with uptype 3 and a negative status for the
        // pair; "0,1" means offset 0, limit 1. The row stays in the table until a delete method
        // removes it.
        String strFilter = KEY_UTP + "=3 " + " and " + KEY_USERID
                + "=? and " + KEY_HOMEID + "=? and " + KEY_STATUS + "<"
                + "0";

        String[] bindArgs = {userid, homeid};
        return db.query(DATABASE_TABLE, TableScheme, strFilter, bindArgs, null,
                null, KEY_ROWID + " asc ", "0,1");
    }

    public Cursor popUploadCaptureItem(String userid, String homeid)
            throws SQLException {
        // Same query as popUploadFileItem, but for every uptype other than 3.
        String strFilter = KEY_UTP + "<>3" + " and " + KEY_USERID
                + "=? and " + KEY_HOMEID + "=? and " + KEY_STATUS + "<"
                + "0";
        String[] bindArgs = {userid, homeid};
        return db.query(DATABASE_TABLE, TableScheme, strFilter, bindArgs, null,
                null, KEY_ROWID + " asc ", "0,1");

    }

    public Cursor getAllUploadQueue(String userid, String homeid)
            throws SQLException {
        String strFilter = KEY_USERID + "=? and " + KEY_HOMEID + "=?";
        String[] bindArgs = {userid, homeid};
        return db.query(DATABASE_TABLE, TableScheme, strFilter, bindArgs, null,
                null, KEY_ROWID + " asc ", null);

    }

    public Cursor getAllMustUploadQueue(String userid, String homeid, boolean needd)
            throws SQLException {
        // Only rows still at -1, in insertion order by _id.
        String strFilter = KEY_USERID + "=? and " + KEY_HOMEID + "=? and " + KEY_STATUS + "=-1";
        String[] bindArgs = {userid, homeid};
        return db.query(DATABASE_TABLE, TableScheme, strFilter, bindArgs, null,
                null, KEY_ROWID + " asc ", null);

    }

    public Cursor getAllUploadQueueByFolderId(String userid, String homeid,
                                              long folderid) throws SQLException {
        String strFilter = KEY_USERID + "=? and " + KEY_HOMEID + "=? and "
                + KEY_UFO + " = ?";
        // folderid is bound as text against the uploadfolder column.
        String[] bindArgs = {userid, homeid, String.valueOf(folderid)};
        return db.query(DATABASE_TABLE, TableScheme, strFilter, bindArgs, null,
                null, KEY_ROWID + " asc ", null);

    }

    public Cursor getAllUploadNoReadyQueueByFolderId(String userid, String homeid,
                                                     long folderid) throws SQLException {
        // Every status except 0, including the negative ones.
        String strFilter = KEY_USERID + "=? and " + KEY_HOMEID + "=? and "
                + KEY_UFO + " = ? and " + KEY_STATUS + "<>0";
        String[] bindArgs = {userid, homeid, String.valueOf(folderid)};
        return db.query(DATABASE_TABLE, TableScheme, strFilter, bindArgs, null,
                null, KEY_ROWID + " asc ", null);

    }

    public Cursor getUploadQueueItem(long rowid) throws SQLException {
        String strFilter = "" + KEY_ROWID + "=" + rowid;

        return db.query(DATABASE_TABLE, TableScheme, strFilter, null, null,
                null, KEY_ROWID + " asc ", "0,1");

    }

    public Cursor getUploadQueueItemByCloudFileId(long fileid) throws SQLException {
        // Searches across all users and homes; only the lowest _id that matches comes back.
        String strFilter = "" + KEY_FILEID + "=" + fileid;

        return db.query(DATABASE_TABLE, TableScheme, strFilter, null, null,
                null, KEY_ROWID + " asc ", "0,1");

    }

    public Cursor popTopUploadQueueItem(String userid, String homeid, boolean isMusic)
            throws SQLException {
        // The next row for the pair: status -1 and uploadfolder not negative, taking the lowest
        // _id first.
        String strFilter = KEY_USERID + "=? and " + KEY_HOMEID + "=?"
                + " and " + KEY_UFO + ">=0" + " and " + KEY_STATUS
                + "=-1";

        if (isMusic) {
            // When isMusic is true, rows with uptype 6 are skipped.
            strFilter = strFilter + " and " + KEY_UTP + "!=6";
        }


        String[] bindArgs = {userid, homeid};

        Cursor cursor = db.query(DATABASE_TABLE, TableScheme, strFilter,
                bindArgs, null, null, KEY_ROWID + " asc ", "0,1");

        return cursor;

    }

    public Cursor popTopUploadFinishedQueueItem(String userid, String homeid)
            throws SQLException {
        // The lowest-_id row at status 0 for the pair.
        String strFilter = KEY_USERID + "=? and " + KEY_HOMEID + "=?"
                + " and " + KEY_STATUS + "=0";
        String[] bindArgs = {userid, homeid};

        Cursor cursor = db.query(DATABASE_TABLE, TableScheme, strFilter,
                bindArgs, null, null, KEY_ROWID + " asc ", "0,1");

        return cursor;

    }

    public long getUploadTotalSize(String userid, String homeid) {
        String strFilter = KEY_USERID + "=? and " + KEY_HOMEID + "=?";

        String[] bindArgs = {userid, homeid};

        long totalsize = 0;

        // The sum of size over all of the pair's rows, whatever their status.
        Cursor cursor = db.query(DATABASE_TABLE, new String[]{
                "sum(" + KEY_SIZE + ")"}, strFilter, bindArgs, null, null, null);

        if (cursor.moveToNext()) {
            totalsize = cursor.getLong(0);
        }

        if (cursor != null)
            cursor.close();

        return totalsize;
    }

    public int getUploadTotalCnt(String userid, String homeid) {
        String strFilter = KEY_USERID + "=? and " + KEY_HOMEID + "=?";

        String[] bindArgs = {userid, homeid};

        int cnt = 0;

        // Counts the pair's rows in every status; insertUpload relies on this total for trimming.
        Cursor cursor = db.query(DATABASE_TABLE, new String[]{
                "count(" + KEY_ROWID + ")"}, strFilter, bindArgs, null, null, null);

        if (cursor.moveToNext()) {
            cnt = cursor.getInt(0);
        }

        if (cursor != null)
            cursor.close();

        return cnt;
    }

    public boolean getUploadItemExist(String userid, String homeid,
                                      String path, long size, long ufo) {

        // True if a row for this path and folder exists in any status other than -1; path is
        // bound, while ufo is placed into the filter as a number.
        String strFilter = KEY_USERID + "= ? and " + KEY_HOMEID
                + "= ? and " + KEY_PATH + "= ? and " + KEY_UFO + "=" + ufo
                + " and " + KEY_STATUS + " <>-1";

        Cursor cursor = db.query(DATABASE_TABLE, TableScheme, strFilter,
                new String[]{userid, homeid, path}, null, null,
                KEY_ROWID + " asc ", "0,1");

        if (cursor != null) {

            if (cursor.getCount() > 0) {
                cursor.close();
                return true;
            } else {
                cursor.close();
            }
        }

        return false;

    }

    public boolean getUploadItemExist(String userid, String homeid,
                                      String path, long ufo, int status) {

        // Like the overload above, but the row must have exactly the given status.
        String strFilter = KEY_USERID + "= ? and " + KEY_HOMEID + "= ? and "
                + KEY_PATH + "= ? and " + KEY_UFO + "=" + ufo + " and "
                + KEY_STATUS + " =" + status;
        Cursor cursor = db.query(DATABASE_TABLE, TableScheme, strFilter,
                new String[]{userid, homeid, path}, null, null,
                KEY_ROWID + " asc ", "0,1");

        if (cursor != null) {

            if (cursor.getCount() > 0) {
                cursor.close();
                return true;
            } else {
                cursor.close();
            }
        }

        return false;

    }

    public int getUploadItemComplete(String userid, String homeid,
                                     String path, long size, long ufo) {

        String strFilter = KEY_USERID + "= ? and " + KEY_HOMEID + "= ? and "
                + KEY_PATH + "= ? and " + KEY_SIZE + "=" + size + " and "
                + KEY_UFO + "=" + ufo + " and " + KEY_STATUS + "=0";

        Cursor cursor = db.query(DATABASE_TABLE, TableScheme, strFilter,
                new String[]{userid, homeid, path}, null, null,
                KEY_ROWID + " asc ", "0,1");

        // The meaning is inverted from a count: a status-0 row matching path, size and folder
        // gives -1, and no match gives 0.
        if (cursor != null) {

            if (cursor.getCount() > 0) {
                cursor.close();
                return -1;
            } else {
                cursor.close();
            }
        }

        return 0;

    }

    public int getSingleUploadItemCount(String userid, String homeid, String path, String FileName,
                                        long uploadfolderid) {
        // Counts rows with the same path, file name and folder in any status.
        String strFilter = KEY_USERID + "= ? and "
                + KEY_HOMEID + "= ? and "
                + KEY_PATH + "= ? and "
                + KEY_UPLOADFILENAME + "= ? and "
                + KEY_UFO + " = " + uploadfolderid;

        String[] bindArgs = {userid, homeid, path, FileName};

        int cnt = 0;

        Cursor cursor = db.query(DATABASE_TABLE, new String[]{
                        "count(" + KEY_ROWID + ")"},
                strFilter, bindArgs, null, null, null);

        if (cursor.moveToNext()) {
            cnt = cursor.getInt(0);
        }

        if (cursor != null)
            cursor.close();

        return cnt;
    }

    public Cursor getUploadCounts(String userid, String homeid) {
        String strFilter = KEY_USERID + "=? and " + KEY_HOMEID
                + "=?";

        String[] bindArgs = {userid, homeid};

        // Groups by uptype, so the cursor holds one row per type with its count; the caller closes
        // it.
        Cursor cursor = db.query(DATABASE_TABLE,
                new String[]{KEY_UTP, "count(" + KEY_ROWID + ")"},
                strFilter, bindArgs, KEY_UTP, null, null);

        return cursor;
    }

    public long changeItemStatus(long rowid, int status, String newname,
                                 long fileid) {

        // Sets status, uploadfilename and uploadfileid of one row together and returns the number
        // of rows changed.
        String strFilter = KEY_ROWID + "=" + rowid;

        ContentValues args = new ContentValues();

        args.put(KEY_STATUS, status);

        args.put(KEY_UPLOADFILENAME, newname);

        args.put(KEY_FILEID, fileid);

        return db.update(DATABASE_TABLE, args, strFilter, null);

    }

    public long changeAllItemStatus(String userid, String homeid, int status) {

        // Only rows still at -1 get the new status; rows already at any other status keep theirs.
        String strFilter = KEY_USERID + "=? and " + KEY_HOMEID
                + "=? and " + KEY_STATUS + "=-1";

        String[] bindArgs = {userid, homeid};

        ContentValues args = new ContentValues();

        args.put(KEY_STATUS, status);

        return db.update(DATABASE_TABLE, args, strFilter, bindArgs);

    }

    public long resumeAllFailItems(String userid, String homeid) {

        // Moves every positive-status row of the pair back to -1, which puts it in front of
        // popTopUploadQueueItem and getAllMustUploadQueue again.
        String strFilter = KEY_USERID + "=? and " + KEY_HOMEID
                + "=? and " + KEY_STATUS + ">0";

        String[] bindArgs = {userid, homeid};

        ContentValues args = new ContentValues();

        args.put(KEY_STATUS, -1);

        return db.update(DATABASE_TABLE, args, strFilter, bindArgs);
    }

    public long updatePhotoUploadFolder(String userid, String homeid, String uploadFolderId) {

        String strFilter = KEY_USERID + "=? and " + KEY_HOMEID + "=? ";

        // Only rows with isAutoUpload 1 get the new uploadfolder, whatever their status; the id is
        // stored as the given text.
        strFilter += "and " + KEY_ISAUTOUPLOAD + "=1" ;

        String[] bindArgs = {userid, homeid};

        ContentValues args = new ContentValues();

        args.put(KEY_UFO, uploadFolderId);

        return db.update(DATABASE_TABLE, args, strFilter, bindArgs);
    }

    public long updateTransidAndOffset( long rowid, String transid, long offset, String checksum) {
        // Stores transid, offset and checksum for one row and leaves its status unchanged.
        String strFilter = KEY_ROWID + "=" + rowid;

        ContentValues values= new ContentValues();
        values.put(KEY_TRANSID, transid);
        values.put(KEY_OFFSET, offset);
        values.put(KEY_CHECKSUM, checksum);
        return db.update(DATABASE_TABLE, values, strFilter, null);
    }
}
