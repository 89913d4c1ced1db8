/*
 * Signals reply status 999; the helpers' status check throws it, naming the calling helper class.
 */
package net.obmevia.aws.api.exception;

/**
 * Status 999: the server failed without telling why.
 */
public class UnknowErrorException extends APIException {
	private static final long serialVersionUID = 1L;

	public UnknowErrorException(String message) {
		super(message, 999);
	}
}
