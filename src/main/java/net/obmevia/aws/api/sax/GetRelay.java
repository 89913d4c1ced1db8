/*
 * Builds a GetRelayResponse from a JSON reply by passing the status, the JSON text and the class
 * to fromJson.
 */
package net.obmevia.aws.api.sax;

import net.obmevia.aws.api.entity.ApiResponse;
import net.obmevia.aws.api.entity.GetRelayResponse;

/**
 * Reads the JSON reply into a GetRelayResponse.
 */
public class GetRelay extends BaseJsonHandler {
	@Override
	public ApiResponse getResponse(int status, String json) {
		return fromJson(status, json, GetRelayResponse.class);
	}
}
