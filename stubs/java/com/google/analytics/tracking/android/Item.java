// Stand-in for the Google Analytics v2 SDK, which no registry serves: one item of a purchase.
package com.google.analytics.tracking.android;

public class Item {
	final String sku, name;
	final long priceMicros, quantity;
	String category;

	private Item(String sku, String name, long priceMicros, long quantity) {
		this.sku = sku;
		this.name = name;
		this.priceMicros = priceMicros;
		this.quantity = quantity;
	}

	public static class Builder {
		private final Item i;

		public Builder(String sku, String name, long priceInMicros, long quantity) {
			i = new Item(sku, name, priceInMicros, quantity);
		}

		public Builder setProductCategory(String category) {
			i.category = category;
			return this;
		}

		public Item build() {
			return i;
		}
	}
}
