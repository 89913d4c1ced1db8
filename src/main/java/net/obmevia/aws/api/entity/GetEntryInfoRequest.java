/*
 * Builds the getentryinfo XML command for one entry; the token and entry id are escaped and
 * defaulted to empty, and the folder flag goes out as 1 or 0.
 */
package net.obmevia.aws.api.entity;

import static org.apache.commons.lang3.StringEscapeUtils.escapeXml10;
import static org.apache.commons.lang3.StringUtils.defaultString;

/**
 * Gets one entry's information.
 */
public class GetEntryInfoRequest extends BaseApiRequest {
	private String token;
	private boolean isFolder;
	private String entryId;

	public GetEntryInfoRequest(String token, boolean isFolder, String entryId) {
		this.token = token;
		this.isFolder = isFolder;
		this.entryId = entryId;
	}

	@Override
	public String toXml() {
		StringBuilder sb = new StringBuilder("<getentryinfo>");
		sb.append("<token>").append(escapeXml10(defaultString(token))).append("</token>");
		// The flag comes before the entry id, the same element order that getacl and
		// getadvancedsharecode use.
		sb.append("<isfolder>").append(isFolder ? 1 : 0).append("</isfolder>");
		sb.append("<entryid>").append(escapeXml10(defaultString(entryId))).append("</entryid>");
		sb.append("</getentryinfo>");
		return sb.toString();
	}
}
