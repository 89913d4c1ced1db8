/*
 * Holds the CREATE TABLE statement for every table in the local database as package-private
 * constants. DBHelper.onCreate runs each of them on a new database, and onUpgrade reruns some of
 * them to restore tables it adds or drops. Every statement uses IF NOT EXISTS, so running one
 * again on a database that already has the table leaves it and its rows untouched. A column added
 * to an existing table needs both an entry here and an ALTER step in DBHelper.onUpgrade.
 */
package com.zallenor.asuswebstorage.sqlite.helper;

/**
* <p>Name: DBTable.java</p>
* <p>Description: SQLite table store </p> 
*/
public class DBTable {
	
	/**
	 * Keyed by the text id, so there is one settings row per id. Folder columns default to -999,
	 * and auto_upload_time_minute defaults to 60. recentautouploadfolder has no declared type, so
	 * SQLite gives it no type affinity.
	 */
	static final String ACCSETTING_CREATE = "create table IF NOT EXISTS accsetting (id text primary key, browsesort integer default 1, browsesortbydesc integer default 0, quickuploadfolder integer default -999, offlinerootid text, filefilter text, sharecollectionfolder integer default -999, quickuploadfoldername text, recentuploadfolder integer default -999, recentuploadfoldername text, autouploadphoto integer default 0, autouploadvideo integer default 0, uploadoldmedia integer default 0, photostartuploadid integer default 0, photoenduploadid integer default 0, photouploadfolder integer default -999, videostartuploadid integer default 0, videoenduploadid integer default 0, videouploadfolder integer default -999, recentautouploadfolder default -999, navigate text, firstautoupload integer default 0,uploadHomeid text NOT NULL default '', uploadHomeAccesscode text NOT NULL default '', auto_upload_time_minute integer default 60); ";
	
	/**
	 * Same columns as autouploadqueue and uploadqueue. Because _id uses AUTOINCREMENT, ids keep
	 * rising and are not reused after a delete. An insert that leaves out homeid stores '', but an
	 * explicit null fails the NOT NULL rule.
	 */
	static final String AUTOUPLOAD_CREATE = "create table IF NOT EXISTS autoupload (_id integer primary key autoincrement, userid text, homeid text NOT NULL default '', path text, uploadfilename text, size integer, uptype integer, uploadfolder integer, status integer default -1, attr text, uploadfileid integer default -999, delafterupload integer default 0, isgroupware integer default 0,isAutoUpload integer default 0, transid text default '', offset integer default 0, checksum text default ''); ";
	
	/**
	 * Created by onCreate and by the version 71 upgrade step.
	 */
	static final String AUQ_CREATE = "create table IF NOT EXISTS autouploadqueue (_id integer primary key autoincrement, userid text, homeid text NOT NULL default '', path text, uploadfilename text, size integer, uptype integer, uploadfolder integer, status integer default -1, attr text, uploadfileid integer default -999, delafterupload integer default 0, isgroupware integer default 0, isAutoUpload integer default 0, transid text default '', offset integer default 0, checksum text default ''); ";
	
	/**
	 * There is no primary key, so the schema allows duplicate account rows.
	 */
	static final String AWS_ACCOUNT = "create table IF NOT EXISTS account(userId text DEFAULT '', hashPwd text  DEFAULT '', encryptPwd text DEFAULT '', type text DEFAULT '', deviceId text DEFAULT '', deviceName text DEFAULT '', accessCode text DEFAULT '', hasShowGuide text DEFAULT '', hasShowCameraUploadGuide text DEFAULT '');";
	
	/**
	 * The last columns, from enableOfficeDocOnlineEdit to wopi, are the ones that onUpgrade adds
	 * by ALTER in its steps for versions 64 to 72. A fresh database therefore needs none of those
	 * steps. areaid is text with default '0'.
	 */
	static final String AWS_CONFIG = "create table IF NOT EXISTS config(userid text DEFAULT '', deviceId text  DEFAULT '', accessCode text DEFAULT '', mySyncFolderId text DEFAULT '', packageDisplay text DEFAULT '', serviceGateway text DEFAULT '', hashPassword text DEFAULT '', token text DEFAULT '', areaid text DEFAULT '0', inforelay text DEFAULT '', mediarelay text DEFAULT '', searchserver text DEFAULT '', webrelay text DEFAULT '', cpacity text DEFAULT '', expireDate text DEFAULT '', startOnUrl text DEFAULT '', spsUrl text DEFAULT '', navigat text DEFAULT '', chameleonDB text DEFAULT '', omniSearch text DEFAULT '', offlinePreview integer DEFAULT 0, collaborationOffline integer DEFAULT 0, filesizeLimit integer DEFAULT -999, inforelay_index integer DEFAULT 0, webrelay_index integer DEFAULT 0, maxFileSize long DEFAULT -1, diskfreespace long DEFAULT 0, homecloudusedspacemb long DEFAULT 0, usedcapacity text DEFAULT '', commercialid text DEFAULT '', enableCreatePublicShare integer DEFAULT 1, enableDownloadAndOpen integer DEFAULT 1, enableOmniApp integer DEFAULT 0, enableSps text DEFAULT '0', shareGroup integer DEFAULT 0, isAdministrator integer DEFAULT -1, isFullTxtSearch integer DEFAULT 0, enablePrivacyRiskAlarm integer DEFAULT 0, blockPrivacyRiskDownload integer DEFAULT 0, privacyThreshold integer DEFAULT 30, activatedDate text DEFAULT '', packageAttrs text DEFAULT '',mailrelay text DEFAULT '', mailrelay_index integer DEFAULT 0, account_type text DEFAULT '', pwd_expired_time long DEFAULT 0,enableOfficeDocOnlineEdit integer DEFAULT 0,enableDownloadWhiteList integer DEFAULT 0,downloadWhiteList text DEFAULT '',nickname text DEFAULT '',avatarid text DEFAULT '',myRecycleBinId text DEFAULT '',dpm text DEFAULT '',accountid text DEFAULT '',wopi text DEFAULT ''); ";
	
