package ru.valrelix.util;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A purchase as the billing service reports it: its JSON and the signature over that JSON.
 */
public class Purchase {
	private final String json, signature, sku, orderId;
	final String token;

	public Purchase(String json, String signature) throws JSONException {
		JSONObject o = new JSONObject(json);
		this.json = json;
		this.signature = signature;
		sku = o.getString("productId");
		orderId = o.optString("orderId");
		token = o.optString("purchaseToken");
	}

	public String getSku() {
		return sku;
	}

	public String getOrderId() {
		return orderId;
	}

	public String getSignature() {
		return signature;
	}

	public String getOriginalJson() {
		return json;
	}

	public String toString() {
		return "Purchase: " + json;
	}
}
