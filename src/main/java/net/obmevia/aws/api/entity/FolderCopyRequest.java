package net.obmevia.aws.api.entity;

import java.util.ArrayList;

import static org.apache.commons.lang3.StringEscapeUtils.escapeXml10;
import static org.apache.commons.lang3.StringUtils.defaultString;

/**
 * Copies folders into parent, possibly between users (provider to receiver).
 */
public class FolderCopyRequest extends BaseApiRequest {
	private String userid;
	private String token;
	private ArrayList<String> ids;
	private String parent;
	private boolean isGroupAware;
	private String providerUserId;
	private String receiverUserId;

	public FolderCopyRequest(String userid, String token, ArrayList<String> ids, String parent, boolean isGroupAware, String providerUserId, String receiverUserId) {
		this.userid = userid;
		this.token = token;
		this.ids = ids;
		this.parent = parent;
		this.isGroupAware = isGroupAware;
		this.providerUserId = providerUserId;
		this.receiverUserId = receiverUserId;
	}

	@Override
	public String toXml() {
		StringBuilder sb = new StringBuilder("<copy>");
		sb.append("<userid>").append(escapeXml10(defaultString(userid))).append("</userid>");
		sb.append("<token>").append(escapeXml10(defaultString(token))).append("</token>");
		for (String v : ids) {
			sb.append("<id>").append(escapeXml10(defaultString(v))).append("</id>");
		}
		sb.append("<parent>").append(escapeXml10(defaultString(parent))).append("</parent>");
		sb.append("<isgroupaware>").append(isGroupAware ? 1 : 0).append("</isgroupaware>");
		sb.append("<provideruserid>").append(escapeXml10(defaultString(providerUserId))).append("</provideruserid>");
		sb.append("<receiveruserid>").append(escapeXml10(defaultString(receiverUserId))).append("</receiveruserid>");
		sb.append("</copy>");
		return sb.toString();
	}
}
