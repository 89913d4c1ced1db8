package net.obmevia.aws.api.entity;

import static org.apache.commons.lang3.StringEscapeUtils.escapeXml10;
import static org.apache.commons.lang3.StringUtils.defaultString;

/**
 * Asks whether the device (provision) with this activation code grants the account a privilege.
 */
public class HasPrivilegeRequest extends BaseApiRequest {
	private String userid;
	private String password;
	private String activationcode;
	private Provision provision;

	public HasPrivilegeRequest(String userid, String password, String activationcode, Provision provision) {
		this.userid = userid;
		this.password = password;
		this.activationcode = activationcode;
		this.provision = provision;
	}

	@Override
	public String toXml() {
		StringBuilder sb = new StringBuilder("<hasprivilege>");
		sb.append("<userid>").append(escapeXml10(defaultString(userid))).append("</userid>");
		sb.append("<password>").append(escapeXml10(defaultString(password))).append("</password>");
		sb.append("<activationcode>").append(escapeXml10(defaultString(activationcode))).append("</activationcode>");
		sb.append(provision.toXml());
		sb.append("</hasprivilege>");
		return sb.toString();
	}
}
