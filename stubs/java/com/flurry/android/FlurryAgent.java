// Stand-in for the Flurry analytics SDK: logs the sessions it would report.
package com.flurry.android;

import android.content.Context;
import android.util.Log;

public class FlurryAgent {
	public static void onStartSession(Context ctx, String apiKey) {
		Log.i("Flurry", "onStartSession " + apiKey);
	}

	public static void onEndSession(Context ctx) {
		Log.i("Flurry", "onEndSession");
	}
}
