/*
 * Stores a wide record of string, int and long values in the config table. Each setting maps to a
 * column, insertConfig and updateConfig write whole rows, and both queries read them back over the
 * TableScheme projection. A row is identified by the three columns userid, areaid and deviceId,
 * which the keyed lookup and the update both use as their where clause. It works through the db
 * handle of BaseDBAdapter, so the caller opens the adapter first and closes it and every returned
 * Cursor afterwards. deleteConfig empties the whole table rather than one row.
 */
package com.zallenor.asuswebstorage.sqlite.helper;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.zallenor.asuswebstorage.sqlite.entity.AwsConfig;
import com.zallenor.asuswebstorage.utility.AccessLogUtility;

public class AwsConfigAdapter extends BaseDBAdapter {
	private static final String TAG = AwsConfigAdapter.class.getSimpleName();

	private static final String DATABASE_TABLE = "config";
	/**
	 * Each KEY_ constant is both a column name and a ContentValues key. It must appear in
	 * TableScheme, insertConfig and updateConfig for its value to be written and read back. The
	 * column is named by the string, not by the constant's name; for example, KEY_ACCOUNT_TYPE
	 * gives account_type.
	 */
	public static final String KEY_USERID = "userid";
	public static final String KEY_HASHPASSWORD = "hashPassword";
	public static final String KEY_TOKEN = "token";
	/**
	 * areaid is one of the three columns that identify a row, together with userid and deviceId.
	 */
	public static final String KEY_AREAID = "areaid";
	public static final String KEY_INFORELAY = "inforelay";
	public static final String KEY_MEDIARELAY = "mediarelay";
	public static final String KEY_WEBRELAY = "webrelay";
	public static final String KEY_SEARCHSERVER ="searchserver";
	public static final String KEY_CPACITY = "cpacity";
	public static final String KEY_EXPIREDATE = "expireDate";
	public static final String KEY_NAVIGAT = "navigat";
	public static final String KEY_CHAMELEONDB = "chameleonDB";
	public static final String KEY_OMNISEARCH = "omniSearch";
	/**
	 * diskfreespace, homecloudusedspacemb and maxFileSize are written as long, while usedcapacity
	 * is a String, so the size fields do not share one type.
	 */
	public static final String KEY_DISKFREESPACE="diskfreespace";
	/**
	 * The two _index columns, like mailrelay_index, are written as int beside their String relay
	 * columns.
	 */
	public static final String KEY_INFORELAY_INDEX="inforelay_index";
	public static final String KEY_WEBRELAY_INDEX="webrelay_index";
	
	
	
	
	/**
	 * usedcapacity and commercialid are both written as Strings.
	 */
	public static final String KEY_USEDCAPACITY="usedcapacity";
	public static final String KEY_COMMERCIALID="commercialid";
	
	/**
	 * The two download switches are int values, while downloadWhiteList itself is a String.
	 */
	public static final String KEY_ENABLEDOWNLOADANDOPEN ="enableDownloadAndOpen";
	public static final String KEY_DOWNLOAD_WHITELIST ="downloadWhiteList";
	public static final String KEY_ENABLE_DOWNLOAD_WHITELIST = "enableDownloadWhiteList";
	
	public static final String KEY_ENABLEOFFICEDOCONLINEEDIT="enableOfficeDocOnlineEdit";
	
	/**
	 * deviceId completes the row key; in lookups a null value is bound as the text "null".
	 */
	public static final String KEY_DEVICEID = "deviceId";
	public static final String KEY_ACCESSCODE = "accessCode";
	public static final String KEY_MYSYNCFOLDERID="mySyncFolderId";
	public static final String KEY_PACKAGEDISPLAY = "packageDisplay";
	public static final String KEY_SERVICEGATEWAY = "serviceGateway";
	public static final String KEY_HOMECLOUDUSEDSPACEMB="homecloudusedspacemb";
	
	/**
	 * The enable flags in this group are ints except enableSps, which is written as a String.
	 */
	public static final String KEY_MAXFILESIZE="maxFileSize";
	public static final String KEY_ENABLECREATEPUBLICSHARE = "enableCreatePublicShare";
	public static final String KEY_ENABLEOMNIAPP = "enableOmniApp";
	public static final String KEY_ENABLESPS = "enableSps";
	
