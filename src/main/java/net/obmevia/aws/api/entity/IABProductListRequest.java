/*
 * Serialized by Gson field by field, so userId, token and language become JSON keys; null fields
 * are omitted under Gson's defaults.
 */
package net.obmevia.aws.api.entity;

import com.google.gson.Gson;

/**
 * Lists the store's products for the account and language (JSON).
 */
public class IABProductListRequest extends BaseApiRequest {
	public String userId;
	public String token;
	public String language;

	@Override
	public String toJson() {
		return new Gson().toJson(this);
	}
}
