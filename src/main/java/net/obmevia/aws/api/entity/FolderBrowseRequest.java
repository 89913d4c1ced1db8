/*
 * Builds the browse XML body for one parent with sort and direction codes. It adds a password
 * element only when setPassword has been called with a non-null value.
 */
package net.obmevia.aws.api.entity;

import static org.apache.commons.lang3.StringEscapeUtils.escapeXml10;
import static org.apache.commons.lang3.StringUtils.defaultString;

/**
 * Browses a password-protected folder (the folder password is added by the API).
 */
public class FolderBrowseRequest extends BaseApiRequest {
	private String userid;
	private String token;
	private String parent;
	/**
	 * sort and sortByDesc are written as plain numbers with no check, e.g. 2 and 1 give
	 * <sort>2</sort><sortdirection>1</sortdirection>.
	 */
	private int sort;
	private int sortByDesc;
	private String password;

	public FolderBrowseRequest(String userid, String token, String parent, int sort, int sortByDesc) {
		this.userid = userid;
		this.token = token;
		this.parent = parent;
		this.sort = sort;
		this.sortByDesc = sortByDesc;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	@Override
	public String toXml() {
		StringBuilder sb = new StringBuilder("<browse>");
		sb.append("<userid>").append(escapeXml10(defaultString(userid))).append("</userid>");
		sb.append("<token>").append(escapeXml10(defaultString(token))).append("</token>");
		sb.append("<parent>").append(escapeXml10(defaultString(parent))).append("</parent>");
		sb.append("<sort>").append(sort).append("</sort>");
		sb.append("<sortdirection>").append(sortByDesc).append("</sortdirection>");
		// A null password leaves the passwd element out entirely, while an empty string still
		// sends <passwd></passwd>.
		if (password != null) {
			sb.append("<passwd>").append(escapeXml10(defaultString(password))).append("</passwd>");
		}
		sb.append("</browse>");
		return sb.toString();
	}
}
