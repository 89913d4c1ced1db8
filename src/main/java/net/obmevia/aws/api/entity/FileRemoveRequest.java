/*
 * Builds the remove XML body by splitting the comma-separated ids string; FolderRemoveRequest
 * reuses it unchanged.
 */
package net.obmevia.aws.api.entity;

import static org.apache.commons.lang3.StringEscapeUtils.escapeXml10;
import static org.apache.commons.lang3.StringUtils.defaultString;

/**
 * Removes the files whose ids are given comma-separated (isforce: at once, not into the recycle bin).
 */
public class FileRemoveRequest extends BaseApiRequest {
	private String userid;
	private String token;
	private String ids;
	private boolean isForce;

	public FileRemoveRequest(String userid, String token, String ids, boolean isForce) {
		this.userid = userid;
		this.token = token;
		this.ids = ids;
		this.isForce = isForce;
	}

	@Override
	public String toXml() {
		StringBuilder sb = new StringBuilder("<remove>");
		sb.append("<userid>").append(escapeXml10(defaultString(userid))).append("</userid>");
		sb.append("<token>").append(escapeXml10(defaultString(token))).append("</token>");
		// Each piece is trimmed and blank pieces are dropped, e.g. " 12, ,34," gives
		// <id>12</id><id>34</id>. An empty string yields no id, and a null string throws
		// NullPointerException.
		for (String v : ids.split(",")) {
			if (v.trim().length() > 0) {
				sb.append("<id>").append(escapeXml10(v.trim())).append("</id>");
			}
		}
		// Sent as 1 or 0, after the ids.
		sb.append("<isforce>").append(isForce ? 1 : 0).append("</isforce>");
		sb.append("</remove>");
		return sb.toString();
	}
}
