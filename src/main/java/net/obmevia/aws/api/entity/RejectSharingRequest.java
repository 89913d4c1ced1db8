/*
 * Builds the <rejectsharing> XML from a session token and an entry id fixed at construction,
 * escaping both. Null values become empty elements rather than being left out.
 */
package net.obmevia.aws.api.entity;

import static org.apache.commons.lang3.StringEscapeUtils.escapeXml10;
import static org.apache.commons.lang3.StringUtils.defaultString;

/**
 * Turns down an entry shared with the account.
 */
public class RejectSharingRequest extends BaseApiRequest {
	private String token;
	private String entryId;

	public RejectSharingRequest(String token, String entryId) {
		this.token = token;
		this.entryId = entryId;
	}

	@Override
	public String toXml() {
		StringBuilder sb = new StringBuilder("<rejectsharing>");
		sb.append("<token>").append(escapeXml10(defaultString(token))).append("</token>");
		sb.append("<entryid>").append(escapeXml10(defaultString(entryId))).append("</entryid>");
		sb.append("</rejectsharing>");
		return sb.toString();
	}
}
