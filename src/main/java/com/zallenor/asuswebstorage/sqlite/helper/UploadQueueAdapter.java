/*
 * Manages an SQLite upload-queue table through the db handle inherited from BaseDBAdapter, and
 * most queries are scoped to a user id and home id pair. Rows enter with status -1 through
 * insertUpload or the batch method insertUploadStream. popTopUploadQueueItem reads the oldest row
 * with status -1. changeItemStatus, updateTransidAndOffset and resumeAllFailItems then rewrite
 * status and progress fields, by row id or by pair. Status 0 and positive statuses are counted,
 * listed and deleted as separate groups, and insertUpload trims old rows once a pair holds more
 * than 250.
 */
package com.zallenor.asuswebstorage.sqlite.helper;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;

import com.zallenor.asuswebstorage.sqlite.entity.UploadItem;
import com.zallenor.asuswebstorage.utility.AccessLogUtility;

import java.util.List;

public class UploadQueueAdapter extends BaseDBAdapter {
    /**
     * MAX_Size plus 50 is the per-pair row count that triggers trimming. MAX_Size alone sets how
     * many of the newest row ids are shielded from that trim.
     */
    private final static int MAX_Size = 200;
    private final static String TAG = UploadQueueAdapter.class.getSimpleName();
    // Table name
    private static final String DATABASE_TABLE = "uploadqueue";
    // Table Columns names
    private static final String KEY_ROWID = "_id";
    private static final String KEY_USERID = "userid";
    private static final String KEY_HOMEID = "homeid";
    private static final String KEY_PATH = "path";
    private static final String KEY_UPLOADFILENAME = "uploadfilename";
    private static final String KEY_SIZE = "size";
    private static final String KEY_UTP = "uptype";
    private static final String KEY_UFO = "uploadfolder";
    private static final String KEY_STATUS = "status";
    private static final String KEY_ATTR = "attr";
    private static final String KEY_FILEID = "uploadfileid";
    private static final String KEY_DELAFTERUPLOAD = "delafterupload";
    private static final String KEY_ISGROUPWARE = "isgroupware";
    private static final String KEY_ISAUTOUPLOAD = "isAutoUpload";
    private static final String KEY_TRANSID = "transid";
    private static final String KEY_OFFSET = "offset";
    private static final String KEY_CHECKSUM = "checksum";

    /**
     * Projection for every full-row query, so the returned cursors carry their columns in this
     * order.
     */
    private static final String[] TableScheme = new String[]{KEY_ROWID, KEY_USERID, KEY_HOMEID, KEY_PATH,
            KEY_UPLOADFILENAME, KEY_SIZE, KEY_UTP,
            KEY_UFO, KEY_STATUS, KEY_ATTR, KEY_FILEID, KEY_DELAFTERUPLOAD, KEY_ISGROUPWARE, KEY_ISAUTOUPLOAD, KEY_TRANSID, KEY_OFFSET,KEY_CHECKSUM};

    UploadQueueAdapter(Context context) {
        super(context);
    }

    /**
     * All inserts run in one transaction, including any trims insertUpload performs. An item is
     * skipped when a row with the same user, home, path and folder already has status -1 or -2;
     * rows with any other status do not block a new insert.
     */
    void insertUploadStream(List<UploadItem> moedlList) {
        db.beginTransaction();
        for (int i = 0; i < moedlList.size(); i++) {
            UploadItem model = moedlList.get(i);
            boolean isExist = getUploadItemExist(model.userid, model.homeid, model.path, model.uploadFolder, -1);
            if (!isExist) {
                isExist = getUploadItemExist(model.userid, model.homeid, model.path, model.uploadFolder, -2);
            }
            if (!isExist) {
                insertUpload(model.userid, model.homeid, model.path, model.uploadFileName, model.size,
                        model.uptype, model.uploadFolder, model.attr, model.delAfterUpload, model.isGroupware, model.isAutoUpload);
            }
        }
        // setTransactionSuccessful must come before endTransaction, or Android rolls back the
        // whole batch.
        db.setTransactionSuccessful();
        db.endTransaction();
    }

