/*
 * Builds the updatelogin XML with the current and new login id and password, plus email and
 * language, then URL-encodes it. Each value is null-defaulted and XML-escaped before the whole
 * text is encoded.
 */
package net.obmevia.aws.api.entity;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import static org.apache.commons.lang3.StringEscapeUtils.escapeXml10;
import static org.apache.commons.lang3.StringUtils.defaultString;

/**
 * Changes the account's login id and password; the XML travels URL-encoded in the path, so toXml returns it encoded.
 */
public class UpdateLoginRequest extends BaseApiRequest {
	private String userid;
	private String password;
	private String newuserid;
	private String newpassword;
	private String email;
	private String language;

	public UpdateLoginRequest(String userid, String password, String newuserid, String newpassword, String email, String language) {
		this.userid = userid;
		this.password = password;
		this.newuserid = newuserid;
		this.newpassword = newpassword;
		this.email = email;
		this.language = language;
	}

	@Override
	public String toXml() {
		StringBuilder sb = new StringBuilder("<updatelogin>");
		sb.append("<userid>").append(escapeXml10(defaultString(userid))).append("</userid>");
		sb.append("<password>").append(escapeXml10(defaultString(password))).append("</password>");
		sb.append("<newuserid>").append(escapeXml10(defaultString(newuserid))).append("</newuserid>");
		sb.append("<newpassword>").append(escapeXml10(defaultString(newpassword))).append("</newpassword>");
		sb.append("<email>").append(escapeXml10(defaultString(email))).append("</email>");
		sb.append("<language>").append(escapeXml10(defaultString(language))).append("</language>");
		sb.append("</updatelogin>");
		try {
			// Escaping comes before encoding. A password "a&b c" becomes a&amp;b c in the XML,
			// then a%26amp%3Bb%20c on the wire, because the replace turns the encoder's "+" for a
			// space into %20.
			return URLEncoder.encode(sb.toString(), "UTF-8").replace("+", "%20");
		} catch (UnsupportedEncodingException e) {
			// UTF-8 is always available on Java, so this is not expected to happen; it is rethrown
			// unchecked.
			throw new IllegalStateException(e);
		}
	}
}
