/*
 * Validates a one-time secret at the service gateway named in ApiConfig; the request from the
 * constructor is forwarded unchanged, and no config values are added to it here.
 */
package net.obmevia.aws.api.helper;

import java.io.IOException;

import net.obmevia.aws.api.ApiConfig;
import net.obmevia.aws.api.ServiceGatewayApi;
import net.obmevia.aws.api.entity.ApiResponse;
import net.obmevia.aws.api.entity.OneTimeSecretValidateRequest;

public class OneTimeSecretValidateHelper extends BaseHelper
{
    OneTimeSecretValidateRequest request;

    public OneTimeSecretValidateHelper(OneTimeSecretValidateRequest request)
    {
        this.request = request;
    }

    @Override
    protected ApiResponse doApi(ApiConfig config) throws IOException {
        return new ServiceGatewayApi(config.ServiceGateway, "https://gateway.sample-cloud.example/api/", config.isPrivate).validateOneTimeSecret(request);
    }
}
