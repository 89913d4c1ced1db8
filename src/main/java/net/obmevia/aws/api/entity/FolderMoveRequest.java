/*
 * Builds the move XML body for several folders from a comma-separated id string. It writes the
 * token first and the user id second, the reverse of FileMoveRequest.
 */
package net.obmevia.aws.api.entity;

import static org.apache.commons.lang3.StringEscapeUtils.escapeXml10;
import static org.apache.commons.lang3.StringUtils.defaultString;

/**
 * Moves the folders whose ids are given comma-separated into parent.
 */
public class FolderMoveRequest extends BaseApiRequest {
	private String token;
	private String userid;
	private String ids;
	private String parent;
	private boolean isGroupAware;

	/**
	 * Takes the token before the userid; swapping them when porting a FileMoveRequest call sends
	 * each value in the other's element.
	 */
	public FolderMoveRequest(String token, String userid, String ids, String parent, boolean isGroupAware) {
		this.token = token;
		this.userid = userid;
		this.ids = ids;
		this.parent = parent;
		this.isGroupAware = isGroupAware;
	}

	@Override
	public String toXml() {
		StringBuilder sb = new StringBuilder("<move>");
		sb.append("<token>").append(escapeXml10(defaultString(token))).append("</token>");
		sb.append("<userid>").append(escapeXml10(defaultString(userid))).append("</userid>");
		// Splits the same way as FileRemoveRequest: pieces are trimmed and blanks skipped, e.g.
		// "5,6" gives two ids. A null string throws NullPointerException.
		for (String v : ids.split(",")) {
			if (v.trim().length() > 0) {
				sb.append("<id>").append(escapeXml10(v.trim())).append("</id>");
			}
		}
		sb.append("<parent>").append(escapeXml10(defaultString(parent))).append("</parent>");
		sb.append("<isgroupaware>").append(isGroupAware ? 1 : 0).append("</isgroupaware>");
		sb.append("</move>");
		return sb.toString();
	}
}
