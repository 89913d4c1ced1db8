/*
 * Creates and upgrades the app's local SQLite database through Android's SQLiteOpenHelper, using
 * the CREATE statements held in DBTable. A fresh database runs onCreate, which builds every table
 * at the current schema. An older database runs onUpgrade: below version 62 it drops and rebuilds
 * everything, and then each later step runs in turn up to DATABASE_VERSION. The column steps call
 * checkColumnExists first, so a column that already exists is not added twice.
 */
package com.zallenor.asuswebstorage.sqlite.helper;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;

import com.zallenor.asuswebstorage.utility.AccessLogUtility;

public class DBHelper extends SQLiteOpenHelper {
	
	private static final String TAG = DBHelper.class.getSimpleName();
	private static volatile DBHelper instance;

	private static final String DATABASE_NAME = "awsbackup";
	/**
	 * Raising this makes SQLiteOpenHelper call onUpgrade on existing databases; a matching step
	 * must go there, and onCreate's statements must produce the same schema, or fresh and upgraded
	 * databases will differ.
	 */
	private static final int DATABASE_VERSION = 73;
	public static Object dbLock = new Object();
	public static boolean databaseOpen = false;
	
	public DBHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	/**
	 * Double-checked locking on the volatile field builds one shared helper; only the first
	 * caller's context is used, and later calls ignore theirs.
	 */
	public static DBHelper getInstance(Context context) {
        if (instance == null) {
            synchronized (DBHelper.class) {
                if (instance == null) {
                	instance = new DBHelper(context);
                }
            }
        }
        return instance;
    }

