/*
 * Holds the shared token reply: the token and the host of each relay and of the search server, all
 * as plain strings with getters and setters.
 */
package net.obmevia.aws.api.entity;

/**
 * Reply of the GetSharedToken call.
 */
public class GetSharedTokenResponse extends ApiResponse {
	private String token;
	/**
	 * The relay fields hold the text as the reply gave it; nothing here parses or checks them, and
	 * each is null unless set.
	 */
	private String inforelay;
	private String webrelay;
	private String searchserver;
	private String mediarelay;
	private String jobrelay;
	private String mailrelay;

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

	/**
	 * getJobRelay and getMailRelay use camel case while the other relay accessors do not; the
	 * fields are all lowercase.
	 */
	public String getJobRelay() {
		return jobrelay;
	}

	public void setJobRelay(String jobrelay) {
		this.jobrelay = jobrelay;
	}

	public String getMailRelay() {
		return mailrelay;
	}

	public void setMailRelay(String mailrelay) {
		this.mailrelay = mailrelay;
	}
}
