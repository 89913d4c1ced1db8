/*
 * Reads a share-code reply into a GetShareCodeResponse. Status becomes an int and the uri element
 * is stored as received; other elements are ignored.
 */
package net.obmevia.aws.api.sax;

import net.obmevia.aws.api.entity.GetShareCodeResponse;

/**
 * Reads the <getsharecode> reply into a GetShareCodeResponse.
 */
public class GetShareCode extends StatusSaxHandler {
	private final GetShareCodeResponse response;

	public GetShareCode() {
		this(new GetShareCodeResponse());
	}

	/**
	 * One response object serves both super and this field.
	 */
	private GetShareCode(GetShareCodeResponse response) {
		super(response);
		this.response = response;
	}

	/** Sets the reply field the element names. */
	@Override
	protected void readField(String name, String value) {
		if ("status".equals(name)) {
			response.setStatus(toInt(value));
		} else if ("uri".equals(name)) {
			response.setUri(value);
		}
	}
}
