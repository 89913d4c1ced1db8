/*
 * Requests the advanced share code of a file or folder through InfoRelayApi at the relay host
 * named in the config. Its two fields are protected so that GetAclHelper can reuse them for its
 * own request.
 */
package net.obmevia.aws.api.helper;

import java.io.IOException;

import net.obmevia.aws.api.ApiConfig;
import net.obmevia.aws.api.InfoRelayApi;
import net.obmevia.aws.api.entity.ApiResponse;
import net.obmevia.aws.api.entity.GetAdvancedSharecodeRequest;

import org.xml.sax.SAXException;

public class GetAdvancedSharecodeHelper extends BaseInfoHelper {

    protected boolean isFolder;
    protected String entryid;

    public GetAdvancedSharecodeHelper(boolean isFolder, String entryid) {
        super();
        this.isFolder = isFolder;
        this.entryid = entryid;
    }

    @Override
    protected ApiResponse doApi(ApiConfig config) throws IOException,
            SAXException {

        // The arguments go in the order token, user id, then the entry fields, and GetAclHelper
        // follows the same order.
        GetAdvancedSharecodeRequest request = new GetAdvancedSharecodeRequest(config.getToken(), config.userid, isFolder, entryid);
        return new InfoRelayApi(config.getInfoRelay(), "https://approxy.asuswebstorage.com/api/", config.isPrivate).getGetAdvancedSharecode(request);
    }


}
