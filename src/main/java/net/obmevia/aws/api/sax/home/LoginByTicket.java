/*
 * Relies on StatusSaxHandler, which stores the <status> number and ignores other elements.
 */
package net.obmevia.aws.api.sax.home;

import net.obmevia.aws.api.entity.home.response.LoginByTicketResponse;
import net.obmevia.aws.api.sax.StatusSaxHandler;

/**
 * Reads the <loginbyticket> reply into a LoginByTicketResponse.
 */
public class LoginByTicket extends StatusSaxHandler {
	public LoginByTicket() {
		super(new LoginByTicketResponse());
	}
}
