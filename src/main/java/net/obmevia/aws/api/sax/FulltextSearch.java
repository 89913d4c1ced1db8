/*
 * Turns a full-text search reply into a FulltextSearchResponse. The entry hooks create and fill
 * FullTxtSearchEntryInfo objects for the base list handler, which is given the response's own
 * fulTxtEntries list, and readField adds the total count.
 */
package net.obmevia.aws.api.sax;

import net.obmevia.aws.api.entity.Attribute;
import net.obmevia.aws.api.entity.FullTxtSearchEntryInfo;
import net.obmevia.aws.api.entity.FulltextSearchResponse;

/**
 * Reads the <search> reply into a FulltextSearchResponse.
 */
public class FulltextSearch extends EntryListSaxHandler<FullTxtSearchEntryInfo> {
	private final FulltextSearchResponse response;

	public FulltextSearch() {
		this(new FulltextSearchResponse());
	}

	/**
	 * Takes the response from the public constructor so that the same object goes both to super
	 * and to the typed field.
	 */
	private FulltextSearch(FulltextSearchResponse response) {
		super(response, response.fulTxtEntries);
		this.response = response;
	}

	@Override
	protected FullTxtSearchEntryInfo newEntry() {
		return new FullTxtSearchEntryInfo();
	}

	@Override
	protected void fillEntry(FullTxtSearchEntryInfo entry, String name, String value) {
		fill(entry, name, value);
	}

	@Override
	protected void setAttribute(FullTxtSearchEntryInfo entry, Attribute attribute) {
		entry.setAttribute(attribute);
	}

	/** Sets the reply field the element names. */
	@Override
	protected void readField(String name, String value) {
		if ("total".equals(name)) {
			response.setTotal(toInt(value));
		} else {
			super.readField(name, value);
		}
	}
}
