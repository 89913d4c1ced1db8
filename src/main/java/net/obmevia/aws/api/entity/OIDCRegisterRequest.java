/*
 * Gson serializes userId, keycloak and accessToken under those names; Gson's defaults leave null
 * fields out.
 */
package net.obmevia.aws.api.entity;

import com.google.gson.Gson;

/**
 * Registers a new account from an identity provider account (JSON).
 */
public class OIDCRegisterRequest extends BaseApiRequest {
	public String userId;
	public String keycloak;
	public String accessToken;

	@Override
	public String toJson() {
		return new Gson().toJson(this);
	}
}
