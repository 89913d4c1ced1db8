/*
 * Builds the getmysyncfolder XML command from a user id and a token, each escaped and sent empty
 * when null.
 */
package net.obmevia.aws.api.entity;

import static org.apache.commons.lang3.StringEscapeUtils.escapeXml10;
import static org.apache.commons.lang3.StringUtils.defaultString;

/**
 * Gets the id of the account's MySyncFolder.
 */
public class GetMySyncFolderRequest extends BaseApiRequest {
	private String userid;
	private String token;

	public GetMySyncFolderRequest(String userid, String token) {
		this.userid = userid;
		this.token = token;
	}

	@Override
	public String toXml() {
		StringBuilder sb = new StringBuilder("<getmysyncfolder>");
		// userid comes before token here, the reverse of commands such as getacl, so keep each
		// command's order as written.
		sb.append("<userid>").append(escapeXml10(defaultString(userid))).append("</userid>");
		sb.append("<token>").append(escapeXml10(defaultString(token))).append("</token>");
		sb.append("</getmysyncfolder>");
		return sb.toString();
	}
}
