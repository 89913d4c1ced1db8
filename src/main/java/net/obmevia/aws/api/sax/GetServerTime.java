/*
 * Only supplies a GetServerTimeResponse and leaves all parsing to StatusSaxHandler.
 */
package net.obmevia.aws.api.sax;

import net.obmevia.aws.api.entity.GetServerTimeResponse;

/**
 * Reads the <getservertime> reply into a GetServerTimeResponse.
 */
public class GetServerTime extends StatusSaxHandler {
	public GetServerTime() {
		super(new GetServerTimeResponse());
	}
}
