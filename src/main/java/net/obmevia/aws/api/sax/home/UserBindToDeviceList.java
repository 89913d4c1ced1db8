/*
 * Only <status> is read, by StatusSaxHandler; no other element of the reply reaches the response.
 */
package net.obmevia.aws.api.sax.home;

import net.obmevia.aws.api.entity.home.response.UserBindToDeviceListResponse;
import net.obmevia.aws.api.sax.StatusSaxHandler;

/**
 * Reads the <userbindtodevice_list> reply into an UserBindToDeviceListResponse.
 */
public class UserBindToDeviceList extends StatusSaxHandler {
	public UserBindToDeviceList() {
		super(new UserBindToDeviceListResponse());
	}
}
