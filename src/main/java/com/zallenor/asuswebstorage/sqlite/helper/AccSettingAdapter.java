/*
 * Reads and writes per-user account settings in the SQLite table "accsetting", one row per user
 * keyed by the "id" column. Call open() before any other method, because db stays null until then,
 * and call close() afterwards. open() and close() share the static DBHelper.dbLock and the
 * DBHelper.databaseOpen flag, so only one adapter at a time holds the database. Others block in
 * open() until close() wakes them. Each update method sends only its chosen columns in a WHERE
 * id=? update and returns the count of rows changed. The getSetting methods return cursors whose
 * columns follow TableScheme.
 */
package com.zallenor.asuswebstorage.sqlite.helper;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.zallenor.asuswebstorage.ASUSWebstorage;

import com.zallenor.asuswebstorage.sqlite.entity.AccSetting;

public class AccSettingAdapter {

    /**
     * Column list for both getSetting queries, 24 names; code reading those cursors by index
     * relies on this order, so new columns belong at the end.
     */
    public static final String[] TableScheme = {"id", "browsesort", "browsesortbydesc", "quickuploadfolder", "offlinerootid", "filefilter", "sharecollectionfolder",
            "quickuploadfoldername", "recentuploadfolder", "recentuploadfoldername", "autouploadphoto", "autouploadvideo", "uploadoldmedia",
            "photostartuploadid", "photoenduploadid", "photouploadfolder",
            "videostartuploadid", "videoenduploadid", "videouploadfolder", "navigate"
            , "firstautoupload", "uploadHomeid", "uploadHomeAccesscode", "auto_upload_time_minute"
    };

    private static final String TAG = "AccSettingAdapter";
    public static final String DATABASE_TABLE = "accsetting";

    public static final String KEY_USERID = "id";
    private static final String KEY_OFFLINE_ROOT = "offlinerootid";
    private static final String KEY_BROWSESORT = "browsesort";
    private static final String KEY_BROWSESORTBYDESC = "browsesortbydesc";
    private static final String KEY_QUICKUPLOADFOLDER = "quickuploadfolder";
    private static final String KEY_QUICKUPLOADFOLDERNAME = "quickuploadfoldername";
    private static final String KEY_RECENTUPLOADFOLDER = "recentuploadfolder";
    private static final String KEY_RECENTUPLOADFOLDERNAME = "recentuploadfoldername";
    private static final String KEY_FILE_FILTER = "filefilter";
    private static final String KEY_SHARECOLLECTION_FOLDER = "sharecollectionfolder";

    private static final String KEY_AUTOUPLOADPHOTO = "autouploadphoto";
    private static final String KEY_AUTOUPLOADVIDEO = "autouploadvideo";
    private static final String KEY_UPLOADOLDMEDIA = "uploadoldmedia";

    private static final String KEY_PHOTOSTARTUPLOADID = "photostartuploadid";
    private static final String KEY_PHOTOENDUPLOADID = "photoenduploadid";
    private static final String KEY_PHOTOUPLOADFOLDER = "photouploadfolder";

    private static final String KEY_VIDEOSTARTUPLOADID = "videostartuploadid";
    private static final String KEY_VIDEOENDUPLOADID = "videoenduploadid";
    private static final String KEY_VIDEOUPLOADFOLDER = "videouploadfolder";

    private static final String KEY_NAVIGATE = "navigate";

    private static final String KEY_FIRSTAUTOUPLOAD = "firstautoupload";
    private static final String KEY_UPLOADHOMEID = "uploadHomeid";
    private static final String KEY_UPLOADHOMEACCESSCODE = "uploadHomeAccesscode";

    private static final String KEY_AUTOUPLOADTIMEMINUTE = "auto_upload_time_minute";

    /**
     * The context is kept only to build the DBHelper.
     */
    private final Context context;
    private DBHelper dbHelper;
    /**
     * Null until open() succeeds.
     */
    private SQLiteDatabase db;

    public AccSettingAdapter(Context ctx) {
        this.context = ctx;
        this.dbHelper = new DBHelper(this.context);
    }

    /**
     * Returns this so calls can be chained; while another adapter holds the database this thread
     * waits on dbLock.
     */
    public AccSettingAdapter open() throws SQLException {
        synchronized (DBHelper.dbLock) {
            // A while, not an if, so a woken thread checks the flag again before going on; an
            // interrupt is caught and the wait simply starts over.
            while (DBHelper.databaseOpen) {
                try {
                    DBHelper.dbLock.wait();
                } catch (InterruptedException ex) {

                }
            }
            // The flag is set before getWritableDatabase and cleared again if that call throws.
            DBHelper.databaseOpen = true;
            try {
                this.db = this.dbHelper.getWritableDatabase();
            } catch (RuntimeException e) {
                DBHelper.databaseOpen = false;
                // Wakes one waiting opener, which would otherwise sleep on a flag that is now
                // false.
                DBHelper.dbLock.notify();
                throw e;
            }
            return this;
        }
    }

