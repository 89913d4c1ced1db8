/*
 * Signals reply status 234; the helpers' status check throws it, naming the calling helper class.
 */
package net.obmevia.aws.api.exception;

/**
 * Status 234: the account has not finished registering.
 */
public class RegisterException extends APIException {
	private static final long serialVersionUID = 1L;

	public RegisterException(String message) {
		super(message, 234);
	}
}
