/*
 * Serializes itself to JSON with Gson; declaring no fields, it adds nothing beyond what Gson finds
 * in superclasses.
 */
package net.obmevia.aws.api.entity;

import com.google.gson.Gson;

/**
 * Lists the countries the service knows (JSON, no fields).
 */
public class GetCountryInfoListRequest extends BaseApiRequest {

	@Override
	public String toJson() {
		return new Gson().toJson(this);
	}
}
