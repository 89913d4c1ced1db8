/*
 * Serves as the base for latest-files queries: a subclass only passes its command, and toXml wraps
 * the shared fields in an element of that name.
 */
package net.obmevia.aws.api.entity;

import static org.apache.commons.lang3.StringEscapeUtils.escapeXml10;
import static org.apache.commons.lang3.StringUtils.defaultString;

/**
 * Lists the latest files under the target roots (comma-separated ids); the command is the root element.
 */
public abstract class LatestFilesRequest extends BaseApiRequest {
	/**
	 * Used unescaped as both opening and closing tag, so it must be a valid XML element name; with
	 * command x the body reads <x>...</x>.
	 */
	private String command;
	private String userid;
	private String token;
	private int top;
	private String targetroot;
	private int sortdirection;

	protected LatestFilesRequest(String command, String userid, String token, int top, String targetroot, int sortdirection) {
		this.command = command;
		this.userid = userid;
		this.token = token;
		this.top = top;
		this.targetroot = targetroot;
		this.sortdirection = sortdirection;
	}

	@Override
	public String toXml() {
		StringBuilder sb = new StringBuilder("<").append(command).append(">");
		sb.append("<userid>").append(escapeXml10(defaultString(userid))).append("</userid>");
		sb.append("<token>").append(escapeXml10(defaultString(token))).append("</token>");
		// top and sortdirection are ints written as digits; targetroot is one escaped string, so a
		// list such as 12,34 goes through unchanged.
		sb.append("<top>").append(top).append("</top>");
		sb.append("<targetroot>").append(escapeXml10(defaultString(targetroot))).append("</targetroot>");
		sb.append("<sortdirection>").append(sortdirection).append("</sortdirection>");
		sb.append("</").append(command).append(">");
		return sb.toString();
	}
}
