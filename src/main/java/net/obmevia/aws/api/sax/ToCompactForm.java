/*
 * Holds a typed copy of the response it gives StatusSaxHandler, so readField can store the compact
 * share code next to the status.
 */
package net.obmevia.aws.api.sax;

import net.obmevia.aws.api.entity.ToCompactFormResponse;

/**
 * Reads the <tocompactform> reply into a ToCompactFormResponse.
 */
public class ToCompactForm extends StatusSaxHandler {
	private final ToCompactFormResponse response;

	public ToCompactForm() {
		this(new ToCompactFormResponse());
	}

	private ToCompactForm(ToCompactFormResponse response) {
		super(response);
		this.response = response;
	}

	/** Sets the reply field the element names. */
	@Override
	protected void readField(String name, String value) {
		// Status is read here too, since this readField does not call the base one.
		if ("status".equals(name)) {
			response.setStatus(toInt(value));
		} else if ("compactsharecode".equals(name)) {
			response.setCompactShareCode(value);
		}
	}
}
