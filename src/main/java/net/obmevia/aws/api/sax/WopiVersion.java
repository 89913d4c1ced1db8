/*
 * Binding is left to the inherited fromJson, given the HTTP status, the JSON body and
 * WopiVersionResponse.class.
 */
package net.obmevia.aws.api.sax;

import net.obmevia.aws.api.entity.ApiResponse;
import net.obmevia.aws.api.entity.WopiVersionResponse;

/**
 * Reads the JSON reply into a WopiVersionResponse.
 */
public class WopiVersion extends BaseJsonHandler {
	@Override
	public ApiResponse getResponse(int status, String json) {
		return fromJson(status, json, WopiVersionResponse.class);
	}
}
