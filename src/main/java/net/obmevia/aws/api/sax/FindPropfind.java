package net.obmevia.aws.api.sax;

import net.obmevia.aws.api.entity.FindPropfindResponse;

/**
 * Reads the <propfind> reply into a FindPropfindResponse.
 */
public class FindPropfind extends StatusSaxHandler {
	private final FindPropfindResponse response;

	public FindPropfind() {
		this(new FindPropfindResponse());
	}

	private FindPropfind(FindPropfindResponse response) {
		super(response);
		this.response = response;
	}

	/** Sets the reply field the element names. */
	@Override
	protected void readField(String name, String value) {
		if ("status".equals(name)) {
			response.setStatus(toInt(value));
		} else if ("id".equals(name)) {
			response.setId(value);
		} else if ("size".equals(name)) {
			response.setSize(toLong(value));
		} else if ("type".equals(name)) {
			response.setType(value);
		}
	}
}
