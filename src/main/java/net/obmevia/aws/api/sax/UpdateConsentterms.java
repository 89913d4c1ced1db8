/*
 * Parses the JSON body of an update-consent-terms reply into an UpdateConsentTermsResponse with
 * Gson, stores the raw JSON string on it and returns it; the status argument is not used.
 */
package net.obmevia.aws.api.sax;

import com.google.gson.Gson;

import net.obmevia.aws.api.entity.ApiResponse;
import net.obmevia.aws.api.entity.UpdateConsentTermsResponse;

public class UpdateConsentterms extends BaseJsonHandler {
	
	private UpdateConsentTermsResponse response = new UpdateConsentTermsResponse();
	
	@Override 
	public ApiResponse getResponse(int Status, String JsonResult) {
		Gson gson = new Gson();
		response = gson.fromJson(JsonResult, UpdateConsentTermsResponse.class);
		response.setJsonString(JsonResult);
		return response;
	}
	
}
