/*
 * Signals reply status 507; the helpers' status check throws it, naming the calling helper class.
 */
package net.obmevia.aws.api.exception;

/**
 * Status 507: the one-time password's client id is not accepted.
 */
public class OTPCidException extends APIException {
	private static final long serialVersionUID = 1L;

	public OTPCidException(String message) {
		super(message, 507);
	}
}
