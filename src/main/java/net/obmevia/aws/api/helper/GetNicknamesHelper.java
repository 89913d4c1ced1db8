/*
 * Resolves nicknames for a list of user ids through the service gateway, sending only the token
 * and the stored list.
 */
package net.obmevia.aws.api.helper;

import java.io.IOException;
import java.util.List;

import net.obmevia.aws.api.ApiConfig;
import net.obmevia.aws.api.ServiceGatewayApi;
import net.obmevia.aws.api.entity.ApiResponse;
import net.obmevia.aws.api.entity.GetNicknamesRequest;

import org.xml.sax.SAXException;

public class GetNicknamesHelper extends BaseHelper{

    /**
     * The caller's list is kept by reference, so changes made to it before doApi runs are included
     * in the request.
     */
    private List<String> userList;
    public GetNicknamesHelper(List<String> userList){
        super();
        this.userList = userList;
    }

    @Override
    protected ApiResponse doApi(ApiConfig config) throws IOException, SAXException {
        GetNicknamesRequest request = new GetNicknamesRequest(config.getToken(),userList);
        return new ServiceGatewayApi(config.ServiceGateway, "https://approxy.asuswebstorage.com/api/", config.isPrivate).getNicknamesResponse(request);
    }
}
