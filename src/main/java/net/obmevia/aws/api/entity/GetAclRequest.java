/*
 * Builds the getacl XML command that asks for an entry's sharing settings; the fields are set once
 * in the constructor and written out in a fixed order.
 */
package net.obmevia.aws.api.entity;

import static org.apache.commons.lang3.StringEscapeUtils.escapeXml10;
import static org.apache.commons.lang3.StringUtils.defaultString;

/**
 * Gets an entry's sharing settings (ACL, share code, password, validity).
 */
public class GetAclRequest extends BaseApiRequest {
	private String token;
	private String userid;
	private boolean isFolder;
	private String entryId;
	private String clientset;
	/**
	 * Written as a bare number and not escaped, since an int holds no XML special characters.
	 */
	private int inheritedPrivilege;

	public GetAclRequest(String token, String userid, boolean isFolder, String entryId, String clientset, int inheritedPrivilege) {
		this.token = token;
		this.userid = userid;
		this.isFolder = isFolder;
		this.entryId = entryId;
		this.clientset = clientset;
		this.inheritedPrivilege = inheritedPrivilege;
	}

	@Override
	public String toXml() {
		StringBuilder sb = new StringBuilder("<getacl>");
		sb.append("<token>").append(escapeXml10(defaultString(token))).append("</token>");
		sb.append("<userid>").append(escapeXml10(defaultString(userid))).append("</userid>");
		// The boolean is sent as 1 or 0, e.g. a folder gives <isfolder>1</isfolder>.
		sb.append("<isfolder>").append(isFolder ? 1 : 0).append("</isfolder>");
		sb.append("<entryid>").append(escapeXml10(defaultString(entryId))).append("</entryid>");
		// A null clientset still yields an empty <clientset></clientset> through defaultString, so
		// the element is always present.
		sb.append("<clientset>").append(escapeXml10(defaultString(clientset))).append("</clientset>");
		sb.append("<inheritedprivilege>").append(inheritedPrivilege).append("</inheritedprivilege>");
		sb.append("</getacl>");
		return sb.toString();
	}
}
