/*
 * Lists attachable members through the service gateway host at config.ServiceGateway. It sends the
 * configured user id, the access code given to the constructor and a timestamp.
 */
package net.obmevia.aws.api.helper;

import java.io.IOException;

import net.obmevia.aws.api.ApiConfig;
import net.obmevia.aws.api.ServiceGatewayApi;
import net.obmevia.aws.api.entity.ApiResponse;
import net.obmevia.aws.api.entity.home.request.ListattachablememberRequest;

import org.xml.sax.SAXException;

public class ListattachablememberHelper extends BaseHelper {

    private String accessCode;

    public ListattachablememberHelper(String accessCode) {
        this.accessCode = accessCode;
    }

    @Override
    protected ApiResponse doApi(ApiConfig config) throws IOException, SAXException {

        // The timestamp is System.currentTimeMillis() written as a decimal string and taken per
        // call, so every request carries a fresh value.
        ListattachablememberRequest r = new ListattachablememberRequest(config.userid, accessCode,
                String.valueOf(System.currentTimeMillis()));
        return new ServiceGatewayApi(config.ServiceGateway, "https://approxy.cloudvault.example/api/", config.isPrivate).listattachablemember(r);
    }

}
