/*
 * StatusSaxHandler stores the <status> number; the other elements of this reply are ignored.
 */
package net.obmevia.aws.api.sax.home;

import net.obmevia.aws.api.entity.home.response.RegistrationResponse;
import net.obmevia.aws.api.sax.StatusSaxHandler;

/**
 * Reads the <registration> reply into a RegistrationResponse.
 */
public class Registration extends StatusSaxHandler {
	public Registration() {
		super(new RegistrationResponse());
	}
}