	/**
	 * offlinePreview, collaborationOffline and filesizeLimit are ints; spsUrl and startOnUrl are
	 * Strings.
	 */
	public static final String KEY_SPSURL = "spsUrl";
	public static final String KEY_OFFLINEPREVIEW = "offlinePreview";	
	public static final String KEY_COLLABORATIONOFFLINE = "collaborationOffline";
	public static final String KEY_FILESIZELIMIT = "filesizeLimit";
	public static final String KEY_SHAREGROUP = "shareGroup";
	/**
	 * isAdministrator, isFullTxtSearch and the privacy fields through privacyThreshold are ints;
	 * activatedDate is kept as a String.
	 */
	public static final String KEY_ISADMINISTRATOR="isAdministrator";
	public static final String KEY_STARTONURL = "startOnUrl";
	public static final String KEY_ISFULLTXTSEARCH = "isFullTxtSearch";
	public static final String KEY_ENABLEPRIVACYRISKALARM = "enablePrivacyRiskAlarm";
	public static final String KEY_BLOCKPRIVACYRISKDOWNLOAD = "blockPrivacyRiskDownload";
	public static final String KEY_PRIVACYTHRESHOLD = "privacyThreshold";
	public static final String KEY_ACTIVATEDDATE = "activatedDate";
	
	public static final String KEY_PACKAGEATTRS = "packageAttrs";
	
	public static final String KEY_MAILRELAY = "mailrelay";
	public static final String KEY_MAILRELAY_INDEX = "mailrelay_index";
	public static final String KEY_ACCOUNT_TYPE ="account_type";
	/**
	 * pwd_expired_time is written from a long.
	 */
	public static final String KEY_PWD_EXPIRED_TIME = "pwd_expired_time";
	
	public static final String KEY_NICKNAME = "nickname";
	public static final String KEY_AVATARID = "avatarid";
	public static final String KEY_MYRECYCLEBINID = "myRecycleBinId";
	
	/**
	 * dpm and wopi are Strings. accountid is put second in each write even though it sits near the
	 * end of TableScheme.
	 */
	public static final String KEY_DPM = "dpm";
	
	public static final String KEY_ACCOUNTID ="accountid";
	public static final String KEY_WOPI ="wopi";
	
	
	/**
	 * Projection for both queries. Its order sets the column order of the returned Cursor and
	 * follows neither the declarations above nor the parameter order of insertConfig, so a reader
	 * must look columns up by name or follow this order exactly.
	 */
	public static final String[] TableScheme = new String[] {
		KEY_USERID, KEY_DEVICEID,KEY_ACCESSCODE,KEY_MYSYNCFOLDERID, KEY_PACKAGEDISPLAY, KEY_SERVICEGATEWAY,
		KEY_HASHPASSWORD, KEY_TOKEN, KEY_AREAID, KEY_INFORELAY, KEY_MEDIARELAY, KEY_SEARCHSERVER, KEY_WEBRELAY, 
		KEY_CPACITY, KEY_EXPIREDATE, KEY_STARTONURL, KEY_SPSURL, KEY_NAVIGAT, KEY_CHAMELEONDB,KEY_OMNISEARCH, 
		KEY_OFFLINEPREVIEW ,KEY_COLLABORATIONOFFLINE,KEY_FILESIZELIMIT,KEY_INFORELAY_INDEX,KEY_WEBRELAY_INDEX,
		KEY_MAXFILESIZE,KEY_DISKFREESPACE,KEY_HOMECLOUDUSEDSPACEMB,KEY_USEDCAPACITY,KEY_COMMERCIALID,
		KEY_ENABLECREATEPUBLICSHARE,KEY_ENABLEDOWNLOADANDOPEN,KEY_ENABLEOMNIAPP,KEY_ENABLESPS,KEY_SHAREGROUP,
		KEY_ISADMINISTRATOR,KEY_ISFULLTXTSEARCH, KEY_ENABLEPRIVACYRISKALARM,KEY_BLOCKPRIVACYRISKDOWNLOAD,KEY_PRIVACYTHRESHOLD,
		KEY_ACTIVATEDDATE,KEY_PACKAGEATTRS,KEY_MAILRELAY,KEY_MAILRELAY_INDEX,KEY_ACCOUNT_TYPE,
		KEY_PWD_EXPIRED_TIME, KEY_ENABLEOFFICEDOCONLINEEDIT, KEY_ENABLE_DOWNLOAD_WHITELIST,KEY_DOWNLOAD_WHITELIST,
		KEY_NICKNAME,KEY_AVATARID,KEY_MYRECYCLEBINID,KEY_DPM,KEY_ACCOUNTID,KEY_WOPI
	};
	
