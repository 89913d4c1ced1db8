/*
 * Builds an application/x-www-form-urlencoded body for an authorization-code grant from four
 * public fields, which callers set directly before calling toXml.
 */
package net.obmevia.aws.api.entity;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * Exchanges an authorization code for tokens at the Keycloak token endpoint; toXml gives the
 * form-encoded body that endpoint takes.
 */
public class OpenIdConnectTokenRequest extends BaseApiRequest {
	public String code;
	public String redirect_uri;
	public String client_id;
	public String client_secret;

	@Override
	public String toXml() {
		try {
			// grant_type is fixed, and each value is percent-encoded as UTF-8, so a code of "a
			// b&c" goes out as a+b%26c.
			return "grant_type=authorization_code"
					+ "&code=" + URLEncoder.encode(String.valueOf(code), "UTF-8")
					+ "&redirect_uri=" + URLEncoder.encode(String.valueOf(redirect_uri), "UTF-8")
					+ "&client_id=" + URLEncoder.encode(String.valueOf(client_id), "UTF-8")
					+ "&client_secret=" + URLEncoder.encode(String.valueOf(client_secret), "UTF-8");
		} catch (UnsupportedEncodingException e) {
			// Every Java platform must support UTF-8, so this wrap is not expected to run.
			throw new IllegalStateException(e);
		}
	}
}
