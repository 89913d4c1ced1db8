/*
 * Builds the setmark XML body in a fixed element order. Text values go through defaultString and
 * escapeXml10, so a null becomes an empty element and a markid such as "a<b" is sent as "a&lt;b".
 * isFolder goes out as 1 or 0.
 */
package net.obmevia.aws.api.entity;

import static org.apache.commons.lang3.StringEscapeUtils.escapeXml10;
import static org.apache.commons.lang3.StringUtils.defaultString;

/**
 * Stars (markid) or unstars an entry.
 */
public class SetMarkRequest extends BaseApiRequest {
	private String token;
	private String entryId;
	private boolean isFolder;
	private String markId;

	public SetMarkRequest(String token, String entryId, boolean isFolder, String markId) {
		this.token = token;
		this.entryId = entryId;
		this.isFolder = isFolder;
		this.markId = markId;
	}

	@Override
	public String toXml() {
		StringBuilder sb = new StringBuilder("<setmark>");
		sb.append("<token>").append(escapeXml10(defaultString(token))).append("</token>");
		sb.append("<entryid>").append(escapeXml10(defaultString(entryId))).append("</entryid>");
		sb.append("<isfolder>").append(isFolder ? 1 : 0).append("</isfolder>");
		sb.append("<markid>").append(escapeXml10(defaultString(markId))).append("</markid>");
		sb.append("</setmark>");
		return sb.toString();
	}
}
