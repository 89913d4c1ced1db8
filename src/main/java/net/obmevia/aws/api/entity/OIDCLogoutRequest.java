/*
 * Filled through setters, as there is no constructor; toXml joins the three body values as
 * key=value pairs separated by &, in a fixed order.
 */
package net.obmevia.aws.api.entity;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * Ends a Keycloak session: toXml gives the form-encoded body (client and refresh token); the
 * access token goes into the Bearer header.
 */
public class OIDCLogoutRequest extends BaseApiRequest {
	private String authorization;
	private String client_id;
	private String client_secret;
	private String refresh_token;

	public String getAuthorization() {
		return authorization;
	}

	public void setAuthorization(String authorization) {
		this.authorization = authorization;
	}

	public void setClient_id(String client_id) {
		this.client_id = client_id;
	}

	public void setClient_secret(String client_secret) {
		this.client_secret = client_secret;
	}

	public void setRefresh_token(String refresh_token) {
		this.refresh_token = refresh_token;
	}

	@Override
	public String toXml() {
		try {
			// String.valueOf turns a null field into the text null, which is then sent as that
			// literal; URLEncoder makes a space + and & %26, so a value a b&c becomes a+b%26c.
			return "client_id=" + URLEncoder.encode(String.valueOf(client_id), "UTF-8")
					+ "&client_secret=" + URLEncoder.encode(String.valueOf(client_secret), "UTF-8")
					+ "&refresh_token=" + URLEncoder.encode(String.valueOf(refresh_token), "UTF-8");
		} catch (UnsupportedEncodingException e) {
			// Every Java platform must support UTF-8, so this branch is not expected to run; the
			// checked exception is rethrown unchecked.
			throw new IllegalStateException(e);
		}
	}
}
