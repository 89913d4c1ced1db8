/*
 * Through StatusSaxHandler only the <status> element is stored; nothing else is read.
 */
package net.obmevia.aws.api.sax.home;

import net.obmevia.aws.api.entity.home.response.ListProfileResponse;
import net.obmevia.aws.api.sax.StatusSaxHandler;

/**
 * Reads the <listprofile> reply into a ListProfileResponse.
 */
public class ListProfile extends StatusSaxHandler {
	public ListProfile() {
		super(new ListProfileResponse());
	}
}
