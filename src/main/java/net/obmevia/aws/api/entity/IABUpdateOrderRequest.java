/*
 * Carries the paymentId from the create-order reply together with the purchase result; Gson sends
 * status as a number, 0 when left unset.
 */
package net.obmevia.aws.api.entity;

import com.google.gson.Gson;

/**
 * Reports the outcome of a store purchase for an order (JSON).
 */
public class IABUpdateOrderRequest extends BaseApiRequest {
	public String paymentId;
	public int status;
	public String postData;
	public String originalTxnId;
	public String txnId;

	@Override
	public String toJson() {
		return new Gson().toJson(this);
	}
}
