/*
 * Takes status from the caller unchanged, because the directory reports several codes.
 */
package net.obmevia.aws.api.exception;

/**
 * The account's LDAP directory refused the login; status is the directory's code (1525, 1530, ...).
 */
public class LDPAException extends APIException {
	private static final long serialVersionUID = 1L;

	public LDPAException(String message, int status) {
		super(message, status);
	}
}
