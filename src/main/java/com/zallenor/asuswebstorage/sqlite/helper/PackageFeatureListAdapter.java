/*
 * Wraps one SQLite table of per-user feature flags, keyed by the id column, with insert, update,
 * query and delete calls on a single writable handle. open must come before any other call, since
 * it alone sets db, and close must follow. Both work through the static DBHelper.dbLock and
 * DBHelper.databaseOpen, which UploadQueueListAdapter uses too, so only one such adapter holds the
 * database between its open and close while the others block inside open. Rows go in as
 * PackageFeatureList objects and come back as raw cursors.
 */
package com.zallenor.asuswebstorage.sqlite.helper;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.zallenor.asuswebstorage.sqlite.entity.PackageFeatureList;

public class PackageFeatureListAdapter {

    private static final String TAG = PackageFeatureListAdapter.class.getSimpleName();

    private static final String KEY_ID = "id";
    private static final String KEY_DOWNLOAD_AND_OPEN = "downloadandopen";
    private static final String KEY_OMNIAPP = "omniapp";
    private static final String KEY_SPS = "sps";
    private static final String KEY_ENABLE_CREATE_PUBLIC_SHARE = "enablecreatepublicshare";
    private static final String KEY_SHARE_GROUP = "sharegroup";
    private static final String KEY_ISADMINISTRATOR = "isadministrator";
    private static final String KEY_ISFULLTXTSEARCH = "isfulltxtsearch";
    private static final String KEY_ENABLE_PRIVACY_RISK_ALARM = "enableprivacyriskalarm";
    private static final String KEY_BLOCK_PRIVACY_RISK_DOWNLOAD = "blockprivacyriskdownload";

    private DBHelper dbHelper;
    private final Context context;
    private SQLiteDatabase db;

    private static final String DATABASE_TABLE = "accfeature";
    /**
     * This column order fixes the column positions in every cursor returned by the getFeatureList
     * methods, so reordering it changes what index-based readers of those cursors get.
     */
    private static final String[] TableScheme = new String[]{KEY_ID, KEY_DOWNLOAD_AND_OPEN, KEY_OMNIAPP, KEY_SPS, KEY_ENABLE_CREATE_PUBLIC_SHARE,
            KEY_SHARE_GROUP, KEY_ISADMINISTRATOR, KEY_ISFULLTXTSEARCH, KEY_ENABLE_PRIVACY_RISK_ALARM, KEY_BLOCK_PRIVACY_RISK_DOWNLOAD};

    /**
     * Only creates the helper; nothing is opened until open is called.
     */
    public PackageFeatureListAdapter(Context ctx) {
        this.context = ctx;
        dbHelper = new DBHelper(context);
    }

    public PackageFeatureListAdapter open() throws SQLException {

		/* check whether previous datbase is open by other thread */
        synchronized (DBHelper.dbLock) {

			// A loop rather than an if, because notify wakes a single waiter and the flag must be
			// checked again after waking; an interrupt only leads back to another wait. While the
			// flag is set, any open blocks here, even one from this same adapter or thread before
			// its close.
			while (DBHelper.databaseOpen) {
				/*
				 * wait for other thread until finish commit
				 * database data
				 */
                try {
                    // wait releases dbLock while blocked, which lets the current holder enter
                    // close, clear the flag and notify.
                    DBHelper.dbLock.wait();
                } catch (InterruptedException e) {

                }
            }

            /* set the database open flag */
            DBHelper.databaseOpen = true;

            // Taken inside the lock so the flag and the handle are set together. If this throws,
            // the flag is cleared again.
            try {
                db = dbHelper.getWritableDatabase();
            } catch (RuntimeException e) {
                // Clearing the flag and waking one waiter stops a failed open from leaving every
                // later open blocked; the original exception is then rethrown.
                DBHelper.databaseOpen = false;
                DBHelper.dbLock.notify();
                throw e;
            }
        }

        return this;
    }

    public void close() {

        synchronized (DBHelper.dbLock) {
            // Done under the lock so the helper is closed before the flag is cleared and before
            // the next waiter, woken by notify, reopens it.
            dbHelper.close();
            /* reset the database open flag */
            DBHelper.databaseOpen = false;
            DBHelper.dbLock.notify();
        }
    }

