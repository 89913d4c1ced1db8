/*
 * Holds the plan values from the reply as plain fields with getter and setter pairs, and nothing
 * here validates or converts them. Switches are ints, so a reply that never sets one leaves it at
 * 0, which reads as off. Text values stay null until set. Field names are all lowercase while
 * accessors are camel case, and a getter is not always the field name capitalized:
 * getDownloadAndOpen reads downloadandopen.
 */
package net.obmevia.aws.api.entity;

/**
 * The <package> block of the token and account replies: the storage plan and its feature switches (1 = on).
 */
public class PackageInfo {
	private String display;
	/**
	 * capacity, expire and maxfilesize stay strings exactly as received; callers must parse them
	 * if they need numbers or dates.
	 */
	private String capacity;
	private String expire;
	private String maxfilesize;
	private int downloadandopen;
	/**
	 * downloadwhitelist holds the list text itself; downloadwhitelistenable below is the separate
	 * switch that goes with it.
	 */
	private String downloadwhitelist;
	private int downloadwhitelistenable;
	private int enablecreatepublicshare;
	private int omniapp;
	/**
	 * isfulltxtsearch and searchfulltext are two separate fields with separate accessors, so
	 * setting one never changes the other.
	 */
	private int isfulltxtsearch;
	private int searchfulltext;
	private int searchomnistore;
	private int enableprivacyriskalarm;
	private int blockprivacyriskdownload;
	/**
	 * privacythreshold is an int like the switches, but nothing here keeps it to 0 or 1.
	 */
	private int privacythreshold;
	private int offlinepreview;
	private int collaborationoffline;
	/**
	 * filesizelimit is an int, apart from the string maxfilesize, and the two are never kept in
	 * step here.
	 */
	private int filesizelimit;
	private int officedoconlineedit;
	/**
	 * This sps and the sharegroup below belong to the plan. RequestTokenResponse keeps its own sps
	 * and sharegroup fields, which are not linked to these.
	 */
	private String sps;
	private int sharegroup;

	public String getDisplay() {
		return display;
	}

	public void setDisplay(String display) {
		this.display = display;
	}

	public String getCapacity() {
		return capacity;
	}

	public void setCapacity(String capacity) {
		this.capacity = capacity;
	}

	public String getExpire() {
		return expire;
	}

	public void setExpire(String expire) {
		this.expire = expire;
	}

	public String getMaxfilesize() {
		return maxfilesize;
	}

	public void setMaxfilesize(String maxfilesize) {
		this.maxfilesize = maxfilesize;
	}

	public int getDownloadAndOpen() {
		return downloadandopen;
	}

	public void setDownloadAndOpen(int downloadandopen) {
		this.downloadandopen = downloadandopen;
	}

	public String getDownloadWhiteList() {
		return downloadwhitelist;
	}

	public void setDownloadWhiteList(String downloadwhitelist) {
		this.downloadwhitelist = downloadwhitelist;
	}

	public int getDownloadWhiteListEnable() {
		return downloadwhitelistenable;
	}

	public void setDownloadWhiteListEnable(int downloadwhitelistenable) {
		this.downloadwhitelistenable = downloadwhitelistenable;
	}

	public int getEnableCreatePublicShare() {
		return enablecreatepublicshare;
	}

	public void setEnableCreatePublicShare(int enablecreatepublicshare) {
		this.enablecreatepublicshare = enablecreatepublicshare;
	}

	public int getOmniapp() {
		return omniapp;
	}

	public void setOmniapp(int omniapp) {
		this.omniapp = omniapp;
	}

	public int getIsFullTxtSearch() {
		return isfulltxtsearch;
	}

	public void setIsFullTxtSearch(int isfulltxtsearch) {
		this.isfulltxtsearch = isfulltxtsearch;
	}

	public int getSearchFullText() {
		return searchfulltext;
	}

	public void setSearchFullText(int searchfulltext) {
		this.searchfulltext = searchfulltext;
	}

	public int getSearchOmniStore() {
		return searchomnistore;
	}

	public void setSearchOmniStore(int searchomnistore) {
		this.searchomnistore = searchomnistore;
	}

	public int getEnablePrivacyRiskAlarm() {
		return enableprivacyriskalarm;
	}

	public void setEnablePrivacyRiskAlarm(int enableprivacyriskalarm) {
		this.enableprivacyriskalarm = enableprivacyriskalarm;
	}

	public int getBlockPrivacyRiskDownload() {
		return blockprivacyriskdownload;
	}

	public void setBlockPrivacyRiskDownload(int blockprivacyriskdownload) {
		this.blockprivacyriskdownload = blockprivacyriskdownload;
	}

	public int getPrivacyThreshold() {
		return privacythreshold;
	}

	public void setPrivacyThreshold(int privacythreshold) {
		this.privacythreshold = privacythreshold;
	}

	public int getOfflinePreview() {
		return offlinepreview;
	}

	public void setOfflinePreview(int offlinepreview) {
		this.offlinepreview = offlinepreview;
	}

	public int getCollaborationOffline() {
		return collaborationoffline;
	}

	public void setCollaborationOffline(int collaborationoffline) {
		this.collaborationoffline = collaborationoffline;
	}

	public int getFilesizeLimit() {
		return filesizelimit;
	}

	public void setFilesizeLimit(int filesizelimit) {
		this.filesizelimit = filesizelimit;
	}

	public int getOfficeDocOnlineEdit() {
		return officedoconlineedit;
	}

	public void setOfficeDocOnlineEdit(int officedoconlineedit) {
		this.officedoconlineedit = officedoconlineedit;
	}

	public String getSps() {
		return sps;
	}

	public void setSps(String sps) {
		this.sps = sps;
	}

	public int getSharegroup() {
		return sharegroup;
	}

	public void setSharegroup(int sharegroup) {
		this.sharegroup = sharegroup;
	}
}
