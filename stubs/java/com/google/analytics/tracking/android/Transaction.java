// Stand-in for the Google Analytics v2 SDK, which no registry serves: a purchase to track.
package com.google.analytics.tracking.android;

import java.util.ArrayList;
import java.util.List;

public class Transaction {
	final String orderId;
	final long totalMicros;
	final List<Item> items = new ArrayList<Item>();

	Transaction(String orderId, long totalMicros) {
		this.orderId = orderId;
		this.totalMicros = totalMicros;
	}

	public void addItem(Item item) {
		items.add(item);
	}

	public static class Builder extends Transaction {
		public Builder(String orderId, long totalCostInMicros) {
			super(orderId, totalCostInMicros);
		}

		/**
		 * Affiliation, tax and shipping are dropped here, unlike the real SDK, which records them.
		 */
		public Builder setAffiliation(String affiliation) {
			return this;
		}

		public Builder setTotalTaxInMicros(long micros) {
			return this;
		}

		public Builder setShippingCostInMicros(long micros) {
			return this;
		}

		public Transaction build() {
			return this;
		}
	}
}
