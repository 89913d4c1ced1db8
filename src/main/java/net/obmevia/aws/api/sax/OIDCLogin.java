/*
 * Builds an OIDCLoginResponse from a JSON reply by passing the status, the text and the class to
 * fromJson.
 */
package net.obmevia.aws.api.sax;

import net.obmevia.aws.api.entity.ApiResponse;
import net.obmevia.aws.api.entity.OIDCLoginResponse;

/**
 * Reads the JSON reply into an OIDCLoginResponse.
 */
public class OIDCLogin extends BaseJsonHandler {
	@Override
	public ApiResponse getResponse(int status, String json) {
		return fromJson(status, json, OIDCLoginResponse.class);
	}
}
