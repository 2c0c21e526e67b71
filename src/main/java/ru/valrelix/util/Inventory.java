package ru.valrelix.util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The SKU details and owned purchases that a billing query found.
 */
public class Inventory {
	final Map<String, SkuDetails> details = new HashMap<String, SkuDetails>();
	final List<Purchase> purchases = new ArrayList<Purchase>();

	public boolean hasDetails(String sku) {
		return details.containsKey(sku);
	}

	public SkuDetails getSkuDetails(String sku) {
		return details.get(sku);
	}

	public List<Purchase> getAllPurchases() {
		return purchases;
	}
}
