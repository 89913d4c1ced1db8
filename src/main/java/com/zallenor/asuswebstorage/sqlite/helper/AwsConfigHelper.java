/*
 * Converts account settings between the API-side ApiConfig object and stored AwsConfig rows, and
 * reads, writes and deletes those rows through AwsConfigAdapter. Saving copies ApiConfig fields
 * onto an AwsConfig, reusing the object of a matching row when one exists. It then updates the row
 * with the same user, area and device, or inserts a new one. Reading works the other way and can
 * build an ApiConfig, adding a decrypted password from the stored account. When ConfigUtility
 * reports the security app, the user id is encrypted with the cloud key before it reaches the
 * table and decrypted after a row is read, so callers handle the plain id.
 */
package com.zallenor.asuswebstorage.sqlite.helper;

import android.content.Context;
import android.database.Cursor;

import com.teltario.service.AccountAuthenticator.AESEncryptor;
import com.zallenor.asuswebstorage.ASUSWebstorage;
import com.zallenor.asuswebstorage.sqlite.entity.AwsAccount;
import com.zallenor.asuswebstorage.sqlite.entity.AwsConfig;
import com.zallenor.asuswebstorage.utility.AccessLogUtility;
import com.zallenor.asuswebstorage.utility.ConfigUtility;
import com.zallenor.asuswebstorage.utility.EncryptUtility;
import com.zallenor.asuswebstorage.utility.SharedPreferencesUtility;
import com.zallenor.asuswebstorage.utility.StringUtility;

import net.obmevia.aws.api.ApiConfig;

public class AwsConfigHelper {
    public static String TAG = AwsConfigHelper.class.getSimpleName();

    /**
     * Returns -1 without touching the database when apicfg is null or StringUtility.isEmpty
     * reports areaid empty. The areaid argument only selects which stored row is loaded as the
     * starting object. The area actually written comes from apicfg.areaid, which saveApicfgToDB
     * copies over it. AwsConfig fields that saveApicfgToDB does not assign keep the loaded row's
     * values.
     */
    public static long saveConfig(Context context, ApiConfig apicfg, String areaid) {
        if (apicfg == null || StringUtility.isEmpty(areaid))
            return -1;

        AwsConfig config = getConfig(context, apicfg.userid, areaid, apicfg.deviceId);
        if (config == null)
            config = new AwsConfig();
        return saveApicfgToDB(context, apicfg, config);
    }

    /**
     * Uses area "0", the same default area that getConfig(userid, deviceId) reads.
     */
    public static long saveConfig(Context context, ApiConfig apicfg) {
        return saveConfig(context, apicfg, "0");
    }

