/*
 * Builds the XML body that submits a password for one shared file or folder, named by ffid, along
 * with the user id and token.
 */
package net.obmevia.aws.api.entity;

import static org.apache.commons.lang3.StringEscapeUtils.escapeXml10;
import static org.apache.commons.lang3.StringUtils.defaultString;

/**
 * Checks the password of a protected shared entry.
 */
public class ComparePasswordRequest extends BaseApiRequest {
	private String userid;
	private String token;
	private boolean isFolder;
	private String ffid;
	private String passwd;

	/**
	 * isFolder tells the server whether ffid names a folder or a file.
	 */
	public ComparePasswordRequest(String userid, String token, boolean isFolder, String ffid, String passwd) {
		this.userid = userid;
		this.token = token;
		this.isFolder = isFolder;
		this.ffid = ffid;
		this.passwd = passwd;
	}

	@Override
	public String toXml() {
		StringBuilder sb = new StringBuilder("<comparepassword>");
		sb.append("<userid>").append(escapeXml10(defaultString(userid))).append("</userid>");
		sb.append("<token>").append(escapeXml10(defaultString(token))).append("</token>");
		// The boolean is sent as a digit: true writes <isfolder>1</isfolder>, false writes 0.
		sb.append("<isfolder>").append(isFolder ? 1 : 0).append("</isfolder>");
		sb.append("<ffid>").append(escapeXml10(defaultString(ffid))).append("</ffid>");
		// The password goes out as the text given, only escaped, after the other fields.
		sb.append("<passwd>").append(escapeXml10(defaultString(passwd))).append("</passwd>");
		sb.append("</comparepassword>");
		return sb.toString();
	}
}
