/*
 * Always built with status 509; only the message comes from the caller.
 */
package net.obmevia.aws.api.exception;

/**
 * Status 509: the password has expired and must be changed.
 */
public class ChangePasswordException extends APIException {
	private static final long serialVersionUID = 1L;

	public ChangePasswordException(String message) {
		super(message, 509);
	}
}
