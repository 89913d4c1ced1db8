/*
 * ActiveAndroid model for the Configs table, holding a stored copy of an ApiConfig.
 * ConfigHelper.saveApicfgToDB copies ApiConfig fields into it and getConfig copies them back, so a
 * column added here needs both copy steps to survive a round trip. Rows are looked up by userid,
 * areaid and deviceId together.
 */
package com.brireria.webstorage.db;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;

@Table(name="Configs")
public class AwsConfig extends Model {
	@Column(name="userid")
	public String userid = "";
	/**
	 * Stored as an empty string rather than null when ApiConfig has none, so the three-part lookup
	 * can match it.
	 */
	@Column(name="deviceId")
	public String deviceId = "";
	@Column(name="accessCode")
	public String accessCode = "";
	@Column(name="mySyncFolderId")
	public String mySyncFolderId = "";
	@Column(name="packageDisplay")
	public String packageDisplay = "";
	@Column(name="serviceGateway")
	public String serviceGateway = "";
	@Column(name="hashPassword")
	public String hashPassword = "";
	@Column(name="token")
	public String token = "";
	/**
	 * The default "0" is the area used by the ConfigHelper overloads that take no area.
	 */
	@Column(name="areaid")
	public String areaid = "0";
	@Column(name="inforelay")
	public String inforelay = "";
	@Column(name="mediarelay")
	public String mediarelay = "";
	@Column(name="searchserver")
	public String searchserver = "";
	@Column(name="webrelay")
	public String webrelay = "";
	/**
	 * Field and column keep this spelling; renaming either changes which stored column is read.
	 */
	@Column(name="cpacity")
	public String cpacity = "";
	@Column(name="expireDate")
	public String expireDate = "";
	@Column(name="startOnUrl")
	public String startOnUrl = "";
	@Column(name="spsUrl")
	public String spsUrl = "";
	@Column(name="navigat")
	public String navigat = "";
	@Column(name="chameleonDB")
	public String chameleonDB = "";
	@Column(name="omniSearch")
	public String omniSearch = "";
	@Column(name="offlinePreview")
	public int offlinePreview = 0;
	@Column(name="collaborationOffline")
	public int collaborationOffline = 0;
	/**
	 * These initial values, like the others here, reach callers unchanged when getConfig builds a
	 * default row for area "0" with nothing stored.
	 */
	@Column(name="filesizeLimit")
	public int filesizeLimit = -999;
    @Column(name="inforelay_index")
	public int inforelay_index = 0;
    @Column(name="webrelay_index")
	public int webrelay_index = 0;
	@Column(name="maxFileSize")
	public long maxFileSize = -1;
	@Column(name="diskfreespace")
	public long diskfreespace = 0;
	@Column(name="homecloudusedspacemb")
	public long homecloudusedspacemb = 0;
	@Column(name="usedcapacity")
	public String usedcapacity = "";
	@Column(name="commercialid")
	public String commercialid = "";
	@Column(name="enableCreatePublicShare")
	public int enableCreatePublicShare = 1;
	@Column(name="enableDownloadAndOpen")
	public int enableDownloadAndOpen = 1;
	@Column(name="enableOmniApp")
	public int enableOmniApp = 0;
	@Column(name="enableSps")
	public String enableSps = "0";
	@Column(name="shareGroup")
	public int shareGroup = 0;
	@Column(name="isAdministrator")
	public int isAdministrator = -1;
	@Column(name="isFullTxtSearch")
	public int isFullTxtSearch = 0;
	@Column(name="enablePrivacyRiskAlarm")
	public int enablePrivacyRiskAlarm = 0;
	@Column(name="blockPrivacyRiskDownload")
	public int blockPrivacyRiskDownload = 0;
	@Column(name="privacyThreshold")
	public int privacyThreshold = 30;
	/**
	 * Field and column names differ in case; the column name decides what is stored.
	 */
	@Column(name="activateddate")
	public String activatedDate = "";
	@Column(name="packageattrs")
	public String packageAttrs = "";
}
