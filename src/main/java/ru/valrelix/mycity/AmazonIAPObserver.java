/*
 * Purchasing observer for the given context; it overrides none of the base class's callbacks.
 */
package ru.valrelix.mycity;

import android.content.Context;

import com.amazon.inapp.purchasing.BasePurchasingObserver;

public class AmazonIAPObserver extends BasePurchasingObserver {
	public AmazonIAPObserver(Context ctx) {
		super(ctx);
	}
}
