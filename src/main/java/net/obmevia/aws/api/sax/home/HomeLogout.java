/*
 * Only <status> is read; StatusSaxHandler skips every other element of the reply.
 */
package net.obmevia.aws.api.sax.home;

import net.obmevia.aws.api.entity.home.response.HomeLogoutResponse;
import net.obmevia.aws.api.sax.StatusSaxHandler;

/**
 * Reads the <logout> reply into a HomeLogoutResponse.
 */
public class HomeLogout extends StatusSaxHandler {
	public HomeLogout() {
		super(new HomeLogoutResponse());
	}
}
