/*
 * StatusSaxHandler does all the work: it keeps the <status> value and skips the rest.
 */
package net.obmevia.aws.api.sax;

import net.obmevia.aws.api.entity.UpdateLoginResponse;

/**
 * Reads the <updatelogin> reply into an UpdateLoginResponse.
 */
public class UpdateLogin extends StatusSaxHandler {
	public UpdateLogin() {
		super(new UpdateLoginResponse());
	}
}
