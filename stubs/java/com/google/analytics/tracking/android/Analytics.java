// Stand-in for the Google Analytics v2 SDK, which no registry serves: the analytics instance.
package com.google.analytics.tracking.android;

public class Analytics {
	public void setDebug(boolean debug) {
	}

	public Tracker getTracker(String trackingId) {
		return new Tracker(trackingId);
	}
}
