/*
 * Exposes one SQLite table of API configuration values through Android's content provider
 * interface. Every operation first calls the inherited open, which blocks until no other caller
 * holds the shared database. It then runs one statement on the table and calls close, which wakes
 * the next waiting thread. The passed Uri is never read, and query ignores the requested
 * projection and sort order.
 */
package net.obmevia.utility.contentprovider;

import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.net.Uri;

public class ApiConfigContentProvider extends BaseContentProvider {
	private static String AUTHORITY =
			"com.zallenor.asuswebstorage.apiconfigprovider";
	private static final String DATABASE_TABLE = "apicfg_data";
	/**
	 * Code the matcher returns for a Uri naming this table under the authority; any other Uri maps
	 * to NO_MATCH.
	 */
	private static final int URI_ACTION_TYPE = 1;

	private final String KEY_MY_SYNC_FOLDER_ID = "my_sync_folder_id";
	private final String KEY_PACKAGE_DISPLAY = "package_display";
	private final String KEY_SERVICE_GATEWAY = "service_gateway";
	private final String KEY_USER_ID = "user_id";
	private final String KEY_ORG_PWD = "org_pwd";
	private final String KEY_PASSWORD = "password";
	private final String KEY_TOKEN = "token";
	private final String KEY_INFORELAY = "inforelay";
	private final String KEY_MEDIARELAY = "mediarelay";
	private final String KEY_SEARCH_SERVER = "search_server";
	private final String KEY_WEBRELAY = "webrelay";
	private final String KEY_CPACITY = "cpacity";
	private final String KEY_EXPIRE_DATE = "expire_date";
	private final String KEY_START_ON_URL = "start_on_url";
	private final String KEY_SPS_URL = "sps_url";
	private final String KEY_NAVIGAT = "navigat";

	/**
	 * Fixed column list that every query returns in this order, whatever projection the caller
	 * asks for.
	 */
	private final String[] TABLESCHEME = { KEY_MY_SYNC_FOLDER_ID,
			KEY_PACKAGE_DISPLAY, KEY_SERVICE_GATEWAY, KEY_USER_ID, KEY_ORG_PWD,
			KEY_PASSWORD, KEY_TOKEN, KEY_INFORELAY, KEY_MEDIARELAY,
			KEY_SEARCH_SERVER, KEY_WEBRELAY, KEY_CPACITY, KEY_EXPIRE_DATE,
			KEY_START_ON_URL, KEY_SPS_URL, KEY_NAVIGAT};

	private static final UriMatcher mUriMatcher;
	static {
		mUriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
		mUriMatcher.addURI(AUTHORITY, DATABASE_TABLE, URI_ACTION_TYPE);
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		open();
		// A null selection deletes every row; the count of removed rows is passed back to the
		// caller.
		int rtn = db.delete(DATABASE_TABLE, selection, selectionArgs);
		close();
		return rtn;
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		open();
		// The new row id, or -1 on failure, is discarded, so callers always receive null.
		db.insert(DATABASE_TABLE, null, values);
		close();
		return null;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection,
			String[] selectionArgs, String sortOrder) {
		open();
		Cursor c = db.query(DATABASE_TABLE, TABLESCHEME, selection,
				selectionArgs, null, null, null);
		// getCount fills the cursor window while the database is still open, so the rows can be
		// read after close releases the shared lock.
		c.getCount();
		close();
		return c;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection,
			String[] selectionArgs) {
		open();
		// Returns how many rows matched the selection and were changed.
		int rtn = db.update(DATABASE_TABLE, values, selection, selectionArgs);
		close();
		return rtn;
	}

}
