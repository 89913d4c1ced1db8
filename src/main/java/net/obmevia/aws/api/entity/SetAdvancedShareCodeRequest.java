/*
 * Builds the setadvancedsharecode XML body from values fixed at construction, so toXml gives the
 * same text on every call. Text fields pass through defaultString and then escapeXml10, so a null
 * becomes an empty element and markup characters are escaped. Booleans go out as 1 or 0, and the
 * quota as a decimal number.
 */
package net.obmevia.aws.api.entity;

import java.util.ArrayList;

import static org.apache.commons.lang3.StringEscapeUtils.escapeXml10;
import static org.apache.commons.lang3.StringUtils.defaultString;

/**
 * Sets an entry's share code with its advanced settings (password, validity, users it is for, quota).
 */
public class SetAdvancedShareCodeRequest extends BaseApiRequest {
	private String token;
	private String userid;
	private boolean isFolder;
	private String entryId;
	private boolean clearShare;
	private boolean clearPassword;
	private boolean clearValidityDuration;
	private String password;
	private String validityDuration;
	private boolean isGroupAware;
	/**
	 * toXml reads this list with a for-each loop, so a null list throws NullPointerException. An
	 * empty list just emits no shareforuserid element.
	 */
	private ArrayList<String> shareForUserId;
	private long folderQuota;

	public SetAdvancedShareCodeRequest(String token, String userid, boolean isFolder, String entryId, boolean clearShare, boolean clearPassword, boolean clearValidityDuration, String password, String validityDuration, boolean isGroupAware, ArrayList<String> shareForUserId, long folderQuota) {
		this.token = token;
		this.userid = userid;
		this.isFolder = isFolder;
		this.entryId = entryId;
		this.clearShare = clearShare;
		this.clearPassword = clearPassword;
		this.clearValidityDuration = clearValidityDuration;
		this.password = password;
		this.validityDuration = validityDuration;
		this.isGroupAware = isGroupAware;
		this.shareForUserId = shareForUserId;
		this.folderQuota = folderQuota;
	}

	@Override
	public String toXml() {
		StringBuilder sb = new StringBuilder("<setadvancedsharecode>");
		sb.append("<token>").append(escapeXml10(defaultString(token))).append("</token>");
		sb.append("<userid>").append(escapeXml10(defaultString(userid))).append("</userid>");
		sb.append("<isfolder>").append(isFolder ? 1 : 0).append("</isfolder>");
		sb.append("<entryid>").append(escapeXml10(defaultString(entryId))).append("</entryid>");
		sb.append("<clearshare>").append(clearShare ? 1 : 0).append("</clearshare>");
		sb.append("<clearpassword>").append(clearPassword ? 1 : 0).append("</clearpassword>");
		sb.append("<clearvalidityduration>").append(clearValidityDuration ? 1 : 0).append("</clearvalidityduration>");
		sb.append("<password>").append(escapeXml10(defaultString(password))).append("</password>");
		sb.append("<validityduration>").append(escapeXml10(defaultString(validityDuration))).append("</validityduration>");
		sb.append("<isgroupaware>").append(isGroupAware ? 1 : 0).append("</isgroupaware>");
		// Writes one shareforuserid element per list entry, in list order. For ["a", null] it
		// writes <shareforuserid>a</shareforuserid><shareforuserid></shareforuserid>.
		for (String v : shareForUserId) {
			sb.append("<shareforuserid>").append(escapeXml10(defaultString(v))).append("</shareforuserid>");
		}
		// Written as a raw long with no escaping, which digits and a minus sign never need. A
		// value of -1 goes out as -1.
		sb.append("<folderquota>").append(folderQuota).append("</folderquota>");
		sb.append("</setadvancedsharecode>");
		return sb.toString();
	}
}
