/*
 * Signals reply status 510; the helpers' status check throws it with the calling helper's simple
 * class name.
 */
package net.obmevia.aws.api.exception;

/**
 * Status 510: the account has no password set yet.
 */
public class PasswordEmptyException extends APIException {
	private static final long serialVersionUID = 1L;

	public PasswordEmptyException(String message) {
		super(message, 510);
	}
}
