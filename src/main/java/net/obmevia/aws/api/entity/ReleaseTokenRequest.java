/*
 * Builds the <releasetoken> XML from the account, its password and the token to end, all fixed at
 * construction.
 */
package net.obmevia.aws.api.entity;

import static org.apache.commons.lang3.StringEscapeUtils.escapeXml10;
import static org.apache.commons.lang3.StringUtils.defaultString;

/**
 * Ends the session's token.
 */
public class ReleaseTokenRequest extends BaseApiRequest {
	private String userid;
	private String password;
	private String token;

	public ReleaseTokenRequest(String userid, String password, String token) {
		this.userid = userid;
		this.password = password;
		this.token = token;
	}

	@Override
	public String toXml() {
		// Elements go out in the order userid, password, token. A null value is written as an
		// empty element and never omitted.
		StringBuilder sb = new StringBuilder("<releasetoken>");
		sb.append("<userid>").append(escapeXml10(defaultString(userid))).append("</userid>");
		sb.append("<password>").append(escapeXml10(defaultString(password))).append("</password>");
		sb.append("<token>").append(escapeXml10(defaultString(token))).append("</token>");
		sb.append("</releasetoken>");
		return sb.toString();
	}
}
