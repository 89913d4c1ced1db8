/*
 * Adds no parsing of its own: only <status> is stored, by StatusSaxHandler.
 */
package net.obmevia.aws.api.sax.home;

import net.obmevia.aws.api.entity.home.response.KeepAliveNICResponse;
import net.obmevia.aws.api.sax.StatusSaxHandler;

/**
 * Reads the <keepalivenic> reply into a KeepAliveNICResponse.
 */
public class KeepAliveNIC extends StatusSaxHandler {
	public KeepAliveNIC() {
		super(new KeepAliveNICResponse());
	}
}
