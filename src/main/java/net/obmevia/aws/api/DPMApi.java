/*
 * Each call pairs a BaseApi helper with a new handler object: getDetails puts the escaped
 * application id in the path and hands over the token with an empty map, while getHistory builds
 * its own header map from the request and POSTs the request's JSON. Each result is cast to that
 * call's response type.
 */
package net.obmevia.aws.api;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import net.obmevia.aws.api.entity.DPMDetailsResponse;
import net.obmevia.aws.api.entity.DPMHistoryRequest;
import net.obmevia.aws.api.entity.DPMHistoryResponse;
import net.obmevia.aws.api.sax.DPMDetails;
import net.obmevia.aws.api.sax.DPMHistory;

/**
 * Calls to the DPM server, which keeps the file-sharing applications: one application's details
 * and the paged history list. JSON both ways, the session token in x-asc-token.
 */
public class DPMApi extends BaseApi {
	public DPMApi(String host, String proxy, boolean isPrivate) {
		super(host, proxy, isPrivate);
	}

	public DPMDetailsResponse getDetails(String token, String applicationId) throws IOException {
		// Passing the id through encode stops characters such as a slash from splitting or bending
		// the path.
		return (DPMDetailsResponse) super.getAWSResponse("/dpm/api/application/" + encode(applicationId), token,
				new HashMap<String, ArrayList<String>>(), new DPMDetails(), true, "dpm");
	}

	public DPMHistoryResponse getHistory(DPMHistoryRequest req) throws IOException {
		Map<String, String> headers = new HashMap<String, String>();
		headers.put("Content-Type", "application/json; charset=utf-8");
		headers.put("x-asc-token", req.token);
		return (DPMHistoryResponse) super.getPostJsonResponse("/dpm/api/application/history", req.toJson(), new DPMHistory(), headers, true);
	}
}
