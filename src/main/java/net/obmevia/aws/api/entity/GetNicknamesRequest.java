/*
 * Builds the nicknames XML command: the token, then one userid element for each id in the list, in
 * list order.
 */
package net.obmevia.aws.api.entity;

import java.util.List;

import static org.apache.commons.lang3.StringEscapeUtils.escapeXml10;
import static org.apache.commons.lang3.StringUtils.defaultString;

/**
 * Gets the nicknames of the listed users.
 */
public class GetNicknamesRequest extends BaseApiRequest {
	private String token;
	private List<String> userList;

	public GetNicknamesRequest(String token, List<String> userList) {
		this.token = token;
		this.userList = userList;
	}

	@Override
	public String toXml() {
		StringBuilder sb = new StringBuilder("<nicknames>");
		sb.append("<token>").append(escapeXml10(defaultString(token))).append("</token>");
		// Duplicates are sent as often as they occur, an empty list gives only the token, and a
		// null list throws NullPointerException here.
		for (String v : userList) {
			sb.append("<userid>").append(escapeXml10(defaultString(v))).append("</userid>");
		}
		sb.append("</nicknames>");
		return sb.toString();
	}
}