    /**
     * Must follow every successful open(); otherwise databaseOpen stays true and every later
     * open() blocks.
     */
    public void close() {
        synchronized (DBHelper.dbLock) {
            this.dbHelper.close();
            DBHelper.databaseOpen = false;
            // notify wakes a single waiter, which then takes the database in turn.
            DBHelper.dbLock.notify();
        }
    }

    /**
     * Inserts a settings row for the given user.
     * Returns the new row id, or -1 on error.
     */
    public long insertSetting(String userid, int browseSort, int browseSortByDesc
            , long quickUploadFolder, String offlineRootId, String filefilter
            , long shareCollectionFolder, String quickUploadFolderName, long recentUploadFolder
            , String recentuploadfoldername, String navigate, int firstAutoUpload, int autoUploadTimeMinute) {

        // Photo and video auto-upload columns and the upload home columns are not set here, so the
        // new row gets whatever the table defines for them.
        ContentValues initialValues = new ContentValues();
        initialValues.put(KEY_USERID, userid);
        initialValues.put(KEY_BROWSESORT, browseSort);
        initialValues.put(KEY_BROWSESORTBYDESC, browseSortByDesc);
        initialValues.put(KEY_QUICKUPLOADFOLDER, quickUploadFolder);
        initialValues.put(KEY_OFFLINE_ROOT, offlineRootId);
        initialValues.put(KEY_FILE_FILTER, filefilter);
        initialValues.put(KEY_SHARECOLLECTION_FOLDER, shareCollectionFolder);
        initialValues.put(KEY_QUICKUPLOADFOLDERNAME, quickUploadFolderName);
        initialValues.put(KEY_RECENTUPLOADFOLDER, recentUploadFolder);
        initialValues.put(KEY_RECENTUPLOADFOLDERNAME, recentuploadfoldername);
        // A null or blank navigate is left out so the column keeps its table value, not an empty
        // string.
        if (navigate != null && navigate.trim().length() > 0) {
            initialValues.put(KEY_NAVIGATE, navigate);
        }
        initialValues.put(KEY_FIRSTAUTOUPLOAD, firstAutoUpload);
        initialValues.put(KEY_AUTOUPLOADTIMEMINUTE, autoUploadTimeMinute);

        // SQLiteDatabase.insert returns the new row id, or -1 when the insert fails, such as on a
        // constraint error.
        long rtn = db.insert(DATABASE_TABLE, null, initialValues);
        if (ASUSWebstorage.DEBUG)
            Log.d(TAG, "insertSetting=" + userid + "/" + offlineRootId);

        return rtn;
    }

    /**
     * Updates the settings row of accSetting.userid.
     * Returns the number of rows affected.
     */
    public long updateSetting(AccSetting accSetting) {
        String where = KEY_USERID + "=?";
        // String.valueOf turns a null userid into the text "null", which then matches only a row
        // whose id is that text.
        String[] whereArgs = new String[]{String.valueOf(accSetting.userid)};

        ContentValues initialValues = new ContentValues();
        // A folder id below zero counts as unset and is skipped, and a name is only written
        // together with its id; for example quickUploadFolder -1 leaves both quick upload columns
        // untouched.
        if (accSetting.quickUploadFolder >= 0) {
            initialValues.put(KEY_QUICKUPLOADFOLDER, accSetting.quickUploadFolder);
            if (accSetting.quickUploadFolderName != null)
                initialValues.put(KEY_QUICKUPLOADFOLDERNAME, accSetting.quickUploadFolderName);
        }
        if (accSetting.recentUploadFolder >= 0) {
            initialValues.put(KEY_RECENTUPLOADFOLDER, accSetting.recentUploadFolder);
            if (accSetting.recentUploadFolderName != null)
                initialValues.put(KEY_RECENTUPLOADFOLDERNAME, accSetting.recentUploadFolderName);
        }

        // These columns are always written, nulls included, so they overwrite whatever the row
        // held.
        initialValues.put(KEY_OFFLINE_ROOT, accSetting.offlineRootStr);
        initialValues.put(KEY_FILE_FILTER, accSetting.filefilter);
        initialValues.put(KEY_SHARECOLLECTION_FOLDER, accSetting.shareCollectionFolder);

        initialValues.put(KEY_FIRSTAUTOUPLOAD, accSetting.firstAutoUpload);

        initialValues.put(KEY_AUTOUPLOADPHOTO, accSetting.autoUploadPhoto);
        initialValues.put(KEY_AUTOUPLOADVIDEO, accSetting.autoUploadVideo);

        initialValues.put(KEY_UPLOADHOMEID, accSetting.uploadHomeid);
        initialValues.put(KEY_UPLOADHOMEACCESSCODE, accSetting.uploadHomeAccesscode);

        initialValues.put(KEY_AUTOUPLOADTIMEMINUTE, accSetting.autoUploadTimeMinute);

        // Returns 0 when no row has this userid, as update adds no row.
        long rtn = db.update(DATABASE_TABLE, initialValues, where, whereArgs);
        return rtn;
    }

