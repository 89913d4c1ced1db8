/*
 * Signals reply status 505; the helpers' status check throws it with the calling helper's class
 * name.
 */
package net.obmevia.aws.api.exception;

/**
 * Status 505: one-time password entry is locked.
 */
public class OTPLockException extends APIException {
	private static final long serialVersionUID = 1L;

	public OTPLockException(String message) {
		super(message, 505);
	}
}
