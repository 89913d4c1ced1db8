package net.obmevia.aws.api.entity;

import java.util.ArrayList;

import static org.apache.commons.lang3.StringEscapeUtils.escapeXml10;
import static org.apache.commons.lang3.StringUtils.defaultString;

/**
 * Restores folders from the recycle bin, into parent when given.
 */
public class FolderRestoreRequest extends BaseApiRequest {
	private String userid;
	private String token;
	private String parent;
	private ArrayList<String> ids;

	public FolderRestoreRequest(String userid, String token, ArrayList<String> ids) {
		this.userid = userid;
		this.token = token;
		this.ids = ids;
	}

	public FolderRestoreRequest(String userid, String token, String parent, ArrayList<String> ids) {
		this.userid = userid;
		this.token = token;
		this.parent = parent;
		this.ids = ids;
	}

	@Override
	public String toXml() {
		StringBuilder sb = new StringBuilder("<restore>");
		sb.append("<userid>").append(escapeXml10(defaultString(userid))).append("</userid>");
		sb.append("<token>").append(escapeXml10(defaultString(token))).append("</token>");
		sb.append("<parent>").append(escapeXml10(defaultString(parent))).append("</parent>");
		for (String v : ids) {
			sb.append("<id>").append(escapeXml10(defaultString(v))).append("</id>");
		}
		sb.append("</restore>");
		return sb.toString();
	}
}
