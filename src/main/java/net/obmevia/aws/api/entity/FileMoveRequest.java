/*
 * Builds the move XML body for one file id, with the user id, token, target parent and the group
 * flag sent as 1 or 0.
 */
package net.obmevia.aws.api.entity;

import static org.apache.commons.lang3.StringEscapeUtils.escapeXml10;
import static org.apache.commons.lang3.StringUtils.defaultString;

/**
 * Moves a file into parent.
 */
public class FileMoveRequest extends BaseApiRequest {
	private String userid;
	private String token;
	private String id;
	private String parent;
	private boolean isGroupAware;

	public FileMoveRequest(String userid, String token, String id, String parent, boolean isGroupAware) {
		this.userid = userid;
		this.token = token;
		this.id = id;
		this.parent = parent;
		this.isGroupAware = isGroupAware;
	}

	@Override
	public String toXml() {
		// FolderMoveRequest also uses the move root, but it writes the token before the userid and
		// may carry several ids, so the two bodies differ in element order.
		StringBuilder sb = new StringBuilder("<move>");
		sb.append("<userid>").append(escapeXml10(defaultString(userid))).append("</userid>");
		sb.append("<token>").append(escapeXml10(defaultString(token))).append("</token>");
		// A single id, written even when null, as an empty element.
		sb.append("<id>").append(escapeXml10(defaultString(id))).append("</id>");
		sb.append("<parent>").append(escapeXml10(defaultString(parent))).append("</parent>");
		sb.append("<isgroupaware>").append(isGroupAware ? 1 : 0).append("</isgroupaware>");
		sb.append("</move>");
		return sb.toString();
	}
}
