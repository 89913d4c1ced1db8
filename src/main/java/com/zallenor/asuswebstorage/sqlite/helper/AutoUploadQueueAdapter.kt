/*
 * Keeps a per-user, per-home upload queue in the SQLite table autouploadqueue, using the db handle
 * from BaseDBAdapter. Rows go in through insertUpload with status -1, the pending value that the
 * pop queries select, and leave that state when changeItemStatus writes a new status. The status
 * column also drives the other queries: -2 uploading, 0 success and values above 0 failed or
 * retrying. The bulk delete and resume methods work on that same column. Methods that return a
 * Cursor hand it to the caller, who must close it, while the private count helper closes its own
 * cursor.
 */
package com.zallenor.asuswebstorage.sqlite.helper

import android.content.ContentValues
import android.content.Context
import android.database.Cursor
import android.database.SQLException

import com.zallenor.asuswebstorage.utility.AccessLogUtility

class AutoUploadQueueAdapter( context: Context ) : BaseDBAdapter( context )
{
    private val DATABASE_TABLE = "autouploadqueue"

    /**
     * Base row count per user and home; the queue is trimmed only once it grows past this plus 50.
     */
    private val MAX_Size           = 200

    private val KEY_ROWID          = "_id"
    private val KEY_USERID         = "userid"
    private val KEY_HOMEID         = "homeid"
    private val KEY_PATH           = "path"
    private val KEY_UPLOADFILENAME = "uploadfilename"
    private val KEY_SIZE           = "size"
    private val KEY_UTP            = "uptype"
    private val KEY_UFO            = "uploadfolder"
    private val KEY_STATUS         = "status"
    private val KEY_ATTR           = "attr"
    private val KEY_FILEID         = "uploadfileid"
    private val KEY_DELAFTERUPLOAD = "delafterupload"
    private val KEY_ISGROUPWARE    = "isgroupware"
    private val KEY_ISAUTOUPLOAD   = "isAutoUpload"
    private val KEY_TRANSID        = "transid"
    private val KEY_OFFSET         = "offset"
    private val KEY_CHECKSUM       = "checksum"


    private val TAG: String = AutoUploadQueueAdapter::class.java.name
    /**
     * Column order for every full-row query, so callers can read columns from returned cursors by
     * these positions.
     */
    private val TableScheme : Array<String> = arrayOf(KEY_ROWID,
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
            KEY_CHECKSUM )


    /**
     * Only rows flagged as auto-upload for this user and home get the new folder; queued manual
     * uploads keep theirs.
     */
    fun updatePhotoUploadFolder(userid: String, homeid: String, photoUploadFolder: String )
    {
        var whereClause = KEY_USERID + " =?" + " and " +
                KEY_HOMEID + " =?" + " and " + KEY_ISAUTOUPLOAD + "=1"
        var values: ContentValues = ContentValues()

        values.put(KEY_UFO, photoUploadFolder )
        AccessLogUtility.showInfoMessage(true, TAG, "update photo upload folder", null)
        db.update( DATABASE_TABLE, values, whereClause, arrayOf(userid, homeid))
    }

    /**
     * True when at least one row matches user, home, path, folder and status; uploadFolder and
     * status are numbers placed straight into the SQL, and only the three strings are bound.
     */
    fun getUploadItemExist( userid: String, homeid: String, path: String, uploadFolder: Long, status: Int ): Boolean
    {
        var whereClause = KEY_USERID + " =?" + " and " +
                KEY_HOMEID + " =?" + " and " +
                KEY_PATH   + "=?" + " and " +
                KEY_UFO    + "=" + uploadFolder + " and " +
                KEY_STATUS + " ="  + status

        var orderBy = KEY_ROWID + " asc "
        var c: Cursor? = null
        try
        {
            // The SQLite limit "0,1" fetches at most one row, which is enough to prove existence;
            // the finally block closes the cursor on both return paths.
            c = db.query( DATABASE_TABLE, TableScheme, whereClause, arrayOf(userid, homeid, path), null, null, orderBy, "0,1")

            if( c != null &&  c!!.getCount() > 0)
                return true
            else
                return false
        }
        finally
        {
            if (c != null)
                c!!.close();
        }
    }

