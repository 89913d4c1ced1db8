/*
 * Builds the propfind XML body that asks for an entry by name under a parent. Every field is a
 * string, escaped and written as an empty element when null.
 */
package net.obmevia.aws.api.entity;

import static org.apache.commons.lang3.StringEscapeUtils.escapeXml10;
import static org.apache.commons.lang3.StringUtils.defaultString;

/**
 * Looks up the entry named find under parent; type is what is looked for (system.file, system.folder, ...).
 */
public class FindPropfindRequest extends BaseApiRequest {
	private String userid;
	private String token;
	private String parent;
	private String find;
	private String type;

	public FindPropfindRequest(String userid, String token, String parent, String find, String type) {
		this.userid = userid;
		this.token = token;
		this.parent = parent;
		this.find = find;
		this.type = type;
	}

	@Override
	public String toXml() {
		StringBuilder sb = new StringBuilder("<propfind>");
		sb.append("<userid>").append(escapeXml10(defaultString(userid))).append("</userid>");
		sb.append("<token>").append(escapeXml10(defaultString(token))).append("</token>");
		sb.append("<parent>").append(escapeXml10(defaultString(parent))).append("</parent>");
		// The name is sent as given, not trimmed; only XML-special characters are escaped, e.g.
		// <x> becomes &lt;x&gt;.
		sb.append("<find>").append(escapeXml10(defaultString(find))).append("</find>");
		// The type text is passed through unchecked, so any value the caller gives is sent.
		sb.append("<type>").append(escapeXml10(defaultString(type))).append("</type>");
		sb.append("</propfind>");
		return sb.toString();
	}
}
