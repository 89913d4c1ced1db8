/*
 * Queries the server time from the portal API with an empty request. The host argument is a fixed
 * string, only the config's private flag is read, and no token is sent.
 */
package net.obmevia.aws.api.helper;

import java.io.IOException;

import net.obmevia.aws.api.ApiConfig;
import net.obmevia.aws.api.ServicePortalApi;
import net.obmevia.aws.api.entity.ApiResponse;
import net.obmevia.aws.api.entity.GetServerTimeRequest;

import org.xml.sax.SAXException;

public class GetServerTimeHelper extends BaseHelper {

	@Override
	protected ApiResponse doApi(ApiConfig config) throws IOException, SAXException {
		GetServerTimeRequest request = new GetServerTimeRequest();
		return new ServicePortalApi("approxy", "https://approxy.asuswebstorage.com/api/", config.isPrivate).getServerTime(request);
	}

}