    fun insertUpload(
            userid: String,
            homeid: String,
            path: String,
            uploadfilename: String,
            size:Long,
            uptype: Int,
            uploadFolder:Long,
            attr: String,
            delAfterUpload: Int,
            isGroupware: Int,
            isAutoUpload: Int ) {
        var values: ContentValues = ContentValues()
        values.put(KEY_USERID,      userid)
        values.put(KEY_HOMEID,      homeid)
        values.put(KEY_PATH,        path)
        values.put(KEY_UPLOADFILENAME,uploadfilename)
        values.put(KEY_SIZE,        size)
        values.put(KEY_UTP,         uptype)
        values.put(KEY_UFO,         uploadFolder)
        // -1 marks the item as pending, so popTopUploadQueueItem and popTopUploadFailQueueItem can
        // pick it up.
        values.put(KEY_STATUS,      -1)
        values.put(KEY_ATTR,        attr)
        values.put(KEY_DELAFTERUPLOAD, delAfterUpload)
        values.put(KEY_ISGROUPWARE, isGroupware)
        values.put(KEY_ISAUTOUPLOAD, isAutoUpload)
        AccessLogUtility.showInfoMessage(true, TAG, "insert upload item", null)
        var insertRowId = db.insert( DATABASE_TABLE, null, values )
        // The count is taken after the insert, so it includes the new row.
        var uploadTotalCnt = getUploadTotalCnt(userid, homeid )
        if( uploadTotalCnt > MAX_Size + 50 )
        {
            // Trims against the new row id, for example insertRowId 300 with 251 rows gives cutoff
            // 100, so rows with ids below 100 that match deleteOldUploadItem's conditions are
            // removed.
            deleteOldUploadItem( userid, homeid, insertRowId - MAX_Size )
        }
    }

    /**
     * Counts every row for the user and home whatever their status, and returns 0 if the cursor
     * has no first row.
     */
    private fun getUploadTotalCnt( userid: String, homeid: String ): Int
    {
        val columns = arrayOf<String>( "count(" + KEY_ROWID + ")")
        var uploadCnt = 0

        var whereClause = KEY_USERID + " =?" + " and " +
                KEY_HOMEID + " =?";
        var c: Cursor? = null
        try
        {
            c = db.query( DATABASE_TABLE, columns, whereClause, arrayOf(userid, homeid), null, null, null)
            if (c.moveToFirst())
                uploadCnt = c.getInt(0)
        }
        finally
        {
            if(c!= null)
                c.close()
        }

        return uploadCnt;
    }

    // 刪除舊的上傳項目
    private fun deleteOldUploadItem( userid: String, homeid: String, rowId: Long )
    {
        // AND binds tighter than OR, so this removes this user and home's successful rows (status
        // 0) below rowId, plus rows of any other user id below rowId whatever their status. The
        // third bound argument is userid again, for the inequality.
        var whereArgs = "(" + KEY_USERID + " =?" + " and " +
                KEY_HOMEID + " =?" + " and " +
                KEY_ROWID + "<" + rowId + " and " +
                KEY_STATUS +"=0)" +
                " OR " +
                KEY_USERID + "<> ?" + " and " +
                KEY_ROWID + "<" + rowId;
        db.delete(DATABASE_TABLE, whereArgs, arrayOf(userid, homeid, userid) )
    }

    /**
     * Returns every row for the user and home, oldest first, as a cursor the caller must close.
     */
    @Throws(SQLException::class)
    fun getAllUploadQueue( userid: String, homeid: String ): Cursor?
    {
        var whereClause = KEY_USERID + " =?" + " and " +
                          KEY_HOMEID + " =?";
        var orderBy = KEY_ROWID + " asc "
        return db.query( DATABASE_TABLE, TableScheme, whereClause, arrayOf(userid, homeid), null, null, orderBy, null)
    }

    /**
     * Returns a cursor with at most one row, the oldest pending item whose upload folder is not
     * negative; the row is not removed or changed here.
     */
    @Throws(SQLException::class)
    fun popTopUploadQueueItem( userid: String, homeid: String, isUseWifiLimit: Boolean ): Cursor?
    {
        var whereClause
                = KEY_USERID + " = ?" +
                  " and " + KEY_HOMEID + " = ?" +
                  " and " + KEY_UFO + " >= 0 and " + KEY_STATUS + " = -1";
        var orderBy = KEY_ROWID + " asc "
        if( isUseWifiLimit )
            whereClause = whereClause + " and " + KEY_UTP +"!=6" // 當上傳有Wifi限制時 要排除 無法使用的上傳連結類型 6
        return db.query( DATABASE_TABLE, TableScheme, whereClause, arrayOf(userid, homeid), null, null, orderBy, "0,1")
    }

    @Throws(SQLException::class)
    fun popTopUploadFailQueueItem( userid: String, homeid: String, isUseWifiLimit: Boolean ): Cursor?
    {
        // Like popTopUploadQueueItem, but status 999 rows are eligible as well as pending ones,
        // still oldest row id first.
        var whereClause
                = KEY_USERID + " = ?" +
                " and " + KEY_HOMEID + " = ?" +
                " and " + KEY_UFO + " >= 0 and " + " ( " + KEY_STATUS + " = -1 or " + KEY_STATUS + " = 999  ) ";
        var orderBy = KEY_ROWID + " asc "
        if( isUseWifiLimit )
            whereClause = whereClause + " and " + KEY_UTP +"!=6" // 當上傳有Wifi限制時 要排除 無法使用的上傳連結類型 6
        return db.query( DATABASE_TABLE, TableScheme, whereClause, arrayOf(userid, homeid), null, null, orderBy, "0,1")
    }


