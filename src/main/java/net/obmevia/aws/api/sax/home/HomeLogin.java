/*
 * Stores just the <status> value, through StatusSaxHandler; other elements are left unread.
 */
package net.obmevia.aws.api.sax.home;

import net.obmevia.aws.api.entity.home.response.HomeLoginResponse;
import net.obmevia.aws.api.sax.StatusSaxHandler;

/**
 * Reads the <login> reply into a HomeLoginResponse.
 */
public class HomeLogin extends StatusSaxHandler {
	public HomeLogin() {
		super(new HomeLoginResponse());
	}
}
