/*
 * Builds the getinfo XML command from a user id and a token; each value is escaped, and a null
 * becomes an empty element rather than the text null.
 */
package net.obmevia.aws.api.entity;

import static org.apache.commons.lang3.StringEscapeUtils.escapeXml10;
import static org.apache.commons.lang3.StringUtils.defaultString;

/**
 * Gets the account's profile, package and usage.
 */
public class GetAccountInfoRequest extends BaseApiRequest {
	private String userid;
	private String token;

	public GetAccountInfoRequest(String userid, String token) {
		this.userid = userid;
		this.token = token;
	}

	@Override
	public String toXml() {
		StringBuilder sb = new StringBuilder("<getinfo>");
		// Order is userid then token; escapeXml10 turns characters such as & and < into entities
		// so the body stays well-formed.
		sb.append("<userid>").append(escapeXml10(defaultString(userid))).append("</userid>");
		sb.append("<token>").append(escapeXml10(defaultString(token))).append("</token>");
		sb.append("</getinfo>");
		return sb.toString();
	}
}
