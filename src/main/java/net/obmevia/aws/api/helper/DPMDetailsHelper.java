/*
 * Fetches details for one application id from the DPM server named in config.dpmServer, passing
 * the config's token and returning the DPMApi reply.
 */
package net.obmevia.aws.api.helper;

import java.io.IOException;

import net.obmevia.aws.api.ApiConfig;
import net.obmevia.aws.api.DPMApi;
import net.obmevia.aws.api.entity.ApiResponse;

public class DPMDetailsHelper extends BaseHelper {
	String applicationId;
	public DPMDetailsHelper(String applicationId){
		this.applicationId = applicationId;
	}
	
	@Override
	protected ApiResponse doApi(ApiConfig config) throws IOException {

		DPMApi api = new DPMApi(config.dpmServer, "https://proxy.service.example/api/", config.isPrivate);

		return api.getDetails(config.getToken(),applicationId);
	}
}
