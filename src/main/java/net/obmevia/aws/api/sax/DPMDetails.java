/*
 * Gives the reply status and JSON body to BaseJsonHandler.fromJson, naming DPMDetailsResponse as
 * the type to produce.
 */
package net.obmevia.aws.api.sax;

import net.obmevia.aws.api.entity.ApiResponse;
import net.obmevia.aws.api.entity.DPMDetailsResponse;

/**
 * Reads the JSON reply into a DPMDetailsResponse.
 */
public class DPMDetails extends BaseJsonHandler {
	@Override
	public ApiResponse getResponse(int status, String json) {
		return fromJson(status, json, DPMDetailsResponse.class);
	}
}