    /**
     * Copies the ApiConfig values onto config field by field and hands the result to
     * saveConfig(Context, AwsConfig), whose result it returns. A new persisted setting needs a
     * line here, a line in getConfig(String, String, String) and an argument in the insertConfig
     * call. Without all three it is not stored or not restored.
     */
    private static long saveApicfgToDB(Context context, ApiConfig apicfg, AwsConfig config) {
        config.userid = apicfg.userid;
        config.accountid = apicfg.accountid;
        config.avatarid = apicfg.avatarid;
        config.nickname = apicfg.nickname;
        // A missing device id is set to "" on the caller's apicfg as well, so the stored row and
        // later lookups by deviceId use the same empty string instead of null.
        if (StringUtility.isEmpty(apicfg.deviceId)) {
            apicfg.deviceId = "";
        }
        config.deviceId = apicfg.deviceId;
        config.accessCode = apicfg.accessCode;
        config.mySyncFolderId = apicfg.MySyncFolderId;
        config.myRecycleBinId = apicfg.MyRecycleBinId;
        config.packageDisplay = apicfg.packageDisplay;
        config.serviceGateway = apicfg.ServiceGateway;
        config.hashPassword = apicfg.hashedPwd;
        config.token = apicfg.getToken();
        config.areaid = apicfg.areaid;
        config.inforelay = apicfg.getInfoRelay();
        config.mediarelay = apicfg.mediaRelay;
        config.searchserver = apicfg.searchServer;
        config.webrelay = apicfg.getWebRelay();
        config.cpacity = apicfg.capacity;
        config.expireDate = apicfg.expireDate;

        config.startOnUrl = apicfg.startOnUrl;

        config.spsUrl = apicfg.spsUrl;
        config.navigat = apicfg.navigat;
        config.chameleonDB = apicfg.chameleonDB;
        config.omniSearch = apicfg.omniSearch;
        config.offlinePreview = apicfg.offlinePreview;
        config.collaborationOffline = apicfg.collaborationOffline;
        config.filesizeLimit = apicfg.filesizeLimit;
        config.inforelay_index = apicfg.getInfoIndex();
        config.webrelay_index = apicfg.getWebIndex();
        config.maxFileSize = apicfg.maxFileSize;
        config.diskfreespace = apicfg.getDiskFreeSpace();
        config.homecloudusedspacemb = apicfg.homecloudusedspacemb; // 取得使用者已用空間(單位為MB)
        config.usedcapacity = apicfg.usedquota;
        config.commercialid = apicfg.commercialid;
        config.enableCreatePublicShare = apicfg.enableCreatePublicShare;
		config.enableDownloadAndOpen = apicfg.enableDownloadAndOpen;
        config.enableDownloadWhiteList = apicfg.enableDownloadWhiteList;
        config.downloadWhiteList = apicfg.downloadWhiteList;
        config.enableOfficeDocOnlineEdit = apicfg.enableOfficeDocOnlineEdit;
        config.enableOmniApp = apicfg.enableOmniApp;
        config.enableSps = apicfg.enableSps;
        config.shareGroup = apicfg.shareGroup;
        config.isAdministrator = apicfg.isAdministrator;
        config.isFullTxtSearch = apicfg.isFullTxtSearch;
        config.enablePrivacyRiskAlarm = apicfg.enablePrivacyRiskAlarm;
        config.blockPrivacyRiskDownload = apicfg.blockPrivacyRiskDownload;
        config.privacyThreshold = apicfg.privacyThreshold;
        config.activatedDate = apicfg.activatedDate;
        config.packageAttrs = apicfg.packageAttrs; 
        config.accountType= apicfg.accountType;

        config.pwdExpiredTime = apicfg.pwdExpiredTime;

        config.dpm = apicfg.dpmServer;
        config.wopi  = apicfg.wopiServer;

        // If either mail relay getter throws, the error is logged and saving continues. The mail
        // fields then keep whatever values config already had; if only getMailIndex throws, the
        // new relay is stored with the old index.
        try {
            config.mailrelay = apicfg.getMailRelay();
            config.mailrelay_index = apicfg.getMailIndex();
        } catch (Exception ex) {
            AccessLogUtility.showErrorMessage(false, TAG, "MailRelay is Null", null);
        }
        return saveConfig(context, config);
    }

    /**
     * Returns -1 for a null config or a null or empty userid. Otherwise it looks for a row with
     * the same userid, areaid and deviceId. If that row exists it is updated, otherwise a new row
     * is inserted, and the adapter's return value is passed back.
     */
    public static long saveConfig(Context context, AwsConfig config) {
        if (config == null || config.userid == null || config.userid.length() <= 0)
            return -1;

        AwsConfigAdapter ca = new AwsConfigAdapter(context);
        ca.open();
        long result = -1;

        // The security app stores the user id encrypted
        if (ConfigUtility.isSecurityApp(context)) {
            // This overwrites userid on the caller's object, so after the call config.userid holds
            // the encrypted form. The lookup and insert below need that encrypted value to match
            // what is stored.
            config.userid = (new EncryptUtility()).encryptByAES(SharedPreferencesUtility.getCloudKey(context),
                    config.userid);
        }
        Cursor cursor = ca.getConfig(config.userid, config.areaid, config.deviceId);
        try {
            // A row counts as existing only when the cursor is non-null and holds at least one
            // row; a null cursor falls through to insert.
            if (cursor != null && cursor.getCount() > 0) {
                result = ca.updateConfig(config);
                AccessLogUtility.showInfoMessage(true, TAG, "updateConfig:" + config.toString(), null);
            } else {
                // The argument order must match insertConfig's parameter list exactly. Swapping
                // two arguments of the same type still compiles but stores values in the wrong
                // columns.
                result = ca.insertConfig(config.userid, config.accountid, config.nickname, config.avatarid,
                        config.deviceId, config.accessCode, config.mySyncFolderId, config.myRecycleBinId,
                        config.packageDisplay, config.serviceGateway, config.hashPassword, config.token,
                        config.areaid, config.inforelay, config.mediarelay, config.searchserver, config.webrelay,
                        config.cpacity, config.expireDate, config.startOnUrl, config.spsUrl, config.navigat,
                        config.chameleonDB, config.omniSearch, config.offlinePreview, config.collaborationOffline,
                        config.filesizeLimit, config.inforelay_index, config.webrelay_index,
                        config.maxFileSize, config.diskfreespace, config.homecloudusedspacemb,
                        config.usedcapacity, config.commercialid, config.enableCreatePublicShare,
                        config.enableDownloadAndOpen, config.enableDownloadWhiteList, config.downloadWhiteList,
                        config.enableOfficeDocOnlineEdit, config.enableOmniApp, config.enableSps, config.shareGroup,
                        config.isAdministrator, config.isFullTxtSearch, config.enablePrivacyRiskAlarm,
                        config.blockPrivacyRiskDownload, config.privacyThreshold, config.activatedDate,
                        config.packageAttrs, config.mailrelay, config.mailrelay_index,config.accountType,
                        config.pwdExpiredTime,
                        config.dpm,
                        config.wopi
                );
                AccessLogUtility.showInfoMessage(true, TAG, "saveConfig:" + config.toString(), null);
            }
        } finally {
            if (cursor != null)
                cursor.close();
            ca.close();
        }

        return result;
    }

