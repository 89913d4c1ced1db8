/*
 * Builds an IABCreateOrderResponse from a JSON reply by handing the status, the JSON text and the
 * class to fromJson.
 */
package net.obmevia.aws.api.sax;

import net.obmevia.aws.api.entity.ApiResponse;
import net.obmevia.aws.api.entity.IABCreateOrderResponse;

/**
 * Reads the JSON reply into an IABCreateOrderResponse.
 */
public class IABCreateOrder extends BaseJsonHandler {
	@Override
	public ApiResponse getResponse(int status, String json) {
		return fromJson(status, json, IABCreateOrderResponse.class);
	}
}
