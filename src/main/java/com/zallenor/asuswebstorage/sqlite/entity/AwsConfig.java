/*
 * Mirrors one stored config row as public fields. Each field also has a getter and setter, except
 * enableOfficeDocOnlineEdit and the fields after it. There are three ways to fill it: the empty
 * constructor keeps the declared defaults, the 44-argument constructor sets everything up to
 * packageAttrs plus the mail relay pair, and the Cursor constructor reads a 55-column row, columns
 * 0 to 54, by position. Several defaults are markers (-999, -1, "0", 30, 1) that a Cursor NULL or
 * a passed value replaces, so after loading a reader cannot tell a stored 0 from a NULL column.
 */
package com.zallenor.asuswebstorage.sqlite.entity;

import android.database.Cursor;

/**
 * One config row for a user and device. Holds server endpoints, quota figures and feature flags,
 * mostly stored as strings or ints, not as booleans.
 */
public class AwsConfig {
// ------------------------------ FIELDS ------------------------------

    public String userid = "";
    /**
     * deviceId and accessCode are columns 1 and 2, and arguments 2 and 3 of the long constructor.
     */
    public String deviceId = "";
    public String accessCode = "";
    /**
     * Columns 3 to 7 hold mySyncFolderId, packageDisplay, serviceGateway, hashPassword and token,
     * in the same order as arguments 4 to 8.
     */
    public String mySyncFolderId = "";
    public String packageDisplay = "";
    public String serviceGateway = "";
    public String hashPassword = "";
    public String token = "";
    /**
     * Unlike the other String fields, this one defaults to "0" rather than "".
     */
    public String areaid = "0";
    /**
     * The relay strings inforelay, mediarelay, searchserver and webrelay are columns 9 to 12 and
     * arguments 10 to 13; mailrelay breaks the run.
     */
    public String inforelay = "";
    public String mediarelay = "";
    public String searchserver = "";
    public String webrelay = "";
    /**
     * mailrelay is the 14th argument but column 42, so argument and column positions differ from
     * here on.
     */
    public String mailrelay = "";
    /**
     * Capacity as text at column 13, though it is the 15th argument; the two-place shift comes
     * from mailrelay and mailrelay_index moving to the end of the row.
     */
    public String cpacity = "";
    /**
     * expireDate through omniSearch are columns 14 to 19 and arguments 16 to 21, so each argument
     * number is two more than its column.
     */
    public String expireDate = "";
    public String startOnUrl = "";
    public String spsUrl = "";
    /**
     * The field names cpacity and navigat are spelled this way, and their getters and setters
     * follow the same spelling.
     */
    public String navigat = "";
    public String chameleonDB = "";
    public String omniSearch = "";
    /**
     * Set only by the Cursor constructor and the setter. The long constructor leaves it at "".
     */
    public String accountType = "";
    /**
     * Like accountType, only filled from column 45 or by the setter. It stays 0 otherwise.
     */
    public long pwdExpiredTime = 0;
    /**
     * offlinePreview and collaborationOffline are int flags at columns 20 and 21, and arguments 22
     * and 23.
     */
    public int offlinePreview = 0;
    public int collaborationOffline = 0;
    /**
     * The default of -999 sets an unset limit apart from a real limit of 0.
     */
    public int filesizeLimit = -999;
    /**
     * The relay indexes are ints at columns 23, 24 and 43; inforelay_index and webrelay_index are
     * arguments 25 and 26, and mailrelay_index is argument 27.
     */
    public int inforelay_index = 0;
    public int webrelay_index = 0;
    public int mailrelay_index = 0;

