/*
 * Holds one set of account and service settings as a flat value object, filled in one of three
 * ways: left at the field defaults, read positionally from the current row of an Android Cursor,
 * or passed all at once to the 42-argument constructor. Every field is public and also has a plain
 * getter and setter, so callers may read or write the same state either way. No method checks,
 * converts or links fields to each other. The Cursor path only works if the query's column order
 * matches the read order in that constructor.
 */
package com.zallenor.asuswebstorage.sqlite.helper;

import android.database.Cursor;

/**
 * A mutable data holder with no behaviour beyond storing values; it does no synchronisation, so
 * any sharing across threads must be guarded by the caller.
 */
public class AwsConfig2 {

	/**
	 * The string fields start as empty strings rather than null, so an object built with the
	 * no-argument constructor can have string methods called on it before anything is loaded.
	 */
	public String userid = "";
    public String deviceId = "";
    public String accessCode = "";
    public String mySyncFolderId = "";
    public String packageDisplay = "";
    public String serviceGateway = "";
    public String hashPassword = "";
    public String token = "";
    /**
     * Unlike the other string fields, this one starts as "0", not as an empty string.
     */
    public String areaid = "0";
    public String inforelay = "";
    public String mediarelay = "";
    public String searchserver = "";
    public String webrelay = "";
    public String cpacity = "";
    public String expireDate = "";
    public String startOnUrl = "";
    public String spsUrl = "";
    public String navigat = "";
    public String chameleonDB = "";
    public String omniSearch = "";
    /**
     * The int flag fields below default to 0 except the few set otherwise, and the setters accept
     * any int without limiting the range.
     */
    public int offlinePreview = 0;
    public int collaborationOffline = 0;
    /**
     * Defaults to -999; only the no-argument constructor keeps this value, because both other
     * constructors overwrite it.
     */
    public int filesizeLimit = -999;
    public int inforelay_index = 0;
    public int webrelay_index = 0;
    /**
     * A long defaulting to -1, while the other two long fields start at 0.
     */
    public long maxFileSize = -1;
    public long diskfreespace = 0;
    public long homecloudusedspacemb = 0;
    public String usedcapacity = "";
    public String commercialid = "";
    /**
     * These two default to 1, whereas the other int flags declared next to them default to 0.
     */
    public int enableCreatePublicShare = 1;
    public int enableDownloadAndOpen = 1;
    public int enableOmniApp = 0;
    /**
     * This flag is stored as a String ("0" by default), unlike its neighbours, which are ints, so
     * callers must compare it as text.
     */
    public String enableSps = "0";
    public int shareGroup = 0;
    /**
     * Defaults to -1; only the no-argument constructor leaves this value in place.
     */
    public int isAdministrator = -1;
    public int isFullTxtSearch = 0;
    public int enablePrivacyRiskAlarm = 0;
    public int blockPrivacyRiskDownload = 0;
    /**
     * Defaults to 30; like every other default, the Cursor constructor and the all-arguments
     * constructor both replace it.
     */
    public int privacyThreshold = 30;
    public String activatedDate = "";
    public String packageAttrs = "";

    /**
     * Leaves every field at the default set in its declaration.
     */
    public AwsConfig2() {}

    /**
     * Reads columns 0 to 41 of the row the cursor is currently on, so the caller must move it to a
     * valid row first; this constructor neither moves nor closes it.
     */
    public AwsConfig2(Cursor cr) {
        // The column position is taken from this running counter and not from column names, so
        // each read consumes the next column. Inserting, dropping or reordering a column in the
        // query shifts every later field by one position.
        int index = 0;
        // Column 0 goes to userid, column 1 to deviceId, and so on, in the order the fields are
        // declared.
        this.userid = cr.getString(index++);
        this.deviceId = cr.getString(index++);
        this.accessCode = cr.getString(index++);
        this.mySyncFolderId = cr.getString(index++);
        this.packageDisplay = cr.getString(index++);
        this.serviceGateway = cr.getString(index++);
        this.hashPassword = cr.getString(index++);
        this.token = cr.getString(index++);
        this.areaid = cr.getString(index++);
        this.inforelay = cr.getString(index++);
        this.mediarelay = cr.getString(index++);
        this.searchserver = cr.getString(index++);
        this.webrelay = cr.getString(index++);
        this.cpacity = cr.getString(index++);
        this.expireDate = cr.getString(index++);
        this.startOnUrl = cr.getString(index++);
        this.spsUrl = cr.getString(index++);
        this.navigat = cr.getString(index++);
        this.chameleonDB = cr.getString(index++);
        this.omniSearch = cr.getString(index++);
        // From here on the getter changes to getInt: columns 20 to 24 must hold integer values,
        // because the read type follows the position.
        this.offlinePreview = cr.getInt(index++);
        this.collaborationOffline = cr.getInt(index++);
        this.filesizeLimit = cr.getInt(index++);
        this.inforelay_index = cr.getInt(index++);
        this.webrelay_index = cr.getInt(index++);
        // Columns 25 to 27 are read as long, matching the three long fields.
        this.maxFileSize = cr.getLong(index++);
        this.diskfreespace = cr.getLong(index++);
        this.homecloudusedspacemb = cr.getLong(index++);
        this.usedcapacity = cr.getString(index++);
        this.commercialid = cr.getString(index++);
        this.enableCreatePublicShare = cr.getInt(index++);
        this.enableDownloadAndOpen = cr.getInt(index++);
        this.enableOmniApp = cr.getInt(index++);
        // Column 33 is read with getString, because enableSps is a String even though the columns
        // on either side are ints.
        this.enableSps = cr.getString(index++);
        this.shareGroup = cr.getInt(index++);
        this.isAdministrator = cr.getInt(index++);
        this.isFullTxtSearch = cr.getInt(index++);
        this.enablePrivacyRiskAlarm = cr.getInt(index++);
        this.blockPrivacyRiskDownload = cr.getInt(index++);
        // Column 39; the six int reads ending here cover columns 34 to 39.
        this.privacyThreshold = cr.getInt(index++);    
        this.activatedDate = cr.getString(index++);
        // The last read uses index 41, so the query must return at least 42 columns; after this
        // line the counter stands at 42.
        this.packageAttrs = cr.getString(index++);
    }
    