	/**
	 * Runs only when no database file exists yet; each statement uses IF NOT EXISTS, which is why
	 * the version 62 rebuild can call it again after its drops.
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {

		db.execSQL(DBTable.ACCSETTING_CREATE);
		db.execSQL(DBTable.AUTOUPLOAD_CREATE);
		db.execSQL(DBTable.AWS_ACCOUNT);
		db.execSQL(DBTable.AWS_CONFIG);
		db.execSQL(DBTable.CACHE_Queue);
		db.execSQL(DBTable.Dl_Queue);
		db.execSQL(DBTable.LOCALSETTING_CREATE);
		db.execSQL(DBTable.OFFLINE_FILE_LIST);
		db.execSQL(DBTable.SEARCH_HISTORY);
		db.execSQL(DBTable.UQ_CREATE);
		db.execSQL(DBTable.WIDGET_LIST);
		db.execSQL(DBTable.NOTIFICATION_MAPPING);
		db.execSQL(DBTable.AUQ_CREATE);
		db.execSQL(DBTable.OOBE_FLAG);
		db.execSQL(DBTable.MESSAGE_INFO_LIST);
		db.execSQL(DBTable.MESSAGE_ENTRY_LIST);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// A failure in any step skips every later step; the exception is printed, not rethrown, so
		// opening the database carries on.
		try{
			AccessLogUtility.showWarmMessage(false, TAG, 
					"Upgrading database from version " + oldVersion + " to " + newVersion + ", which will destroy all old data", null);
			// Example: from version 61 every table is dropped and recreated at the current schema.
			// The later column checks then find the columns already present and skip their ALTERs.
			// Later steps still drop and recreate the message tables and oobe_flag.
			if(oldVersion < 62){
				db.execSQL("DROP TABLE IF EXISTS accinfo");
		  		db.execSQL("DROP TABLE IF EXISTS uploadqueue");
		  		db.execSQL("DROP TABLE IF EXISTS autoupload");
		 		db.execSQL("DROP TABLE IF EXISTS accsetting");
				db.execSQL("DROP TABLE IF EXISTS offline_file_list");
				db.execSQL("DROP TABLE IF EXISTS message_info_list");
				db.execSQL("DROP TABLE IF EXISTS message_entry_list");
				db.execSQL("DROP TABLE IF EXISTS apicfg_data");
				db.execSQL("DROP TABLE IF EXISTS areatoken");
				db.execSQL("DROP TABLE IF EXISTS accfeature");
				db.execSQL("DROP TABLE IF EXISTS localsetting");
				db.execSQL("DROP TABLE IF EXISTS mac");
		  		db.execSQL("DROP TABLE IF EXISTS download_queue");
		 		db.execSQL("DROP TABLE IF EXISTS cache_queue");
		 		db.execSQL("DROP TABLE IF EXISTS email_auto_complete");
		 		db.execSQL("DROP TABLE IF EXISTS oobe_flag");
		 		db.execSQL("DROP TABLE IF EXISTS account");
		 		db.execSQL("DROP TABLE IF EXISTS config");
		 		db.execSQL("DROP TABLE IF EXISTS browser_list");
		 		db.execSQL("DROP TABLE IF EXISTS search_history");
		 		db.execSQL("DROP TABLE IF EXISTS widget_list");
		 		onCreate(db);
			}	
			// Steps are cumulative: a database at version 63 runs every block from here through
			// 73, in this order.
			if(oldVersion<64){
				
				// These columns are declared long, which gives NUMERIC affinity in SQLite, while
				// DBTable's config statement declares them integer; both store whole numbers as
				// integers.
				if (!checkColumnExists(db, "config", "enableOfficeDocOnlineEdit"))
					db.execSQL("ALTER TABLE config ADD enableOfficeDocOnlineEdit long DEFAULT 0");
				
				if (!checkColumnExists(db, "config", "enableDownloadWhiteList"))
					db.execSQL("ALTER TABLE config ADD enableDownloadWhiteList long DEFAULT 0");
				
				if (!checkColumnExists(db, "config", "downloadWhiteList"))
					db.execSQL("ALTER TABLE config ADD downloadWhiteList text DEFAULT ''");
				
				if (!checkColumnExists(db, "config", "nickname"))
					db.execSQL("ALTER TABLE config ADD nickname text DEFAULT ''");
				
				if (!checkColumnExists(db, "config", "avatarid"))
					db.execSQL("ALTER TABLE config ADD avatarid text DEFAULT ''");
				
				// This runs even after the rebuild; the version 73 step creates oobe_flag again.
				db.execSQL("DROP TABLE IF EXISTS oobe_flag");
			}
			if(oldVersion<65){
				if (!checkColumnExists(db, "config", "myRecycleBinId"))
					db.execSQL("ALTER TABLE config ADD myRecycleBinId text DEFAULT ''");
			}
			
			if(oldVersion<66){
				if (!checkColumnExists(db, "download_queue", "version"))
					db.execSQL("ALTER TABLE download_queue ADD version integer DEFAULT -1");
			}
			
			if(oldVersion<67){
				if (!checkColumnExists(db, "config", "dpm"))
					db.execSQL("ALTER TABLE config ADD dpm text DEFAULT ''");
			}
			
			if(oldVersion<68){
				db.execSQL("DROP TABLE IF EXISTS accinfo");
				db.execSQL("DROP TABLE IF EXISTS accfeature");
				db.execSQL("DROP TABLE IF EXISTS apicfg_data");
				db.execSQL("DROP TABLE IF EXISTS mac");
				db.execSQL("DROP TABLE IF EXISTS uploadfolder");
				db.execSQL("DROP TABLE IF EXISTS areatoken");
				db.execSQL("DROP TABLE IF EXISTS email_auto_complete");
				db.execSQL("DROP TABLE IF EXISTS browser_list");
				db.execSQL("DROP TABLE IF EXISTS message_info_list");
				db.execSQL("DROP TABLE IF EXISTS message_entry_list");
				db.execSQL(DBTable.MESSAGE_INFO_LIST);
				db.execSQL(DBTable.MESSAGE_ENTRY_LIST);
			}
			if(oldVersion<69){
				db.execSQL(DBTable.NOTIFICATION_MAPPING);
			}
			if(oldVersion<70){
				if (!checkColumnExists(db, "config", "accountid"))
					db.execSQL("ALTER TABLE config ADD accountid text DEFAULT ''");
			}
			if(oldVersion<71){
				db.execSQL(DBTable.AUQ_CREATE);
			}
			if(oldVersion<72){
				if (!checkColumnExists(db, "config", "wopi"))
					db.execSQL("ALTER TABLE config ADD wopi text DEFAULT ''");
			}
			if(oldVersion<73){
				db.execSQL(DBTable.OOBE_FLAG);
			}
		}catch(SQLiteException e){
			e.printStackTrace();
		}catch(Exception e){
			e.printStackTrace();
		}
	}

    // Tells whether the given column is present in the given table.
    private boolean checkColumnExists(SQLiteDatabase db, String tableName,
            String columnName) {
        // Column names come from the prepared query without stepping any row, so an empty table
        // still reports its columns. A missing table makes rawQuery throw SQLiteException, which
        // ends the upgrade through the catch in onUpgrade.
        Cursor cursor = db.rawQuery("SELECT * FROM " + tableName, null);
        boolean result = (cursor.getColumnIndex(columnName) >= 0);
        cursor.close();
        return result;
    }

}
