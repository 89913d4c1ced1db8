/*
 * Holds the feature settings of one user's package as public fields, filled from a database row,
 * from explicit values, or from defaults when only the user id is known. Most settings are ints,
 * and sps is a string. toString prints every setting except privacyThreshold, one name=value pair
 * per line.
 */
package com.zallenor.asuswebstorage.sqlite.entity;

import android.database.Cursor;

public class PackageFeatureList {

	public String userid;

	public int downloadAndOpen = 1;

	public int omniApp = 0;

	/**
	 * Kept as a string, with "0" as the default.
	 */
	public String sps = "0";

	public int enableCreatePublicShare = 1;

	public int shareGroup = 0;

	/**
	 * -1 is the default until a stored or given value replaces it.
	 */
	public int isAdministrator = -1;

	public int isFullTxtSearch = 0;

	/**
	 * 隱私資料風險值
	 */
	public int privacyThreshold = 30;

	/**
	 * 隱私資料風險值警示功能
	 */
	public int enablePrivacyRiskAlarm = 0;

	/**
	 * 封鎖隱私資料下載功能
	 */
	public int blockPrivacyRiskDownload = 0;

	public PackageFeatureList() {
		super();
	}

	/**
	 * Columns 0 to 9 are read by position in field order, from userid to blockPrivacyRiskDownload;
	 * privacyThreshold has no column here, so it stays at 30.
	 */
	public PackageFeatureList(Cursor c) {
		super();
		this.userid = c.getString(0);
		this.downloadAndOpen = c.getInt(1);
		this.omniApp = c.getInt(2);
		this.sps = c.getString(3);
		this.enableCreatePublicShare = c.getInt(4);
		this.shareGroup = c.getInt(5);
		this.isAdministrator = c.getInt(6);
		this.isFullTxtSearch = c.getInt(7);
		this.enablePrivacyRiskAlarm = c.getInt(8);
		this.blockPrivacyRiskDownload = c.getInt(9);

	}

	public PackageFeatureList(String userid, int downloadAndOpen, int omniApp,
			String userName, String sps, String accountName,
			int enableCreatePublicShare, int shareGroup, int isAdministrator,
			int isFullTxtSearch, int enablePrivacyRiskAlarm,
			int blockPrivacyRiskDownload) {
		super();
		this.userid = userid;
		this.downloadAndOpen = downloadAndOpen;
		this.omniApp = omniApp;
		this.sps = sps;
		this.enableCreatePublicShare = enableCreatePublicShare;
		this.shareGroup = shareGroup;
		this.isAdministrator = isAdministrator;
		this.isFullTxtSearch = isFullTxtSearch;
		this.enablePrivacyRiskAlarm = enablePrivacyRiskAlarm;
		this.blockPrivacyRiskDownload = blockPrivacyRiskDownload;
	}

	/**
	 * Only userid is set; every other setting keeps its field default, e.g. downloadAndOpen 1,
	 * omniApp 0, enableCreatePublicShare 1.
	 */
	public PackageFeatureList(String userid) {
		this.userid = userid;
	}

	@Override
	public String toString() {
		StringBuffer sb = new StringBuffer("");
		sb.append("userid=").append(userid);
		sb.append("\ndownloadAndOpen=").append(downloadAndOpen);
		sb.append("\nomniApp=").append(omniApp);
		sb.append("\nsps=").append(sps);
		sb.append("\nenableCreatePublicShare=").append(enableCreatePublicShare);
		sb.append("\nshareGroup=").append(shareGroup);
		sb.append("\nisAdministrator=").append(isAdministrator);
		sb.append("\nisFullTxtSearch=").append(isFullTxtSearch);
		sb.append("\nenablePrivacyRiskAlarm=").append(enablePrivacyRiskAlarm);
		sb.append("\nblockPrivacyRiskDownload=").append(
				blockPrivacyRiskDownload);
		return sb.toString();
	}
}
