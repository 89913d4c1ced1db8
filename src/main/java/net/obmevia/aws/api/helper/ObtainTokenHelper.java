/*
 * Exchanges an access code for a token at the service gateway; the code supplied at construction
 * is paired with the config's user id when doApi builds the ObtainTokenRequest, so the user id is
 * read at call time, not at construction.
 */
package net.obmevia.aws.api.helper;

import java.io.IOException;

import net.obmevia.aws.api.ApiConfig;
import net.obmevia.aws.api.ServiceGatewayApi;
import net.obmevia.aws.api.entity.ApiResponse;
import net.obmevia.aws.api.entity.ObtainTokenRequest;

import org.xml.sax.SAXException;

public class ObtainTokenHelper extends BaseHelper
{
    private String accessCode;

    public ObtainTokenHelper(String accessCode)
    {
        this.accessCode = accessCode;
    }

    @Override
    protected ApiResponse doApi(ApiConfig config) throws IOException, SAXException
    {
        ObtainTokenRequest request = new ObtainTokenRequest(config.userid, accessCode);
        return new ServiceGatewayApi(config.ServiceGateway, "https://gateway.sample-cloud.example/api/", config.isPrivate).getObtainToken(request);
    }
}
