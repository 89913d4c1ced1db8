/*
 * Delegates to the inherited fromJson, handing it the HTTP status, the JSON text and
 * SetAccessLogResponse.class.
 */
package net.obmevia.aws.api.sax;

import net.obmevia.aws.api.entity.ApiResponse;
import net.obmevia.aws.api.entity.SetAccessLogResponse;

/**
 * Reads the JSON reply into a SetAccessLogResponse.
 */
public class SetAccessLog extends BaseJsonHandler {
	@Override
	public ApiResponse getResponse(int status, String json) {
		return fromJson(status, json, SetAccessLogResponse.class);
	}
}
