/*
 * Fixes status at 226; callers supply only the message.
 */
package net.obmevia.aws.api.exception;

/**
 * Status 226: the account is frozen.
 */
public class AAAFreezeException extends APIException {
	private static final long serialVersionUID = 1L;

	public AAAFreezeException(String message) {
		super(message, 226);
	}
}
