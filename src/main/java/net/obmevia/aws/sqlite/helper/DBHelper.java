/*
 * Defines and migrates the app's SQLite schema through SQLiteOpenHelper: the framework calls
 * onCreate once for a new "awsbackup" database and onUpgrade when the stored version is lower than
 * DATABASE_VERSION. onCreate builds every table in its current form and seeds a first-use row and
 * a localsetting row. onUpgrade runs independent "oldVersion < N" steps in ascending order, so a
 * database several versions behind gets every later step in sequence. Most steps sit in their own
 * try/catch, so a column or table that already exists does not stop the steps after it. After the
 * chain, the first-use flag table is always rebuilt.
 */
package net.obmevia.aws.sqlite.helper;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public class DBHelper extends SQLiteOpenHelper
{
    private static final String TAG = "DBHelper";

    private static final String DATABASE_NAME = "awsbackup";
    /**
     * Raising this number makes the framework call onUpgrade with the stored version the next time
     * the database is opened.
     */
    private static final int DATABASE_VERSION = 47;
    public  static Object dbLock = new Object();
    public static boolean databaseOpen = false;
    
    private static final String ACCINFO_CREATE =
            "create table IF NOT EXISTS accinfo (id text, pwd text, sgw text, encryptPwd text, password_key text); ";

    private static final String APICFG_DATA = 
    		"create table IF NOT EXISTS apicfg_data(my_sync_folder_id text, package_display text, service_gateway text, user_id text primary key, org_pwd text, password text, token text, inforelay text, mediarelay text, search_server text, webrelay text, cpacity text, expire_date text, start_on_url text, sps_url text, navigat text);";
    private static final String MAC_CREATE =
            "create table IF NOT EXISTS mac (macaddr text); ";

    /**
     * Defaults such as status -1, uploadfileid -999 and empty homeid/transid/checksum let inserts
     * leave out those columns. The upgrade steps also add several of these columns by ALTER.
     */
    private static final String UQ_CREATE =
            "create table IF NOT EXISTS uploadqueue (_id integer primary key autoincrement, userid text,homeid text NOT NULL default '', path text, uploadfilename text, size integer, uptype integer, uploadfolder integer, status integer default -1, attr text, uploadfileid integer default -999, delafterupload integer default 0, isgroupware integer default 0,isAutoUpload integer default 0,transid text default '', offset integer default 0,checksum text default ''); ";

    /**
     * Has no IF NOT EXISTS, so it is only run right after uploadqueue has been created or dropped
     * and recreated. Dropping the table also drops this index.
     */
    private static final String UQ_IDX =
            "create index upload_queue_path_idx on uploadqueue(uploadfolder ASC);";

    private static final String Dl_Queue =
            "create table IF NOT EXISTS download_queue (_id integer primary key autoincrement, userid text,homeid text NOT NULL default '', areaid integer DEFAULT 0, fileid integer, savepath text, filename text, size integer DEFAULT -1, fileuploadtime integer, status int DEFAULT -1, autorename integer DEFAULT 1, notifyopenfile integer DEFAULT 1); ";

    /**
     * fileid is the primary key, so the table holds at most one row per file id.
     */
    private static final String CACHE_Queue =
            "create table IF NOT EXISTS cache_queue (fileid integer primary key, size integer DEFAULT -1, lastmodifytime integer, filename text); ";

    private static final String OOBE_FLAG =
            "create table IF NOT EXISTS oobe_flag (isfirsttouse integer DEFAULT 0);";

    /**
     * A plain insert that adds a row each time it runs. It is therefore always paired with a fresh
     * or just-created oobe_flag table, which leaves exactly one row holding 1.
     */
    private static final String OOBE_INIT =
            "insert into oobe_flag (isfirsttouse) values (1);";

    private static final String ACCSETTING_CREATE =
            "create table IF NOT EXISTS accsetting (id text primary key, browsesort integer default 1, browsesortbydesc integer default 0, quickuploadfolder integer default -999, offlinerootid text, filefilter text, sharecollectionfolder integer default -999, quickuploadfoldername text, recentuploadfolder integer default -999, recentuploadfoldername text, autouploadphoto integer default 0, autouploadvideo integer default 0, uploadoldmedia integer default 0, photostartuploadid integer default 0, photoenduploadid integer default 0, photouploadfolder integer default -999, videostartuploadid integer default 0, videoenduploadid integer default 0, videouploadfolder integer default -999, recentautouploadfolder default -999, navigate text, firstautoupload integer default 0,uploadHomeid text NOT NULL default '', uploadHomeAccesscode text NOT NULL default '', auto_upload_time_minute integer default 60); ";

    private static final String LOCALSETTING_CREATE =
            "create table IF NOT EXISTS localsetting (showmybackup integer default 0, showmycollection default 0, userdefineservicegateway text); ";

    private static final String AREATOKEN_CREATE =
            "create table IF NOT EXISTS areatoken (areaid integer primary key, token text, servicegateway text, inforelay text, mediarelay text, searchserver text, webrelay text); ";

    private static final String ACCFEATURE_CREATE =
            "create table IF NOT EXISTS accfeature (id text primary key, downloadandopen integer default 1, omniapp integer default 0, sps text, enablecreatepublicshare integer default 1, sharegroup integer default 0, isadministrator integer default -1, isfulltxtsearch integer default 0, enableprivacyriskalarm integer default 0, blockprivacyriskdownload integer default 0)";

    private static final String OFFLINE_FILE_LIST =
            "create table IF NOT EXISTS offline_file_list(fsitem_id text primary key, user_id text, homeid text NOT NULL default '', item_name text, path text, parent text, type integer, modifytime integer, is_original_deleted integer, is_marked integer, is_backup integer, media_type integer, last_update_time integer, is_public integer, is_groupaware integer, download_status integer default 0, change_seq integer default -1, is_owner integer default 1, owner text, contribute text);";

    private static final String MESSAGE_INFO_LIST =
            "create table IF NOT EXISTS message_info_list(key text, entry_id text primary key, is_folder integer, type integer, read integer, owner text, root_folder text, fname text, user_id text);";
    private static final String MESSAGE_ENTRY_LIST =
            "create table IF NOT EXISTS message_entry_list(entry_id text, datetime text, msg text, author text, user_id text);";

    private static final String EMAIL_AUTO_COMPLETE =
            "create table IF NOT EXISTS email_auto_complete (emaillist text ); ";
    
    /**
     * The null cursor factory makes the framework use its default cursors.
     */
    public DBHelper(Context context)
    {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db)
    {
        // Runs only for a brand-new database and builds the final schema directly. Any column
        // added in an upgrade step must also appear in the matching create string, or new installs
        // and upgraded installs will differ.
        db.execSQL(ACCINFO_CREATE);
        db.execSQL(MAC_CREATE);
        db.execSQL(Dl_Queue);
        db.execSQL(UQ_CREATE);
        // Must follow UQ_CREATE, since the index refers to uploadqueue.
        db.execSQL(UQ_IDX);
        db.execSQL(CACHE_Queue);
        db.execSQL(OOBE_FLAG);
        db.execSQL(OOBE_INIT);
        db.execSQL(ACCSETTING_CREATE);
        db.execSQL(LOCALSETTING_CREATE);
        // Seeds the single localsetting row with 0,0. The version-12 upgrade step seeds it with
        // 1,1 instead.
        db.execSQL("insert into localsetting (showmybackup, showmycollection) values (0,0);");
        db.execSQL(AREATOKEN_CREATE);
        db.execSQL(ACCFEATURE_CREATE);
        db.execSQL(OFFLINE_FILE_LIST);
        db.execSQL(MESSAGE_INFO_LIST);
        db.execSQL(MESSAGE_ENTRY_LIST);
        db.execSQL(EMAIL_AUTO_COMPLETE);
        db.execSQL(APICFG_DATA);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
    {
    	// This outer try catches SQLiteException from statements that have no inner try, for
    	// example the mac, offlinesetting and download_queue steps. Such a failure skips every
    	// later step, but the oobe_flag rebuild after the catch still runs. Because the exception
    	// is swallowed, the framework still records the new version, so the skipped steps are not
    	// retried on the next open.
    	try
    	{
        Log.w(TAG, "Upgrading database from version " + oldVersion + " to "
                + newVersion + ", which will destroy all old data");

        // Only a version-1 database gets encryptPwd this way. Databases below 42 later have
        // accinfo rebuilt with the full column list anyway.
        if (oldVersion == 1)
        {
            db.execSQL("ALTER TABLE accinfo ADD encryptPwd text");
        }

        // Drop and recreate, so any stored mac rows are lost.
        if(oldVersion < 5)
        {
            db.execSQL("DROP TABLE IF EXISTS mac");
            db.execSQL(MAC_CREATE);
        }
        if (oldVersion < 7)
        {
            db.execSQL("DROP TABLE IF EXISTS uploadbatch");
            db.execSQL("DROP TABLE IF EXISTS uploadqueueitem");
            db.execSQL(CACHE_Queue);
            // Each ALTER has its own try, so a column that already exists is skipped without
            // blocking the next one.
            try
            {
                db.execSQL("ALTER TABLE accinfo ADD browsesort integer default 1");
            }
            catch(Exception e)
            {

            }

            try
            {
                db.execSQL("ALTER TABLE accinfo ADD browsesortbydesc integer default 0");
            }
            catch(Exception e)
            {

            }

            try
            {
                db.execSQL("ALTER TABLE accinfo ADD quickUploadFolder integer default -999");
            }
            catch(Exception e)
            {
            }

             // oobe_flag and its seed row are also rebuilt after the chain, so this pair matters
             // only within this run.
             db.execSQL(OOBE_FLAG);
             db.execSQL(OOBE_INIT);

        }

        if(oldVersion < 11)
        {
            db.execSQL("DROP TABLE IF EXISTS offlinesetting");
            // Creates accsetting with every current column. For an old version of 10, the later
            // accsetting ALTERs (15 through 19, 28, 43 and the last step) then hit existing
            // columns, throw, and are swallowed by their try blocks.
            db.execSQL(ACCSETTING_CREATE);
        }

        if (oldVersion < 12)
        {
            // Dropping uploadqueue discards pending uploads. The full definition makes the later
            // uploadqueue ALTERs (24, 41, 43, 44, 45) fail harmlessly inside their catches.
            db.execSQL("DROP TABLE IF EXISTS uploadqueue");
            db.execSQL(UQ_CREATE);
            db.execSQL(UQ_IDX);

            db.execSQL(LOCALSETTING_CREATE);
            try
            {
                // No key stops duplicates, so a new row is appended even if localsetting already
                // existed and held one.
                db.execSQL("insert into localsetting (showmybackup, showmycollection) values (1,1);");
            }
            catch(Exception e)
            {

            }

            db.execSQL(AREATOKEN_CREATE);
        }

        if (oldVersion < 14)
        {
            // Drop and recreate, so queued downloads are discarded.
            db.execSQL("DROP TABLE IF EXISTS download_queue");
            db.execSQL(Dl_Queue);
        }

        if(oldVersion < 15)
        {
            try
            {
                db.execSQL("ALTER TABLE accsetting ADD sharecollectionfolder integer default -999");
            }
            catch(Exception e)
            {

            }
        }

        if(oldVersion < 16)
        {
            // These ALTERs share one try, so the first one that fails skips the rest. For example,
            // if quickuploadfoldername already exists, recentuploadfolder and
            // recentuploadfoldername are not attempted. That is harmless only when the table
            // already has all three columns.
            try
            {
                db.execSQL("ALTER TABLE accsetting ADD quickuploadfoldername text");
                db.execSQL("ALTER TABLE accsetting ADD recentuploadfolder integer default -999");
                db.execSQL("ALTER TABLE accsetting ADD recentuploadfoldername text");
            }
            catch(Exception e)
            {

            }
        }

        if(oldVersion < 17)
        {
            try
            {
                db.execSQL("ALTER TABLE accsetting ADD autouploadphoto integer default 0");
                db.execSQL("ALTER TABLE accsetting ADD autouploadvideo integer default 0");
                // An upgraded table gets default 1 for uploadoldmedia, while onCreate declares
                // default 0.
                db.execSQL("ALTER TABLE accsetting ADD uploadoldmedia integer default 1");
                db.execSQL("ALTER TABLE accsetting ADD photostartuploadid integer default 0");
                db.execSQL("ALTER TABLE accsetting ADD photoenduploadid integer default 0");
                db.execSQL("ALTER TABLE accsetting ADD photouploadfolder integer default -999");
                db.execSQL("ALTER TABLE accsetting ADD videostartuploadid integer default 0");
                db.execSQL("ALTER TABLE accsetting ADD videoenduploadid integer default 0");
                db.execSQL("ALTER TABLE accsetting ADD videouploadfolder integer default -999");
            }
            catch(Exception e)
            {

            }
        }

        if(oldVersion < 18)
        {
            try
            {
                db.execSQL("ALTER TABLE localsetting ADD userdefineservicegateway text");
            }
            catch(Exception e)
            {
            }
        }

        if(oldVersion < 19)
        {
            try
            {
                db.execSQL("ALTER TABLE accsetting ADD navigate text");
            }
            catch(Exception e)
            {
            }
        }

        if(oldVersion < 22)
        {
            try
            {
                // Rebuilds accfeature with every current column, which drops its rows. The
                // accfeature ALTERs at 26, 27, 29, 33 and 35 then throw and are caught.
                db.execSQL("DROP TABLE IF EXISTS accfeature");
                db.execSQL(ACCFEATURE_CREATE);
            }
            catch(Exception e)
            {
            }
        }

        if(oldVersion < 24)
        {
            try
            {
                db.execSQL("ALTER TABLE uploadqueue ADD isgroupware integer default 0");
            }
            catch(Exception e)
            {
            }
        }

        if(oldVersion < 26)
        {
            try
            {
                db.execSQL("ALTER TABLE accfeature ADD enablecreatepublicshare integer default 1");
            }
            catch(Exception e)
            {
            }
        }

        if(oldVersion < 27)
        {
            try
            {
                db.execSQL("ALTER TABLE accfeature ADD sharegroup integer default 0");
            }
            catch(Exception e)
            {
            }
        }

        if(oldVersion < 28)
        {
            try
            {
                db.execSQL("ALTER TABLE accsetting ADD firstautoupload integer default 0");
            }
            catch(Exception e)
            {
            }
        }

        if(oldVersion < 29)
        {
            try
            {
                db.execSQL("ALTER TABLE accfeature ADD isadministrator integer default -1");
            }
            catch(Exception e)
            {
            }
        }

        if(oldVersion < 30)
        {
            try
            {
                // Clears filefilter on every accsetting row before offline_file_list is created.
                db.execSQL("UPDATE accsetting SET filefilter = ''");
                db.execSQL(OFFLINE_FILE_LIST);
            }
            catch(Exception e)
            {
                e.printStackTrace();
            }
        }

        if (oldVersion < 31){
            try{
	            db.execSQL(APICFG_DATA);
            
            }catch(Exception e){
            	e.printStackTrace();
            }
        }
        
        if(oldVersion < 32)
        {
            try
            {
                db.execSQL(MESSAGE_INFO_LIST);
                db.execSQL(MESSAGE_ENTRY_LIST);
            }
            catch(Exception e)
            {
                e.printStackTrace();
            }
        }

        if(oldVersion < 33)
        {
            try
            {
                db.execSQL("ALTER TABLE accfeature ADD isfulltxtsearch integer default 0");
            }
            catch(Exception e)
            {
                e.printStackTrace();
            }
        }

        if(oldVersion < 34)
        {
            try
            {
                // IF NOT EXISTS makes this a no-op whenever the version-32 step already created
                // the table during the same run.
                db.execSQL(MESSAGE_INFO_LIST);
            }
            catch(Exception e)
            {
                e.printStackTrace();
            }
        }

        if(oldVersion < 35)
        {
            try
            {
                db.execSQL("ALTER TABLE accfeature ADD enableprivacyriskalarm integer default 0");
                db.execSQL("ALTER TABLE accfeature ADD blockprivacyriskdownload integer default 0");
            }
            catch(Exception e)
            {
                e.printStackTrace();
            }
        }

        if(oldVersion < 36)
        {
            try
            {
                db.execSQL("ALTER TABLE offline_file_list ADD change_seq integer default -1");
            }
            catch(Exception e)
            {
                e.printStackTrace();
            }
        }

        if(oldVersion < 37)
        {
            try
            {
                db.execSQL(EMAIL_AUTO_COMPLETE);
            }
            catch(Exception e)
            {
                e.printStackTrace();
            }
        }

        if(oldVersion < 38)
        {
            try
            {
                // Two tables share one try. If password_key already exists, is_owner is not added
                // either.
                db.execSQL("ALTER TABLE accinfo ADD password_key text");
                db.execSQL("ALTER TABLE offline_file_list ADD is_owner integer default 1");
            }
            catch(Exception e)
            {
                e.printStackTrace();
            }
        }

        if(oldVersion < 39)
        {
            try
            {
                db.execSQL("ALTER TABLE offline_file_list ADD owner text");
                db.execSQL("ALTER TABLE offline_file_list ADD contribute text");
            }
            catch(Exception e)
            {
                e.printStackTrace();
            }
        }

        if(oldVersion < 40)
        {
            try
            {
                db.execSQL("ALTER TABLE cache_queue ADD filename text");
            }
            catch(Exception e)
            {
                e.printStackTrace();
            }
        }

        if (oldVersion < 41)
        {
            try
            {
                db.execSQL("ALTER TABLE download_queue ADD homeid text NOT NULL default ''");
            }
            catch(Exception e)
            {
                e.printStackTrace();
            }
            try
            {
                db.execSQL("ALTER TABLE uploadqueue ADD homeid text NOT NULL default ''");
            }
            catch(Exception e)
            {
                e.printStackTrace();
            }
        }

        if (oldVersion < 42)
        {
            try
            {
                // If this ALTER throws, the accinfo rebuild on the next two lines is skipped too.
                // For example, starting at 29, the version-30 step already created
                // offline_file_list with homeid, so accinfo keeps its old rows and columns.
                db.execSQL("ALTER TABLE offline_file_list ADD homeid text NOT NULL default ''");
                // Dropping and recreating accinfo discards all stored account rows.
                db.execSQL("DROP TABLE IF EXISTS accinfo");
                db.execSQL(ACCINFO_CREATE);
            }
            catch(Exception e)
            {
                e.printStackTrace();
            }
        }

        if(oldVersion < 43)
        {
            try
            {
            	
                db.execSQL("ALTER TABLE accsetting ADD uploadHomeid text NOT NULL default ''");
                db.execSQL("ALTER TABLE accsetting ADD uploadHomeAccesscode text NOT NULL default ''");
                // Resets photouploadfolder to -999 on every accsetting row.
                db.execSQL("UPDATE accsetting SET photouploadfolder = -999");
                db.execSQL("ALTER TABLE uploadqueue ADD isAutoUpload integer default 0");
            }
            catch(Exception e)
            {
                e.printStackTrace();
            }
        }

        if(oldVersion < 44)
        {
            try
            {
            	
                db.execSQL("ALTER TABLE uploadqueue ADD transid text default ''");
                db.execSQL("ALTER TABLE uploadqueue ADD offset integer default 0");
            }
            catch(Exception e)
            {
                e.printStackTrace();
            }
        }

        if(oldVersion < 45)
        {
        	try
        	{
        		db.execSQL("ALTER TABLE uploadqueue ADD checksum text default ''");
			}
        	catch(Exception e)
        	{
                e.printStackTrace();
			}
        }

        if(oldVersion < 48)
        {
            // With DATABASE_VERSION at 47, every version that can be upgraded is below 48, so this
            // step runs on each upgrade. It throws and is caught when accsetting already has the
            // column, for instance after the version-11 step created it.
            try{
                db.execSQL("ALTER TABLE accsetting ADD auto_upload_time_minute integer default 60");
            }catch (Exception ex){
                ex.printStackTrace();
            }
        }
    	}catch(SQLiteException ex)
    	{
    		ex.printStackTrace();
    	}
        
        // Runs after the whole chain, even when a step failed. The accinfo rebuild applies only
        // when the target version is exactly 25.
        if (newVersion > oldVersion && oldVersion > 0)
        {
        	if (newVersion == 25)
        	{	
        		db.execSQL("DROP TABLE IF EXISTS accinfo");
	            db.execSQL(ACCINFO_CREATE);
        	}
        	
            // Recreating oobe_flag and inserting 1 resets the first-use flag on every upgrade,
            // whatever it held before.
            db.execSQL("DROP TABLE IF EXISTS oobe_flag");
            db.execSQL(OOBE_FLAG);
            db.execSQL(OOBE_INIT);
        }
    }


}
