/*
 * Wraps the MalformedURLException a helper's call raises; its code 0 is not a reply status.
 */
package net.obmevia.aws.api.exception;

/**
 * The call's URL could not be built.
 */
public class UrlException extends APIException {
	private static final long serialVersionUID = 1L;

	public UrlException(String message) {
		super(message, 0);
	}
}
