package net.obmevia.aws.api.entity;

import static org.apache.commons.lang3.StringEscapeUtils.escapeXml10;
import static org.apache.commons.lang3.StringUtils.defaultString;

/**
 * Adds the privilege an activation code grants to the account, for the device in provision.
 */
public class AccumulatePrivilegeRequest extends BaseApiRequest {
	private String userid;
	private String password;
	private String activationcode;
	private Provision provision;

	public AccumulatePrivilegeRequest(String userid, String password, String activationcode, Provision provision) {
		this.userid = userid;
		this.password = password;
		this.activationcode = activationcode;
		this.provision = provision;
	}

	@Override
	public String toXml() {
		StringBuilder sb = new StringBuilder("<accumulateprivilege>");
		sb.append("<userid>").append(escapeXml10(defaultString(userid))).append("</userid>");
		sb.append("<password>").append(escapeXml10(defaultString(password))).append("</password>");
		sb.append("<activationcode>").append(escapeXml10(defaultString(activationcode))).append("</activationcode>");
		sb.append(provision.toXml());
		sb.append("</accumulateprivilege>");
		return sb.toString();
	}
}
