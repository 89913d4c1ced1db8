/*
 * Public fields serialized as one JSON object by toJson; fields left null are left out by Gson's
 * default settings.
 */
package net.obmevia.aws.api.entity;

import com.google.gson.Gson;

/**
 * Starts binding this device to the account for multi-factor login (JSON).
 */
public class DeviceBindingRequest extends BaseApiRequest {
	public String deviceId;
	public String deviceModel;
	public String deviceName;
	public String midwayToken;
	public String ticketDeliveryMethod;

	@Override
	public String toJson() {
		return new Gson().toJson(this);
	}
}
