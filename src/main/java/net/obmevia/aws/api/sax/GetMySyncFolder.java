/*
 * Reads the sync-folder reply into a GetMySyncFolderResponse. Status is parsed with toInt and the
 * id element is stored as text.
 */
package net.obmevia.aws.api.sax;

import net.obmevia.aws.api.entity.GetMySyncFolderResponse;

/**
 * Reads the <getmysyncfolder> reply into a GetMySyncFolderResponse.
 */
public class GetMySyncFolder extends StatusSaxHandler {
	private final GetMySyncFolderResponse response;

	public GetMySyncFolder() {
		this(new GetMySyncFolderResponse());
	}

	private GetMySyncFolder(GetMySyncFolderResponse response) {
		super(response);
		this.response = response;
	}

	/** Sets the reply field the element names. */
	@Override
	protected void readField(String name, String value) {
		// Other elements are ignored, because super.readField is not called.
		if ("status".equals(name)) {
			response.setStatus(toInt(value));
		} else if ("id".equals(name)) {
			response.setId(value);
		}
	}
}
