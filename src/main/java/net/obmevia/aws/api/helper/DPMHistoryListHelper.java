/*
 * Requests a history list from the DPM server in config.dpmServer using a caller-built
 * DPMHistoryRequest; the request is sent as given, with no token from config added.
 */
package net.obmevia.aws.api.helper;

import java.io.IOException;

import net.obmevia.aws.api.ApiConfig;
import net.obmevia.aws.api.DPMApi;
import net.obmevia.aws.api.entity.ApiResponse;
import net.obmevia.aws.api.entity.DPMHistoryRequest;

public class DPMHistoryListHelper extends BaseHelper {
	DPMHistoryRequest request;
	public DPMHistoryListHelper(DPMHistoryRequest request){
		this.request = request;
	}
	
	@Override
	protected ApiResponse doApi(ApiConfig config) throws IOException {

		DPMApi api = new DPMApi(config.dpmServer, "https://proxy.service.example/api/", config.isPrivate);

		return api.getHistory(request);
	}
}
