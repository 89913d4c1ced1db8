/*
 * Delegates to the inherited fromJson, passing the HTTP status, the body and
 * WebRelayVersionResponse.class.
 */
package net.obmevia.aws.api.sax;

import net.obmevia.aws.api.entity.ApiResponse;
import net.obmevia.aws.api.entity.WebRelayVersionResponse;

/**
 * Reads the JSON reply into a WebRelayVersionResponse.
 */
public class WebRelayVersion extends BaseJsonHandler {
	@Override
	public ApiResponse getResponse(int status, String json) {
		return fromJson(status, json, WebRelayVersionResponse.class);
	}
}
