/*
 * Keeps a typed response reference so readField can set the share code and service area as raw
 * text, alongside the int status.
 */
package net.obmevia.aws.api.sax;

import net.obmevia.aws.api.entity.ToNormalFormResponse;

/**
 * Reads the <tonormalform> reply into a ToNormalFormResponse.
 */
public class ToNormalForm extends StatusSaxHandler {
	private final ToNormalFormResponse response;

	public ToNormalForm() {
		this(new ToNormalFormResponse());
	}

	private ToNormalForm(ToNormalFormResponse response) {
		super(response);
		this.response = response;
	}

	/** Sets the reply field the element names. */
	@Override
	protected void readField(String name, String value) {
		// Without this branch the status would be lost, as the base readField is not called.
		if ("status".equals(name)) {
			response.setStatus(toInt(value));
		} else if ("sharecode".equals(name)) {
			response.setSharecode(value);
		} else if ("servicearea".equals(name)) {
			response.setServiceArea(value);
		}
	}
}
