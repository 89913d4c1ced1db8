/*
 * Has no parsing of its own: getResponse passes the HTTP status and the body to the inherited
 * fromJson, naming OpenIdConnectTokenResponse as the type to bind.
 */
package net.obmevia.aws.api.sax;

import net.obmevia.aws.api.entity.ApiResponse;
import net.obmevia.aws.api.entity.OpenIdConnectTokenResponse;

/**
 * Reads the JSON reply into an OpenIdConnectTokenResponse.
 */
public class OpenIdConnectToken extends BaseJsonHandler {
	@Override
	public ApiResponse getResponse(int status, String json) {
		return fromJson(status, json, OpenIdConnectTokenResponse.class);
	}
}