    /**
     * The default of -1 sets an unset value apart from a real size of 0.
     */
    public long maxFileSize = -1;
    /**
     * diskfreespace and homecloudusedspacemb are longs at columns 26 and 27, and arguments 29 and
     * 30; neither is converted or checked here.
     */
    public long diskfreespace = 0;
    public long homecloudusedspacemb = 0;
    /**
     * usedcapacity is text like cpacity, so any arithmetic on it needs parsing by the reader; it
     * is column 28 and argument 31.
     */
    public String usedcapacity = "";
    public String commercialid = "";
    /**
     * This flag and the next default to enabled (1). The other int flags here default to 0.
     */
    public int enableCreatePublicShare = 1;	//default 1
    public int enableDownloadAndOpen = 1;		//default 1
    /**
     * enableOmniApp is column 32 and argument 35, and it defaults to 0, unlike the two share flags
     * above it.
     */
    public int enableOmniApp = 0;
    /**
     * A String flag holding "0", unlike the int flags around it, so compare it as text.
     */
    public String enableSps = "0";
    /**
     * shareGroup through privacyThreshold are ints at columns 34 to 39 and arguments 37 to 42, so
     * each argument number is three more than its column.
     */
    public int shareGroup = 0;
    /**
     * The default of -1 means unknown, apart from 0 and 1.
     */
    public int isAdministrator = -1;
    public int isFullTxtSearch = 0;
    /**
     * enablePrivacyRiskAlarm, blockPrivacyRiskDownload and privacyThreshold are three separate
     * ints; this class does not tie the threshold to either flag.
     */
    public int enablePrivacyRiskAlarm = 0;
    public int blockPrivacyRiskDownload = 0;
    /**
     * The default threshold is 30 until a stored or passed value replaces it.
     */
    public int privacyThreshold = 30;
    /**
     * activatedDate and packageAttrs are the last two long-constructor arguments, 43 and 44, at
     * columns 40 and 41.
     */
    public String activatedDate = "";
    public String packageAttrs = "";
    /**
     * From here on the fields have no getter, no setter and no long-constructor argument; only the
     * Cursor constructor (columns 46 to 54) or a direct field write sets them.
     */
    public int enableOfficeDocOnlineEdit = 0;
    public int enableDownloadWhiteList = 0;
    /**
     * downloadWhiteList is text at column 48, beside its int switch enableDownloadWhiteList at
     * column 47; the list's format is not parsed here.
     */
    public String downloadWhiteList = "";
    /**
     * nickname, avatarid, myRecycleBinId, dpm, accountid and wopi are text at columns 49 to 54,
     * with wopi the last column read.
     */
    public String nickname = "";
    public String avatarid = "";
    public String myRecycleBinId = "";
    public String dpm = "";
    public String accountid = "";
    public String wopi = "";

// --------------------------- CONSTRUCTORS ---------------------------

    public AwsConfig() {
    }