	/**
	 * fileid is an INTEGER PRIMARY KEY, so it serves as the rowid, and a second insert with the
	 * same fileid fails unless a conflict clause is given.
	 */
	static final String CACHE_Queue = "create table IF NOT EXISTS cache_queue (fileid integer primary key, size integer DEFAULT -1, lastmodifytime integer, filename text); ";
	
	/**
	 * The version column is also added, with the same default of -1, by the version 66 upgrade
	 * step.
	 */
	static final String Dl_Queue = "create table IF NOT EXISTS download_queue (_id integer primary key autoincrement, userid text, homeid text NOT NULL default '', areaid integer DEFAULT 0, fileid integer, savepath text, filename text, size integer DEFAULT -1, fileuploadtime integer, status int DEFAULT -1, autorename integer DEFAULT 1, notifyopenfile integer DEFAULT 1, version integer DEFAULT -1); ";
	
	/**
	 * No key and an untyped showmycollection column; nothing stops several rows.
	 */
	static final String LOCALSETTING_CREATE = "create table IF NOT EXISTS localsetting (showmybackup integer default 0, showmycollection default 0, userdefineservicegateway text); ";
	
	/**
	 * fsitem_id is the text key. version is text with default '1' here, while download_queue
	 * stores version as an integer.
	 */
	static final String OFFLINE_FILE_LIST = "create table IF NOT EXISTS offline_file_list(fsitem_id text primary key, user_id text, homeid text NOT NULL default '', item_name text, path text, parent text, type integer, modifytime integer, is_original_deleted integer, is_marked integer, is_backup integer, media_type integer, last_update_time integer, is_public integer, is_groupaware integer, download_status integer default 0, change_seq integer default -1, is_owner integer default 1, owner text, contribute text, is_infected text, is_privacy_risk text, is_privacy_suspect text, size long default 0, version text default '1');";
	
	/**
	 * No key, so repeating the same search text adds another row.
	 */
	static final String SEARCH_HISTORY = "CREATE TABLE IF NOT EXISTS search_history (search_text TEXT, search_time long);";

	/**
	 * The version 68 upgrade step drops and recreates this table and message_entry_list, which
	 * empties both.
	 */
	static final String MESSAGE_INFO_LIST = "create table IF NOT EXISTS message_info_list(key text, entry_id text primary key, is_folder integer, type integer, read integer, owner text, root_folder text, fname text, user_id text, time text);";

	/**
	 * entry_id is not unique here, so one entry can have several message rows.
	 */
	static final String MESSAGE_ENTRY_LIST = "create table IF NOT EXISTS message_entry_list(entry_id text, datetime text, msg text, author text, user_id text);";
	
	/**
	 * Same columns as autoupload and autouploadqueue, with its own AUTOINCREMENT _id sequence.
	 */
	static final String UQ_CREATE = "create table IF NOT EXISTS uploadqueue (_id integer primary key autoincrement, userid text, homeid text NOT NULL default '', path text, uploadfilename text, size integer, uptype integer, uploadfolder integer, status integer default -1, attr text, uploadfileid integer default -999, delafterupload integer default 0, isgroupware integer default 0, isAutoUpload integer default 0, transid text default '', offset integer default 0, checksum text default ''); ";
	
	/**
	 * No key; one widget_id can appear in several rows.
	 */
	static final String WIDGET_LIST = "CREATE TABLE IF NOT EXISTS widget_list (widget_id integer, browse_id TEXT, browse_display TEXT);";
	
	/**
	 * Also created by the version 69 upgrade step for older databases.
	 */
	static final String NOTIFICATION_MAPPING = "CREATE TABLE IF NOT EXISTS notification_mapping (message_id TEXT, message_key TEXT);";

	/**
	 * One row holding the first-use flag (OOBEFlagAdapter). Also created by onUpgrade for
	 * databases older than 73.
	 */
	static final String OOBE_FLAG = "create table IF NOT EXISTS oobe_flag (isfirsttouse integer DEFAULT 0);";
}
