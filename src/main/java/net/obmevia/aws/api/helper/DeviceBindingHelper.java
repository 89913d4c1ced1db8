/*
 * Starts a device binding by sending a caller-built DeviceBindingRequest to the gateway host in
 * config.ServiceGateway; the helper does not alter the request and takes only the host and private
 * flag from config.
 */
package net.obmevia.aws.api.helper;

import java.io.IOException;

import net.obmevia.aws.api.ApiConfig;
import net.obmevia.aws.api.ServiceGatewayApi;
import net.obmevia.aws.api.entity.ApiResponse;
import net.obmevia.aws.api.entity.DeviceBindingRequest;

/**
 * Handle Device Binding Helper
 * 
 * @see BaseHelper.java
 * 
 */
public class DeviceBindingHelper extends BaseHelper {
	DeviceBindingRequest request;

	public DeviceBindingHelper(DeviceBindingRequest request) {
		this.request = request;
	}

	@Override
	protected ApiResponse doApi(ApiConfig config) throws IOException {

		ServiceGatewayApi api = new ServiceGatewayApi(config.ServiceGateway,
				"https://proxy.service.example/api/", config.isPrivate);

		return api.initDeviceBinding(request);
	}
}
