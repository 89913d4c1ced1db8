/*
 * Gives the reply status and JSON body to BaseJsonHandler.fromJson, naming
 * DeviceBindingValidateResponse as the type to produce.
 */
package net.obmevia.aws.api.sax;

import net.obmevia.aws.api.entity.ApiResponse;
import net.obmevia.aws.api.entity.DeviceBindingValidateResponse;

/**
 * Reads the JSON reply into a DeviceBindingValidateResponse.
 */
public class DeviceBindingValidate extends BaseJsonHandler {
	@Override
	public ApiResponse getResponse(int status, String json) {
		return fromJson(status, json, DeviceBindingValidateResponse.class);
	}
}
