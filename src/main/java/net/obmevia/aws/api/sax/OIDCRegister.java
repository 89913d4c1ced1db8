/*
 * Builds an OIDCRegisterResponse from a JSON reply by handing the status, the JSON text and the
 * class to fromJson.
 */
package net.obmevia.aws.api.sax;

import net.obmevia.aws.api.entity.ApiResponse;
import net.obmevia.aws.api.entity.OIDCRegisterResponse;

/**
 * Reads the JSON reply into an OIDCRegisterResponse.
 */
public class OIDCRegister extends BaseJsonHandler {
	@Override
	public ApiResponse getResponse(int status, String json) {
		return fromJson(status, json, OIDCRegisterResponse.class);
	}
}
