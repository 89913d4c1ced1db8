/*
 * Builds the getinfobysharecode XML command that resolves a share code, sending the token, the
 * user id and the code in that order.
 */
package net.obmevia.aws.api.entity;

import static org.apache.commons.lang3.StringEscapeUtils.escapeXml10;
import static org.apache.commons.lang3.StringUtils.defaultString;

/**
 * Gets the entry a share code points at.
 */
public class GetInfoBySharecodeRequest extends BaseApiRequest {
	private String token;
	private String userid;
	private String sharecode;

	public GetInfoBySharecodeRequest(String token, String userid, String sharecode) {
		this.token = token;
		this.userid = userid;
		this.sharecode = sharecode;
	}

	@Override
	public String toXml() {
		StringBuilder sb = new StringBuilder("<getinfobysharecode>");
		sb.append("<token>").append(escapeXml10(defaultString(token))).append("</token>");
		sb.append("<userid>").append(escapeXml10(defaultString(userid))).append("</userid>");
		// The share code is escaped like any text, so characters such as & become &amp; and cannot
		// break the body; null is sent empty.
		sb.append("<sharecode>").append(escapeXml10(defaultString(sharecode))).append("</sharecode>");
		sb.append("</getinfobysharecode>");
		return sb.toString();
	}
}
