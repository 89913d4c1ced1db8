/*
 * Asks the web relay at the config's address for its version and returns the response. The request
 * needs no values.
 */
package net.obmevia.aws.api.helper;

import java.io.IOException;

import net.obmevia.aws.api.ApiConfig;
import net.obmevia.aws.api.WebRelayAPI;
import net.obmevia.aws.api.entity.ApiResponse;
import net.obmevia.aws.api.entity.WebRelayVersionRequest;

public class WebRelayVersionHelper  extends BaseHelper{

	@Override
	protected ApiResponse doApi(ApiConfig config) throws IOException {
		WebRelayVersionRequest webRelayVersionRequest = new WebRelayVersionRequest();
		// The address comes from config.getWebRelay(), and the client is rebuilt on each call.
		WebRelayAPI webRelayAPI = new WebRelayAPI(config.getWebRelay(),"https://approxy.cloudstore.example/api/",config.isPrivate);
		ApiResponse res = webRelayAPI.version(webRelayVersionRequest);
		return res;
	}

}
