/*
 * Fetches the country info list from a fixed portal host. The request carries no user id or token.
 */
package net.obmevia.aws.api.helper;

import java.io.IOException;

import net.obmevia.aws.api.ApiConfig;
import net.obmevia.aws.api.ServicePortalApi;
import net.obmevia.aws.api.entity.ApiResponse;
import net.obmevia.aws.api.entity.GetCountryInfoListRequest;

public class GetCountryInfoListHelper extends BaseHelper {

    @Override
    protected ApiResponse doApi(ApiConfig config) throws IOException {
        GetCountryInfoListRequest request = new GetCountryInfoListRequest();
        // A null config is accepted here. The call then goes out with the private flag false;
        // otherwise the config's isPrivate is used.
        return config == null ? new ServicePortalApi("portal01.asuswebstorage.com", "https://approxy.asuswebstorage.com/api/", false).GetCountryInfoList(request) : new ServicePortalApi("portal01.asuswebstorage.com", "https://approxy.asuswebstorage.com/api/", config.isPrivate).GetCountryInfoList(request);
    }

}