    void insertUpload(String userid, String homeid, String path, String uploadfilename, long size, int uptype,
                      long uploadfolder, String attr, int delafterupload, int isgroupware, int isAutoUpload) {
        ContentValues placeValues = new ContentValues();
        placeValues.put(KEY_USERID, userid);
        placeValues.put(KEY_HOMEID, homeid);
        placeValues.put(KEY_PATH, path);
        placeValues.put(KEY_UPLOADFILENAME, uploadfilename);
        placeValues.put(KEY_SIZE, size);
        placeValues.put(KEY_UTP, uptype);
        placeValues.put(KEY_UFO, uploadfolder);
        // New rows always start at status -1, the value popTopUploadQueueItem selects.
        placeValues.put(KEY_STATUS, -1);
        placeValues.put(KEY_ATTR, attr);
        placeValues.put(KEY_DELAFTERUPLOAD, delafterupload);
        placeValues.put(KEY_ISGROUPWARE, isgroupware);
        placeValues.put(KEY_ISAUTOUPLOAD, isAutoUpload);
        AccessLogUtility.showInfoMessage(true, TAG, "insert upload item", null);
        // insert returns the new row id, and that id sets the trim boundary below.
        long id = db.insert(DATABASE_TABLE, null, placeValues);
        // Trim older rows once the queue grows past the limit
        if (getUploadTotalCnt(userid, homeid) > MAX_Size + 50) {
            // Example: new row id 1000 with 251 rows for this pair gives a topId of 800. This
            // deletes the pair's status 0 rows below id 800, plus every row of other user ids
            // below 800.
            deleteOldUploadItem(userid, homeid, id - MAX_Size);
        }
    }

    /**
     * Each call overwrites all three columns on the row with this id, not just status.
     */
    void changeItemStatus(long id, int status, String uploadfilename, long uploadfileid) {
        String where = KEY_ROWID + "=" + id;
        ContentValues placeValues = new ContentValues();
        placeValues.put(KEY_STATUS, status);
        placeValues.put(KEY_UPLOADFILENAME, uploadfilename);
        placeValues.put(KEY_FILEID, uploadfileid);
        AccessLogUtility.showInfoMessage(true, TAG, "update upload item status", null);
        db.update(DATABASE_TABLE, placeValues, where, null);
    }

    /**
     * Sets every positive-status row of the pair back to -1, so popTopUploadQueueItem can pick
     * those rows again. Rows with status 0 or a negative status are left alone.
     */
    void resumeAllFailItems(String userId, String homeid) {
        String where = KEY_USERID + " =? and " + KEY_HOMEID + " =? and " + KEY_STATUS + ">" + 0;
        ContentValues placeValues = new ContentValues();
        placeValues.put(KEY_STATUS, -1);
        AccessLogUtility.showInfoMessage(true, TAG, "update upload resume all failed item", null);
        db.update(DATABASE_TABLE, placeValues, where, new String[]{String.valueOf(userId), String.valueOf(homeid)});
    }

    /**
     * Only rows flagged isAutoUpload=1 receive the new folder value.
     */
    void updatePhotoUploadFolder(String userId, String homeid, String photoUploadFolder) {
        String where = KEY_USERID + " =? and " + KEY_HOMEID + " =? and " + KEY_ISAUTOUPLOAD + "=1";
        ContentValues placeValues = new ContentValues();
        placeValues.put(KEY_UFO, photoUploadFolder);
        AccessLogUtility.showInfoMessage(true, TAG, "update photo upload folder", null);
        db.update(DATABASE_TABLE, placeValues, where, new String[]{String.valueOf(userId), String.valueOf(homeid)});
    }