    /**
     * The parameter order differs from the field order. mailrelay comes fifth among the relays,
     * but it is assigned last. Keep call sites in this exact order, because most parameters share
     * a type and a swap would compile without error.
     */
    public AwsConfig(String userid,
                      String deviceId,
                      String accessCode,
                      String mySyncFolderId,
                      String packageDisplay,
                      String serviceGateway,
                      String hashPassword,
                      String token,
                      String areaId,
                      String inforelay,
                      String mediarelay,
                      String searchserver,
                      String webrelay,
                      String mailrelay,
                      String capacity,
                      String expireDate,
                      String startOnUrl,
                      String spsUrl,
                      String navigat,
                      String chameleonDB,
                      String omniSearch,
                      int offlinePreview,
                      int collaborationOffline,
                      int filesizeLimit,
                      int inforelay_index,
                      int webrelay_index,
                      int mailrelay_index,
                      long maxFileSize,
                      long diskfreespace,
                      long homecloudusedspacemb,
                      String usedCapacity,
                      String commercialId,
                      int enableCreatePublicShare,
                      int enableDownloadAndOpen,
                      int enableOmniApp,
                      String enableSps,
                      int shareGroup,
                      int isAdministrator,
                      int isFullTxtSearch,
                      int enablePrivacyRiskAlarm,
                      int blockPrivacyRiskDownload,
                      int privacyThreshold,
                      String activatedDate,
                      String packageAttrs
    ) {
        // Each argument is stored as given, and null is accepted; for example, passing null for
        // areaId discards the "0" default.
        this.userid = userid;
        this.deviceId = deviceId;
        this.accessCode = accessCode;
        this.mySyncFolderId = mySyncFolderId;
        this.packageDisplay = packageDisplay;
        this.serviceGateway = serviceGateway;
        this.hashPassword = hashPassword;
        this.token = token;
        this.areaid = areaId;
        this.inforelay = inforelay;
        this.mediarelay = mediarelay;
        this.searchserver = searchserver;
        this.webrelay = webrelay;
        // The parameter capacity is stored in the field spelled cpacity.
        this.cpacity = capacity;
        this.expireDate = expireDate;
        this.startOnUrl = startOnUrl;
        this.spsUrl = spsUrl;
        this.navigat = navigat;
        this.chameleonDB = chameleonDB;
        this.omniSearch = omniSearch;
        this.offlinePreview = offlinePreview;
        this.collaborationOffline = collaborationOffline;
        this.filesizeLimit = filesizeLimit;
        // inforelay_index and webrelay_index come next, while mailrelay_index, the 27th argument,
        // waits until the end.
        this.inforelay_index = inforelay_index;
        this.webrelay_index = webrelay_index;
        // The three longs, arguments 28 to 30, follow the relay indexes; an int value passes here
        // without a cast because Java widens it to long.
        this.maxFileSize = maxFileSize;
        this.diskfreespace = diskfreespace;
        this.homecloudusedspacemb = homecloudusedspacemb;
        this.usedcapacity = usedCapacity;
        this.commercialid = commercialId;
        // These two arguments overwrite the default of 1, so a caller that passes 0 switches them
        // off; this constructor has no way to keep the default.
        this.enableCreatePublicShare = enableCreatePublicShare;
        this.enableDownloadAndOpen = enableDownloadAndOpen;
        this.enableOmniApp = enableOmniApp;
        this.enableSps = enableSps;
        this.shareGroup = shareGroup;
        // Passing -1 keeps the unknown meaning of isAdministrator; any other value is stored as it
        // is.
        this.isAdministrator = isAdministrator;
        this.isFullTxtSearch = isFullTxtSearch;
        this.enablePrivacyRiskAlarm = enablePrivacyRiskAlarm;
        this.blockPrivacyRiskDownload = blockPrivacyRiskDownload;
        // privacyThreshold is taken as given, so a caller passing 0 replaces the default 30.
        this.privacyThreshold = privacyThreshold;
        this.activatedDate = activatedDate;
        // Besides the mail pair, no field after packageAttrs is touched: accountType stays "",
        // pwdExpiredTime stays 0, and enableOfficeDocOnlineEdit through wopi keep their declared
        // defaults.
        this.packageAttrs = packageAttrs;
        // mailrelay and mailrelay_index are assigned after the rest. This matches their placement
        // at columns 42 and 43 in the Cursor constructor.
        this.mailrelay = mailrelay;
        this.mailrelay_index = mailrelay_index;
    }

