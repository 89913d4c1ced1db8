/*
 * Has no parsing of its own: the HTTP status and JSON body go to the inherited fromJson with
 * OneTimeSecretValidateResponse.class as the target.
 */
package net.obmevia.aws.api.sax;

import net.obmevia.aws.api.entity.ApiResponse;
import net.obmevia.aws.api.entity.OneTimeSecretValidateResponse;

/**
 * Reads the JSON reply into an OneTimeSecretValidateResponse.
 */
public class ValidateOneTimeSecret extends BaseJsonHandler {
	@Override
	public ApiResponse getResponse(int status, String json) {
		return fromJson(status, json, OneTimeSecretValidateResponse.class);
	}
}
