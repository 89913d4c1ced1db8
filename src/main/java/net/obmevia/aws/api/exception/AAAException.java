/*
 * Always carries status 2; only the message varies between instances.
 */
package net.obmevia.aws.api.exception;

/**
 * Status 2: authentication failed (wrong password or an invalid token).
 */
public class AAAException extends APIException {
	private static final long serialVersionUID = 1L;

	public AAAException(String message) {
		super(message, 2);
	}
}
