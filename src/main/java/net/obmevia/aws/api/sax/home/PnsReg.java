/*
 * Only <status> is read; StatusSaxHandler ignores the remaining elements.
 */
package net.obmevia.aws.api.sax.home;

import net.obmevia.aws.api.entity.home.response.PnsRegResponse;
import net.obmevia.aws.api.sax.StatusSaxHandler;

/**
 * Reads the <pns_reg> reply into a PnsRegResponse.
 */
public class PnsReg extends StatusSaxHandler {
	public PnsReg() {
		super(new PnsRegResponse());
	}
}
