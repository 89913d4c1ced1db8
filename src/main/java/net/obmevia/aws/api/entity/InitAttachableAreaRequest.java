/*
 * Keeps the five values given to the constructor and writes them, in a fixed element order, as one
 * XML document rooted at initattachablearea.
 */
package net.obmevia.aws.api.entity;

import static org.apache.commons.lang3.StringEscapeUtils.escapeXml10;
import static org.apache.commons.lang3.StringUtils.defaultString;

/**
 * Creates an attachable area served by a home device manager.
 */
public class InitAttachableAreaRequest extends BaseApiRequest {
	private String userid;
	private String password;
	private String areaGuid;
	private String attachableAreaName;
	private String deviceManagerHost;

	public InitAttachableAreaRequest(String userid, String password, String areaGuid, String attachableAreaName, String deviceManagerHost) {
		this.userid = userid;
		this.password = password;
		this.areaGuid = areaGuid;
		this.attachableAreaName = attachableAreaName;
		this.deviceManagerHost = deviceManagerHost;
	}

	/**
	 * Each value passes through defaultString, so a null becomes an empty element such as
	 * <userid></userid>, and then escapeXml10, so a name like a<b is sent as a&lt;b and cannot
	 * break the document; the element order is the order the body is built in.
	 */
	@Override
	public String toXml() {
		StringBuilder sb = new StringBuilder("<initattachablearea>");
		sb.append("<userid>").append(escapeXml10(defaultString(userid))).append("</userid>");
		sb.append("<password>").append(escapeXml10(defaultString(password))).append("</password>");
		sb.append("<areaguid>").append(escapeXml10(defaultString(areaGuid))).append("</areaguid>");
		sb.append("<attachableareaname>").append(escapeXml10(defaultString(attachableAreaName))).append("</attachableareaname>");
		sb.append("<devicemanagerhost>").append(escapeXml10(defaultString(deviceManagerHost))).append("</devicemanagerhost>");
		sb.append("</initattachablearea>");
		return sb.toString();
	}
}
