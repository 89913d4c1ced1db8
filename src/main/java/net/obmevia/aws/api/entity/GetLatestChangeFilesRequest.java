package net.obmevia.aws.api.entity;

import static org.apache.commons.lang3.StringEscapeUtils.escapeXml10;
import static org.apache.commons.lang3.StringUtils.defaultString;

/**
 * Lists the latest changed files under the target roots (comma-separated ids).
 */
public class GetLatestChangeFilesRequest extends BaseApiRequest {
	private String userid;
	private String token;
	private int top;
	private String targetroot;
	private int sortdirection;

	public GetLatestChangeFilesRequest(String userid, String token, int top, String targetroot, int sortdirection) {
		this.userid = userid;
		this.token = token;
		this.top = top;
		this.targetroot = targetroot;
		this.sortdirection = sortdirection;
	}

	@Override
	public String toXml() {
		StringBuilder sb = new StringBuilder("<getlatestchangefiles>");
		sb.append("<userid>").append(escapeXml10(defaultString(userid))).append("</userid>");
		sb.append("<token>").append(escapeXml10(defaultString(token))).append("</token>");
		sb.append("<top>").append(top).append("</top>");
		sb.append("<targetroot>").append(escapeXml10(defaultString(targetroot))).append("</targetroot>");
		sb.append("<sortdirection>").append(sortdirection).append("</sortdirection>");
		sb.append("</getlatestchangefiles>");
		return sb.toString();
	}
}
