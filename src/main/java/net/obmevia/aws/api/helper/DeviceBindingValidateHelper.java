/*
 * Validates a device binding by posting a caller-built DeviceBindingValidateRequest to the gateway
 * host from config.ServiceGateway and returning the reply; it matches the initiate helper except
 * that it calls validateDeviceBinding.
 */
package net.obmevia.aws.api.helper;

import java.io.IOException;

import net.obmevia.aws.api.ApiConfig;
import net.obmevia.aws.api.ServiceGatewayApi;
import net.obmevia.aws.api.entity.ApiResponse;
import net.obmevia.aws.api.entity.DeviceBindingValidateRequest;

/**
 * Handle Device Binding Helper
 * 
 * @see BaseHelper.java
 * 
 */
public class DeviceBindingValidateHelper extends BaseHelper {
	DeviceBindingValidateRequest request;

	public DeviceBindingValidateHelper(DeviceBindingValidateRequest request) {
		this.request = request;
	}

	@Override
	protected ApiResponse doApi(ApiConfig config) throws IOException {

		ServiceGatewayApi api = new ServiceGatewayApi(config.ServiceGateway,
				"https://proxy.service.example/api/", config.isPrivate);

		return api.validateDeviceBinding(request);
	}
}
