/*
 * Signals reply status 252; the helpers' status check throws it with the calling helper's simple
 * class name as message.
 */
package net.obmevia.aws.api.exception;

/**
 * Status 252: the account's e-mail address has not been confirmed yet.
 */
public class NotConfirmEmailException extends APIException {
	private static final long serialVersionUID = 1L;

	public NotConfirmEmailException(String message) {
		super(message, 252);
	}
}
