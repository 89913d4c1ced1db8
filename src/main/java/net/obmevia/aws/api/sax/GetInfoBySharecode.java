/*
 * Resolves a share-code lookup reply into a GetInfoBySharecodeResponse. The entry id and type are
 * kept as text, and status and isgroupaware are parsed with toInt.
 */
package net.obmevia.aws.api.sax;

import net.obmevia.aws.api.entity.GetInfoBySharecodeResponse;

/**
 * Reads the <getinfobysharecode> reply into a GetInfoBySharecodeResponse.
 */
public class GetInfoBySharecode extends StatusSaxHandler {
	private final GetInfoBySharecodeResponse response;

	public GetInfoBySharecode() {
		this(new GetInfoBySharecodeResponse());
	}

	/**
	 * The same response object goes to super and to the typed field.
	 */
	private GetInfoBySharecode(GetInfoBySharecodeResponse response) {
		super(response);
		this.response = response;
	}

	/** Sets the reply field the element names. */
	@Override
	protected void readField(String name, String value) {
		// All other element names are dropped, since super.readField is not called.
		if ("status".equals(name)) {
			response.setStatus(toInt(value));
		} else if ("entryid".equals(name)) {
			response.setEntryId(value);
		} else if ("entrytype".equals(name)) {
			response.setEntryType(value);
		} else if ("isgroupaware".equals(name)) {
			response.setIsgroupaware(toInt(value));
		}
	}
}
