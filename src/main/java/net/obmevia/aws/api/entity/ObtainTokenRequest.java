/*
 * Writes the user id, access code and device id as one obtaintoken XML document.
 */
package net.obmevia.aws.api.entity;

import static org.apache.commons.lang3.StringEscapeUtils.escapeXml10;
import static org.apache.commons.lang3.StringUtils.defaultString;

/**
 * Gets a token with an access code instead of the password (home device login).
 */
public class ObtainTokenRequest extends BaseApiRequest {
	private String userid;
	private String accesscode;

	public ObtainTokenRequest(String userid, String accesscode) {
		this.userid = userid;
		this.accesscode = accesscode;
	}

	@Override
	public String toXml() {
		StringBuilder sb = new StringBuilder("<obtaintoken>");
		sb.append("<userid>").append(escapeXml10(defaultString(userid))).append("</userid>");
		sb.append("<accesscode>").append(escapeXml10(defaultString(accesscode))).append("</accesscode>");
		// deviceid is read from the static ApiCookies.deviceId when toXml runs, not when the
		// request is built, so a later change to it is what gets sent; null becomes an empty
		// element.
		sb.append("<deviceid>").append(escapeXml10(defaultString(ApiCookies.deviceId))).append("</deviceid>");
		sb.append("</obtaintoken>");
		return sb.toString();
	}
}
