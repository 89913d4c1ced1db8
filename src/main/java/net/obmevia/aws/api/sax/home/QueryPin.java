/*
 * Only <status> reaches the response; StatusSaxHandler skips every other element.
 */
package net.obmevia.aws.api.sax.home;

import net.obmevia.aws.api.entity.home.response.QueryPinResponse;
import net.obmevia.aws.api.sax.StatusSaxHandler;

/**
 * Reads the <querypin> reply into a QueryPinResponse.
 */
public class QueryPin extends StatusSaxHandler {
	public QueryPin() {
		super(new QueryPinResponse());
	}
}
