/*
 * Reads a latest-changed-files reply by giving EntryListSaxHandler BaseEntry objects and the
 * response's change file list; fill and setAttribute set up each entry.
 */
package net.obmevia.aws.api.sax;

import net.obmevia.aws.api.entity.Attribute;
import net.obmevia.aws.api.entity.BaseEntry;
import net.obmevia.aws.api.entity.GetLatestChangeFilesResponse;

/**
 * Reads the <getlatestchangefiles> reply into a GetLatestChangeFilesResponse.
 */
public class LatestChangeFiles extends EntryListSaxHandler<BaseEntry> {
	public LatestChangeFiles() {
		this(new GetLatestChangeFilesResponse());
	}

	/**
	 * Keeps no field, since only super needs the response.
	 */
	private LatestChangeFiles(GetLatestChangeFilesResponse response) {
		super(response, response.getLatestChangeFileList());
	}

	@Override
	protected BaseEntry newEntry() {
		return new BaseEntry();
	}

	@Override
	protected void fillEntry(BaseEntry entry, String name, String value) {
		fill(entry, name, value);
	}

	@Override
	protected void setAttribute(BaseEntry entry, Attribute attribute) {
		entry.setAttribute(attribute);
	}
}
