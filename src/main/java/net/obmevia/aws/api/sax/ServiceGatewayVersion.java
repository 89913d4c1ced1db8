/*
 * Has no parsing of its own: the HTTP status and JSON body go to the inherited fromJson with
 * ServiceGatewayVersionResponse.class as the target.
 */
package net.obmevia.aws.api.sax;

import net.obmevia.aws.api.entity.ApiResponse;
import net.obmevia.aws.api.entity.ServiceGatewayVersionResponse;

/**
 * Reads the JSON reply into a ServiceGatewayVersionResponse.
 */
public class ServiceGatewayVersion extends BaseJsonHandler {
	@Override
	public ApiResponse getResponse(int status, String json) {
		return fromJson(status, json, ServiceGatewayVersionResponse.class);
	}
}
