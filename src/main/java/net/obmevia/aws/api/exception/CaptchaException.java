/*
 * Sets status 508 and captchaUri at construction. validateId is not a constructor argument, so it
 * stays null until assigned directly.
 */
package net.obmevia.aws.api.exception;

/**
 * Status 508: the login needs a captcha; captchaUri is the image to show and validateId the id to
 * send back with the answer.
 */
public class CaptchaException extends APIException {
	private static final long serialVersionUID = 1L;

	public String captchaUri;
	public String validateId;

	public CaptchaException(String message, String captchaUri) {
		super(message, 508);
		this.captchaUri = captchaUri;
	}
}
