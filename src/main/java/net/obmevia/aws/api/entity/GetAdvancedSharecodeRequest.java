/*
 * Builds the getadvancedsharecode XML command from a token, a user id, a folder flag and an entry
 * id, escaping the text values and sending null ones as empty elements.
 */
package net.obmevia.aws.api.entity;

import static org.apache.commons.lang3.StringEscapeUtils.escapeXml10;
import static org.apache.commons.lang3.StringUtils.defaultString;

/**
 * Gets an entry's share code with its advanced settings.
 */
public class GetAdvancedSharecodeRequest extends BaseApiRequest {
	private String token;
	private String userid;
	private boolean isFolder;
	private String entryId;

	public GetAdvancedSharecodeRequest(String token, String userid, boolean isFolder, String entryId) {
		this.token = token;
		this.userid = userid;
		this.isFolder = isFolder;
		this.entryId = entryId;
	}

	@Override
	public String toXml() {
		StringBuilder sb = new StringBuilder("<getadvancedsharecode>");
		sb.append("<token>").append(escapeXml10(defaultString(token))).append("</token>");
		sb.append("<userid>").append(escapeXml10(defaultString(userid))).append("</userid>");
		// True is written as 1 and false as 0, never as the words true or false.
		sb.append("<isfolder>").append(isFolder ? 1 : 0).append("</isfolder>");
		sb.append("<entryid>").append(escapeXml10(defaultString(entryId))).append("</entryid>");
		sb.append("</getadvancedsharecode>");
		return sb.toString();
	}
}
