/*
 * Asks the info relay for its version: doApi builds an empty version request and sends it to the
 * relay host from config.getInfoRelay(), through the shared proxy base.
 */
package net.obmevia.aws.api.helper;

import java.io.IOException;

import net.obmevia.aws.api.ApiConfig;
import net.obmevia.aws.api.InfoRelayApi;
import net.obmevia.aws.api.entity.ApiResponse;
import net.obmevia.aws.api.entity.InfoRelayVersionRequest;

public class InfoRelayVersionHelper extends BaseHelper {

	@Override
	protected ApiResponse doApi(ApiConfig config) throws IOException {

		
		InfoRelayVersionRequest r = new InfoRelayVersionRequest();

		return new InfoRelayApi(config.getInfoRelay() ,"https://approxy.cloudvault.example/api/", config.isPrivate).version(r);
	}

}
