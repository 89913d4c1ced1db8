/*
 * Serializes the request to JSON with Gson; it declares no fields of its own.
 */
package net.obmevia.aws.api.entity;

import com.google.gson.Gson;

/**
 * Checks a one-time secret (JSON).
 */
public class OneTimeSecretValidateRequest extends BaseApiRequest {

	@Override
	public String toJson() {
		return new Gson().toJson(this);
	}
}
