/*
 * Adds no parsing of its own: StatusSaxHandler keeps <status> and skips the rest.
 */
package net.obmevia.aws.api.sax.home;

import net.obmevia.aws.api.entity.home.response.UpdateProfileResponse;
import net.obmevia.aws.api.sax.StatusSaxHandler;

/**
 * Reads the <updateprofile> reply into an UpdateProfileResponse.
 */
public class UpdateProfile extends StatusSaxHandler {
	public UpdateProfile() {
		super(new UpdateProfileResponse());
	}
}
