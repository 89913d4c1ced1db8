/*
 * Moves ApiConfig values in and out of the Configs table, one row per userid, areaid and deviceId.
 * saveConfig finds or creates the row, and saveApicfgToDB copies every field and saves it.
 * getConfig reads the row back into a new ApiConfig, adds the decrypted password from the matching
 * Accounts row, and fills defaults for area "0" when nothing is stored. removeConfig clears the
 * table.
 */
package com.brireria.webstorage.db;

import com.activeandroid.query.Delete;
import com.activeandroid.query.Select;
import com.teltario.service.AccountAuthenticator.AESEncryptor;
import com.brireria.webstorage.util.StringUtil;
import com.zallenor.asuswebstorage.ASUSWebstorage;
import com.zallenor.asuswebstorage.Res;

import net.obmevia.aws.api.ApiConfig;

public class ConfigHelper {
	/**
	 * Does nothing for a null config or empty area. The lookup matches an empty deviceId as "" so
	 * it finds rows written by saveApicfgToDB, which stores empty device ids the same way; the
	 * saved row takes its areaid from apicfg, not from this argument.
	 */
	public static void saveConfig(ApiConfig apicfg, String areaid) {
		if ( apicfg == null || StringUtil.isEmpty(areaid))
			return;
		
		AwsConfig config = new Select().from(AwsConfig.class).where("userid = ? and areaid = ? and deviceId = ?", 
												apicfg.userid, areaid, StringUtil.isEmpty(apicfg.deviceId) ? "" : apicfg.deviceId).executeSingle();
		if ( config == null ) {
			config = new AwsConfig();
		}
		
		saveApicfgToDB(apicfg, config);
	}
	
	public static void saveConfig(ApiConfig apicfg) {
		saveConfig(apicfg, "0");
	}
	
	/**
	 * Overwrites every mapped column of the given row, so fields left unset in apicfg replace
	 * stored values. It also changes the caller's apicfg, turning an empty deviceId into "".
	 */
	public static void saveApicfgToDB(ApiConfig apicfg, AwsConfig config) {
		config.userid = apicfg.userid;
		if ( StringUtil.isEmpty(apicfg.deviceId) )
			apicfg.deviceId = "";
		config.deviceId = apicfg.deviceId;
		config.accessCode = apicfg.accessCode;
		config.mySyncFolderId = apicfg.MySyncFolderId;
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
		config.homecloudusedspacemb = apicfg.homecloudusedspacemb;
		config.usedcapacity = apicfg.usedquota;
		config.commercialid = apicfg.commercialid;
		config.enableCreatePublicShare = apicfg.enableCreatePublicShare;
		config.enableDownloadAndOpen = apicfg.enableDownloadAndOpen;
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
		config.save();
	}
	
	/**
	 * Uses area "0", the one area for which a missing row still yields an ApiConfig.
	 */
	public static ApiConfig getConfig(String uid, String deviceId) {
		return getConfig(uid, "0", deviceId);
	}
	
	public static ApiConfig getConfig(String uid, String areaid, String deviceId) {
		AwsConfig config = new Select().from(AwsConfig.class).where("userid = ? and areaid = ? and deviceId = ?", 
															uid, areaid, deviceId).executeSingle();
		// A missing row returns null for any area except "0"; for "0" a new unsaved AwsConfig
		// supplies the field defaults, e.g. filesizeLimit -999 and maxFileSize -1. A null areaid
		// throws here only when no row was found, because the equals call runs only after config
		// == null.
		if ( config == null && !areaid.equals("0") ) {
			return null;
		} else if ( config == null ) {
			config = new AwsConfig();
			config.userid = uid;
			config.areaid = areaid;
		}
			
		ApiConfig rtn = new ApiConfig();
		rtn.MySyncFolderId = config.mySyncFolderId;
		rtn.packageDisplay = config.packageDisplay;
		rtn.ServiceGateway = config.serviceGateway;
		rtn.userid = config.userid;
		rtn.setToken(config.token);
		rtn.areaid = config.areaid;
		rtn.hashedPwd = config.hashPassword;
		rtn.setInfoRelay(config.inforelay);
		rtn.mediaRelay = config.mediarelay;
		rtn.searchServer = config.searchserver;
		rtn.setWebRelay(config.webrelay);
		rtn.capacity = config.cpacity;
		rtn.expireDate = config.expireDate;
		rtn.startOnUrl = config.startOnUrl;
		rtn.spsUrl = config.spsUrl;
		rtn.navigat = config.navigat;
		rtn.omniSearch = config.omniSearch;
		rtn.chameleonDB = config.chameleonDB;
		rtn.offlinePreview = config.offlinePreview;
		rtn.collaborationOffline = config.collaborationOffline;
		rtn.filesizeLimit = config.filesizeLimit;
		rtn.setInfoIndex(config.inforelay_index);
		rtn.setWebIndex(config.webrelay_index);
		rtn.maxFileSize = config.maxFileSize;
		rtn.setDiskFreeSpace(config.diskfreespace);
		rtn.homecloudusedspacemb = config.homecloudusedspacemb;
		rtn.usedquota = config.usedcapacity;
		rtn.commercialid = config.commercialid;
		// The argument is used directly; it equals the stored deviceId whenever a row matched.
		rtn.deviceId = deviceId;
		rtn.accessCode = config.accessCode;
		// A non-empty deviceId always marks the config private; otherwise Res.bypassSSL decides.
		if ( !StringUtil.isEmpty(deviceId) ) 
			rtn.isPrivate = true;
		else
			rtn.isPrivate = Res.bypassSSL(ASUSWebstorage.applicationContext);
		
		AwsAccount account = AccountsHelper.getAccount(config.userid);
		// The password is decrypted only for an account with a user id and an encrypted password
		// under 1000 characters; if decryption fails or is skipped, orgPwd keeps ApiConfig's own
		// value.
		if ( account != null && !StringUtil.isEmpty(account.userId) && !StringUtil.isEmpty(account.encryptPwd) && account.encryptPwd.length() < 1000) {
	        AESEncryptor aes = new AESEncryptor(ASUSWebstorage.applicationContext);
	        AESEncryptor.DecryptInfo decryptInfo = aes.decryption(account.encryptPwd);
	        if ( decryptInfo.isDecryptOk ) {
				rtn.orgPwd = decryptInfo.decryptText;
	        }
		}
        rtn.enableCreatePublicShare = config.enableCreatePublicShare;
        rtn.enableDownloadAndOpen = config.enableDownloadAndOpen;
        rtn.enableOmniApp = config.enableOmniApp;
        rtn.enableSps = config.enableSps;
        rtn.shareGroup = config.shareGroup;
        rtn.isAdministrator = config.isAdministrator;
        rtn.isFullTxtSearch = config.isFullTxtSearch;
        rtn.enablePrivacyRiskAlarm = config.enablePrivacyRiskAlarm;
        rtn.blockPrivacyRiskDownload = config.blockPrivacyRiskDownload;
        rtn.privacyThreshold = config.privacyThreshold;
        rtn.activatedDate = config.activatedDate;
        rtn.packageAttrs = config.packageAttrs;
		return rtn;
	}
	
	/**
	 * Deletes every row in Configs, for all users and areas.
	 */
	public static void removeConfig() {
		new Delete().from(AwsConfig.class).execute();
	}
}
