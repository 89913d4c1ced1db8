/*
 * Builds the XML body of the heartbeat: user id, password and area GUID, each escaped and written
 * in that order under the command's root element.
 */
package net.obmevia.aws.api.entity;

import static org.apache.commons.lang3.StringEscapeUtils.escapeXml10;
import static org.apache.commons.lang3.StringUtils.defaultString;

/**
 * Keeps an attachable area (home cloud) alive.
 */
public class AttachableAreaHeartBeatRequest extends BaseApiRequest {
	private String userid;
	private String password;
	private String areaGuid;

	/**
	 * Values are only stored here; escaping and null handling happen in toXml, so any of them may
	 * be null.
	 */
	public AttachableAreaHeartBeatRequest(String userid, String password, String areaGuid) {
		this.userid = userid;
		this.password = password;
		this.areaGuid = areaGuid;
	}

	@Override
	public String toXml() {
		StringBuilder sb = new StringBuilder("<attachableareaheartbeat>");
		sb.append("<userid>").append(escapeXml10(defaultString(userid))).append("</userid>");
		sb.append("<password>").append(escapeXml10(defaultString(password))).append("</password>");
		// The field areaGuid goes out as the lower-case element areaguid.
		sb.append("<areaguid>").append(escapeXml10(defaultString(areaGuid))).append("</areaguid>");
		sb.append("</attachableareaheartbeat>");
		return sb.toString();
	}
}
