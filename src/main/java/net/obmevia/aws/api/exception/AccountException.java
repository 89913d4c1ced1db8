/*
 * Takes status from the caller instead of fixing it, because three codes share this class.
 */
package net.obmevia.aws.api.exception;

/**
 * The account cannot log in: status 7 (no such account), 411 (closed) or 412 (suspended).
 */
public class AccountException extends APIException {
	private static final long serialVersionUID = 1L;

	public AccountException(String message, int status) {
		super(message, status);
	}
}
