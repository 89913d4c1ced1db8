/*
 * Holds one signed-in account's session settings and server addresses, mostly as public fields,
 * plus rotating lists for the info, web, mail and keycloak relays. Each relay setter keeps the raw
 * "@@"-joined string and splits it into an array. The matching getter returns the entry at a
 * private index, which the next method advances and wraps back to zero. toString joins nineteen
 * values with newlines in a fixed order, setToFile writes that text to a file, and
 * AreaApiConfig.getFromString rebuilds an instance by reading the lines back by position.
 */
package net.obmevia.aws.api;

import java.io.File;
import java.io.IOException;

import org.apache.commons.io.FileUtils;

public class ApiConfig 
{	
	public String commercialid;
	public String refreshticket;
	
	public long albums_meta_folder_id = -999; 
	public long pixwe_folder_id = -999;
	
	public String mEarMeta = "";
	public String mySync = "";
	public String pixWeAlbum="";
	
	// Account Info
	public String areaid = "0";
	public String areaName = "";
	
	public String shareCollectionId = "";
	public String domain = "";
	public String brand = "";
	public String navigat = "";
	
	// 目前取用info server 位置
	private int infoIndex = 0;
	// 目前取用web server 位置
	private int webIndex = 0;
	// 目前取用mail server 位置
	private int mailIndex = 0;
	// 目前取用keycloak server 位置
	private int keycloakIndex = 0;
	
	public static final String SYNCROOTID = "-5";
	public static final String SYNCFOLDERNAME = "MySyncFolder";
	
	public String deviceId = "";
	public String accessCode = "";
	public String ServiceGateway = "";
	public String MySyncFolderId = "";
	public String MyRecycleBinId = "";
	public String packageDisplay = "";
	private String infoRelay = "";
	private String webRelay = "";
	private String mailRelay = "";
	private String keycloakRelay = "";
	public String searchServer = "";
	public String mediaRelay = "";
	public String jobRelay = "";
	public String rssRelay = "";
	public String contentRelay = "";
	public String chameleonDB = "";

	public String dpmServer = "";
	public String wopiServer = "";
	
	public String userid = "";
	public String nickname = "";
	public String accountid = "";
	public String avatarid = "";
	
	public String orgPwd = "";
	public String hashedPwd = "";
	private String token = "";
	
	public long memofolder = -9999;
	
	public String capacity = "0";
	public String usedquota = "";
	public String expireDate = "";
	
	// 啟動日期
	public String activatedDate = "";
	// 最大上傳檔案容量 maxFileSize
	public long maxFileSize;
	public boolean isTeam;
	public boolean isBusiness;
	public boolean isPrivate;

	public String packageAttrs = "";
	
	// Memo的最小天數
	public int min_reserve_days;
	// Memo的最小版次
	public int min_reserve_vers;
	public String accountType = "";
	//密碼到期時間
	public long pwdExpiredTime = 0;
	
	public String startOnUrl="apps.cloudvault.example";
	public String spsUrl="203.0.113.10:8080";
	
	public String omniSearch="";
	
	public int enableDownloadAndOpen =1;
	
	public int enableDownloadWhiteList =0;
	public String downloadWhiteList ="" ;
	
	public int enableOfficeDocOnlineEdit =0;
	
	public int enableOmniApp = 0;
	
	public String enableSps = "0";
	
	////////////////////////////  mail relay ///////////////////////////
	private final String SEPARATOR = "\n"; //分隔符號
	private String[] mailRelays;
	private String[] infoRelays;
	private String[] keycloakRelays;

	// 多台伺服器以 "@@" 分隔
	private String[] getApiSvrs(String apiRelay){
		// String.split treats "@@" as a regex that matches the literal pair, so "a@@b" gives
		// {"a","b"}. Trailing empty pieces are dropped, so "a@@" gives {"a"}, and an empty input
		// gives one element holding "".
		String[] relays = apiRelay.split("@@");
		return relays;
	}
	public void setMailRelay(String mailRelay) {
		
		// Only the array is rebuilt and mailIndex is kept, so if the new list is shorter,
		// getMailRelay wraps the stale index back to 0.
		mailRelays = getApiSvrs(mailRelay);
		 
		this.mailRelay = mailRelay;
	}
	public String getMailRelay() {
		// mailRelays is null until setMailRelay runs, so calling this first throws
		// NullPointerException. An index at or past the end, such as 3 after setMailIndex(3) with
		// two relays, is reset to 0 and the first relay is returned.
		if(mailIndex >= mailRelays.length){
			mailIndex = 0;
			return mailRelays[0];
		}
		return mailRelays[mailIndex];
	}
	