    /**
     * Defaults to area "0", for which the three-argument overload builds an ApiConfig even when no
     * row is stored.
     */
    public static ApiConfig getConfig(String userid, String deviceId) {
        return getConfig(userid, "0", deviceId);
    }

    /**
     * Builds an ApiConfig from the stored row for userid, area and device. A missing row yields
     * null for any area other than "0". For area "0", a blank AwsConfig holding only userid and
     * areaid is used instead, so its other fields are whatever AwsConfig's constructor leaves.
     */
    public static ApiConfig getConfig(String userid, String areaid, String deviceId) {
        AccessLogUtility.showInfoMessage(true, TAG, "getAccount", null);
        AwsConfig config = getConfig(ASUSWebstorage.applicationContext, userid, areaid, deviceId);
        if (config == null) {
            // areaid is compared with equals here, so it must be non-null whenever no row is
            // found.
            if (!areaid.equals("0")) {
                return null;
            }
        }

        if (config == null) {
            config = new AwsConfig();
            config.userid = userid;
            config.areaid = areaid;
        }
        ApiConfig apic = new ApiConfig();
        apic.MySyncFolderId = config.mySyncFolderId;
        apic.MyRecycleBinId = config.myRecycleBinId;
        apic.packageDisplay = config.packageDisplay;
        apic.ServiceGateway = config.serviceGateway;
        apic.userid = config.userid;
        apic.accountid = config.accountid;
        apic.nickname = config.nickname;
        apic.avatarid = config.avatarid;
        apic.setToken(config.token);
        apic.areaid = config.areaid;
        apic.hashedPwd = config.hashPassword;
        apic.setInfoRelay(config.inforelay);
        apic.mediaRelay = config.mediarelay;
        apic.searchServer = config.searchserver;
        apic.setWebRelay(config.webrelay);
        apic.capacity = config.cpacity;
        apic.expireDate = config.expireDate;
        apic.startOnUrl =  config.startOnUrl;
        apic.spsUrl =  config.spsUrl;
        apic.navigat =  config.navigat;
        apic.omniSearch = config.omniSearch;
        apic.chameleonDB = config.chameleonDB;
        apic.offlinePreview = config.offlinePreview;
        apic.collaborationOffline = config.collaborationOffline;
        apic.filesizeLimit = config.filesizeLimit;
        apic.setInfoIndex(config.inforelay_index);
        apic.setWebIndex(config.webrelay_index);
        apic.maxFileSize = config.maxFileSize;
        apic.setDiskFreeSpace(config.diskfreespace);
        apic.homecloudusedspacemb = config.homecloudusedspacemb;
        apic.usedquota = config.usedcapacity;
        apic.commercialid = config.commercialid;
        // Taken from the argument rather than the stored row, so a blank default-area config still
        // carries the requested device.
        apic.deviceId = deviceId;
        apic.accessCode = config.accessCode;
        // isPrivate is not part of the stored row; it is recomputed from ConfigUtility.bypassSSL
        // on every read.
        apic.isPrivate = ConfigUtility.bypassSSL(ASUSWebstorage.applicationContext);

        // config.userid is the plain id here, because getConfig(Context, ...) decrypts it after
        // reading in the security app.
        AwsAccount account = AwsAccountHelper.getAccount(ASUSWebstorage.applicationContext, config.userid);
        // The password is restored only when an account exists with a non-empty userId and an
        // encryptPwd that is non-empty and shorter than 1000 characters. Otherwise, or when
        // decryption reports failure, orgPwd is left unset.
        if (account != null && !StringUtility.isEmpty(account.userId) && !StringUtility.isEmpty(account.encryptPwd) && account.encryptPwd.length() < 1000) {
        	AESEncryptor aes = new AESEncryptor(ASUSWebstorage.applicationContext);
            AESEncryptor.DecryptInfo decryptInfo = aes.decryption(account.encryptPwd);
            if (decryptInfo.isDecryptOk) {
                apic.orgPwd = decryptInfo.decryptText;
            }
        }

        apic.enableCreatePublicShare = config.enableCreatePublicShare;
		apic.enableDownloadAndOpen = config.enableDownloadAndOpen;
        apic.enableDownloadWhiteList = config.enableDownloadWhiteList;
        apic.downloadWhiteList = config.downloadWhiteList;
        
        apic.enableOfficeDocOnlineEdit = config.enableOfficeDocOnlineEdit;
        apic.enableOmniApp = config.enableOmniApp;
        apic.enableSps = config.enableSps;
        apic.shareGroup = config.shareGroup;
        apic.isAdministrator = config.isAdministrator;
        apic.isFullTxtSearch =config.isFullTxtSearch;
        apic.enablePrivacyRiskAlarm = config.enablePrivacyRiskAlarm;
        apic.blockPrivacyRiskDownload = config.blockPrivacyRiskDownload;
        apic.privacyThreshold = config.privacyThreshold;
        apic.activatedDate = config.activatedDate;
        apic.packageAttrs = config.packageAttrs; 
        // Mail relay and its index go through setters, matching the getters used when saving.
        apic.setMailRelay(config.mailrelay);
        apic.setMailIndex(config.mailrelay_index);
        apic.accountType = config.accountType;
        apic.pwdExpiredTime =  config.pwdExpiredTime;

        apic.dpmServer = config.dpm;
        apic.wopiServer = config.wopi;
        
        return apic;
    }

