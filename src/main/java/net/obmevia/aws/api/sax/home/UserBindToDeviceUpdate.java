/*
 * StatusSaxHandler does all the work, storing the <status> number and ignoring the remaining
 * elements.
 */
package net.obmevia.aws.api.sax.home;

import net.obmevia.aws.api.entity.home.response.UserBindToDeviceUpdateResponse;
import net.obmevia.aws.api.sax.StatusSaxHandler;

/**
 * Reads the <userbindtodevice_update> reply into an UserBindToDeviceUpdateResponse.
 */
public class UserBindToDeviceUpdate extends StatusSaxHandler {
	public UserBindToDeviceUpdate() {
		super(new UserBindToDeviceUpdateResponse());
	}
}
