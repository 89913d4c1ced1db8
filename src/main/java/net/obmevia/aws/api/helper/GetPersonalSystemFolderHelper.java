/*
 * Fetches a personal system folder by its raw name through InfoRelayApi at the relay host named in
 * the config.
 */
package net.obmevia.aws.api.helper;

import java.io.IOException;

import net.obmevia.aws.api.ApiConfig;
import net.obmevia.aws.api.InfoRelayApi;
import net.obmevia.aws.api.entity.ApiResponse;
import net.obmevia.aws.api.entity.GetPersonalSystemFolderRequest;

import org.xml.sax.SAXException;

/**
 * Get information by rawFolderName
 */
public class GetPersonalSystemFolderHelper extends BaseInfoHelper {

    private String rawFolderName;

    public GetPersonalSystemFolderHelper(String rawFolderName) {
        super();
        this.rawFolderName = rawFolderName;
    }

    @Override
    protected ApiResponse doApi(ApiConfig config) throws IOException,
            SAXException {
        // The token and user id are read from the config passed to doApi at call time, so one
        // helper instance can be run against different configs.
        GetPersonalSystemFolderRequest request = new GetPersonalSystemFolderRequest(config.getToken(), config.userid, rawFolderName);
        return new InfoRelayApi(config.getInfoRelay(), "https://approxy.asuswebstorage.com/api/", config.isPrivate).getPersonalSystemFolderResponse(request);
    }


}
