/*
 * Registers an OIDC identity with the service portal, forwarding the constructor's request and
 * identity-provider type; the portal host is fixed in code rather than read from ApiConfig, so
 * only the private flag comes from the config.
 */
package net.obmevia.aws.api.helper;

import java.io.IOException;

import net.obmevia.aws.api.ApiConfig;
import net.obmevia.aws.api.ServicePortalApi;
import net.obmevia.aws.api.entity.ApiResponse;
import net.obmevia.aws.api.entity.OIDCRegisterRequest;

public class OIDCRegisterHelper extends BaseHelper
{
    OIDCRegisterRequest request;
    String idpType;

    public OIDCRegisterHelper(OIDCRegisterRequest request, String idpType)
    {
        this.request = request;
        this.idpType = idpType;
    }

    @Override
    protected ApiResponse doApi(ApiConfig config) throws IOException {
        return new ServicePortalApi("portal.sample-cloud.example", "https://gateway.sample-cloud.example/api/", config.isPrivate).oidcRegister(request, idpType);
    }
}
