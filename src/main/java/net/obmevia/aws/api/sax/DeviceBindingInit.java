/*
 * Gives the reply status and JSON body to BaseJsonHandler.fromJson, naming DeviceBindingResponse
 * as the type to produce.
 */
package net.obmevia.aws.api.sax;

import net.obmevia.aws.api.entity.ApiResponse;
import net.obmevia.aws.api.entity.DeviceBindingResponse;

/**
 * Reads the JSON reply into a DeviceBindingResponse.
 */
public class DeviceBindingInit extends BaseJsonHandler {
	@Override
	public ApiResponse getResponse(int status, String json) {
		return fromJson(status, json, DeviceBindingResponse.class);
	}
}
