/*
 * Base type for the API failures; subclasses fix status through the two-argument constructor.
 */
package net.obmevia.aws.api.exception;

/**
 * A failed API call. status holds the server's status code (or the HTTP code, or 0 when the call
 * got no answer); the subclasses name the codes callers handle on their own.
 */
public class APIException extends Exception {
	private static final long serialVersionUID = 1L;

	public int status;

	/**
	 * Leaves status at 0, the same value as the no-answer case.
	 */
	public APIException(String message) {
		super(message);
	}

	public APIException(String message, int status) {
		super(message);
		this.status = status;
	}
}
