/*
 * Builds the getsharecode XML command from a user id, a token, an entry type, an entry id and the
 * public flag, escaping the text and defaulting nulls to empty.
 */
package net.obmevia.aws.api.entity;

import static org.apache.commons.lang3.StringEscapeUtils.escapeXml10;
import static org.apache.commons.lang3.StringUtils.defaultString;

/**
 * Gets (creating it if needed) an entry's share code; entrytype 0 = folder, 1 = file.
 */
public class GetShareCodeRequest extends BaseApiRequest {
	private String userid;
	private String token;
	/**
	 * entryType is sent as free text and not checked, so a value other than the 0 or 1 that the
	 * class comment names passes through unchanged.
	 */
	private String entryType;
	private String entryId;
	private boolean isPublic;

	public GetShareCodeRequest(String userid, String token, String entryType, String entryId, boolean isPublic) {
		this.userid = userid;
		this.token = token;
		this.entryType = entryType;
		this.entryId = entryId;
		this.isPublic = isPublic;
	}

	@Override
	public String toXml() {
		StringBuilder sb = new StringBuilder("<getsharecode>");
		sb.append("<userid>").append(escapeXml10(defaultString(userid))).append("</userid>");
		sb.append("<token>").append(escapeXml10(defaultString(token))).append("</token>");
		sb.append("<entrytype>").append(escapeXml10(defaultString(entryType))).append("</entrytype>");
		sb.append("<entryid>").append(escapeXml10(defaultString(entryId))).append("</entryid>");
		// The public flag is written as 1 or 0, e.g. false gives <ispublic>0</ispublic>.
		sb.append("<ispublic>").append(isPublic ? 1 : 0).append("</ispublic>");
		sb.append("</getsharecode>");
		return sb.toString();
	}
}
