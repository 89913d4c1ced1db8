/*
 * Supplies StatusSaxHandler with a fresh ChangePasswordResponse and adds no fields of its own.
 */
package net.obmevia.aws.api.sax;

import net.obmevia.aws.api.entity.ChangePasswordResponse;

/**
 * Reads the <changepassword> reply into a ChangePasswordResponse.
 */
public class ChangePassword extends StatusSaxHandler {
	public ChangePassword() {
		super(new ChangePasswordResponse());
	}
}
