/*
 * Always sets status 224; the caller provides only the message.
 */
package net.obmevia.aws.api.exception;

/**
 * Status 224: the account's storage space is used up.
 */
public class NoMoreWSSpaceException extends APIException {
	private static final long serialVersionUID = 1L;

	public NoMoreWSSpaceException(String message) {
		super(message, 224);
	}
}