    /**
     * Takes one argument per field, in the same order as the Cursor constructor reads its columns,
     * and stores each one as given, with no null checks or range checks.
     */
    public AwsConfig2(
			String userid,
			String deviceId,
			String accessCode,
			String mySyncFolderId,
			String packageDisplay,
			String serviceGateway,
			String hashPassword,
			String token,
			String areaid,
			String inforelay,
			String mediarelay,
			String searchserver,
			String webrelay,
			String cpacity,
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
			long maxFileSize,
			long diskfreespace,
			long homecloudusedspacemb,
			String usedcapacity,
			String commercialid,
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
			String packageAttrs) {
    	
    	// Because arguments are stored as given, a null passed here replaces the non-null declared
    	// default.
    	this.userid = userid;
        this.deviceId = deviceId;
        this.accessCode = accessCode;
        this.mySyncFolderId = mySyncFolderId;
        this.packageDisplay = packageDisplay;
        this.serviceGateway = serviceGateway;
        this.hashPassword = hashPassword;
        this.token = token;
        this.areaid = areaid;
        this.inforelay = inforelay;
        this.mediarelay = mediarelay;
        this.searchserver = searchserver;
        this.webrelay = webrelay;
        this.cpacity = cpacity;
        this.expireDate = expireDate;
        this.startOnUrl = startOnUrl;
        this.spsUrl = spsUrl;
        this.navigat = navigat;
        this.chameleonDB = chameleonDB;
        this.omniSearch = omniSearch;
        this.offlinePreview = offlinePreview;
        this.collaborationOffline = collaborationOffline;
        this.filesizeLimit = filesizeLimit;
        this.inforelay_index = inforelay_index;
        this.webrelay_index = webrelay_index;
        this.maxFileSize = maxFileSize;
        this.diskfreespace = diskfreespace;
        this.homecloudusedspacemb = homecloudusedspacemb;
        this.usedcapacity = usedcapacity;
        this.commercialid = commercialid;
        this.enableCreatePublicShare = enableCreatePublicShare;
        this.enableDownloadAndOpen = enableDownloadAndOpen;
        this.enableOmniApp = enableOmniApp;
        this.enableSps = enableSps;
        this.shareGroup = shareGroup;
        this.isAdministrator = isAdministrator;
        this.isFullTxtSearch = isFullTxtSearch;
        this.enablePrivacyRiskAlarm = enablePrivacyRiskAlarm;
        this.blockPrivacyRiskDownload = blockPrivacyRiskDownload;
        this.privacyThreshold = privacyThreshold;
        this.activatedDate = activatedDate;
        this.packageAttrs = packageAttrs;
    }

	/**
	 * The getters and setters below read or write the public field directly, so each pair behaves
	 * the same as direct field access.
	 */
	public String getUserid() {
		return userid;
	}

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

	/**
	 * Like every setter in this class, this one stores the value as given; it neither validates it
	 * nor copies it to any other field.
	 */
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

	/**
	 * Getters for the two _index fields return whatever was last stored; the class never derives
	 * them from the related relay strings.
	 */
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

	public long getMaxFileSize() {
		return maxFileSize;
	}

	public void setMaxFileSize(long maxFileSize) {
		this.maxFileSize = maxFileSize;
	}

	/**
	 * The long getters return exactly the value read from the cursor or passed in, with no unit
	 * conversion.
	 */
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

	/**
	 * Returns the String form of this flag, so "0" and "1" are the values a caller sees when the
	 * defaults or matching data are used.
	 */
	public String getEnableSps() {
		return enableSps;
	}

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

	/**
	 * Accepts any int, including the -1 default, because this setter does no checking.
	 */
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

	/**
	 * Accepts any int; nothing here limits it to a range, and 30 is only the default set in the
	 * declaration.
	 */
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

	/**
	 * The last setter; packageAttrs is column 41 in the Cursor constructor and the final argument
	 * of the all-arguments constructor.
	 */
	public void setPackageAttrs(String packageAttrs) {
		this.packageAttrs = packageAttrs;
	}

    
}
