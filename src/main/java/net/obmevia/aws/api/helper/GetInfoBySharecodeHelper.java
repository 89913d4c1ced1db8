/*
 * Looks up the entry behind a share code through InfoRelayApi, sending the token, the user id and
 * the code to the relay host named in the config.
 */
package net.obmevia.aws.api.helper;

import java.io.IOException;

import net.obmevia.aws.api.ApiConfig;
import net.obmevia.aws.api.InfoRelayApi;
import net.obmevia.aws.api.entity.ApiResponse;
import net.obmevia.aws.api.entity.GetInfoBySharecodeRequest;

import org.xml.sax.SAXException;

public class GetInfoBySharecodeHelper extends BaseInfoHelper {

    private String sharecode;

    public GetInfoBySharecodeHelper(String sharecode) {
        super();
        this.sharecode = sharecode;
    }

    @Override
    protected ApiResponse doApi(ApiConfig config) throws IOException,
            SAXException {

        // The code goes into the request unchanged, after the token and the user id.
        GetInfoBySharecodeRequest request = new GetInfoBySharecodeRequest(config.getToken(), config.userid, sharecode);
        return new InfoRelayApi(config.getInfoRelay(), "https://approxy.asuswebstorage.com/api/", config.isPrivate).getGetInfoBySharecode(request);
    }


}
