/*
 * Builds the getchangeseq XML command for one folder; the token and folder id are escaped and
 * defaulted to empty, and the group flag goes out as its int.
 */
package net.obmevia.aws.api.entity;

import static org.apache.commons.lang3.StringEscapeUtils.escapeXml10;
import static org.apache.commons.lang3.StringUtils.defaultString;

/**
 * Gets a folder's change sequence number.
 */
public class GetChangeSeqRequest extends BaseApiRequest {
	private String token;
	private String folderId;
	private int isGroupAware;

	public GetChangeSeqRequest(String token, String folderId, int isGroupAware) {
		this.token = token;
		this.folderId = folderId;
		this.isGroupAware = isGroupAware;
	}

	@Override
	public String toXml() {
		StringBuilder sb = new StringBuilder("<getchangeseq>");
		sb.append("<token>").append(escapeXml10(defaultString(token))).append("</token>");
		sb.append("<folderid>").append(escapeXml10(defaultString(folderId))).append("</folderid>");
		// Unlike the boolean flags of other commands, isGroupAware is passed through as given, so
		// any int, e.g. 2, reaches the server unchanged.
		sb.append("<isgroupaware>").append(isGroupAware).append("</isgroupaware>");
		sb.append("</getchangeseq>");
		return sb.toString();
	}
}
