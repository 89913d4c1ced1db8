/*
 * Parses just <status> through StatusSaxHandler; every other element in the reply is ignored.
 */
package net.obmevia.aws.api.sax;

import net.obmevia.aws.api.entity.RegisterResponse;

/**
 * Reads the <register> reply into a RegisterResponse.
 */
public class Register extends StatusSaxHandler {
	public Register() {
		super(new RegisterResponse());
	}
}
