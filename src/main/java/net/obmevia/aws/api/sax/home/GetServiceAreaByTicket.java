/*
 * StatusSaxHandler does all the work here, storing the <status> value and ignoring the other
 * elements.
 */
package net.obmevia.aws.api.sax.home;

import net.obmevia.aws.api.entity.home.response.GetServiceAreaByTicketResponse;
import net.obmevia.aws.api.sax.StatusSaxHandler;

/**
 * Reads the <getserviceareabyticket> reply into a GetServiceAreaByTicketResponse.
 */
public class GetServiceAreaByTicket extends StatusSaxHandler {
	public GetServiceAreaByTicket() {
		super(new GetServiceAreaByTicketResponse());
	}
}
