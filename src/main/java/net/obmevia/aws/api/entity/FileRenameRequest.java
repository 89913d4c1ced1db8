/*
 * Builds the rename XML body for one id: the user id, token, id, the encrypted and sharing flags,
 * the new display name and the group flag. FolderRenameRequest inherits this method, so both send
 * an identical rename element.
 */
package net.obmevia.aws.api.entity;

import static org.apache.commons.lang3.StringEscapeUtils.escapeXml10;
import static org.apache.commons.lang3.StringUtils.defaultString;

/**
 * Renames a file to display.
 */
public class FileRenameRequest extends BaseApiRequest {
	private String userid;
	private String token;
	private String id;
	private boolean isEncrypted;
	private boolean isSharing;
	private String display;
	private boolean isGroupAware;

	public FileRenameRequest(String userid, String token, String id, boolean isEncrypted, boolean isSharing, String display, boolean isGroupAware) {
		this.userid = userid;
		this.token = token;
		this.id = id;
		this.isEncrypted = isEncrypted;
		this.isSharing = isSharing;
		this.display = display;
		this.isGroupAware = isGroupAware;
	}

	@Override
	public String toXml() {
		StringBuilder sb = new StringBuilder("<rename>");
		sb.append("<userid>").append(escapeXml10(defaultString(userid))).append("</userid>");
		sb.append("<token>").append(escapeXml10(defaultString(token))).append("</token>");
		sb.append("<id>").append(escapeXml10(defaultString(id))).append("</id>");
		// Each flag is written as 1 or 0, in a fixed order: isencrypted, then issharing, then
		// isgroupaware after display.
		sb.append("<isencrypted>").append(isEncrypted ? 1 : 0).append("</isencrypted>");
		sb.append("<issharing>").append(isSharing ? 1 : 0).append("</issharing>");
		// The name is escaped, e.g. a&b becomes a&amp;b, and a null name is sent as an empty
		// display element.
		sb.append("<display>").append(escapeXml10(defaultString(display))).append("</display>");
		sb.append("<isgroupaware>").append(isGroupAware ? 1 : 0).append("</isgroupaware>");
		sb.append("</rename>");
		return sb.toString();
	}
}
