/*
 * Carries status 219 on every instance; the message comes from the caller.
 */
package net.obmevia.aws.api.exception;

/**
 * Status 219: the entry does not exist.
 */
public class EntryNotExistException extends APIException {
	private static final long serialVersionUID = 1L;

	public EntryNotExistException(String message) {
		super(message, 219);
	}
}
