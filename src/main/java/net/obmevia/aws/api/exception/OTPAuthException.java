/*
 * Signals reply status 504; the helpers' status check throws it with the calling helper's class
 * name.
 */
package net.obmevia.aws.api.exception;

/**
 * Status 504: a one-time password is required.
 */
public class OTPAuthException extends APIException {
	private static final long serialVersionUID = 1L;

	public OTPAuthException(String message) {
		super(message, 504);
	}
}
