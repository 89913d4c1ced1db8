/*
 * Built with the fixed status 415; callers supply only the message text.
 */
package net.obmevia.aws.api.exception;

/**
 * The download was refused: the share's download count is used up.
 */
public class DownloadExhaustedException extends APIException {
	private static final long serialVersionUID = 1L;

	public DownloadExhaustedException(String message) {
		super(message, 415);
	}
}
