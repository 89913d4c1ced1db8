/*
 * Fills a GetAccountInfoResponse from the account info reply by matching each closed element name
 * to a setter; names it does not know fall through to PlanSaxHandler.
 */
package net.obmevia.aws.api.sax;

import net.obmevia.aws.api.entity.GetAccountInfoResponse;

/**
 * Reads the <getinfo> reply into a GetAccountInfoResponse.
 */
public class GetAccountInfo extends PlanSaxHandler {
	private final GetAccountInfoResponse response;

	public GetAccountInfo() {
		this(new GetAccountInfoResponse());
	}

	/**
	 * One response object is passed up and also kept here, because super(...) must run first and
	 * no local can be built before it.
	 */
	private GetAccountInfo(GetAccountInfoResponse response) {
		super(response);
		this.response = response;
	}

	/** Sets the reply field the element names. */
	@Override
	protected void readField(String name, String value) {
		if ("account".equals(name)) {
			response.setAccount(value);
		} else if ("nickname".equals(name)) {
			response.setNickName(value);
		} else if ("avatarid".equals(name)) {
			response.setAvatarid(value);
		} else if ("activateddate".equals(name)) {
			response.setActivateddate(value);
		} else if ("usedcapacity".equals(name)) {
			// The size and time values are parsed with toLong; the other fields are stored as the
			// text received.
			response.setUsedcapacity(toLong(value));
		} else if ("diskfreespace".equals(name)) {
			response.setDiskFreeSpace(toLong(value));
		} else if ("homecloudusedspacemb".equals(name)) {
			response.setHomecloudusedspacemb(toLong(value));
		} else if ("pwdexpiredtime".equals(name)) {
			response.setPwdexpiredtime(toLong(value));
		} else if ("sourcetype".equals(name)) {
			response.setSourcetype(value);
		} else {
			super.readField(name, value);
		}
	}
}
