/*
 * Sends an update of a user's consent to one named set of terms through the service-portal client.
 * The user's identifiers come from the constructor, not from the config, which contributes only
 * its isPrivate flag. The two string constants are the terms names callers can pass.
 */
package net.obmevia.aws.api.helper;

import java.io.IOException;

import net.obmevia.aws.api.ApiConfig;
import net.obmevia.aws.api.ServicePortalApi;
import net.obmevia.aws.api.entity.ApiResponse;
import net.obmevia.aws.api.entity.UpdateConsentTermsRequest;

public class UpdateConsenttermsHelper extends BaseHelper {
	public static final String TERMS_PRIVACY_POLICY = "privacypolicy";
	public static final String TERMS_SERVICE_AGREEMENT = "serviceagreement";
	
	private String userId;
	private String passwd;
	private String terms;
	
	
	private int authType;
	private String keycloak;
	private String accessToken;

	/**
	 * This form leaves authType at 0 and keycloak and accessToken null, and sends them in the
	 * request that way.
	 */
	public UpdateConsenttermsHelper(String userId,String passwd,String terms) {
		this.userId = userId;
		this.passwd = passwd;
		this.terms = terms;
		
	}

	public UpdateConsenttermsHelper(String id, String passwd, String terms, int authType,
			String keycloak, String accessToken) {
		this.userId = id;
		this.passwd = passwd;
		this.terms = terms;
		this.authType = authType;
		this.keycloak = keycloak;
		this.accessToken = accessToken;
	}

	@Override
	protected ApiResponse doApi(ApiConfig config) throws IOException {
		// No token or user id from config is used. The request relies entirely on the stored
		// values.
		UpdateConsentTermsRequest updateloginrequest = new UpdateConsentTermsRequest(userId, passwd, terms,authType,keycloak,accessToken);
		ServicePortalApi servicePortalApi = new ServicePortalApi(
				"portal01.cloudstore.example","https://approxy.cloudstore.example/api/",config.isPrivate);
		ApiResponse res = servicePortalApi.UpdateConsentTerms(updateloginrequest);
		return res;
	}

}