	/**
	 * Package-private; the caller must call open before use, because the db handle comes from
	 * BaseDBAdapter.
	 */
	AwsConfigAdapter(Context context) {
		super(context);
	}
	
	/**
	 * Inserts one row from positional arguments in the declared order. Many neighbouring
	 * parameters share a type, in runs of String and of int, so swapped arguments compile and land
	 * in the wrong column. Nothing checks for an existing row with the same userid, areaid and
	 * deviceId. The result is the new row id from SQLiteDatabase.insert, which is -1 when the
	 * insert fails.
	 */
	long insertConfig(String userid, String accountid,String nickname,String avatarid,String deviceId,String accessCode, String mySyncFolderId,String myRecycleBinId, String packageDisplay,String serviceGateway,
			String hashPassword, String token, String areaid, String inforelay, String mediarelay, String searchserver, String webrelay, 
			String cpacity, String expireDate, String startOnUrl,String spsUrl, String navigat, String chameleonDB, String omniSearch,
			int offlinePreview,int collaborationOffline ,int filesizeLimit,int inforelay_index,int webrelay_index,long maxFileSize,long diskfreespace,
			long homecloudusedspacemb,String usedcapacity, String commercialid, int enableCreatePublicShare,int enableDownloadAndOpen, int enableDownloadWhiteList, String downloadWhiteList,
			int enableOfficeDocOnlineEdit, int enableOmniApp,String enableSps, int shareGroup,int isAdministrator,int isFullTxtSearch, int enablePrivacyRiskAlarm,
			int blockPrivacyRiskDownload, int privacyThreshold, String activatedDate,String packageAttrs,String mailrelay, int mailrelay_index, String accountType, 
			long pwdExpiredTime, String dpm, String wopi) {
		// Each value goes in with its Java type, so ints and longs are stored as numbers and
		// Strings as text; a null String stores NULL.
		ContentValues initialValues = new ContentValues();
		initialValues.put(KEY_USERID, userid);
		initialValues.put(KEY_ACCOUNTID, accountid);
		initialValues.put(KEY_AVATARID, avatarid);
		initialValues.put(KEY_NICKNAME, nickname);
		initialValues.put(KEY_DEVICEID, deviceId);
		initialValues.put(KEY_ACCESSCODE, accessCode);
		initialValues.put(KEY_MYSYNCFOLDERID, mySyncFolderId);
		initialValues.put(KEY_MYRECYCLEBINID, myRecycleBinId);
		initialValues.put(KEY_PACKAGEDISPLAY, packageDisplay);
		initialValues.put(KEY_SERVICEGATEWAY, serviceGateway);
		initialValues.put(KEY_HASHPASSWORD, hashPassword);
		initialValues.put(KEY_TOKEN, token);
		initialValues.put(KEY_AREAID, areaid);
		initialValues.put(KEY_INFORELAY, inforelay);
		initialValues.put(KEY_MEDIARELAY, mediarelay);
		initialValues.put(KEY_SEARCHSERVER, searchserver);
		initialValues.put(KEY_WEBRELAY, webrelay);
		initialValues.put(KEY_CPACITY, cpacity);
		initialValues.put(KEY_EXPIREDATE, expireDate);
		initialValues.put(KEY_STARTONURL, startOnUrl);
		initialValues.put(KEY_SPSURL, spsUrl);
		initialValues.put(KEY_NAVIGAT, navigat);
		initialValues.put(KEY_CHAMELEONDB, chameleonDB);
		initialValues.put(KEY_OMNISEARCH, omniSearch);
		initialValues.put(KEY_OFFLINEPREVIEW, offlinePreview);
		initialValues.put(KEY_COLLABORATIONOFFLINE, collaborationOffline);
		initialValues.put(KEY_FILESIZELIMIT, filesizeLimit);
		initialValues.put(KEY_INFORELAY_INDEX, inforelay_index);
		initialValues.put(KEY_WEBRELAY_INDEX, webrelay_index);
		initialValues.put(KEY_MAXFILESIZE, maxFileSize);
		initialValues.put(KEY_DISKFREESPACE, diskfreespace);
		initialValues.put(KEY_HOMECLOUDUSEDSPACEMB, homecloudusedspacemb);
		initialValues.put(KEY_USEDCAPACITY, usedcapacity);
		initialValues.put(KEY_COMMERCIALID, commercialid);
		initialValues.put(KEY_ENABLECREATEPUBLICSHARE, enableCreatePublicShare);
		initialValues.put(KEY_ENABLEDOWNLOADANDOPEN,enableDownloadAndOpen);
		initialValues.put(KEY_ENABLEOMNIAPP, enableOmniApp);
		initialValues.put(KEY_ENABLESPS, enableSps);
		initialValues.put(KEY_SHAREGROUP, shareGroup);	
		initialValues.put(KEY_ISADMINISTRATOR, isAdministrator);
		initialValues.put(KEY_ISFULLTXTSEARCH, isFullTxtSearch);
		initialValues.put(KEY_ENABLEPRIVACYRISKALARM, enablePrivacyRiskAlarm);
		initialValues.put(KEY_BLOCKPRIVACYRISKDOWNLOAD, blockPrivacyRiskDownload);
		initialValues.put(KEY_PRIVACYTHRESHOLD, privacyThreshold);
		initialValues.put(KEY_ACTIVATEDDATE, activatedDate);
		initialValues.put(KEY_PACKAGEATTRS, packageAttrs);
		initialValues.put(KEY_MAILRELAY,mailrelay);
		initialValues.put(KEY_MAILRELAY_INDEX, mailrelay_index);
		initialValues.put(KEY_ACCOUNT_TYPE,accountType);
		initialValues.put(KEY_PWD_EXPIRED_TIME, pwdExpiredTime);
		initialValues.put(KEY_ENABLEOFFICEDOCONLINEEDIT, enableOfficeDocOnlineEdit);
		initialValues.put(KEY_ENABLE_DOWNLOAD_WHITELIST, enableDownloadWhiteList);
		initialValues.put(KEY_DOWNLOAD_WHITELIST, downloadWhiteList);
		initialValues.put(KEY_DPM, dpm);
		initialValues.put(KEY_WOPI, wopi);
		AccessLogUtility.showInfoMessage(true, TAG, "insert config", null);
		return this.db.insert(DATABASE_TABLE, null, initialValues);
	}	

