/*
 * Builds a GetUserStateResponse from a JSON reply through fromJson, given the status, the text and
 * the target class.
 */
package net.obmevia.aws.api.sax;

import net.obmevia.aws.api.entity.ApiResponse;
import net.obmevia.aws.api.entity.GetUserStateResponse;

/**
 * Reads the JSON reply into a GetUserStateResponse.
 */
public class GetUserState extends BaseJsonHandler {
	@Override
	public ApiResponse getResponse(int status, String json) {
		return fromJson(status, json, GetUserStateResponse.class);
	}
}
