/*
 * Binding is left to the inherited fromJson, which gets the HTTP status, the JSON body and
 * SearchMemberListResponse.class.
 */
package net.obmevia.aws.api.sax;

import net.obmevia.aws.api.entity.ApiResponse;
import net.obmevia.aws.api.entity.SearchMemberListResponse;

/**
 * Reads the JSON reply into a SearchMemberListResponse.
 */
public class SearchMemberList extends BaseJsonHandler {
	@Override
	public ApiResponse getResponse(int status, String json) {
		return fromJson(status, json, SearchMemberListResponse.class);
	}
}
