/*
 * Holds the inviter's credentials, the area id and the invitee's user id, and writes them as one
 * invitetoattachablearea XML document.
 */
package net.obmevia.aws.api.entity;

import static org.apache.commons.lang3.StringEscapeUtils.escapeXml10;
import static org.apache.commons.lang3.StringUtils.defaultString;

/**
 * Invites another user into an attachable area.
 */
public class InviteToAttachableAreaRequest extends BaseApiRequest {
	private String userid;
	private String password;
	private String attachableAreaId;
	private String inviteeUserId;

	public InviteToAttachableAreaRequest(String userid, String password, String attachableAreaId, String inviteeUserId) {
		this.userid = userid;
		this.password = password;
		this.attachableAreaId = attachableAreaId;
		this.inviteeUserId = inviteeUserId;
	}

	/**
	 * Authenticates with userid and password rather than a token; every value goes through
	 * defaultString, so null becomes an empty element, then escapeXml10, so an & in a user id is
	 * sent as &amp;.
	 */
	@Override
	public String toXml() {
		StringBuilder sb = new StringBuilder("<invitetoattachablearea>");
		sb.append("<userid>").append(escapeXml10(defaultString(userid))).append("</userid>");
		sb.append("<password>").append(escapeXml10(defaultString(password))).append("</password>");
		sb.append("<attachableareaid>").append(escapeXml10(defaultString(attachableAreaId))).append("</attachableareaid>");
		sb.append("<inviteeuserid>").append(escapeXml10(defaultString(inviteeUserId))).append("</inviteeuserid>");
		sb.append("</invitetoattachablearea>");
		return sb.toString();
	}
}
