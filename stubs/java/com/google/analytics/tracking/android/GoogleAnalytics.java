// Stand-in for the Google Analytics v2 SDK, which no registry serves.
package com.google.analytics.tracking.android;

import android.content.Context;

public class GoogleAnalytics extends Analytics {
	public static Analytics getInstance(Context ctx) {
		return new GoogleAnalytics();
	}
}
