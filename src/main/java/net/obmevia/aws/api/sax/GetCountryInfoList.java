/*
 * Maps a JSON country list reply onto GetCountryInfoListResponse by handing the status, the raw
 * text and the target class to fromJson.
 */
package net.obmevia.aws.api.sax;

import net.obmevia.aws.api.entity.ApiResponse;
import net.obmevia.aws.api.entity.GetCountryInfoListResponse;

/**
 * Reads the JSON reply into a GetCountryInfoListResponse.
 */
public class GetCountryInfoList extends BaseJsonHandler {
	@Override
	public ApiResponse getResponse(int status, String json) {
		return fromJson(status, json, GetCountryInfoListResponse.class);
	}
}