	/**
	 * Returns the unsplit string given to setMailRelay, not the current entry.
	 */
	public String getAllMailRelay() {
		return this.mailRelay;
	}
	
	//跳下一台 mailRelay
	public void nextMailRelay(){
		// Rotates through the list: with three relays the index goes 0, 1, 2, then back to 0.
		mailIndex++;
		if(mailIndex >= mailRelays.length){
			mailIndex = 0;
		}
	}
	
	/**
	 * Throws NullPointerException until setKeycloakRelay has run, because keycloakRelays starts
	 * null.
	 */
	public int getKeycloakSize(){
		return keycloakRelays.length;
	}
	public int getMailRelaysSize(){
		return mailRelays.length;
	}
	
	public void setMailIndex(int mailIndex){
		this.mailIndex = mailIndex;
	}
	
	public int getMailIndex(){
		return mailIndex;
	}
	
	public void setKeycloakRelay(String keycloakRelay) {
		keycloakRelays = getApiSvrs(keycloakRelay);
		this.keycloakRelay = keycloakRelay;
	}
	
	/**
	 * Uses the same wrap-around rule as getMailRelay, with keycloakIndex; no setter exists for
	 * this index, so only nextKeycloakRelay moves it.
	 */
	public String getKeycloakRelay(){
		if(keycloakIndex >= keycloakRelays.length){
			keycloakIndex = 0;
			return keycloakRelays[0];
		}
		return keycloakRelays[keycloakIndex];
	}
	
	public void nextKeycloakRelay(){
		keycloakIndex++;
		if(keycloakIndex >= keycloakRelays.length){
			keycloakIndex = 0;
		}
	}
	
	
	///////////////////////////////////////////  api relay /////////////////////////////////////////////////
	public void setInfoRelay(String infoRelay) {
		// AreaApiConfig.getFromString calls this when the fifth saved line is present; infoIndex
		// is left unchanged.
		infoRelays = getApiSvrs(infoRelay);
		this.infoRelay = infoRelay;
	}
	
	public String getInfoRelay() {
		if(infoIndex >= infoRelays.length){
			infoIndex = 0;
			return infoRelays[0];
		}
		return infoRelays[infoIndex];
	}
	
	public String getAllInfoRelay() {
		return this.infoRelay;
	}
	
	public void nextInfoRelay(){
		infoIndex++;
		if(infoIndex >= infoRelays.length){
			infoIndex = 0;
		}
	}
	
	public int getInfoRelaysSize(){
		return infoRelays.length;
	}
	
	public void setInfoIndex(int infoIndex){
		this.infoIndex = infoIndex;
	}
	
	public int getInfoIndex(){
		return infoIndex;
	}
	
	// ///////////////////////////////////////////////////////////////////////
	private String[] webRelays;
	
	public void setWebRelay(String webRelay) {
		 // AreaApiConfig.getFromString calls this for the sixth saved line; without that line,
		 // webRelays stays null and getWebRelay throws.
		 webRelays = getApiSvrs(webRelay);		
		this.webRelay = webRelay;
	}
	
	public String getWebRelay() {
		if(webIndex >= webRelays.length){
			webIndex = 0;
			return webRelays[0];
		}
		return webRelays[webIndex];
	}
	
	public String getAllWebRelay() {
		return this.webRelay;
	}
	
	public void nextWebRelay(){
		webIndex++;
		if(webIndex >= webRelays.length){
			webIndex = 0;
		}
	}
	
	public int getWebRelaysSize(){
		return webRelays.length;
	}
	
	public void setWebIndex(int webIndex){
		this.webIndex = webIndex;
	}

	public int getWebIndex(){
		return webIndex;
	}

	public boolean isUserLogout(){
		// Treats a null, empty or whitespace-only userid as logged out, so " " gives true.
		if (userid==null || userid.trim().length()==0) return true;
		return false;
	}

