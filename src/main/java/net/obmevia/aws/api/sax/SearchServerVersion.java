/*
 * Has no parsing of its own: the HTTP status and JSON body go to the inherited fromJson with
 * SearchServerVersionResponse.class as the target.
 */
package net.obmevia.aws.api.sax;

import net.obmevia.aws.api.entity.ApiResponse;
import net.obmevia.aws.api.entity.SearchServerVersionResponse;

/**
 * Reads the JSON reply into a SearchServerVersionResponse.
 */
public class SearchServerVersion extends BaseJsonHandler {
	@Override
	public ApiResponse getResponse(int status, String json) {
		return fromJson(status, json, SearchServerVersionResponse.class);
	}
}
