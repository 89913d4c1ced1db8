/*
 * Only the <status> element is read, by StatusSaxHandler; every other element is ignored.
 */
package net.obmevia.aws.api.sax.home;

import net.obmevia.aws.api.entity.home.response.UnregisterDeviceResponse;
import net.obmevia.aws.api.sax.StatusSaxHandler;

/**
 * Reads the <unregister> reply into an UnregisterDeviceResponse.
 */
public class UnregisterDevice extends StatusSaxHandler {
	public UnregisterDevice() {
		super(new UnregisterDeviceResponse());
	}
}
