/*
 * Releases the session token at the service gateway, sending the config's user id, hashed password
 * and token together; the helper holds no state, so it releases whatever token the passed config
 * carries.
 */
package net.obmevia.aws.api.helper;

import java.io.IOException;

import net.obmevia.aws.api.ApiConfig;
import net.obmevia.aws.api.ServiceGatewayApi;
import net.obmevia.aws.api.entity.ApiResponse;
import net.obmevia.aws.api.entity.ReleaseTokenRequest;

import org.xml.sax.SAXException;

public class ReleaseTokenHelper extends BaseHelper
{
    public static final String TAG = "ReleaseTokenHelper";

    @Override
    protected ApiResponse doApi(ApiConfig config) throws IOException, SAXException
    {
        ReleaseTokenRequest request = new ReleaseTokenRequest(config.userid, config.hashedPwd, config.getToken());
        return new ServiceGatewayApi(config.ServiceGateway, "https://gateway.sample-cloud.example/api/", config.isPrivate).releaseToken(request);
    }

}
