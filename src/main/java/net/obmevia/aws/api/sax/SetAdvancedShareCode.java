/*
 * Overrides readField through a typed response reference, so besides <status> it can collect the
 * list of invalid user ids.
 */
package net.obmevia.aws.api.sax;

import net.obmevia.aws.api.entity.SetAdvancedShareCodeResponse;

/**
 * Reads the <setadvancedsharecode> reply into a SetAdvancedShareCodeResponse.
 */
public class SetAdvancedShareCode extends StatusSaxHandler {
	private final SetAdvancedShareCodeResponse response;

	public SetAdvancedShareCode() {
		this(new SetAdvancedShareCodeResponse());
	}

	private SetAdvancedShareCode(SetAdvancedShareCodeResponse response) {
		super(response);
		this.response = response;
	}

	/** Sets the reply field the element names. */
	@Override
	protected void readField(String name, String value) {
		if ("status".equals(name)) {
			response.setStatus(toInt(value));
		} else if ("invaliduserid".equals(name)) {
			response.getInvalidUserId().add(value);
		}
	}
}
