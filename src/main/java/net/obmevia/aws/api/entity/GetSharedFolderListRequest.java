/*
 * Builds the getsharedfolderlist XML command from a user id and a token, each escaped and sent as
 * an empty element when null.
 */
package net.obmevia.aws.api.entity;

import static org.apache.commons.lang3.StringEscapeUtils.escapeXml10;
import static org.apache.commons.lang3.StringUtils.defaultString;

/**
 * Lists the folders shared with the account.
 */
public class GetSharedFolderListRequest extends BaseApiRequest {
	private String userid;
	private String token;

	public GetSharedFolderListRequest(String userid, String token) {
		this.userid = userid;
		this.token = token;
	}

	@Override
	public String toXml() {
		StringBuilder sb = new StringBuilder("<getsharedfolderlist>");
		// The order is userid then token, as in getmysyncfolder.
		sb.append("<userid>").append(escapeXml10(defaultString(userid))).append("</userid>");
		sb.append("<token>").append(escapeXml10(defaultString(token))).append("</token>");
		sb.append("</getsharedfolderlist>");
		return sb.toString();
	}
}
