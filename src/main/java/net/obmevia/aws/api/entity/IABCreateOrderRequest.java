/*
 * Gson turns each public field into a JSON key of the same name; by Gson's defaults null strings
 * are left out, while price and offerPrice are always sent, as 0.0 when unset.
 */
package net.obmevia.aws.api.entity;

import com.google.gson.Gson;

/**
 * Opens a store order for a product (JSON); offer fields only for trial or introductory prices.
 */
public class IABCreateOrderRequest extends BaseApiRequest {
	public String userId;
	public String token;
	public String productId;
	public String productName;
	public String currency;
	public double price;
	public String country;
	public String language;
	public String trackCode;
	public String subUnit;
	public String paymentMode;
	public String offerUnit;
	public double offerPrice;

	@Override
	public String toJson() {
		return new Gson().toJson(this);
	}
}
