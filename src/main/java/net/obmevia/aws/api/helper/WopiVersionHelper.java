/*
 * Asks the WOPI service for its version, using an address taken from the config's service gateway.
 */
package net.obmevia.aws.api.helper;

import java.io.IOException;

import net.obmevia.aws.api.ApiConfig;
import net.obmevia.aws.api.WopiApi;
import net.obmevia.aws.api.entity.ApiResponse;
import net.obmevia.aws.api.entity.WopiVersionRequest;

public class WopiVersionHelper  extends BaseHelper{

	@Override
	protected ApiResponse doApi(ApiConfig config) throws IOException {
		WopiVersionRequest wopiVersionRequest = new WopiVersionRequest();
		// Every "/sg/" is replaced. A gateway ending in /sg/ becomes one ending in /wopi, without
		// the trailing slash. Without "/sg/", the gateway address is used unchanged.
		WopiApi wopiApi = new WopiApi(config.ServiceGateway.replace("/sg/", "/wopi"),"https://approxy.cloudstore.example/api/",config.isPrivate);
		ApiResponse res = wopiApi.version(wopiVersionRequest);
		return res;
	}

}
