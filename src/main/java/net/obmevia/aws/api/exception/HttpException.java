package net.obmevia.aws.api.exception;

/**
 * The call got no usable HTTP answer (connection, protocol or I/O failure).
 */
public class HttpException extends APIException {
	private static final long serialVersionUID = 1L;

	public HttpException(String message) {
		super(message, 0);
	}
}
