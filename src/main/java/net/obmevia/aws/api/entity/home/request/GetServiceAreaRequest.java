/*
 * Builds the getservicearea XML from a user id and password given at construction. Both are
 * null-defaulted and XML-escaped, so a password containing "<" or "&" arrives intact. Unlike the
 * token requests, it carries the password itself.
 */
package net.obmevia.aws.api.entity.home.request;

import net.obmevia.aws.api.entity.BaseApiRequest;

import static org.apache.commons.lang3.StringEscapeUtils.escapeXml10;
import static org.apache.commons.lang3.StringUtils.defaultString;

/**
 * Asks the home device manager for the account's service area.
 */
public class GetServiceAreaRequest extends BaseApiRequest {
	private String userid;
	private String passwd;

	public GetServiceAreaRequest(String userid, String passwd) {
		this.userid = userid;
		this.passwd = passwd;
	}

	@Override
	public String toXml() {
		StringBuilder sb = new StringBuilder("<getservicearea>");
		sb.append("<userid>").append(escapeXml10(defaultString(userid))).append("</userid>");
		sb.append("<passwd>").append(escapeXml10(defaultString(passwd))).append("</passwd>");
		sb.append("</getservicearea>");
		return sb.toString();
	}
}
