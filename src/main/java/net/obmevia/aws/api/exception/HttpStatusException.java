/*
 * Stores the HTTP code in the inherited status field, so callers read it like any API status.
 */
package net.obmevia.aws.api.exception;

/**
 * The server answered with an HTTP code other than 2xx (and other than 403); status holds that code.
 */
public class HttpStatusException extends APIException {
	private static final long serialVersionUID = 1L;

	public HttpStatusException(String message, int httpCode) {
		super(message, httpCode);
	}
}
