/*
 * Fetches the version history of one file through InfoRelayApi, combining the stored file id with
 * the config's user id and token at call time.
 */
package net.obmevia.aws.api.helper;

import java.io.IOException;

import net.obmevia.aws.api.ApiConfig;
import net.obmevia.aws.api.InfoRelayApi;
import net.obmevia.aws.api.entity.ApiResponse;
import net.obmevia.aws.api.entity.GetFileHistoryRequest;

import org.xml.sax.SAXException;

public class GetFileHistoryHelper extends BaseInfoHelper {

    private String fileId;

    public GetFileHistoryHelper(String fileId) {
        super();
        this.fileId = fileId;
    }

    @Override
    protected ApiResponse doApi(ApiConfig config) throws IOException,
            SAXException {
        // Here the user id comes before the token, which is the reverse of the order in the share
        // code request.
        GetFileHistoryRequest request = new GetFileHistoryRequest(config.userid, config.getToken(), fileId);
        return new InfoRelayApi(config.getInfoRelay(), "https://approxy.asuswebstorage.com/api/", config.isPrivate).getFileHistory(request);
    }
}
