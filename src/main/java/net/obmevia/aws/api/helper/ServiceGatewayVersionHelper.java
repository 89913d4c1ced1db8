/*
 * Asks the service gateway configured in ApiConfig for its version with an empty
 * ServiceGatewayVersionRequest; with no fields, the result depends only on the config's gateway
 * address and private flag.
 */
package net.obmevia.aws.api.helper;

import java.io.IOException;

import net.obmevia.aws.api.ApiConfig;
import net.obmevia.aws.api.ServiceGatewayApi;
import net.obmevia.aws.api.entity.ApiResponse;
import net.obmevia.aws.api.entity.ServiceGatewayVersionRequest;

public class ServiceGatewayVersionHelper extends BaseHelper
{
    @Override
    protected ApiResponse doApi(ApiConfig config) throws IOException {

        ServiceGatewayVersionRequest request = new ServiceGatewayVersionRequest();
        return new ServiceGatewayApi(config.ServiceGateway, "https://gateway.sample-cloud.example/api/", config.isPrivate).version(request);
    }
}
