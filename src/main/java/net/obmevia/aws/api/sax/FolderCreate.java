/*
 * Gives StatusSaxHandler a FolderCreateResponse and keeps a typed reference, so readField can
 * store the new folder's id.
 */
package net.obmevia.aws.api.sax;

import net.obmevia.aws.api.entity.FolderCreateResponse;

/**
 * Reads the <create> reply into a FolderCreateResponse.
 */
public class FolderCreate extends StatusSaxHandler {
	private final FolderCreateResponse response;

	public FolderCreate() {
		this(new FolderCreateResponse());
	}

	private FolderCreate(FolderCreateResponse response) {
		super(response);
		this.response = response;
	}

	/** Sets the reply field the element names. */
	@Override
	protected void readField(String name, String value) {
		// This does not call super, so status is set here. A malformed id reads as 0 through
		// toLong.
		if ("status".equals(name)) {
			response.setStatus(toInt(value));
		} else if ("id".equals(name)) {
			response.setId(toLong(value));
		}
	}
}