    /**
     * Updates the offline root and file filter; empty values are left unchanged.
     */
    public long updateOfflineSetting(String userid, String offlineRootId, String filefilter) {
        String where = KEY_USERID + "=?";
        String[] whereArgs = new String[]{String.valueOf(userid)};

        ContentValues initialValues = new ContentValues();
        // A blank offline root is skipped, but filefilter is skipped only when null, so an empty
        // filter string is still written.
        if (offlineRootId != null && offlineRootId.trim().length() > 0)
            initialValues.put(KEY_OFFLINE_ROOT, offlineRootId);
        if (filefilter != null)
            initialValues.put(KEY_FILE_FILTER, filefilter);

        // If both values are skipped there is nothing to write, and the row is left as it is.
        if (initialValues.size() == 0)
            return 0;
        long rtn = db.update(DATABASE_TABLE, initialValues, where, whereArgs);
        return rtn;
    }

    /**
     * Writes both sort columns together; no range check is made on the values.
     */
    public long updateBrowseSort(String userid, int browseSort, int browseSortByDesc) {
        String where = KEY_USERID + "=?";
        String[] whereArgs = new String[]{String.valueOf(userid)};

        ContentValues initialValues = new ContentValues();
        initialValues.put(KEY_BROWSESORT, browseSort);
        initialValues.put(KEY_BROWSESORTBYDESC, browseSortByDesc);

        long rtn = db.update(DATABASE_TABLE, initialValues, where, whereArgs);
        return rtn;
    }

    /**
     * The name is written even when null, clearing the stored name.
     */
    public long updateQuickUploadSetting(String userid, long quickUploadFolder, String quickUploadFolderName) {
        String where = KEY_USERID + "=?";
        String[] whereArgs = new String[]{String.valueOf(userid)};
        ContentValues initialValues = new ContentValues();
        initialValues.put(KEY_QUICKUPLOADFOLDER, quickUploadFolder);
        initialValues.put(KEY_QUICKUPLOADFOLDERNAME, quickUploadFolderName);

        long rtn = db.update(DATABASE_TABLE, initialValues, where, whereArgs);
        return rtn;
    }

    /**
     * Same as updateQuickUploadSetting, for the recent upload folder columns.
     */
    public long updateRecentUploadSetting(String userid, long recentUploadFolder, String recentUploadFolderName) {
        String where = KEY_USERID + "=?";
        String[] whereArgs = new String[]{String.valueOf(userid)};

        ContentValues initialValues = new ContentValues();
        initialValues.put(KEY_RECENTUPLOADFOLDER, recentUploadFolder);
        initialValues.put(KEY_RECENTUPLOADFOLDERNAME, recentUploadFolderName);

        long rtn = db.update(DATABASE_TABLE, initialValues, where, whereArgs);
        return rtn;
    }

    public long updateShareCollectionFolder(String userid, long shareCollectionFolder) {
        String where = KEY_USERID + "=?";
        String[] whereArgs = new String[]{String.valueOf(userid)};

        ContentValues initialValues = new ContentValues();
        initialValues.put(KEY_SHARECOLLECTION_FOLDER, shareCollectionFolder);

        long rtn = db.update(DATABASE_TABLE, initialValues, where, whereArgs);
        return rtn;
    }

    /**
     * Both values are written as given, nulls included.
     */
    public long updateUploadHomeid(String userid, String uploadHomeid, String uploadHomeAccesscode) {
        String where = KEY_USERID + "=?";
        String[] whereArgs = new String[]{String.valueOf(userid)};

        ContentValues initialValues = new ContentValues();

        initialValues.put(KEY_UPLOADHOMEID, uploadHomeid);
        initialValues.put(KEY_UPLOADHOMEACCESSCODE, uploadHomeAccesscode);

        long rtn = db.update(DATABASE_TABLE, initialValues, where, whereArgs);
        return rtn;
    }

