/*
 * Uses the shared fromJson fallback, so a non-JSON reply still yields an ApiResponse carrying the
 * HTTP status.
 */
package net.obmevia.aws.api.sax;

import net.obmevia.aws.api.entity.ApiResponse;

/**
 * Reads the JSON reply into an ApiResponse.
 */
public class AclsValidate extends BaseJsonHandler {
	@Override
	public ApiResponse getResponse(int status, String json) {
		return fromJson(status, json, ApiResponse.class);
	}
}
