/*
 * Turns a JSON reply into a response entity with Gson. When the text is not a usable JSON object,
 * it falls back to an empty entity stamped with the HTTP status.
 */
package net.obmevia.aws.api.sax;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;

import net.obmevia.aws.api.entity.ApiResponse;

/**
 * Fills a response entity from a JSON reply, given the HTTP status and the reply's text.
 */
public abstract class BaseJsonHandler {
	public abstract ApiResponse getResponse(int status, String json);

	/**
	 * Reads the reply's keys into the fields of the same names (the reply's own "status" key sets the
	 * status) and keeps the text. A reply with no JSON body gets the HTTP status, 2xx counting as 0.
	 */
	protected static <T extends ApiResponse> T fromJson(int status, String json, Class<T> type) {
		T response = null;
		// Text that does not start with { after trimming (null, empty, an array, HTML) skips Gson,
		// and malformed JSON is handled the same way.
		if (json != null && json.trim().startsWith("{")) {
			try {
				response = new Gson().fromJson(json, type);
			} catch (JsonParseException e) {
				response = null;
			}
		}
		if (response == null) {
			try {
				// The type needs a public no-argument constructor; if it has none, the failure
				// becomes an IllegalStateException.
				response = type.newInstance();
			} catch (Exception e) {
				throw new IllegalStateException(e);
			}
			// Example: HTTP 204 with no body gives status 0, while HTTP 500 with an HTML page
			// keeps status 500.
			response.setStatus(status >= 200 && status < 300 ? 0 : status);
		}
		response.setJsonString(json);
		return response;
	}
}