    /**
     * Reads 46 columns by position, 0 to 45. The SELECT must list them in exactly this order.
     * Adding a column means appending it after 45 and reading it here.
     */
    public AwsConfig(Cursor cursor) {
        // Columns 0 to 54 are read, 55 in all; with a cursor of fewer columns, the first
        // out-of-range read fails, and nothing checks column names.
        this.userid = cursor.getString(0);
        this.deviceId = cursor.getString(1);
        this.accessCode = cursor.getString(2);
        this.mySyncFolderId = cursor.getString(3);
        this.packageDisplay = cursor.getString(4);
        this.serviceGateway = cursor.getString(5);
        this.hashPassword = cursor.getString(6);
        this.token = cursor.getString(7);
        // Column 8 may be NULL, which would replace the "0" default with null.
        this.areaid = cursor.getString(8);
        this.inforelay = cursor.getString(9);
        this.mediarelay = cursor.getString(10);
        this.searchserver = cursor.getString(11);
        this.webrelay = cursor.getString(12);
        // Column 13 feeds cpacity; a NULL here leaves null in place of the "" default, as in every
        // getString column.
        this.cpacity = cursor.getString(13);
        this.expireDate = cursor.getString(14);
        this.startOnUrl = cursor.getString(15);
        this.spsUrl = cursor.getString(16);
        this.navigat = cursor.getString(17);
        this.chameleonDB = cursor.getString(18);
        this.omniSearch = cursor.getString(19);
        // For ints, getInt on an SQL NULL gives 0, not the field default. A NULL in column 22, for
        // example, turns -999 into 0.
        this.offlinePreview = cursor.getInt(20);
        // collaborationOffline at 21 pairs with offlinePreview at 20; both are 0 for NULL, the
        // same as their defaults, so a NULL changes nothing here.
        this.collaborationOffline = cursor.getInt(21);
        this.filesizeLimit = cursor.getInt(22);
        this.inforelay_index = cursor.getInt(23);
        this.webrelay_index = cursor.getInt(24);
        // Columns 25 to 27 are read as long because sizes can pass the int range. For example, 3
        // GB is 3221225472, which is above Integer.MAX_VALUE of 2147483647.
        this.maxFileSize = cursor.getLong(25);
        // diskfreespace at 26 and homecloudusedspacemb at 27 follow maxFileSize; a NULL in column
        // 25 turns the -1 unset marker of maxFileSize into 0.
        this.diskfreespace = cursor.getLong(26);
        this.homecloudusedspacemb = cursor.getLong(27);
        this.usedcapacity = cursor.getString(28);
        this.commercialid = cursor.getString(29);
        // Columns 30 and 31 replace the default of 1, so a NULL in either reads as 0 and shows the
        // feature as off.
        this.enableCreatePublicShare = cursor.getInt(30);
        this.enableDownloadAndOpen = cursor.getInt(31);
        this.enableOmniApp = cursor.getInt(32);
        // Column 33 is read as text to match the String type of enableSps.
        this.enableSps = cursor.getString(33);
        this.shareGroup = cursor.getInt(34);
        // A NULL column 35 reads as 0, so the -1 unknown default survives only when the row stores
        // -1 or the object never went through this constructor.
        this.isAdministrator = cursor.getInt(35);
        this.isFullTxtSearch = cursor.getInt(36);
        this.enablePrivacyRiskAlarm = cursor.getInt(37);
        this.blockPrivacyRiskDownload = cursor.getInt(38);
        // A NULL column 39 gives a threshold of 0, not the default 30.
        this.privacyThreshold = cursor.getInt(39);
        this.activatedDate = cursor.getString(40);
        this.packageAttrs = cursor.getString(41);
        // mailrelay and mailrelay_index sit at the end of the row, after packageAttrs, not next to
        // the other relays.
        this.mailrelay = cursor.getString(42);
        // mailrelay_index at 43 is an int; a NULL reads as 0, the same as the field default.
        this.mailrelay_index = cursor.getInt(43);
        // Columns 44 and 45 are filled only by this constructor. The long constructor has no
        // parameters for them.
        this.accountType = cursor.getString(44);
        // Read as a long to match the field's type; getInt would cut off values above 2147483647.
        this.pwdExpiredTime = cursor.getLong(45);
        // Columns 46 to 54 are read only here, with no long-constructor argument or setter, so a
        // row must carry all nine of them or these reads fail.
        this.enableOfficeDocOnlineEdit = cursor.getInt(46);
        this.enableDownloadWhiteList = cursor.getInt(47);
        this.downloadWhiteList = cursor.getString(48);
        this.nickname = cursor.getString(49);
        this.avatarid = cursor.getString(50);
        this.myRecycleBinId = cursor.getString(51);
        this.dpm = cursor.getString(52);
        this.accountid = cursor.getString(53);
        // wopi, column 54, is the last read; a new column would go at 55 and needs a matching read
        // here.
        this.wopi = cursor.getString(54);
    }

// --------------------- GETTER / SETTER METHODS ---------------------