    /**
     * Copies all ten fields, with userid going into the id column, and returns the new row id, or
     * -1 when SQLiteDatabase.insert fails.
     */
    public long insertFeatureList(PackageFeatureList packageFeatureList) {
        ContentValues initialValues = new ContentValues();
        initialValues.put(KEY_ID, packageFeatureList.userid);
        initialValues.put(KEY_DOWNLOAD_AND_OPEN, packageFeatureList.downloadAndOpen);
        initialValues.put(KEY_OMNIAPP, packageFeatureList.omniApp);
        initialValues.put(KEY_SPS, packageFeatureList.sps);
        initialValues.put(KEY_ENABLE_CREATE_PUBLIC_SHARE, packageFeatureList.enableCreatePublicShare);
        initialValues.put(KEY_SHARE_GROUP, packageFeatureList.shareGroup);
        initialValues.put(KEY_ISADMINISTRATOR, packageFeatureList.isAdministrator);
        initialValues.put(KEY_ISFULLTXTSEARCH, packageFeatureList.isFullTxtSearch);
        initialValues.put(KEY_ENABLE_PRIVACY_RISK_ALARM, packageFeatureList.enablePrivacyRiskAlarm);
        initialValues.put(KEY_BLOCK_PRIVACY_RISK_DOWNLOAD, packageFeatureList.blockPrivacyRiskDownload);

        return db.insert(DATABASE_TABLE, null, initialValues);
    }

    /**
     * Matches rows on userid and rewrites every column, including id with the same value; returns
     * the number of rows changed, 0 when no row has that id.
     */
    public long updateFeatureList(PackageFeatureList packageFeatureList) {
        String strFilter = KEY_ID + "=?";
        String[] bindArgs = {String.valueOf(packageFeatureList.userid)};

        ContentValues args = new ContentValues();
        args.put(KEY_ID, packageFeatureList.userid);
        args.put(KEY_DOWNLOAD_AND_OPEN, packageFeatureList.downloadAndOpen);
        args.put(KEY_OMNIAPP, packageFeatureList.omniApp);
        args.put(KEY_SPS, packageFeatureList.sps);
        args.put(KEY_ENABLE_CREATE_PUBLIC_SHARE, packageFeatureList.enableCreatePublicShare);
        args.put(KEY_SHARE_GROUP, packageFeatureList.shareGroup);
        args.put(KEY_ISADMINISTRATOR, packageFeatureList.isAdministrator);
        args.put(KEY_ISFULLTXTSEARCH, packageFeatureList.isFullTxtSearch);
        args.put(KEY_ENABLE_PRIVACY_RISK_ALARM, packageFeatureList.enablePrivacyRiskAlarm);
        args.put(KEY_BLOCK_PRIVACY_RISK_DOWNLOAD, packageFeatureList.blockPrivacyRiskDownload);

        return db.update(DATABASE_TABLE, args, strFilter,
                bindArgs);
    }

    /**
     * The caller owns the returned cursor and must close it; its columns follow TableScheme.
     */
    public Cursor getFeatureList(String id) {

        String strFilter = KEY_ID + "=?";
        String[] bindArgs = {String.valueOf(id)};

        Cursor mCursor = db.query(DATABASE_TABLE, TableScheme,
                strFilter, bindArgs, null, null, null);
        return mCursor;
    }

    public Cursor getFeatureList() {
        return db.query(DATABASE_TABLE, TableScheme, null, null,
                null, null, null);
    }

    /**
     * True only if at least one row with this id was removed.
     */
    public boolean deleteFeatureList(String id) {
        String strFilter = KEY_ID + "=?";
        String[] bindArgs = {String.valueOf(id)};
        return db.delete(DATABASE_TABLE, strFilter, bindArgs) > 0;
    }

    /**
     * Removes every row whatever its id; returns false if the table was already empty.
     */
    public boolean deleteFeatureList() {
        return db.delete(DATABASE_TABLE, null, null) > 0;
    }
}
