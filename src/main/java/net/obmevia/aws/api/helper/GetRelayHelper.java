/*
 * Asks the fixed portal host for relay information, sending only the config's token. The config
 * must not be null here.
 */
package net.obmevia.aws.api.helper;

import java.io.IOException;

import net.obmevia.aws.api.ApiConfig;
import net.obmevia.aws.api.ServicePortalApi;
import net.obmevia.aws.api.entity.ApiResponse;

public class GetRelayHelper extends BaseHelper {

	@Override
	protected ApiResponse doApi(ApiConfig config) throws IOException {
		return new ServicePortalApi("portal01.asuswebstorage.com", "https://approxy.asuswebstorage.com/api/", config.isPrivate).getRelay(config.getToken());
	}

}
