/*
 * Gives StatusSaxHandler a fresh AuthorizeAttachableAreaUserResponse, so each parse needs a new
 * handler to get a new response object.
 */
package net.obmevia.aws.api.sax;

import net.obmevia.aws.api.entity.AuthorizeAttachableAreaUserResponse;

/**
 * Reads the <authorizeattachableareauser> reply into an AuthorizeAttachableAreaUserResponse.
 */
public class AuthorizeAttachableAreaUser extends StatusSaxHandler {
	public AuthorizeAttachableAreaUser() {
		super(new AuthorizeAttachableAreaUserResponse());
	}
}