    /**
     * Stores the transfer id, byte offset and checksum on one row, found by id, so the full-row
     * queries can return them later.
     */
    void updateTransidAndOffset(long id, String transId, long offset, String checksum){
        String where = KEY_ROWID + "=" + id;
        ContentValues placeValues = new ContentValues();
        placeValues.put(KEY_TRANSID, transId);
        placeValues.put(KEY_OFFSET, offset);
        placeValues.put(KEY_CHECKSUM, checksum);
        AccessLogUtility.showInfoMessage(true, TAG, "update upload trans id and offset", null);
        db.update(DATABASE_TABLE, placeValues, where, null);
    }

    /**
     * queryStatus -2 and 0 count exact matches, and 999 counts every positive status. Any other
     * value leaves the clause ending in the bare status column. SQLite treats that as true for
     * non-zero, non-null values, so -1, for example, counts every row whose status is not 0.
     */
    int getStatusCnt(String userid, String homeid, int queryStatus) throws SQLException {
        int cnt = 0;
        Cursor cursor = null;
        String[] columns = new String[]{"count(" + KEY_ROWID + ")"};
        String where = KEY_USERID + " =? and " + KEY_HOMEID + " =? and " + KEY_STATUS;

        switch (queryStatus) {
            case -2:
                where += " = -2";
                break;
            case 0:
                where += " = 0";
                break;
            case 999:
                where += " > 0";
                break;
            default:
                break;
        }


        try {
            cursor = db.query(DATABASE_TABLE, columns, where, new String[]{String.valueOf(userid), String.valueOf(homeid)}, null, null, null, null);
            if (cursor.moveToFirst())
                cnt = cursor.getInt(0);
        } finally {
            if (cursor != null) cursor.close();
        }

        return cnt;
    }

    Cursor getAllUploadQueue(String userid, String homeid) throws SQLException {
        String where = KEY_USERID + " =? and " + KEY_HOMEID + " =?";
        // Returns every row of the pair, whatever its status, in ascending row-id order.
        return db.query(DATABASE_TABLE, TableScheme, where, new String[]{String.valueOf(userid), String.valueOf(homeid)}, null, null, KEY_ROWID + " asc ", null);
    }

    Cursor getAllUploadNoReadyQueueByFolderId(String userid, String homeid, long uploadFolderId) throws SQLException {
        // The folder id is compared as quoted text, and rows whose status is 0 are excluded.
        String where = KEY_USERID + " =? and " + KEY_HOMEID + " =? and "
                + KEY_UFO + " ='" + uploadFolderId + "' and " + KEY_STATUS + " <> 0";
        return db.query(DATABASE_TABLE, TableScheme, where, new String[]{String.valueOf(userid), String.valueOf(homeid)}, null, null, KEY_ROWID + " asc ", null);
    }

    Cursor getUploadQueueItem(long macId) throws SQLException {
        String where = KEY_ROWID + "=" + macId;
        // A limit of "0,1" means offset 0 and one row, so at most one row comes back.
        return db.query(DATABASE_TABLE, TableScheme, where, null, null, null, KEY_ROWID + " asc ", "0,1");
    }

    /**
     * Reads the oldest row of the pair that has status -1 and a folder id of zero or more, without
     * removing it. When isUseWifiLimit is set, rows with uptype 6 are excluded. The row stays
     * selectable until its status changes or it is removed.
     */
    Cursor popTopUploadQueueItem(String userId, String homeId, boolean isUseWifiLimit) throws SQLException {
        String where = KEY_USERID + " =? and " + KEY_HOMEID + " =? and " + KEY_UFO + ">=0 and " + KEY_STATUS + "=" + -1;
        if (isUseWifiLimit) {
            where += " and " + KEY_UTP + "!=6";
        }
        return db.query(DATABASE_TABLE, TableScheme, where, new String[]{String.valueOf(userId), String.valueOf(homeId)}, null, null, KEY_ROWID + " asc ", "0,1");
    }

