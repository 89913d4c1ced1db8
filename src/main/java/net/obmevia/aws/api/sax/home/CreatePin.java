/*
 * Only <status> is read; StatusSaxHandler ignores the other elements of the reply.
 */
package net.obmevia.aws.api.sax.home;

import net.obmevia.aws.api.entity.home.response.CreatePinResponse;
import net.obmevia.aws.api.sax.StatusSaxHandler;

/**
 * Reads the <createpin> reply into a CreatePinResponse.
 */
public class CreatePin extends StatusSaxHandler {
	public CreatePin() {
		super(new CreatePinResponse());
	}
}
