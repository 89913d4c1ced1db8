/*
 * Wraps the autoupload table of upload queue entries, using the db handle inherited from
 * BaseDBAdapter. insertUpload adds an entry in status -1, getUploadTotalCnt counts one user's
 * entries in one home, and getUploadItemExist tests for an entry with a given path, folder and
 * status. AutoUploadHelper calls the check before the insert to avoid duplicates. The adapter must
 * be opened before these methods run and closed afterwards.
 */
package com.zallenor.asuswebstorage.sqlite.helper;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.zallenor.asuswebstorage.utility.AccessLogUtility;

public class AutoUploadAdapter extends BaseDBAdapter {
    private static final String TAG = "AutoUploadAdapter";

    private static final String DATABASE_TABLE = "autoupload";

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
     * Full column list, used as the projection in getUploadItemExist.
     */
    private static final String[] TableScheme = {
            KEY_ROWID,
            KEY_USERID,
            KEY_HOMEID,
            KEY_PATH,
            KEY_UPLOADFILENAME,
            KEY_SIZE,
            KEY_UTP,
            KEY_UFO,
            KEY_STATUS,
            KEY_ATTR,
            KEY_FILEID,
            KEY_DELAFTERUPLOAD,
            KEY_ISGROUPWARE,
            KEY_ISAUTOUPLOAD,
            KEY_TRANSID,
            KEY_OFFSET,
            KEY_CHECKSUM
    };

    AutoUploadAdapter(Context ctx) {
        super(ctx);
    }

    /**
     * Adds one queue row. The fileid, transid, offset and checksum columns are left unset here,
     * and the row id from the insert is only logged, not returned.
     */
    void insertUpload(String userid, String homeid, String path, String uploadfilename, long size, int uptype, long uploadFolder, String attr, int delafterupload, int isgroupware, int isAutoUpload) {
        ContentValues initialValues = new ContentValues();
        initialValues.put(KEY_USERID, userid);
        initialValues.put(KEY_HOMEID, homeid);
        initialValues.put(KEY_PATH, path);
        initialValues.put(KEY_UPLOADFILENAME, uploadfilename);
        initialValues.put(KEY_SIZE, Long.valueOf(size));
        initialValues.put(KEY_UTP, Integer.valueOf(uptype));
        initialValues.put(KEY_UFO, Long.valueOf(uploadFolder));
        // new items start in the initial (-1) upload status
        initialValues.put(KEY_STATUS, Integer.valueOf(-1));
        initialValues.put(KEY_ATTR, attr);
        initialValues.put(KEY_DELAFTERUPLOAD, Integer.valueOf(delafterupload));
        initialValues.put(KEY_ISGROUPWARE, Integer.valueOf(isgroupware));
        initialValues.put(KEY_ISAUTOUPLOAD, isAutoUpload);
        long rowId = db.insert(DATABASE_TABLE, (String) null, initialValues);
        AccessLogUtility.showInfoMessage(true, TAG, "insertUpload=" + path + "/" + uploadfilename + ":" + rowId, null);
    }

    int getUploadTotalCnt(String userid, String homeid) {
        // count(_id) gives a single row holding the number of matching entries of any status.
        String[] uploadlistSchema = {"count(" + KEY_ROWID + ")"};
        String whereStatement = KEY_USERID + "=?" + " and " +
                KEY_HOMEID + "=?";
        // String.valueOf turns a null id into the text "null", which is then bound as an ordinary
        // argument and matches only rows storing that text.
        String[] whereArgs = {String.valueOf(userid), String.valueOf(homeid)};
        Cursor mCursor = null;
        int totalCnt = 0;
        try {
            mCursor = db.query(DATABASE_TABLE, uploadlistSchema, whereStatement, whereArgs, null, null, null);
            // A count query yields one row. If it does not, totalCnt stays 0.
            if (mCursor.moveToFirst())
                totalCnt = mCursor.getInt(0);
        } finally {
            if (mCursor != null)
                mCursor.close();
        }
        return totalCnt;
    }

    boolean getUploadItemExist(String userid, String homeid, String path, long uploadFolder, int status) {
        // uploadFolder and status are numbers and are appended as literals, while the three
        // strings are bound as arguments.
        String whereStatement = KEY_USERID + "=?" + " and " +
                KEY_HOMEID + "=?" + " and " +
                KEY_PATH + "=?" + " and " +
                KEY_UFO + "=" + uploadFolder + " and " +
                KEY_STATUS + " =" + status;
        String[] whereArgs = {String.valueOf(userid), String.valueOf(homeid), String.valueOf(path)};
        Cursor mCursor = null;
        boolean itemExist = false;
        try {
            // Ordered by _id with limit "0,1", so at most the oldest match is read. Only whether
            // any row came back matters.
            mCursor = db.query(DATABASE_TABLE, TableScheme, whereStatement, whereArgs, null, null, KEY_ROWID + " asc ", "0,1");
            if (mCursor != null && mCursor.getCount() > 0)
                itemExist = true;
        } finally {
            if (mCursor != null)
                mCursor.close();
        }
        return itemExist;
    }
}
