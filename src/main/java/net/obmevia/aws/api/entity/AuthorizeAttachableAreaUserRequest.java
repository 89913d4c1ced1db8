/*
 * Builds the XML body that lets a user use an attachable area; unlike the heartbeat call, it
 * carries only the user id and area GUID, with no password.
 */
package net.obmevia.aws.api.entity;

import static org.apache.commons.lang3.StringEscapeUtils.escapeXml10;
import static org.apache.commons.lang3.StringUtils.defaultString;

/**
 * Lets the user use an attachable area.
 */
public class AuthorizeAttachableAreaUserRequest extends BaseApiRequest {
	private String userid;
	private String areaGuid;

	public AuthorizeAttachableAreaUserRequest(String userid, String areaGuid) {
		this.userid = userid;
		this.areaGuid = areaGuid;
	}

	@Override
	public String toXml() {
		StringBuilder sb = new StringBuilder("<authorizeattachableareauser>");
		// Null values become empty elements, and escaping keeps markup characters in the ids from
		// breaking the body.
		sb.append("<userid>").append(escapeXml10(defaultString(userid))).append("</userid>");
		sb.append("<areaguid>").append(escapeXml10(defaultString(areaGuid))).append("</areaguid>");
		sb.append("</authorizeattachableareauser>");
		return sb.toString();
	}
}
