/*
 * Reads a shared-token reply. The token and each relay and searchserver value go to their own
 * setter as text, status is parsed with toInt, and any other element is ignored.
 */
package net.obmevia.aws.api.sax;

import net.obmevia.aws.api.entity.GetSharedTokenResponse;

/**
 * Reads the <getsharedtoken> reply into a GetSharedTokenResponse.
 */
public class GetSharedToken extends StatusSaxHandler {
	private final GetSharedTokenResponse response;

	public GetSharedToken() {
		this(new GetSharedTokenResponse());
	}

	/**
	 * Receives the response from the public constructor, so super and the typed field share one
	 * object.
	 */
	private GetSharedToken(GetSharedTokenResponse response) {
		super(response);
		this.response = response;
	}

	/** Sets the reply field the element names. */
	@Override
	protected void readField(String name, String value) {
		if ("status".equals(name)) {
			response.setStatus(toInt(value));
		} else if ("token".equals(name)) {
			response.setToken(value);
		} else if ("inforelay".equals(name)) {
			response.setInforelay(value);
		} else if ("webrelay".equals(name)) {
			response.setWebrelay(value);
		} else if ("searchserver".equals(name)) {
			response.setSearchserver(value);
		} else if ("mediarelay".equals(name)) {
			response.setMediarelay(value);
		} else if ("jobrelay".equals(name)) {
			response.setJobRelay(value);
		} else if ("mailrelay".equals(name)) {
			response.setMailRelay(value);
		}
	}
}
