/*
 * Reads the personal system folder reply into a GetPersonalSystemFolderResponse, parsing status
 * with toInt and keeping folderid as text.
 */
package net.obmevia.aws.api.sax;

import net.obmevia.aws.api.entity.GetPersonalSystemFolderResponse;

/**
 * Reads the <getpersonalsystemfolder> reply into a GetPersonalSystemFolderResponse.
 */
public class GetPersonalSystemFolder extends StatusSaxHandler {
	private final GetPersonalSystemFolderResponse response;

	public GetPersonalSystemFolder() {
		this(new GetPersonalSystemFolderResponse());
	}

	/**
	 * Gets the response from the public constructor, so super and the typed field refer to one
	 * object.
	 */
	private GetPersonalSystemFolder(GetPersonalSystemFolderResponse response) {
		super(response);
		this.response = response;
	}

	/** Sets the reply field the element names. */
	@Override
	protected void readField(String name, String value) {
		if ("status".equals(name)) {
			response.setStatus(toInt(value));
		} else if ("folderid".equals(name)) {
			response.setFolderId(value);
		}
	}
}
