/*
 * Builds the XML body of a password change: user id, current password, then new password, each
 * escaped under the command's root element.
 */
package net.obmevia.aws.api.entity;

import static org.apache.commons.lang3.StringEscapeUtils.escapeXml10;
import static org.apache.commons.lang3.StringUtils.defaultString;

/**
 * Changes the account's password (hashed values).
 */
public class ChangePasswordRequest extends BaseApiRequest {
	private String userid;
	private String password;
	private String newpassword;

	/**
	 * The constructor only stores the values; nulls become empty elements when toXml runs.
	 */
	public ChangePasswordRequest(String userid, String password, String newpassword) {
		this.userid = userid;
		this.password = password;
		this.newpassword = newpassword;
	}

	@Override
	public String toXml() {
		StringBuilder sb = new StringBuilder("<changepassword>");
		sb.append("<userid>").append(escapeXml10(defaultString(userid))).append("</userid>");
		sb.append("<password>").append(escapeXml10(defaultString(password))).append("</password>");
		// newpassword follows password, keeping the current value first in the body.
		sb.append("<newpassword>").append(escapeXml10(defaultString(newpassword))).append("</newpassword>");
		sb.append("</changepassword>");
		return sb.toString();
	}
}
