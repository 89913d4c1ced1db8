/*
 * Serializes the reference token and ticket as one JSON object; a null field is left out.
 */
package net.obmevia.aws.api.entity;

import com.google.gson.Gson;

/**
 * Confirms a device binding with the one-time ticket the user received (JSON).
 */
public class DeviceBindingValidateRequest extends BaseApiRequest {
	public String referenceToken;
	public String ticket;

	@Override
	public String toJson() {
		return new Gson().toJson(this);
	}
}
