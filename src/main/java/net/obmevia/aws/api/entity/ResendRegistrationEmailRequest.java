/*
 * Builds the <resendregistrationemail> XML from an email and password fixed at construction. Each
 * is escaped, and a null becomes an empty element.
 */
package net.obmevia.aws.api.entity;

import static org.apache.commons.lang3.StringEscapeUtils.escapeXml10;
import static org.apache.commons.lang3.StringUtils.defaultString;

/**
 * Sends the registration confirmation mail again.
 */
public class ResendRegistrationEmailRequest extends BaseApiRequest {
	private String email;
	private String password;

	public ResendRegistrationEmailRequest(String email, String password) {
		this.email = email;
		this.password = password;
	}

	@Override
	public String toXml() {
		// The order is always email, then password.
		StringBuilder sb = new StringBuilder("<resendregistrationemail>");
		sb.append("<email>").append(escapeXml10(defaultString(email))).append("</email>");
		sb.append("<password>").append(escapeXml10(defaultString(password))).append("</password>");
		sb.append("</resendregistrationemail>");
		return sb.toString();
	}
}
