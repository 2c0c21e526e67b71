// Stand-in for the Google Analytics v2 SDK, which no registry serves: one item of a purchase.
package com.google.analytics.tracking.android;

public class Item {
	final String sku, name;
	final long priceMicros, quantity;
	String category;

	Item(String sku, String name, long priceMicros, long quantity) {
		this.sku = sku;
		this.name = name;
		this.priceMicros = priceMicros;
		this.quantity = quantity;
	}

	public static class Builder extends Item {
		public Builder(String sku, String name, long priceInMicros, long quantity) {
			super(sku, name, priceInMicros, quantity);
		}

		public Builder setProductCategory(String category) {
			this.category = category;
			return this;
		}

		public Item build() {
			return this;
		}
	}
}
