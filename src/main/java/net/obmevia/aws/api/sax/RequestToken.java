/*
 * Extends PlanSaxHandler with the token reply's own fields. The plan groups are still gathered by
 * the base class, and every element that closes outside them arrives in readField here. Known
 * names go to the matching setter; any other name falls through to the base readField, which
 * handles <status> and <packageattrs>.
 */
package net.obmevia.aws.api.sax;

import net.obmevia.aws.api.entity.RequestTokenResponse;

/**
 * Reads the <aaa> reply into a RequestTokenResponse.
 */
public class RequestToken extends PlanSaxHandler {
	/**
	 * Protected and typed so subclasses can reach the token setters; it is the same object
	 * PlanSaxHandler holds and returns.
	 */
	protected final RequestTokenResponse response;

	public RequestToken() {
		this(new RequestTokenResponse());
	}

	/**
	 * Protected so a subclass can pass in its own RequestTokenResponse and read extra fields on
	 * top of these.
	 */
	protected RequestToken(RequestTokenResponse response) {
		super(response);
		this.response = response;
	}

	/** Sets the reply field the element names. */
	@Override
	protected void readField(String name, String value) {
		if ("userid".equals(name)) {
			response.setUserId(value);
		} else if ("token".equals(name)) {
			response.setToken(value);
		} else if ("inforelay".equals(name)) {
			response.setInforelay(value);
		} else if ("webrelay".equals(name)) {
			response.setWebrelay(value);
		} else if ("searchserver".equals(name)) {
			response.setSearchserver(value);
		} else if ("mediarelay".equals(name)) {
			response.setMediarelay(value);
		} else if ("jobrelay".equals(name)) {
			response.setJobRelay(value);
		} else if ("mailrelay".equals(name)) {
			response.setMailrelay(value);
		} else if ("navigate".equals(name)) {
			response.setNavigate(value);
		} else if ("omnisearch".equals(name)) {
			response.setOmniSearch(value);
		} else if ("chameleondb".equals(name)) {
			response.setChameleonDB(value);
		} else if ("starton".equals(name)) {
			response.setStartOnUrl(value);
		} else if ("sps".equals(name)) {
			response.setSpsUrl(value);
		} else if ("dpm".equals(name)) {
			response.setDPM(value);
		} else if ("wopi".equals(name)) {
			response.setWopi(value);
		} else if ("sharegroup".equals(name)) {
			// Only sharegroup is converted with toInt; every other field here is stored as the raw
			// text.
			response.setShareGroup(toInt(value));
		} else if ("binarydata".equals(name)) {
			response.setBinaryData(value);
		} else if ("midwaytoken".equals(name)) {
			response.setMidwayToken(value);
		} else if ("ticketdeliverymethod".equals(name)) {
			response.setTicketDeliveryMethod(value);
		} else if ("captchauri".equals(name)) {
			response.setCaptchaUri(value);
		} else if ("validateid".equals(name)) {
			response.setValidateId(value);
		} else if ("refreshticket".equals(name)) {
			response.setRefreshTicket(value);
		} else {
			// Delegating keeps <status> and <packageattrs> working, since this chain does not test
			// for them.
			super.readField(name, value);
		}
	}
}
