/*
 * Holds what a login returns: the session token, the host of each relay and service as text, and
 * extra login data, on top of the plan fields inherited from PlanResponse. ObtainTokenResponse
 * extends it further. Every field is a string except sharegroup, and each stays null, or 0 for
 * sharegroup, when the reply lacks it.
 */
package net.obmevia.aws.api.entity;

/**
 * The token reply: the session token, the relay hosts to use and the plan.
 */
public class RequestTokenResponse extends PlanResponse {
	/**
	 * Accessors are camel case while fields are lowercase, and a few names differ more:
	 * getStartOnUrl reads starton and getSpsUrl reads sps.
	 */
	private String userid;
	private String token;
	/**
	 * Each relay field holds its value exactly as received; nothing here checks its form.
	 */
	private String inforelay;
	private String webrelay;
	private String searchserver;
	private String mediarelay;
	private String jobrelay;
	private String mailrelay;
	private String navigate;
	private String omnisearch;
	private String chameleondb;
	private String starton;
	/**
	 * These sps and sharegroup fields are separate from the same-named fields in the PackageInfo
	 * reached through getPackageinfo, and setting one never touches the other.
	 */
	private String sps;
	private String dpm;
	private String wopi;
	private int sharegroup;
	/**
	 * binarydata and midwaytoken are kept as the text received; nothing here decodes them.
	 */
	private String binarydata;
	private String midwaytoken;
	private String ticketdeliverymethod;
	/** Status 508: the captcha picture and the id to send back with its answer. */
	private String captchauri;
	/**
	 * Pairs with RequestTokenRequest.setValidateId, which sends the value back as <validateid>
	 * only when it is non-empty.
	 */
	private String validateid;
	/** Renews the token without the password (sent back as refreshticket). */
	private String refreshticket;

	public String getUserId() {
		return userid;
	}

	public void setUserId(String userid) {
		this.userid = userid;
	}

	public String getToken() {
		return token;
	}

	public void setToken(String token) {
		this.token = token;
	}

	public String getInforelay() {
		return inforelay;
	}

	public void setInforelay(String inforelay) {
		this.inforelay = inforelay;
	}

	public String getWebrelay() {
		return webrelay;
	}

	public void setWebrelay(String webrelay) {
		this.webrelay = webrelay;
	}

	public String getSearchserver() {
		return searchserver;
	}

	public void setSearchserver(String searchserver) {
		this.searchserver = searchserver;
	}

	public String getMediarelay() {
		return mediarelay;
	}

	public void setMediarelay(String mediarelay) {
		this.mediarelay = mediarelay;
	}

	public String getJobRelay() {
		return jobrelay;
	}

	public void setJobRelay(String jobrelay) {
		this.jobrelay = jobrelay;
	}

	public String getMailrelay() {
		return mailrelay;
	}

	public void setMailrelay(String mailrelay) {
		this.mailrelay = mailrelay;
	}

	public String getNavigate() {
		return navigate;
	}

	public void setNavigate(String navigate) {
		this.navigate = navigate;
	}

	public String getOmniSearch() {
		return omnisearch;
	}

	public void setOmniSearch(String omnisearch) {
		this.omnisearch = omnisearch;
	}

	public String getChameleonDB() {
		return chameleondb;
	}

	public void setChameleonDB(String chameleondb) {
		this.chameleondb = chameleondb;
	}

	public String getStartOnUrl() {
		return starton;
	}

	public void setStartOnUrl(String starton) {
		this.starton = starton;
	}

	public String getSpsUrl() {
		return sps;
	}

	public void setSpsUrl(String sps) {
		this.sps = sps;
	}

	public String getDPM() {
		return dpm;
	}

	public void setDPM(String dpm) {
		this.dpm = dpm;
	}

	public String getWopi() {
		return wopi;
	}

	public void setWopi(String wopi) {
		this.wopi = wopi;
	}

	public int getShareGroup() {
		return sharegroup;
	}

	public void setShareGroup(int sharegroup) {
		this.sharegroup = sharegroup;
	}

	public String getBinaryData() {
		return binarydata;
	}

	public void setBinaryData(String binarydata) {
		this.binarydata = binarydata;
	}

	public String getMidwayToken() {
		return midwaytoken;
	}

	public void setMidwayToken(String midwaytoken) {
		this.midwaytoken = midwaytoken;
	}

	public String getTicketDeliveryMethod() {
		return ticketdeliverymethod;
	}

	public void setTicketDeliveryMethod(String ticketdeliverymethod) {
		this.ticketdeliverymethod = ticketdeliverymethod;
	}

	public String getCaptchaUri() {
		return captchauri;
	}

	public void setCaptchaUri(String captchauri) {
		this.captchauri = captchauri;
	}

	public String getValidateId() {
		return validateid;
	}

	public void setValidateId(String validateid) {
		this.validateid = validateid;
	}

	/**
	 * Feeds RequestTokenRequest.setRefreshticket, which has a lowercase t, unlike getRefreshTicket
	 * here.
	 */
	public String getRefreshTicket() {
		return refreshticket;
	}

	public void setRefreshTicket(String refreshticket) {
		this.refreshticket = refreshticket;
	}
}
