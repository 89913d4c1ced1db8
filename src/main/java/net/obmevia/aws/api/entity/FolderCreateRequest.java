/*
 * Builds the create XML body for one new folder: the user id, token, parent, name, an optional
 * attribute block, the group flag and a fixed encrypted flag.
 */
package net.obmevia.aws.api.entity;

import static org.apache.commons.lang3.StringEscapeUtils.escapeXml10;
import static org.apache.commons.lang3.StringUtils.defaultString;

/**
 * Creates a folder named display under parent.
 */
public class FolderCreateRequest extends BaseApiRequest {
	private String userid;
	private String token;
	private String parent;
	private String display;
	private Attribute attribute;
	private boolean isGroupAware;

	public FolderCreateRequest(String userid, String token, String parent, String display, Attribute attribute, boolean isGroupAware) {
		this.userid = userid;
		this.token = token;
		this.parent = parent;
		this.display = display;
		this.attribute = attribute;
		this.isGroupAware = isGroupAware;
	}

	@Override
	public String toXml() {
		StringBuilder sb = new StringBuilder("<create>");
		sb.append("<userid>").append(escapeXml10(defaultString(userid))).append("</userid>");
		sb.append("<token>").append(escapeXml10(defaultString(token))).append("</token>");
		sb.append("<parent>").append(escapeXml10(defaultString(parent))).append("</parent>");
		sb.append("<display>").append(escapeXml10(defaultString(display))).append("</display>");
		// A null attribute writes nothing; otherwise its own toXml output is inserted as it is,
		// between display and isgroupaware.
		if (attribute != null) {
			sb.append(attribute.toXml());
		}
		sb.append("<isgroupaware>").append(isGroupAware ? 1 : 0).append("</isgroupaware>");
		// Always 0: the constructor takes no encryption argument, so this body can never ask for
		// an encrypted folder.
		sb.append("<isencrypted>0</isencrypted>");
		sb.append("</create>");
		return sb.toString();
	}
}
