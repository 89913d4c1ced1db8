/*
 * StatusSaxHandler keeps the <status> number; all other elements are ignored.
 */
package net.obmevia.aws.api.sax.home;

import net.obmevia.aws.api.entity.home.response.KeepAliveResponse;
import net.obmevia.aws.api.sax.StatusSaxHandler;

/**
 * Reads the <keepalive> reply into a KeepAliveResponse.
 */
public class KeepAlive extends StatusSaxHandler {
	public KeepAlive() {
		super(new KeepAliveResponse());
	}
}
