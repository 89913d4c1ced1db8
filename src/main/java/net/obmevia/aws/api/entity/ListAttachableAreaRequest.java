/*
 * Writes userid and password as one listattachablearea XML document; the call authenticates by
 * password, with no token field.
 */
package net.obmevia.aws.api.entity;

import static org.apache.commons.lang3.StringEscapeUtils.escapeXml10;
import static org.apache.commons.lang3.StringUtils.defaultString;

/**
 * Lists the account's attachable areas.
 */
public class ListAttachableAreaRequest extends BaseApiRequest {
	private String userid;
	private String password;

	public ListAttachableAreaRequest(String userid, String password) {
		this.userid = userid;
		this.password = password;
	}

	@Override
	public String toXml() {
		// Null values become empty elements and markup characters are escaped, so a password with
		// & is sent as &amp;.
		StringBuilder sb = new StringBuilder("<listattachablearea>");
		sb.append("<userid>").append(escapeXml10(defaultString(userid))).append("</userid>");
		sb.append("<password>").append(escapeXml10(defaultString(password))).append("</password>");
		sb.append("</listattachablearea>");
		return sb.toString();
	}
}
