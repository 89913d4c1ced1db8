/*
 * Signals reply status 245; BaseHelper's status check throws it with the calling helper's class
 * name as message.
 */
package net.obmevia.aws.api.exception;

/**
 * Status 245: the user lacks the privilege for this entry.
 */
public class NoPriorityException extends APIException {
	private static final long serialVersionUID = 1L;

	public NoPriorityException(String message) {
		super(message, 245);
	}
}
