/*
 * Sends an OpenID Connect logout request through the Keycloak relay taken from the config; the
 * request given at construction is passed unchanged to KeycloakApi when doApi runs.
 */
package net.obmevia.aws.api.helper;

import java.io.IOException;

import net.obmevia.aws.api.ApiConfig;
import net.obmevia.aws.api.KeycloakApi;
import net.obmevia.aws.api.entity.ApiResponse;
import net.obmevia.aws.api.entity.OIDCLogoutRequest;

public class OIDCLogoutHelper extends BaseHelper
{

    OIDCLogoutRequest request;

    public OIDCLogoutHelper(OIDCLogoutRequest request)
    {
        this.request = request;
    }

    @Override
    protected ApiResponse doApi(ApiConfig config) throws IOException {
        return new KeycloakApi(config.getKeycloakRelay(), "https://gateway.sample-cloud.example/api/", config.isPrivate).openIdLogout(request);
    }
}