    /**
     * Returns the first row of the adapter's unfiltered getConfig query, or null when it yields
     * none. Unlike the four-argument overload it does not decrypt userid, so in the security app
     * the userid returned is the stored, encrypted form.
     */
    public static AwsConfig getConfig(Context context) {
        AccessLogUtility.showInfoMessage(true, TAG, "getAccount", null);
        AwsConfig config = null;

        AwsConfigAdapter ca = new AwsConfigAdapter(context);
        ca.open();

        // The inner finally closes the cursor before the outer one closes the adapter, and the
        // adapter is closed even when the query throws.
        try {
            Cursor cursor = ca.getConfig();
            try {
                if (cursor != null && cursor.moveToFirst()) {
                    config = new AwsConfig(cursor);
                }

            } finally {
                if (cursor != null)
                    cursor.close();
            }
        } finally {
            ca.close();
        }

        return config;
    }

    /**
     * Returns the row matching userid, areaid and deviceId, or null when there is none. userid
     * goes in plain and comes back plain in both modes.
     */
    public static AwsConfig getConfig(Context context, String userid, String areaid, String deviceId) {
        AccessLogUtility.showInfoMessage(true, TAG, "getAccount", null);
        AwsConfig config = null;

        AwsConfigAdapter ca = new AwsConfigAdapter(context);
        ca.open();

        try {
            Cursor cursor = null;
            EncryptUtility util = new EncryptUtility();
            // Stored user ids are encrypted in the security app, so the query must use the
            // encrypted id. Matching therefore relies on encryptByAES giving the same output for
            // the same key and id, as saveConfig's lookup does too.
            if (ConfigUtility.isSecurityApp(context)) {
                String blackbox = SharedPreferencesUtility.getCloudKey(context);
                cursor = ca.getConfig(util.encryptByAES(blackbox, userid), areaid, deviceId);
            } else {
                cursor = ca.getConfig(userid, areaid, deviceId);
            }
            try {
                if (cursor != null && cursor.moveToFirst()) {
                    config = new AwsConfig(cursor);
                    if (ConfigUtility.isSecurityApp(context)) {
                        String blackbox = SharedPreferencesUtility.getCloudKey(context);
                        // Restoring the plain id means a later saveConfig call, which encrypts
                        // userid again, does not store a doubly encrypted id.
                        config.userid = util.decryptByAES(blackbox, config.userid);
                    }
                }

            } finally {
                if (cursor != null)
                    cursor.close();
            }
        } finally {
            ca.close();
        }

        return config;
    }

    /**
     * Opens the adapter, calls its deleteConfig and closes it; which rows are removed is decided
     * by deleteConfig.
     */
    public static void removeConfig(Context context) {
        AccessLogUtility.showInfoMessage(true, TAG, "removeConfig", null);

        AwsConfigAdapter caa = new AwsConfigAdapter(context);
        caa.open();
        caa.deleteConfig();
        caa.close();
    }
}
