/*
 * Reads a shared-entries reply by giving EntryListSaxHandler SharedEntry objects and the
 * response's shared entry list. fill sets each entry's fields and setAttribute attaches its
 * Attribute.
 */
package net.obmevia.aws.api.sax;

import net.obmevia.aws.api.entity.Attribute;
import net.obmevia.aws.api.entity.GetSharedEntriesResponse;
import net.obmevia.aws.api.entity.SharedEntry;

/**
 * Reads the <getsharedentries> reply into a GetSharedEntriesResponse.
 */
public class GetSharedEntries extends EntryListSaxHandler<SharedEntry> {
	public GetSharedEntries() {
		this(new GetSharedEntriesResponse());
	}

	/**
	 * The response is not kept in a field, because only super needs it.
	 */
	private GetSharedEntries(GetSharedEntriesResponse response) {
		super(response, response.getSharedEntryList());
	}

	@Override
	protected SharedEntry newEntry() {
		return new SharedEntry();
	}

	@Override
	protected void fillEntry(SharedEntry entry, String name, String value) {
		fill(entry, name, value);
	}

	@Override
	protected void setAttribute(SharedEntry entry, Attribute attribute) {
		entry.setAttribute(attribute);
	}
}
