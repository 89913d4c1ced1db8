/*
 * Gives the reply status and JSON body to BaseJsonHandler.fromJson, naming DPMHistoryResponse as
 * the type to produce.
 */
package net.obmevia.aws.api.sax;

import net.obmevia.aws.api.entity.ApiResponse;
import net.obmevia.aws.api.entity.DPMHistoryResponse;

/**
 * Reads the JSON reply into a DPMHistoryResponse.
 */
public class DPMHistory extends BaseJsonHandler {
	@Override
	public ApiResponse getResponse(int status, String json) {
		return fromJson(status, json, DPMHistoryResponse.class);
	}
}
