/*
 * Gson writes each public field by name; authType is always sent, 0 when unset, while null strings
 * are left out.
 */
package net.obmevia.aws.api.entity;

import com.google.gson.Gson;

/**
 * Logs in with an identity provider's access token (JSON).
 */
public class OIDCLoginRequest extends BaseApiRequest {
	public String userId;
	public int authType;
	public String keycloak;
	public String accessToken;
	public String hashpwd;

	@Override
	public String toJson() {
		return new Gson().toJson(this);
	}
}
