/*
 * Every instance has status 214; only the message text differs.
 */
package net.obmevia.aws.api.exception;

/**
 * Status 214: an entry of that name already exists.
 */
public class FileExistedException extends APIException {
	private static final long serialVersionUID = 1L;

	public FileExistedException(String message) {
		super(message, 214);
	}
}
