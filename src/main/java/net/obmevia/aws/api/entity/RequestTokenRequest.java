/*
 * Collects login values: userid, password and authDomain come from a constructor, and the rest
 * come through setters that must be called before toXml. toXml always writes userid, password, a
 * fresh time and progkey, and writes each other value only if it is non-empty. Leaving a setter
 * uncalled therefore drops its element entirely rather than sending it blank.
 */
package net.obmevia.aws.api.entity;

import static org.apache.commons.lang3.StringEscapeUtils.escapeXml10;
import static org.apache.commons.lang3.StringUtils.defaultString;

/**
 * Logs in: the account, its hashed password (and second password, if any) and the login domain,
 * wrapped as <aaa><requesttoken>; the optional values are sent only when set.
 */
public class RequestTokenRequest extends BaseApiRequest {
	private String userid;
	private String password;
	private String auxpassword;
	private String authDomain;
	private String symmetrypwd;
	private String brand;
	private String isSwitchAssigned;
	private String validateId;
	private String refreshticket;

	public RequestTokenRequest(String userid, String password, String authDomain) {
		this.userid = userid;
		this.password = password;
		this.authDomain = authDomain;
	}

	/**
	 * Same as the three-argument form plus the second password, which is sent only if non-empty.
	 */
	public RequestTokenRequest(String userid, String password, String auxpassword, String authDomain) {
		this(userid, password, authDomain);
		this.auxpassword = auxpassword;
	}

	public void setSymmetrypwd(String symmetrypwd) {
		this.symmetrypwd = symmetrypwd;
	}

	public void setBrand(String brand) {
		this.brand = brand;
	}

	public void setIsSwitchAssigned(String isSwitchAssigned) {
		this.isSwitchAssigned = isSwitchAssigned;
	}

	public void setValidateId(String validateId) {
		this.validateId = validateId;
	}

	public void setRefreshticket(String refreshticket) {
		this.refreshticket = refreshticket;
	}

	/**
	 * Skips null and empty values alike, so setting "" has the same effect as never setting the
	 * field.
	 */
	private static void optional(StringBuilder sb, String name, String value) {
		if (value != null && value.length() > 0) {
			sb.append('<').append(name).append('>').append(escapeXml10(value)).append("</").append(name).append('>');
		}
	}

	@Override
	public String toXml() {
		StringBuilder sb = new StringBuilder("<aaa><requesttoken>");
		sb.append("<userid>").append(escapeXml10(defaultString(userid))).append("</userid>");
		sb.append("<password>").append(escapeXml10(defaultString(password))).append("</password>");
		optional(sb, "auxpassword", auxpassword);
		// authDomain is optional too, even though it comes from the constructor: passing null or
		// "" omits <authdomain>.
		optional(sb, "authdomain", authDomain);
		// The time is read on each call, so two toXml calls on the same object give different
		// bodies.
		sb.append("<time>").append(System.currentTimeMillis()).append("</time>");
		// progkey is read from the static ApiCookies.progKey when toXml runs, not at construction;
		// if it is null, an empty element is sent.
		sb.append("<progkey>").append(escapeXml10(defaultString(ApiCookies.progKey))).append("</progkey>");
		optional(sb, "symmetrypwd", symmetrypwd);
		optional(sb, "brand", brand);
		optional(sb, "isswitchassigned", isSwitchAssigned);
		optional(sb, "validateid", validateId);
		optional(sb, "refreshticket", refreshticket);
		sb.append("<isverbos>1</isverbos>");
		sb.append("</requesttoken></aaa>");
		return sb.toString();
	}
}
