/*
 * All fields are public strings, page and time bounds included, so they appear in the JSON as
 * quoted text.
 */
package net.obmevia.aws.api.entity;

import com.google.gson.Gson;

/**
 * Asks for a page of the file-sharing application history, filtered by type, state and time (JSON; unset filters are left out).
 */
public class DPMHistoryRequest extends BaseApiRequest {
	public String token;
	public String page;
	public String type;
	public String state;
	public String startDttmMillis;
	public String endDttmMillis;

	@Override
	public String toJson() {
		// A default Gson drops null fields, which is how unset filters are left out.
		return new Gson().toJson(this);
	}
}