	/**
	 * 是否存檔到指定檔案
	 */
	public boolean setToFile(File regInfoPathFile){
		// Nothing is written and false is returned when the token is null or empty; a
		// whitespace-only token still passes this check, even though getToken reports it as null.
		if ((token==null) || (token.length()<=0)) return false;
		boolean result = true;
		// getBytes() with no argument encodes with the platform default charset, and
		// readFileToString in AreaApiConfig.getFromFile also decodes with the default.
		byte[] bytes = this.toString().getBytes();

		try {
			FileUtils.writeByteArrayToFile(regInfoPathFile, bytes);
		} catch (IOException e) {
			// An IOException is swallowed and shows up only as the false return.
			result = false;
		}

		return result;
	}


	@Override
	public String toString(){
		// The field order must match the line order that AreaApiConfig.getFromString reads. A null
		// field is written as the text "null", and a value containing a newline would shift every
		// later field down one line. The parser reads only the first seventeen lines, so usedquota
		// and clearpass are not restored, and the second line, written from orgPwd, is read back
		// into hashedPwd.
		return userid + SEPARATOR +
				orgPwd + SEPARATOR +
				token + SEPARATOR +
				ServiceGateway + SEPARATOR +
				infoRelay + SEPARATOR +
				webRelay + SEPARATOR +
				rssRelay + SEPARATOR +
				contentRelay + SEPARATOR +
				searchServer + SEPARATOR +
				mediaRelay + SEPARATOR +
				jobRelay + SEPARATOR +
				packageDisplay + SEPARATOR +
				capacity + SEPARATOR +
				expireDate + SEPARATOR +
				mEarMeta + SEPARATOR +
				mySync + SEPARATOR +
				pixWeAlbum + SEPARATOR +
				usedquota + SEPARATOR +
				clearpass;
	}
	
	public void setToken(String token){
		this.token = token;
	}
	
	public void setPwdExpiredTime(long pwdExpiredTime){
		this.pwdExpiredTime = pwdExpiredTime;
	}
	
	public void setMinReserveDays(int min_reserve_days){
		this.min_reserve_days = min_reserve_days;
	}
	  
	public void setMinReserveVers(int min_reserve_vers){
		this.min_reserve_vers = min_reserve_vers;
	}
	
	public void setAccountType(String accountType){
		this.accountType = accountType;
	}
	
	public String getAccountType(){
		return this.accountType;
	}
	
	public void setPackageAttrs(String packageAttrs){
		this.packageAttrs = packageAttrs;
	}
	
	public String getPackageAttrs(){
		return this.packageAttrs;
	}
	
	public long getPwdExpiredTime(){
		return this.pwdExpiredTime;
	}
	
	public int getMinReserveDays(){
		return this.min_reserve_days;
	}
	
	public int getMinReserveVers(){
		return this.min_reserve_vers;
	}
	
	/**
	 * Returns null rather than the stored text when the token is null, empty or only whitespace;
	 * ChameleonDbApi passes this result on as the request token.
	 */
	public String getToken() {
		if ((token == null) || (token.trim().length() == 0))
			return null;
		return token;
	}
	
	public void setActivatedDate(String activatedDate){
		this.activatedDate = activatedDate;
	}
	
	public String getActivatedDate(){
		return activatedDate;
	}
	
	public int enableCreatePublicShare = 1;
	public int shareGroup = 0;
	public int isAdministrator = -1;
	public int isFullTxtSearch = 0;
	public int privacyThreshold = 30;
	public int enablePrivacyRiskAlarm = 0;
	public int blockPrivacyRiskDownload = 0;
	
	public long diskFreeSpace = 0;
	public void setDiskFreeSpace(long diskFreeSpace) {
		this.diskFreeSpace = diskFreeSpace;
	}
	public long getDiskFreeSpace() {
		return diskFreeSpace;
	}
	
	public long homecloudusedspacemb = 0;
	public int offlinePreview = 0;
	public int collaborationOffline = 0;
	public int filesizeLimit = -999;
	public long meta_folder_id = -999;
	public long lib_folder_id = -999;
	public int mearBlockFreeAccFirstGate = 0;
	public int mearBlockFreeAccAfterFGate = 0;
	public long mear_folder_id = -999;
	public String clearpass = "";
}
