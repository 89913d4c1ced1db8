/*
 * Adds the ticket delivery block, a nested object of public fields, to the shared status.
 */
package net.obmevia.aws.api.entity;

/**
 * Reply of the MFA device-binding start (JSON): status 0 or 522 = a one-time ticket was sent,
 * and where it went.
 */
public class DeviceBindingResponse extends ApiResponse {
	public TicketDelivery ticketDelivery;

	public static class TicketDelivery {
		public String target;
		public long expiryDttmMillis;
		public int reInitHintSeconds;
	}
}
