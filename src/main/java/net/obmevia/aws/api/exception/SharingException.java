/*
 * Carries code 414, which BaseHelper's status check does not map, so such replies come back
 * unthrown.
 */
package net.obmevia.aws.api.exception;

/**
 * The download was refused: the share is not available.
 */
public class SharingException extends APIException {
	private static final long serialVersionUID = 1L;

	public SharingException(String message) {
		super(message, 414);
	}
}
