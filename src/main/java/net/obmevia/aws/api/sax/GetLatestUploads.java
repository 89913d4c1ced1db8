/*
 * Reads a latest-uploads reply by giving EntryListSaxHandler BaseEntry objects along with the
 * response's upload list; this class reads no reply field of its own.
 */
package net.obmevia.aws.api.sax;

import net.obmevia.aws.api.entity.Attribute;
import net.obmevia.aws.api.entity.BaseEntry;
import net.obmevia.aws.api.entity.GetLatestUploadsResponse;

/**
 * Reads the <getlatestuploads> reply into a GetLatestUploadsResponse.
 */
public class GetLatestUploads extends EntryListSaxHandler<BaseEntry> {
	public GetLatestUploads() {
		this(new GetLatestUploadsResponse());
	}

	/**
	 * No field keeps the response, because nothing here reads it after handing it and its list to
	 * super.
	 */
	private GetLatestUploads(GetLatestUploadsResponse response) {
		super(response, response.getLLastestUploadsList());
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