    public String getUserid() {
        return userid;
    }

    /**
     * Setters store whatever they are given, null included, with no check or conversion.
     */
    public void setUserid(String userid) {
        this.userid = userid;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public String getAccessCode() {
        return accessCode;
    }

    public void setAccessCode(String accessCode) {
        this.accessCode = accessCode;
    }

    public String getMySyncFolderId() {
        return mySyncFolderId;
    }

    public void setMySyncFolderId(String mySyncFolderId) {
        this.mySyncFolderId = mySyncFolderId;
    }

    public String getPackageDisplay() {
        return packageDisplay;
    }

    public void setPackageDisplay(String packageDisplay) {
        this.packageDisplay = packageDisplay;
    }

    public String getServiceGateway() {
        return serviceGateway;
    }

    public void setServiceGateway(String serviceGateway) {
        this.serviceGateway = serviceGateway;
    }

    public String getHashPassword() {
        return hashPassword;
    }

    public void setHashPassword(String hashPassword) {
        this.hashPassword = hashPassword;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getAreaid() {
        return areaid;
    }

    public void setAreaid(String areaid) {
        this.areaid = areaid;
    }

    public String getInforelay() {
        return inforelay;
    }

    public void setInforelay(String inforelay) {
        this.inforelay = inforelay;
    }

    public String getMediarelay() {
        return mediarelay;
    }

    public void setMediarelay(String mediarelay) {
        this.mediarelay = mediarelay;
    }

    public String getSearchserver() {
        return searchserver;
    }

    public void setSearchserver(String searchserver) {
        this.searchserver = searchserver;
    }

    public String getWebrelay() {
        return webrelay;
    }

    public void setWebrelay(String webrelay) {
        this.webrelay = webrelay;
    }

    public String getMailrelay() {
        return mailrelay;
    }

    public void setMailrelay(String mailrelay) {
        this.mailrelay = mailrelay;
    }

    public String getCpacity() {
        return cpacity;
    }

    public void setCpacity(String cpacity) {
        this.cpacity = cpacity;
    }

    public String getExpireDate() {
        return expireDate;
    }

    public void setExpireDate(String expireDate) {
        this.expireDate = expireDate;
    }

    public String getStartOnUrl() {
        return startOnUrl;
    }

    public void setStartOnUrl(String startOnUrl) {
        this.startOnUrl = startOnUrl;
    }

    public String getSpsUrl() {
        return spsUrl;
    }

    public void setSpsUrl(String spsUrl) {
        this.spsUrl = spsUrl;
    }

    public String getNavigat() {
        return navigat;
    }

    public void setNavigat(String navigat) {
        this.navigat = navigat;
    }

    public String getChameleonDB() {
        return chameleonDB;
    }

    public void setChameleonDB(String chameleonDB) {
        this.chameleonDB = chameleonDB;
    }

    public String getOmniSearch() {
        return omniSearch;
    }

    public void setOmniSearch(String omniSearch) {
        this.omniSearch = omniSearch;
    }

    public int getOfflinePreview() {
        return offlinePreview;
    }

    public void setOfflinePreview(int offlinePreview) {
        this.offlinePreview = offlinePreview;
    }

    public int getCollaborationOffline() {
        return collaborationOffline;
    }

    public void setCollaborationOffline(int collaborationOffline) {
        this.collaborationOffline = collaborationOffline;
    }

    public int getFilesizeLimit() {
        return filesizeLimit;
    }

    public void setFilesizeLimit(int filesizeLimit) {
        this.filesizeLimit = filesizeLimit;
    }

    public int getInforelay_index() {
        return inforelay_index;
    }

    public void setInforelay_index(int inforelay_index) {
        this.inforelay_index = inforelay_index;
    }

    public int getWebrelay_index() {
        return webrelay_index;
    }

    public void setWebrelay_index(int webrelay_index) {
        this.webrelay_index = webrelay_index;
    }

    public int getMailrelay_index() {
        return mailrelay_index;
    }

    public void setMailrelay_index(int mailrelay_index) {
        this.mailrelay_index = mailrelay_index;
    }

    public long getMaxFileSize() {
        return maxFileSize;
    }

    public void setMaxFileSize(long maxFileSize) {
        this.maxFileSize = maxFileSize;
    }

    public long getDiskfreespace() {
        return diskfreespace;
    }

    public void setDiskfreespace(long diskfreespace) {
        this.diskfreespace = diskfreespace;
    }

    public long getHomecloudusedspacemb() {
        return homecloudusedspacemb;
    }

    public void setHomecloudusedspacemb(long homecloudusedspacemb) {
        this.homecloudusedspacemb = homecloudusedspacemb;
    }

    public String getUsedcapacity() {
        return usedcapacity;
    }

    public void setUsedcapacity(String usedcapacity) {
        this.usedcapacity = usedcapacity;
    }

    public String getCommercialid() {
        return commercialid;
    }

    public void setCommercialid(String commercialid) {
        this.commercialid = commercialid;
    }

    public int getEnableCreatePublicShare() {
        return enableCreatePublicShare;
    }

    public void setEnableCreatePublicShare(int enableCreatePublicShare) {
        this.enableCreatePublicShare = enableCreatePublicShare;
    }

    public int getEnableDownloadAndOpen() {
        return enableDownloadAndOpen;
    }

    public void setEnableDownloadAndOpen(int enableDownloadAndOpen) {
        this.enableDownloadAndOpen = enableDownloadAndOpen;
    }

    public int getEnableOmniApp() {
        return enableOmniApp;
    }

    public void setEnableOmniApp(int enableOmniApp) {
        this.enableOmniApp = enableOmniApp;
    }

    public String getEnableSps() {
        return enableSps;
    }

    /**
     * Takes any string, including null; only a new object brings back the default "0".
     */
    public void setEnableSps(String enableSps) {
        this.enableSps = enableSps;
    }

    public int getShareGroup() {
        return shareGroup;
    }

    public void setShareGroup(int shareGroup) {
        this.shareGroup = shareGroup;
    }

    public int getIsAdministrator() {
        return isAdministrator;
    }

    public void setIsAdministrator(int isAdministrator) {
        this.isAdministrator = isAdministrator;
    }

    public int getIsFullTxtSearch() {
        return isFullTxtSearch;
    }

    public void setIsFullTxtSearch(int isFullTxtSearch) {
        this.isFullTxtSearch = isFullTxtSearch;
    }

    public int getEnablePrivacyRiskAlarm() {
        return enablePrivacyRiskAlarm;
    }

    public void setEnablePrivacyRiskAlarm(int enablePrivacyRiskAlarm) {
        this.enablePrivacyRiskAlarm = enablePrivacyRiskAlarm;
    }

    public int getBlockPrivacyRiskDownload() {
        return blockPrivacyRiskDownload;
    }

    public void setBlockPrivacyRiskDownload(int blockPrivacyRiskDownload) {
        this.blockPrivacyRiskDownload = blockPrivacyRiskDownload;
    }

    public int getPrivacyThreshold() {
        return privacyThreshold;
    }

    public void setPrivacyThreshold(int privacyThreshold) {
        this.privacyThreshold = privacyThreshold;
    }

    public String getActivatedDate() {
        return activatedDate;
    }

    public void setActivatedDate(String activatedDate) {
        this.activatedDate = activatedDate;
    }

    public String getPackageAttrs() {
        return packageAttrs;
    }

    public void setPackageAttrs(String packageAttrs) {
        this.packageAttrs = packageAttrs;
    }


    public String getAccountType() {
        return accountType;
    }

    public void setAccountType(String accountType) {
        this.accountType = accountType;
    }

    public long getPwdExpiredTime() {
        return pwdExpiredTime;
    }

    public void setPwdExpiredTime(long pwdExpiredTime) {
        this.pwdExpiredTime = pwdExpiredTime;
    }
}