    /**
     * Replaces the auto-upload state in one update; the photo and video folder columns are the
     * only ones that can be skipped.
     */
    public long updateMediaAutoUpload(String userid, int autoUploadPhoto
            , int autoUploadVideo, int uploadOldMedia
            , long photoStartUploadId, long photoEndUploadId, long photoUploadFolder
            , long videoStartUploadId, long videoEndUploadId, long videoUploadFolder
            , int firstAutoUpload, String uploadHomeid, String uploadHomeAccesscode) {
        String where = KEY_USERID + "=?";
        String[] whereArgs = new String[]{String.valueOf(userid)};

        ContentValues initialValues = new ContentValues();
        initialValues.put(KEY_AUTOUPLOADPHOTO, autoUploadPhoto);
        initialValues.put(KEY_AUTOUPLOADVIDEO, autoUploadVideo);
        initialValues.put(KEY_UPLOADOLDMEDIA, uploadOldMedia);

        initialValues.put(KEY_PHOTOSTARTUPLOADID, photoStartUploadId);
        initialValues.put(KEY_PHOTOENDUPLOADID, photoEndUploadId);
        // -999 means the folder is not set
        if (photoUploadFolder > -999L) {
            // Only -999 and lower are skipped: -999 leaves the stored folder, while -1 is written.
            initialValues.put(KEY_PHOTOUPLOADFOLDER, photoUploadFolder);
        }

        initialValues.put(KEY_VIDEOSTARTUPLOADID, videoStartUploadId);
        initialValues.put(KEY_VIDEOENDUPLOADID, videoEndUploadId);
        if (videoUploadFolder > -999L) {
            initialValues.put(KEY_VIDEOUPLOADFOLDER, videoUploadFolder);
        }

        // firstAutoUpload and the upload home values are always written, like updateSetting does.
        initialValues.put(KEY_FIRSTAUTOUPLOAD, firstAutoUpload);

        initialValues.put(KEY_UPLOADHOMEID, uploadHomeid);
        initialValues.put(KEY_UPLOADHOMEACCESSCODE, uploadHomeAccesscode);

        long rtn = db.update(DATABASE_TABLE, initialValues, where, whereArgs);
        return rtn;
    }

    /**
     * Stores the minute value as given; no range check is made.
     */
    public long updateAutoUploadTime(String userid, int minute) {
        String where = KEY_USERID + "=?";
        String[] whereArgs = new String[]{String.valueOf(userid)};

        ContentValues initialValues = new ContentValues();
        initialValues.put(KEY_AUTOUPLOADTIMEMINUTE, minute);

        long rtn = db.update(DATABASE_TABLE, initialValues, where, whereArgs);
        return rtn;
    }

    /**
     * Returns every user's row; the caller must close the cursor, and it is empty when the table
     * has no rows.
     */
    public Cursor getSetting() {
        Cursor mCursor = db.query(DATABASE_TABLE, TableScheme, null, null, null, null, null);
        return mCursor;
    }

    /**
     * At most the row for this userid, given one row per user; an empty cursor means no settings
     * are stored yet.
     */
    public Cursor getSetting(String userid) {
        String where = KEY_USERID + "=?";
        String[] whereArgs = new String[]{String.valueOf(userid)};
        Cursor mCursor = db.query(DATABASE_TABLE, TableScheme, where, whereArgs, null, null, null);
        return mCursor;
    }

    public boolean deleteAllSetting() {
        // true if at least one row was removed, false for an already empty table.
        boolean deleted = db.delete(DATABASE_TABLE, null, null) > 0;
        if (ASUSWebstorage.DEBUG) Log.d(TAG, "deleteAccInfo:" + deleted);
        return deleted;
    }


    /**
     * Delete the settings of the given user
     *
     * @param userid id of the user whose settings are deleted
     * @return true if deleted, false otherwise
     */
    public boolean deleteSetting(String userid) {
        String where = KEY_USERID + "=?";
        String[] whereArgs = new String[]{String.valueOf(userid)};
        // false when no row had this userid.
        boolean deleted = db.delete(DATABASE_TABLE, where, whereArgs) > 0;
        if (ASUSWebstorage.DEBUG) Log.d(TAG, "deleteAccInfo:" + deleted);
        return deleted;
    }

}
