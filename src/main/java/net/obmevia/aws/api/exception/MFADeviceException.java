/*
 * Fixes status 516 and keeps the three binding values as public fields. They are stored exactly as
 * passed to the constructor, with no checks, so any of them may be null.
 */
package net.obmevia.aws.api.exception;

/**
 * Status 516: the login needs this device bound first; the fields carry what the binding step
 * sends back (user id, midway token and how the ticket is delivered).
 */
public class MFADeviceException extends APIException {
	private static final long serialVersionUID = 1L;

	public String userId;
	public String midwayToken;
	public String ticketDeliveryMethod;

	public MFADeviceException(String message, String userId, String midwayToken, String ticketDeliveryMethod) {
		super(message, 516);
		this.userId = userId;
		this.midwayToken = midwayToken;
		this.ticketDeliveryMethod = ticketDeliveryMethod;
	}
}
