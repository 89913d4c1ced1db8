/*
 * Requests an OpenID Connect token via the Keycloak relay from ApiConfig, forwarding the
 * constructor's request as is; it uses the same relay lookup as the logout helper, so both calls
 * reach the same relay for a given config.
 */
package net.obmevia.aws.api.helper;

import java.io.IOException;

import net.obmevia.aws.api.ApiConfig;
import net.obmevia.aws.api.KeycloakApi;
import net.obmevia.aws.api.entity.ApiResponse;
import net.obmevia.aws.api.entity.OpenIdConnectTokenRequest;

public class OpenIdConnectTokenHelper extends BaseHelper
{
    private OpenIdConnectTokenRequest request;

    public OpenIdConnectTokenHelper(OpenIdConnectTokenRequest request)
    {
        this.request = request;
    }

    @Override
    protected ApiResponse doApi(ApiConfig config) throws IOException {
        return new KeycloakApi(config.getKeycloakRelay(), "https://gateway.sample-cloud.example/api/", config.isPrivate).openIdConnectToken(request);
    }
}
