/*
 * Stores per-user feature switches as ints plus the sps string, built empty, from a user id, from
 * explicit values, or from a cursor row. Defaults apply to any field not supplied, for example
 * downloadAndOpen 1, enableCreatePublicShare 1, isAdministrator -1 and privacyThreshold 30.
 */
package net.obmevia.aws.sqlite.entity;

import android.database.Cursor;

public class PackageFeatureList {
	public String userid;
	public int downloadAndOpen = 1;
	public int omniApp = 0;
	public String sps = "0";
	public int enableCreatePublicShare = 1;
	public int isAdministrator = -1;
	public int isFullTxtSearch = 0;
	public int shareGroup = 0;
	/**
	 * Neither the cursor constructor nor the argument constructor sets privacyThreshold, so it
	 * stays 30 unless assigned directly.
	 */
	public int privacyThreshold = 30;
	public int enablePrivacyRiskAlarm = 0;
	public int blockPrivacyRiskDownload = 0;
	
	public PackageFeatureList() {
	}

	/**
	 * Reads ten columns by position; shareGroup comes at index 5, right after
	 * enableCreatePublicShare and before isAdministrator, unlike the field declarations, so the
	 * query must follow this order.
	 */
	public PackageFeatureList(Cursor cr) {
		int fetch = 0;

		this.userid   = cr.getString(fetch++);
		this.downloadAndOpen = cr.getInt(fetch++); //downloadAndOpen
		this.omniApp = cr.getInt(fetch++); //omniApp
		this.sps = cr.getString(fetch++); //sps
		
		this.enableCreatePublicShare = cr.getInt(fetch++); //enableCreatePublicShare	
		this.shareGroup = cr.getInt(fetch++); //shareGroup
		this.isAdministrator = cr.getInt(fetch++);
		this.isFullTxtSearch = cr.getInt(fetch++);
		this.enablePrivacyRiskAlarm = cr.getInt(fetch++);
		this.blockPrivacyRiskDownload = cr.getInt(fetch++);
	}

	public PackageFeatureList(String _userid) {
		this.userid   = _userid;
	}
	
	/**
	 * Apart from omniAppUrl and spsUrl, which have no matching field here, the parameters follow
	 * the cursor constructor's column order.
	 */
	public PackageFeatureList(String userid, int downloadAndOpen, int omniApp, String omniAppUrl, String sps, 
			          String spsUrl, int enableCreatePublicShare, int shareGroup, int isAdministrator, int isFullTxtSearch, int enablePrivacyRiskAlarm, int blockPrivacyRiskDownload) {
		this.userid   = userid;			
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
	 * Prints every field except privacyThreshold.
	 */
	public String toString() {
		return "userid=" + userid +
			   "\ndownloadAndOpen=" + downloadAndOpen +
			   "\nomniApp=" + omniApp +
			   "\nsps=" + sps +
			   "\nenableCreatePublicShare=" + enableCreatePublicShare +
			   "\nshareGroup=" + shareGroup +
			   "\nisAdministrator=" + isAdministrator +
			   "\nisFullTxtSearch=" + isFullTxtSearch +
			   "\nenablePrivacyRiskAlarm=" + enablePrivacyRiskAlarm +
			   "\nblockPrivacyRiskDownload=" + blockPrivacyRiskDownload
			   ;
	   
	}
	
	
}
