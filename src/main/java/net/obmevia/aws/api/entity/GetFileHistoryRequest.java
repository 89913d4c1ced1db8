/*
 * Builds the gethistory XML command for one file from a user id, a token and a file id, escaping
 * each and writing null as an empty element.
 */
package net.obmevia.aws.api.entity;

import static org.apache.commons.lang3.StringEscapeUtils.escapeXml10;
import static org.apache.commons.lang3.StringUtils.defaultString;

/**
 * Lists a file's versions.
 */
public class GetFileHistoryRequest extends BaseApiRequest {
	private String userid;
	private String token;
	private String fileId;

	public GetFileHistoryRequest(String userid, String token, String fileId) {
		this.userid = userid;
		this.token = token;
		this.fileId = fileId;
	}

	@Override
	public String toXml() {
		StringBuilder sb = new StringBuilder("<gethistory>");
		// The order is userid, token, fileid; a null fileId still gives <fileid></fileid>.
		sb.append("<userid>").append(escapeXml10(defaultString(userid))).append("</userid>");
		sb.append("<token>").append(escapeXml10(defaultString(token))).append("</token>");
		sb.append("<fileid>").append(escapeXml10(defaultString(fileId))).append("</fileid>");
		sb.append("</gethistory>");
		return sb.toString();
	}
}
