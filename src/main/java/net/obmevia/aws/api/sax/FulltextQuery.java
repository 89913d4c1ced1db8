/*
 * Reads full-text query results with the <entry> handling of EntryListSaxHandler. Each item is an
 * EntryInfo, filled by the EntryInfo overload of fill and given its <attribute> block. Items are
 * collected in the response's entries list, and the top-level total is read next to status.
 */
package net.obmevia.aws.api.sax;

import net.obmevia.aws.api.entity.Attribute;
import net.obmevia.aws.api.entity.EntryInfo;
import net.obmevia.aws.api.entity.FulltextQueryResponse;

/**
 * Reads the <query> reply into a FulltextQueryResponse.
 */
public class FulltextQuery extends EntryListSaxHandler<EntryInfo> {
	protected final FulltextQueryResponse response;

	public FulltextQuery() {
		this(new FulltextQueryResponse());
	}

	protected FulltextQuery(FulltextQueryResponse response) {
		// The response's own list goes to the base class, so the entries it appends land in the
		// response with no copying afterwards.
		super(response, response.getEntries());
		this.response = response;
	}

	@Override
	protected EntryInfo newEntry() {
		return new EntryInfo();
	}

	@Override
	protected void fillEntry(EntryInfo entry, String name, String value) {
		fill(entry, name, value);
	}

	@Override
	protected void setAttribute(EntryInfo entry, Attribute attribute) {
		entry.setAttribute(attribute);
	}

	/** Sets the reply field the element names. */
	@Override
	protected void readField(String name, String value) {
		if ("total".equals(name)) {
			response.setTotal(toInt(value));
		} else {
			// Every other name, status included, goes to the base class, which sets status.
			super.readField(name, value);
		}
	}
}