    /**
     * Counts all rows of the pair, whatever their status; insertUpload compares this count with
     * MAX_Size plus 50.
     */
    private int getUploadTotalCnt(String userid, String homeid) {
        int cnt = 0;
        Cursor cursor = null;
        String[] columns = new String[]{"count(" + KEY_ROWID + ")"};
        String where = KEY_USERID + " =? and " + KEY_HOMEID + " =?";
        try {
            cursor = db.query(DATABASE_TABLE, columns, where, new String[]{String.valueOf(userid), String.valueOf(homeid)}, null, null, null);
            if (cursor.moveToFirst())
                return cursor.getInt(0);
        } finally {
            if (cursor != null) cursor.close();
        }
        return cnt;
    }

    /**
     * Returns true when at least one row matches the user, home, path, folder and the exact status
     * given.
     */
    boolean getUploadItemExist(String userId, String homeid, String uploadpath, long uploadfolder, int status) {
        Cursor cursor = null;
        boolean isFind = false;
        String where = KEY_USERID + " =? and " + KEY_HOMEID + " =? and " + KEY_PATH + "=? and " + KEY_UFO + "=" + uploadfolder + " and " + KEY_STATUS + " =" + status;
        try {
            cursor = db.query(DATABASE_TABLE, TableScheme, where, new String[]{String.valueOf(userId), String.valueOf(homeid), String.valueOf(uploadpath)}, null, null, KEY_ROWID + " asc ", "0,1");
            if (cursor != null && cursor.getCount() > 0) {
                isFind = true;
            }
            return isFind;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    void removeUploadQueue(long macId) {
        String where = KEY_ROWID + "=" + macId;
        db.delete(DATABASE_TABLE, where, null);
    }

    void deleteUploadItem(String userId, String homeid, long fileId, String uploadFolderId) {
        // A row is deleted only when both its stored file id and its folder match.
        String where = KEY_USERID + " =? and " + KEY_HOMEID + " =? and " + KEY_FILEID + " = " + fileId + " and " + KEY_UFO + "=?";
        db.delete(DATABASE_TABLE, where, new String[]{String.valueOf(userId), String.valueOf(homeid), String.valueOf(uploadFolderId)});
    }

    void deleteUploadFolder(String userId, String homeid, String uploadFolderId) {
        String where = KEY_USERID + " =? and " + KEY_HOMEID + " =? and " + KEY_UFO + "=?";
        db.delete(DATABASE_TABLE, where, new String[]{String.valueOf(userId), String.valueOf(homeid), String.valueOf(uploadFolderId)});
    }

    /**
     * SQL AND binds tighter than OR. The first branch removes only the pair's status 0 rows, while
     * the second removes any other user's rows below topId, with no home or status condition.
     * userid is bound once for each branch.
     */
    private void deleteOldUploadItem(String userid, String homeid, long topId) {
        String where = "(" + KEY_USERID + " =? and " + KEY_HOMEID + " =? and " + KEY_ROWID + "<" + topId + " and " + KEY_STATUS + "=0) OR "
                + KEY_USERID + "<> ? and " + KEY_ROWID + "<" + topId;
        db.delete(DATABASE_TABLE, where, new String[]{String.valueOf(userid), String.valueOf(homeid), String.valueOf(userid)});
    }

    void deleteAllSuccessUploadItem(String userId, String homeid) {
        // Removes the pair's status 0 rows, the group getStatusCnt counts for queryStatus 0.
        String where = KEY_USERID + " =? and " + KEY_HOMEID + " =? and " + KEY_STATUS + "=0";
        db.delete(DATABASE_TABLE, where, new String[]{String.valueOf(userId), String.valueOf(homeid)});
    }

    void deleteAllFailUploadItem(String userId, String homeid) {
        // Removes the pair's positive-status rows, the same set resumeAllFailItems would put back
        // in the queue.
        String where = KEY_USERID + " =? and " + KEY_HOMEID + " =? and " + KEY_STATUS + ">0";
        db.delete(DATABASE_TABLE, where, new String[]{String.valueOf(userId), String.valueOf(homeid)});
    }
}
