/*
 * Logs the account in to its service gateway. It builds a token request from the configured user
 * id and hashed password, plus the auth domain and, when present, the auxiliary password. The
 * request is posted through ServiceGatewayApi to the config's gateway. Run it through process so
 * that reply statuses such as 508 (captcha) or 516 (MFA device) become exceptions.
 */
package net.obmevia.aws.api.helper;

import java.io.IOException;

import net.obmevia.aws.api.ApiConfig;
import net.obmevia.aws.api.ServiceGatewayApi;
import net.obmevia.aws.api.entity.ApiResponse;
import net.obmevia.aws.api.entity.RequestTokenRequest;

import org.xml.sax.SAXException;

/**
 * Acquires a token for the account (the account authenticator's login): the request-token body,
 * posted to the gateway's acquiretoken path.
 */
public class AcquireTokenHelper extends BaseHelper {
	private String authDomain;
	private String auxpassword = null;

	public void setAuthDomain(String authDomain) {
		this.authDomain = authDomain;
	}

	public void setAuxpassword(String auxpassword) {
		this.auxpassword = auxpassword;
	}

	@Override
	protected ApiResponse doApi(ApiConfig config) throws IOException, SAXException {
		RequestTokenRequest request;
		// A null, empty or whitespace-only auxpassword falls to the three-argument request, so
		// setting "  " behaves the same as never setting it.
		if (this.auxpassword != null && this.auxpassword.trim().length() != 0) {
			request = new RequestTokenRequest(config.userid, config.hashedPwd, this.auxpassword, this.authDomain);
		} else {
			request = new RequestTokenRequest(config.userid, config.hashedPwd, this.authDomain);
		}
		return new ServiceGatewayApi(config.ServiceGateway, "https://gateway.sample-cloud.example/api/", config.isPrivate).acquireToken(request);
	}
}
