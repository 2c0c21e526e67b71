package ru.valrelix.util;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A SKU's details as the billing service reports them in JSON.
 */
public class SkuDetails {
	final String sku;
	private final String price;

	public SkuDetails(String json) throws JSONException {
		JSONObject o = new JSONObject(json);
		sku = o.getString("productId");
		price = o.getString("price");
	}

	public String getPrice() {
		return price;
	}
}
