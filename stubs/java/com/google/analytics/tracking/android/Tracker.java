// Stand-in for the Google Analytics v2 SDK, which no registry serves: logs each hit it would send.
package com.google.analytics.tracking.android;

import android.util.Log;

public class Tracker {
	private final String id;

	Tracker(String id) {
		this.id = id;
	}

	public void trackView(String view) {
		Log.i("GoogleAnalytics", id + " view " + view);
	}

	public void trackTransaction(Transaction t) {
		StringBuilder s = new StringBuilder(id + " transaction " + t.orderId + " " + t.totalMicros);
		for (Item i : t.items)
			s.append(" item " + i.sku + " " + i.name + " " + i.priceMicros + " " + i.quantity + " " + i.category);
		Log.i("GoogleAnalytics", s.toString());
	}
}
