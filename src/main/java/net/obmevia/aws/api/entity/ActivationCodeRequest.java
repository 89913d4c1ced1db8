/*
 * Shared body builder for commands that send credentials, an activation code and device details;
 * each subclass fixes the root element through the constructor, and toXml writes the fields in a
 * fixed order.
 */
package net.obmevia.aws.api.entity;

import static org.apache.commons.lang3.StringEscapeUtils.escapeXml10;
import static org.apache.commons.lang3.StringUtils.defaultString;

/**
 * Sends an activation code with the account and the device in provision; the command is the root element.
 */
public abstract class ActivationCodeRequest extends BaseApiRequest {
	private String command;
	private String userid;
	private String password;
	private String activationcode;
	private Provision provision;

	protected ActivationCodeRequest(String command, String userid, String password, String activationcode, Provision provision) {
		this.command = command;
		this.userid = userid;
		this.password = password;
		this.activationcode = activationcode;
		this.provision = provision;
	}

	@Override
	public String toXml() {
		// command is written without escaping, so it must be a plain element name; the closing tag
		// repeats it.
		StringBuilder sb = new StringBuilder("<").append(command).append(">");
		sb.append("<userid>").append(escapeXml10(defaultString(userid))).append("</userid>");
		sb.append("<password>").append(escapeXml10(defaultString(password))).append("</password>");
		sb.append("<activationcode>").append(escapeXml10(defaultString(activationcode))).append("</activationcode>");
		// provision must be set, since its own toXml() output is inserted as is after the
		// activation code.
		sb.append(provision.toXml());
		sb.append("</").append(command).append(">");
		return sb.toString();
	}
}
