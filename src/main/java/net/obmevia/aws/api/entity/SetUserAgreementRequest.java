/*
 * Builds the setuseragreement XML body from five values set once in the constructor. Each text
 * value is null-defaulted and then XML-escaped, so a null appversion gives
 * <appversion></appversion> and an ampersand becomes &amp;. isagreed goes out as 1 when true and 0
 * when false, and the body carries no token, only the user id.
 */
package net.obmevia.aws.api.entity;

import static org.apache.commons.lang3.StringEscapeUtils.escapeXml10;
import static org.apache.commons.lang3.StringUtils.defaultString;

/**
 * Records whether the user agreed to an app's data collection (eigenvalue identifies the device).
 */
public class SetUserAgreementRequest extends BaseApiRequest {
	private String userid;
	private String eigenvalue;
	private String appname;
	private String appversion;
	private boolean isagreed;

	public SetUserAgreementRequest(String userid, String eigenvalue, String appname, String appversion, boolean isagreed) {
		this.userid = userid;
		this.eigenvalue = eigenvalue;
		this.appname = appname;
		this.appversion = appversion;
		this.isagreed = isagreed;
	}

	@Override
	public String toXml() {
		StringBuilder sb = new StringBuilder("<setuseragreement>");
		sb.append("<userid>").append(escapeXml10(defaultString(userid))).append("</userid>");
		sb.append("<eigenvalue>").append(escapeXml10(defaultString(eigenvalue))).append("</eigenvalue>");
		sb.append("<appname>").append(escapeXml10(defaultString(appname))).append("</appname>");
		sb.append("<appversion>").append(escapeXml10(defaultString(appversion))).append("</appversion>");
		sb.append("<isagreed>").append(isagreed ? 1 : 0).append("</isagreed>");
		sb.append("</setuseragreement>");
		return sb.toString();
	}
}
