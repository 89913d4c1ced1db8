/*
 * Passes the fixed status 218 up to APIException; callers give only the message.
 */
package net.obmevia.aws.api.exception;

/**
 * Status 218: the parent folder (or backup PC) no longer exists.
 */
public class BackupPCNotExistException extends APIException {
	private static final long serialVersionUID = 1L;

	public BackupPCNotExistException(String message) {
		super(message, 218);
	}
}
