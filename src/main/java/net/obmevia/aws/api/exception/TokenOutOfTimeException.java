/*
 * Thrown by BaseHelper both for an HTTP 403 answer and for a reply status of 403.
 */
package net.obmevia.aws.api.exception;

/**
 * Status 403 or HTTP 403: the session token has expired.
 */
public class TokenOutOfTimeException extends APIException {
	private static final long serialVersionUID = 1L;

	public TokenOutOfTimeException(String message) {
		super(message, 403);
	}
}
