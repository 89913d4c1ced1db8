/*
 * Always reports status 506, whatever message the caller passes in.
 */
package net.obmevia.aws.api.exception;

/**
 * Status 506: too many client ids for the one-time password.
 */
public class CIDCountException extends APIException {
	private static final long serialVersionUID = 1L;

	public CIDCountException(String message) {
		super(message, 506);
	}
}
