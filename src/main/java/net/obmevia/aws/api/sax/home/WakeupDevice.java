/*
 * Only the <status> value is stored; StatusSaxHandler skips every other element.
 */
package net.obmevia.aws.api.sax.home;

import net.obmevia.aws.api.entity.home.response.WakeupDeviceResponse;
import net.obmevia.aws.api.sax.StatusSaxHandler;

/**
 * Reads the <wakeupdevice> reply into a WakeupDeviceResponse.
 */
public class WakeupDevice extends StatusSaxHandler {
	public WakeupDevice() {
		super(new WakeupDeviceResponse());
	}
}
