/*
 * Carries code 1900, which BaseHelper's status check does not map, so a reply with that status is
 * returned in the response rather than thrown.
 */
package net.obmevia.aws.api.exception;

/**
 * The download was refused: the client is not in the download white list.
 */
public class NotInDownloadWhiteListException extends APIException {
	private static final long serialVersionUID = 1L;

	public NotInDownloadWhiteListException(String message) {
		super(message, 1900);
	}
}
