/*
 * Wraps the reply's data object; getData returns null when the reply carried none, and
 * getPaymentId likewise, so callers check both before use.
 */
package net.obmevia.aws.api.entity;

/**
 * Reply of the store's order creation (JSON): the payment id the purchase is matched to.
 */
public class IABCreateOrderResponse extends ApiResponse {
	private Data data;

	public Data getData() {
		return data;
	}

	public static class Data {
		private String paymentId;

		public String getPaymentId() {
			return paymentId;
		}
	}
}
