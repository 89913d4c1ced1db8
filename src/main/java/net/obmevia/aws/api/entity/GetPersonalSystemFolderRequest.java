/*
 * Builds the getpersonalsystemfolder XML command that looks up a system folder by its raw name,
 * with the token first, then the user id, then the name.
 */
package net.obmevia.aws.api.entity;

import static org.apache.commons.lang3.StringEscapeUtils.escapeXml10;
import static org.apache.commons.lang3.StringUtils.defaultString;

/**
 * Gets the id of a personal system folder by its raw name.
 */
public class GetPersonalSystemFolderRequest extends BaseApiRequest {
	private String token;
	private String userid;
	private String rawFolderName;

	public GetPersonalSystemFolderRequest(String token, String userid, String rawFolderName) {
		this.token = token;
		this.userid = userid;
		this.rawFolderName = rawFolderName;
	}

	@Override
	public String toXml() {
		StringBuilder sb = new StringBuilder("<getpersonalsystemfolder>");
		sb.append("<token>").append(escapeXml10(defaultString(token))).append("</token>");
		sb.append("<userid>").append(escapeXml10(defaultString(userid))).append("</userid>");
		// The raw name is escaped like the other text, so a name holding < or & still yields
		// well-formed XML; null sends an empty element.
		sb.append("<rawfoldername>").append(escapeXml10(defaultString(rawFolderName))).append("</rawfoldername>");
		sb.append("</getpersonalsystemfolder>");
		return sb.toString();
	}
}
