/*
 * Gson sends userId, keycloak and accessToken as JSON keys of those names; null fields are omitted
 * by Gson's defaults.
 */
package net.obmevia.aws.api.entity;

import com.google.gson.Gson;

/**
 * Binds an identity provider account to the user (JSON).
 */
public class OIDCBindRequest extends BaseApiRequest {
	public String userId;
	public String keycloak;
	public String accessToken;

	@Override
	public String toJson() {
		return new Gson().toJson(this);
	}
}