	/**
	 * The row is matched by config.userid, areaid and deviceId (as AwsConfigHelper.saveConfig looks
	 * it up) and every listed column is rewritten, so a null field clears that column.
	 */
	long updateConfig(AwsConfig config) {

		// The three placeholders are bound in the order userid, areaid, deviceId, which the
		// argument array at the end must follow.
		StringBuilder sb = new StringBuilder();
		sb.append(KEY_USERID).append("=?");
		sb.append(" AND ").append(KEY_AREAID).append("=?");
		sb.append(" AND ").append(KEY_DEVICEID).append("=?");
		
		
		ContentValues initialValues = new ContentValues();
		// The key columns are rewritten to the values they were matched by, so an update never
		// moves a row to another key.
		initialValues.put(KEY_USERID, config.userid);
		initialValues.put(KEY_ACCOUNTID, config.accountid);
		initialValues.put(KEY_AVATARID, config.avatarid);
		initialValues.put(KEY_NICKNAME, config.nickname);
		initialValues.put(KEY_DEVICEID, config.deviceId);
		initialValues.put(KEY_ACCESSCODE, config.accessCode);
		initialValues.put(KEY_MYSYNCFOLDERID, config.mySyncFolderId);
		initialValues.put(KEY_MYRECYCLEBINID, config.myRecycleBinId);
		initialValues.put(KEY_PACKAGEDISPLAY, config.packageDisplay);
		initialValues.put(KEY_SERVICEGATEWAY, config.serviceGateway);
		initialValues.put(KEY_HASHPASSWORD, config.hashPassword);
		initialValues.put(KEY_TOKEN, config.token);
		initialValues.put(KEY_AREAID, config.areaid);
		initialValues.put(KEY_INFORELAY, config.inforelay);
		initialValues.put(KEY_MEDIARELAY, config.mediarelay);
		initialValues.put(KEY_SEARCHSERVER, config.searchserver);
		initialValues.put(KEY_WEBRELAY, config.webrelay);
		initialValues.put(KEY_CPACITY, config.cpacity);
		initialValues.put(KEY_EXPIREDATE, config.expireDate);
		initialValues.put(KEY_STARTONURL, config.startOnUrl);
		initialValues.put(KEY_SPSURL, config.spsUrl);
		initialValues.put(KEY_NAVIGAT, config.navigat);
		initialValues.put(KEY_CHAMELEONDB, config.chameleonDB);
		initialValues.put(KEY_OMNISEARCH, config.omniSearch);
		initialValues.put(KEY_OFFLINEPREVIEW, config.offlinePreview);	
		initialValues.put(KEY_COLLABORATIONOFFLINE, config.collaborationOffline);
		initialValues.put(KEY_FILESIZELIMIT, config.filesizeLimit);
		initialValues.put(KEY_INFORELAY_INDEX, config.inforelay_index);
		initialValues.put(KEY_WEBRELAY_INDEX, config.webrelay_index);
		initialValues.put(KEY_MAXFILESIZE, config.maxFileSize);
		initialValues.put(KEY_DISKFREESPACE, config.diskfreespace);
		initialValues.put(KEY_HOMECLOUDUSEDSPACEMB, config.homecloudusedspacemb);
		initialValues.put(KEY_USEDCAPACITY, config.usedcapacity);
		initialValues.put(KEY_COMMERCIALID, config.commercialid);
		initialValues.put(KEY_ENABLECREATEPUBLICSHARE, config.enableCreatePublicShare);
		initialValues.put(KEY_ENABLEDOWNLOADANDOPEN, config.enableDownloadAndOpen);
		initialValues.put(KEY_ENABLEOMNIAPP, config.enableOmniApp);
		initialValues.put(KEY_ENABLESPS, config.enableSps);
		initialValues.put(KEY_SHAREGROUP, config.shareGroup);
		initialValues.put(KEY_ISADMINISTRATOR, config.isAdministrator);
		initialValues.put(KEY_ISFULLTXTSEARCH, config.isFullTxtSearch);
		initialValues.put(KEY_ENABLEPRIVACYRISKALARM, config.enablePrivacyRiskAlarm);
		initialValues.put(KEY_BLOCKPRIVACYRISKDOWNLOAD, config.blockPrivacyRiskDownload);
		initialValues.put(KEY_PRIVACYTHRESHOLD, config.privacyThreshold);
		initialValues.put(KEY_ACTIVATEDDATE, config.activatedDate);
		initialValues.put(KEY_PACKAGEATTRS, config.packageAttrs);
		initialValues.put(KEY_MAILRELAY, config.mailrelay);
		initialValues.put(KEY_MAILRELAY_INDEX, config.mailrelay_index);
		initialValues.put(KEY_ACCOUNT_TYPE,config.accountType);
		initialValues.put(KEY_PWD_EXPIRED_TIME, config.pwdExpiredTime);
		initialValues.put(KEY_ENABLEOFFICEDOCONLINEEDIT, config.enableOfficeDocOnlineEdit);
		initialValues.put(KEY_ENABLE_DOWNLOAD_WHITELIST, config.enableDownloadWhiteList);
		initialValues.put(KEY_DOWNLOAD_WHITELIST, config.downloadWhiteList);
		initialValues.put(KEY_DPM, config.dpm);
		initialValues.put(KEY_WOPI, config.wopi);
		
		AccessLogUtility.showInfoMessage(true, TAG, "update config", null);
		// Returns the number of rows changed; 0 means no row had this userid, areaid and deviceId.
		return this.db.update(DATABASE_TABLE, initialValues, sb.toString(), new String[] { String.valueOf(config.userid), String.valueOf(config.areaid), String.valueOf(config.deviceId) });
	}
	
	public Cursor getConfig() {
		// Returns every config row for all users, areas and devices, unfiltered.
		Cursor mCursor = this.db.query(DATABASE_TABLE, TableScheme, null, null, null, null, null);
		return mCursor;
	}

	public Cursor getConfig(String userId, String areaid, String deviceId) {
		
		StringBuilder sb = new StringBuilder();
		sb.append(KEY_USERID).append("=?");
		sb.append(" AND ").append(KEY_AREAID).append("=?");
		sb.append(" AND ").append(KEY_DEVICEID).append("=?");
		
		// Binds the three values in where-clause order; for example ("u", "a", "") selects rows
		// with userid u, areaid a and an empty deviceId. A null argument becomes the text "null"
		// and so never matches a NULL column.
		String[] selectionArgs = new String[] { String.valueOf(userId), String.valueOf(areaid), String.valueOf(deviceId) };
		Cursor mCursor = this.db.query(DATABASE_TABLE, TableScheme, sb.toString(), selectionArgs, null, null, null);
		return mCursor;
	}
	
	void deleteConfig() {
		// A null where clause deletes every row for all users and devices; the deleted count is
		// dropped.
		this.db.delete(DATABASE_TABLE, null, null);
	}
}
