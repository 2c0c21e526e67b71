// Stand-in for the Amazon in-app purchasing SDK: the observer base class.
package com.amazon.inapp.purchasing;

import android.content.Context;

public class BasePurchasingObserver {
	public BasePurchasingObserver(Context ctx) {
	}
}
