/*
 * Writes the account, token and client set as one listaclfromothers XML document; it shares its
 * body layout with the other list requests and differs only in the root element.
 */
package net.obmevia.aws.api.entity;

import static org.apache.commons.lang3.StringEscapeUtils.escapeXml10;
import static org.apache.commons.lang3.StringUtils.defaultString;

/**
 * Lists the entries others share with the account by ACL.
 */
public class ListAclFromOthersRequest extends BaseApiRequest {
	private String userid;
	private String token;
	private String clientSet;

	public ListAclFromOthersRequest(String userid, String token, String clientSet) {
		this.userid = userid;
		this.token = token;
		this.clientSet = clientSet;
	}

	/**
	 * Nulls become empty elements through defaultString and markup characters are escaped, so a
	 * client set of a<b is sent as a&lt;b.
	 */
	@Override
	public String toXml() {
		StringBuilder sb = new StringBuilder("<listaclfromothers>");
		sb.append("<userid>").append(escapeXml10(defaultString(userid))).append("</userid>");
		sb.append("<token>").append(escapeXml10(defaultString(token))).append("</token>");
		sb.append("<clientset>").append(escapeXml10(defaultString(clientSet))).append("</clientset>");
		sb.append("</listaclfromothers>");
		return sb.toString();
	}
}
