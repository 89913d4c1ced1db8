/*
 * Supplies StatusSaxHandler with a fresh ComparePasswordResponse and adds no parsing of its own.
 */
package net.obmevia.aws.api.sax;

import net.obmevia.aws.api.entity.ComparePasswordResponse;

/**
 * Reads the <comparepassword> reply into a ComparePasswordResponse.
 */
public class ComparePassword extends StatusSaxHandler {
	public ComparePassword() {
		super(new ComparePasswordResponse());
	}
}
