/*
 * Builds the <rejectattachableareainvitation> XML from the account credentials and the area id
 * given at construction; the fields are never changed afterward.
 */
package net.obmevia.aws.api.entity;

import static org.apache.commons.lang3.StringEscapeUtils.escapeXml10;
import static org.apache.commons.lang3.StringUtils.defaultString;

/**
 * Turns down an invitation into an attachable area.
 */
public class RejectAttachableAreaInvitationRequest extends BaseApiRequest {
	private String userid;
	private String password;
	private String attachableAreaId;

	public RejectAttachableAreaInvitationRequest(String userid, String password, String attachableAreaId) {
		this.userid = userid;
		this.password = password;
		this.attachableAreaId = attachableAreaId;
	}

	@Override
	public String toXml() {
		StringBuilder sb = new StringBuilder("<rejectattachableareainvitation>");
		// Each value passes through defaultString, which turns null into an empty string, and then
		// through escapeXml10. A missing value therefore still yields an empty element, e.g.
		// <password></password>.
		sb.append("<userid>").append(escapeXml10(defaultString(userid))).append("</userid>");
		sb.append("<password>").append(escapeXml10(defaultString(password))).append("</password>");
		sb.append("<attachableareaid>").append(escapeXml10(defaultString(attachableAreaId))).append("</attachableareaid>");
		sb.append("</rejectattachableareainvitation>");
		return sb.toString();
	}
}
