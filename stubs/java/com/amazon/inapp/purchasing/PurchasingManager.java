// Stand-in for the Amazon in-app purchasing SDK: logs the requests it would send.
package com.amazon.inapp.purchasing;

import android.util.Log;

public class PurchasingManager {
	public static void registerObserver(BasePurchasingObserver observer) {
		Log.i("Amazon", "registerObserver " + observer.getClass().getName());
	}

	public static String initiateGetUserIdRequest() {
		Log.i("Amazon", "initiateGetUserIdRequest");
		return "";
	}
}
