/*
 * Builds the XML body that asks about one share link: the user id, the token and the suri to
 * check, in that order.
 */
package net.obmevia.aws.api.entity;

import static org.apache.commons.lang3.StringEscapeUtils.escapeXml10;
import static org.apache.commons.lang3.StringUtils.defaultString;

/**
 * Asks whether the shared entry behind suri needs a password.
 */
public class CheckPasswordRequest extends BaseApiRequest {
	private String userid;
	private String token;
	private String suri;

	public CheckPasswordRequest(String userid, String token, String suri) {
		this.userid = userid;
		this.token = token;
		this.suri = suri;
	}

	@Override
	public String toXml() {
		StringBuilder sb = new StringBuilder("<checkpassword>");
		sb.append("<userid>").append(escapeXml10(defaultString(userid))).append("</userid>");
		sb.append("<token>").append(escapeXml10(defaultString(token))).append("</token>");
		// suri is escaped like the other values, so characters such as & in it arrive as entities.
		sb.append("<suri>").append(escapeXml10(defaultString(suri))).append("</suri>");
		sb.append("</checkpassword>");
		return sb.toString();
	}
}
