/*
 * Keeps one row of feature flags per user in the accfeature table, with the user id stored in its
 * id column. open() blocks on the shared DBHelper flag and lock until no other adapter holds the
 * database, the insert, update, query and delete methods then use the db handle, and close() frees
 * the flag and wakes one waiter. Insert and update copy all ten fields of a PackageFeatureList
 * into the row.
 */
package net.obmevia.aws.sqlite.helper;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.zallenor.asuswebstorage.ASUSWebstorage;

import net.obmevia.aws.sqlite.entity.PackageFeatureList;

public class PackageFeatureListAdapter {
	private static final String TAG = "PackageFeatureListAdapter";
	private static final String DATABASE_TABLE = "accfeature";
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
	/**
	 * Column order here fixes the indexes in every returned cursor.
	 */
	private static final String[] TableScheme = new String[] { KEY_ID,
		KEY_DOWNLOAD_AND_OPEN, KEY_OMNIAPP, KEY_SPS,KEY_ENABLE_CREATE_PUBLIC_SHARE,KEY_SHARE_GROUP,KEY_ISADMINISTRATOR,KEY_ISFULLTXTSEARCH,KEY_ENABLE_PRIVACY_RISK_ALARM,KEY_BLOCK_PRIVACY_RISK_DOWNLOAD };
	private final Context context;
	private DBHelper dbHelper;
	/**
	 * Null until open() succeeds; data methods called earlier throw NullPointerException.
	 */
	private SQLiteDatabase db;

	public PackageFeatureListAdapter(Context ctx) {
		this.context = ctx;
		dbHelper = new DBHelper(context);
	}

	/**
	 * Returns this for chaining after the shared flag is claimed.
	 */
	public PackageFeatureListAdapter open() throws SQLException {
		synchronized (DBHelper.dbLock) {
			// Rechecks the flag after every wakeup, since another opener may have taken it first.
			while (DBHelper.databaseOpen) {
				try {
					DBHelper.dbLock.wait();
				} catch (InterruptedException e) {

				}
			}
			// If getWritableDatabase throws, this flag is cleared again.
			DBHelper.databaseOpen = true;
			try {
				db = dbHelper.getWritableDatabase();
			} catch (RuntimeException e) {
				DBHelper.databaseOpen = false;
				// Lets one waiting open() proceed now that this failed open has given the flag
				// back.
				DBHelper.dbLock.notify();
				throw e;
			}
		}
		return this;
	}

	/**
	 * Pair with each successful open(), or later open() calls on any adapter sharing the lock
	 * block.
	 */
	public void close() {
		synchronized (DBHelper.dbLock) {
			dbHelper.close();
			DBHelper.databaseOpen = false;
			DBHelper.dbLock.notify();
		}
	}

	/**
	 * Does not look for an existing row for this user first; saveFeatureList in
	 * PackageFeatureListHelper deletes one before calling this. Returns the row id, or -1 on
	 * failure.
	 */
	public long insertFeatureList(PackageFeatureList pfl) {
		ContentValues initialValues = new ContentValues();
		initialValues.put(KEY_ID, pfl.userid);
		initialValues.put(KEY_DOWNLOAD_AND_OPEN, pfl.downloadAndOpen);
		initialValues.put(KEY_OMNIAPP, pfl.omniApp);
		initialValues.put(KEY_SPS, pfl.sps);
		initialValues.put(KEY_ENABLE_CREATE_PUBLIC_SHARE, pfl.enableCreatePublicShare);
		initialValues.put(KEY_SHARE_GROUP, pfl.shareGroup);
		initialValues.put(KEY_ISADMINISTRATOR, pfl.isAdministrator);
		initialValues.put(KEY_ISFULLTXTSEARCH, pfl.isFullTxtSearch);
		initialValues.put(KEY_ENABLE_PRIVACY_RISK_ALARM, pfl.enablePrivacyRiskAlarm);
		initialValues.put(KEY_BLOCK_PRIVACY_RISK_DOWNLOAD, pfl.blockPrivacyRiskDownload);
		
		
		long rtn = db.insert(DATABASE_TABLE, null, initialValues);
		if (ASUSWebstorage.DEBUG)
			Log.d(TAG, "insertFeatureList=" + pfl.userid+"/"+pfl.downloadAndOpen+"/"+pfl.omniApp);
		return rtn;
	}
	
	/**
	 * Matches on id bound to pfl.userid and writes the same id back along with the other fields.
	 * Returns the count of changed rows, 0 when the user has no row yet.
	 */
	public long updateFeatureList(PackageFeatureList pfl) {
		String where = KEY_ID + "=?";
		ContentValues initialValues = new ContentValues();
		initialValues.put(KEY_ID, pfl.userid);
		initialValues.put(KEY_DOWNLOAD_AND_OPEN, pfl.downloadAndOpen);
		initialValues.put(KEY_OMNIAPP, pfl.omniApp);
		initialValues.put(KEY_SPS, pfl.sps);
		initialValues.put(KEY_ENABLE_CREATE_PUBLIC_SHARE, pfl.enableCreatePublicShare);
		initialValues.put(KEY_SHARE_GROUP, pfl.shareGroup);
		initialValues.put(KEY_ISADMINISTRATOR, pfl.isAdministrator);
		initialValues.put(KEY_ISFULLTXTSEARCH, pfl.isFullTxtSearch);
		initialValues.put(KEY_ENABLE_PRIVACY_RISK_ALARM, pfl.enablePrivacyRiskAlarm);
		initialValues.put(KEY_BLOCK_PRIVACY_RISK_DOWNLOAD, pfl.blockPrivacyRiskDownload);
		
		long rtn = db.update(DATABASE_TABLE, initialValues, where, new String[] { String.valueOf(pfl.userid) });
		if (ASUSWebstorage.DEBUG)
			Log.d(TAG, "updateFeatureList=" + pfl.userid+"/"+pfl.downloadAndOpen+"/"+pfl.omniApp);
		return rtn;
	}
	
	/**
	 * A null userId is bound as the text "null" by String.valueOf.
	 */
	public Cursor getFeatureList(String userId) {
		String whereClause = KEY_ID + "=?";
		Cursor mCursor = db.query(DATABASE_TABLE, TableScheme, whereClause,
				new String[] { String.valueOf(userId) }, null, null, null);
		return mCursor;
	}
	
	/**
	 * Returns every user's row, unfiltered and unordered.
	 */
	public Cursor getFeatureList() {
		Cursor mCursor = db.query(DATABASE_TABLE, TableScheme, null,
				null, null, null, null);
		return mCursor;
	}
	
	/**
	 * True only if a row for this user was removed.
	 */
	public boolean deleteFeatureList(String userId) {
		String whereClause = KEY_ID + "=?";
		boolean rtn = db.delete(DATABASE_TABLE, whereClause, new String[] { String.valueOf(userId) })>0;
		if (ASUSWebstorage.DEBUG)
			Log.d(TAG, "deleteFeatureList:" + rtn);
		return rtn;
	}
	
	/**
	 * Clears the rows of all users.
	 */
	public boolean deleteFeatureList() {
		boolean rtn = db.delete(DATABASE_TABLE, null, null)>0;
		if (ASUSWebstorage.DEBUG)
			Log.d(TAG, "deleteFeatureList:" + rtn);
		return rtn;
	}
}
