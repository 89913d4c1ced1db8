/*
 * Writes the user id and merchandise type as one listmerchandise XML document; the request carries
 * no token or password.
 */
package net.obmevia.aws.api.entity;

import static org.apache.commons.lang3.StringEscapeUtils.escapeXml10;
import static org.apache.commons.lang3.StringUtils.defaultString;

/**
 * Lists the plans on sale for the account.
 */
public class ListMerchandiseRequest extends BaseApiRequest {
	private String userid;
	private String merchandisetype;

	public ListMerchandiseRequest(String userid, String merchandisetype) {
		this.userid = userid;
		this.merchandisetype = merchandisetype;
	}

	@Override
	public String toXml() {
		// A null merchandise type becomes an empty <merchandisetype></merchandisetype> element
		// rather than being dropped.
		StringBuilder sb = new StringBuilder("<listmerchandise>");
		sb.append("<userid>").append(escapeXml10(defaultString(userid))).append("</userid>");
		sb.append("<merchandisetype>").append(escapeXml10(defaultString(merchandisetype))).append("</merchandisetype>");
		sb.append("</listmerchandise>");
		return sb.toString();
	}
}
