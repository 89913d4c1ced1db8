/*
 * Serializes itself to JSON with Gson. By default Gson writes each non-transient field under its
 * Java name, such as userId or authType, and leaves null fields out, so renaming a field changes
 * the key the server receives.
 */
package net.obmevia.aws.api.entity;

import com.google.gson.Gson;

/**
 * Records the user's consent to the given terms (privacypolicy or serviceagreement) (JSON).
 */
public class UpdateConsentTermsRequest extends BaseApiRequest {
	private String userId;
	private String passwd;
	private String terms;
	private int authType;
	private String keycloak;
	private String accessToken;

	public UpdateConsentTermsRequest(String userId, String passwd, String terms, int authType, String keycloak, String accessToken) {
		this.userId = userId;
		this.passwd = passwd;
		this.terms = terms;
		this.authType = authType;
		this.keycloak = keycloak;
		this.accessToken = accessToken;
	}

	@Override
	public String toJson() {
		return new Gson().toJson(this);
	}
}
