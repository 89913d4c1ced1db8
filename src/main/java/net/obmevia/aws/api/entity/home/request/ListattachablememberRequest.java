/*
 * Builds the listattachablemember XML from userid, accesscode and time, in that order. All three
 * are strings, each null-defaulted and XML-escaped. time is passed through as given, with no
 * formatting or clock read here, so the caller decides its format.
 */
package net.obmevia.aws.api.entity.home.request;

import net.obmevia.aws.api.entity.BaseApiRequest;

import static org.apache.commons.lang3.StringEscapeUtils.escapeXml10;
import static org.apache.commons.lang3.StringUtils.defaultString;

/**
 * Lists the members of the attachable area the access code opens.
 */
public class ListattachablememberRequest extends BaseApiRequest {
	private String userid;
	private String accesscode;
	private String time;

	public ListattachablememberRequest(String userid, String accesscode, String time) {
		this.userid = userid;
		this.accesscode = accesscode;
		this.time = time;
	}

	@Override
	public String toXml() {
		StringBuilder sb = new StringBuilder("<listattachablemember>");
		sb.append("<userid>").append(escapeXml10(defaultString(userid))).append("</userid>");
		sb.append("<accesscode>").append(escapeXml10(defaultString(accesscode))).append("</accesscode>");
		sb.append("<time>").append(escapeXml10(defaultString(time))).append("</time>");
		sb.append("</listattachablemember>");
		return sb.toString();
	}
}
