package net.obmevia.aws.api.entity;

import java.util.List;

import static org.apache.commons.lang3.StringEscapeUtils.escapeXml10;
import static org.apache.commons.lang3.StringUtils.defaultString;

/**
 * Deletes folders from the recycle bin for good.
 */
public class FolderClearRecycleBinRequest extends BaseApiRequest {
	private String token;
	private String userid;
	private List<String> ids;

	public FolderClearRecycleBinRequest(String token, String userid, List<String> ids) {
		this.token = token;
		this.userid = userid;
		this.ids = ids;
	}

	@Override
	public String toXml() {
		StringBuilder sb = new StringBuilder("<clearrecyclebin>");
		sb.append("<token>").append(escapeXml10(defaultString(token))).append("</token>");
		sb.append("<userid>").append(escapeXml10(defaultString(userid))).append("</userid>");
		for (String v : ids) {
			sb.append("<id>").append(escapeXml10(defaultString(v))).append("</id>");
		}
		sb.append("</clearrecyclebin>");
		return sb.toString();
	}
}
