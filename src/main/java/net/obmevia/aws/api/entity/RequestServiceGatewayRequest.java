/*
 * Builds the <requestservicegateway> XML from the account, password and domain given at
 * construction, followed by fixed trailing elements.
 */
package net.obmevia.aws.api.entity;

import static org.apache.commons.lang3.StringEscapeUtils.escapeXml10;
import static org.apache.commons.lang3.StringUtils.defaultString;

/**
 * Asks the portal which service gateway serves the account (and the login domain's).
 */
public class RequestServiceGatewayRequest extends BaseApiRequest {
	private String userid;
	private String passwd;
	private String domain;

	public RequestServiceGatewayRequest(String userid, String passwd, String domain) {
		this.userid = userid;
		this.passwd = passwd;
		this.domain = domain;
	}

	@Override
	public String toXml() {
		StringBuilder sb = new StringBuilder("<requestservicegateway>");
		sb.append("<userid>").append(escapeXml10(defaultString(userid))).append("</userid>");
		// The tag here is passwd, not password as in the other requests.
		sb.append("<passwd>").append(escapeXml10(defaultString(passwd))).append("</passwd>");
		sb.append("<domain>").append(escapeXml10(defaultString(domain))).append("</domain>");
		// These values are constant: ignoredomain is always 0 and service always 1, while client,
		// os and time are always sent empty, whatever the caller set.
		sb.append("<ignoredomain>0</ignoredomain><service>1</service><client></client><os></os><time></time>");
		sb.append("</requestservicegateway>");
		return sb.toString();
	}
}
