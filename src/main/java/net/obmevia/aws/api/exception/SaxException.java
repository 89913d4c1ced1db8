/*
 * Wraps a reply parse failure from a helper's call; its code 0 is not a reply status.
 */
package net.obmevia.aws.api.exception;

/**
 * The reply could not be parsed.
 */
public class SaxException extends APIException {
	private static final long serialVersionUID = 1L;

	public SaxException(String message) {
		super(message, 0);
	}
}