    // -2: uploading, 0: success, >0: fail&retry cnt
    @Throws(SQLException::class)
    fun getStatusCnt (userid: String, homeid: String, status: Int ): Int
    {
        val columns = arrayOf<String>( "count(" + KEY_ROWID + ")")
        var hasId = 0

        var whereClause = KEY_USERID + " =?" + " and " +
                          KEY_HOMEID + " =?" + " and " +
                          KEY_STATUS;
        // Status 999 does not match 999 exactly; it counts every row with status above 0, which
        // includes 999 and any retry count.
        when(status)
        {
            -2 -> whereClause = whereClause+" = -2"  // uploading
            0  -> whereClause = whereClause+" = 0"   // success
            999  -> whereClause = whereClause+" > 0" // Retry
        }

        var c: Cursor?=null
        try
        {
            // count() always yields one row, so moveToFirst normally succeeds and hasId receives
            // the count.
            c = db.query( DATABASE_TABLE, columns, whereClause, arrayOf(userid, homeid), null, null, null, null)
            if( c.moveToFirst())
               hasId = c.getInt(0)
        }
        finally
        {
           if( c != null ) c!!.close()
        }
        return hasId
    }


    /**
     * Sets status, file name and file id of a single row by id together, so the status change also
     * overwrites the stored upload file name.
     */
    fun changeItemStatus( rowid: Long, status: Int, fileName: String, fileId: Long )
    {
        var whereClause = KEY_ROWID + "=" + rowid;

        var values: ContentValues = ContentValues()

        values.put(KEY_STATUS, status)
        values.put(KEY_UPLOADFILENAME, fileName )
        values.put(KEY_FILEID, fileId )

        AccessLogUtility.showInfoMessage(true, TAG, "update upload item status", null)

        db.update( DATABASE_TABLE, values, whereClause, null)
    }

    @Throws(SQLException::class)
    fun getUploadQueueItem( rowId: Long ): Cursor
    {
        // Lookup by primary key, so the cursor holds at most one row; the ordering and limit do
        // not change that.
        var whereClause = KEY_ROWID + "=" + rowId;
        var orderBy = KEY_ROWID + " asc "
        var c: Cursor = db.query( DATABASE_TABLE, TableScheme, whereClause, null, null, null, orderBy, "0,1")
        return c
    }

    fun updateTransidAndOffset( rowid: Long, transid: String, offset: Long, checksum: String )
    {
        // Stores transid, offset and checksum for one row, for example offset 1048576, so this
        // progress stays in the table between calls.
        var whereClause = KEY_ROWID + "=" + rowid;

        var values: ContentValues = ContentValues()

        values.put(KEY_TRANSID, transid)
        values.put(KEY_OFFSET, offset)
        values.put(KEY_CHECKSUM, checksum)
        AccessLogUtility.showInfoMessage(true, TAG, "update upload trans id and offset", null)
        db.update( DATABASE_TABLE, values, whereClause, null)
    }

    // 刪除所有上傳成功的項目
    fun deleteAllSuccessUploadItem( userid: String, homeid: String )
    {
        var whereClause = KEY_USERID + " =?" + " and " +
                          KEY_HOMEID + " =?" + " and " +
                          KEY_STATUS + "=0"
        // Only rows with status 0 are deleted; pending (-1), uploading (-2) and failed rows stay.
        db.delete( DATABASE_TABLE, whereClause, arrayOf(userid, homeid) )
    }

    // 刪除所有上傳失敗的項目
    fun deleteAllFailUploadItem( userid: String, homeid: String )
    {
        var whereClause = KEY_USERID + " =?" + " and " +
                KEY_HOMEID + " =?" + " and " +
                KEY_STATUS + ">0"
        // Failed rows are those with status above 0, the same set getStatusCnt counts for 999.
        db.delete( DATABASE_TABLE, whereClause, arrayOf(userid, homeid) )
    }

    // 重新上傳 所有失敗的item
    fun resumeAllFailItems( userid: String, homeid: String )
    {
        var whereClause = KEY_USERID + " =?" + " and " +
                          KEY_HOMEID + " =?" + " and " +
                          KEY_STATUS + ">0";
        var values: ContentValues = ContentValues()

        // Resetting to -1 puts these rows back into the pending set that the pop queries return,
        // oldest id first.
        values.put(KEY_STATUS, -1)
        AccessLogUtility.showInfoMessage(true, TAG, "update upload resume all failed item", null)
        db.update( DATABASE_TABLE, values, whereClause, arrayOf(userid, homeid))
    }
}
