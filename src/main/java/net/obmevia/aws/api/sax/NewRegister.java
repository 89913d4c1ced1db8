/*
 * Supplies a NewregisterResponse and leaves all parsing to StatusSaxHandler.
 */
package net.obmevia.aws.api.sax;

import net.obmevia.aws.api.entity.NewregisterResponse;

/**
 * Reads the <newregister> reply into a NewregisterResponse.
 */
public class NewRegister extends StatusSaxHandler {
	public NewRegister() {
		super(new NewregisterResponse());
	}
}
