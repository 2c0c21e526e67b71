// Stand-in for the Play billing service, which is not on this machine. It answers unpaid: billing
// is supported, nothing is owned, a buy request is "user canceled" (1) and a consume "item not
// owned" (8). SKU details come only from catalog. buyIntents, set only by a test's own call,
// makes it hand out a buy intent instead.
package com.android.vending.billing;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class BillingServiceStandIn extends IInAppBillingService.Stub {
	public final Map<String, String> catalog = new HashMap<String, String>();
	public boolean buyIntents;
	private final Context ctx;

	public BillingServiceStandIn(Context ctx) {
		this.ctx = ctx;
	}

	public int isBillingSupported(int apiVersion, String packageName, String type) {
		return 0;
	}

	public Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle) {
		ArrayList<String> details = new ArrayList<String>();
		try {
			for (String sku : skusBundle.getStringArrayList("ITEM_ID_LIST"))
				if (catalog.containsKey(sku))
					details.add(new JSONObject().put("productId", sku).put("type", type).put("price", catalog.get(sku)).toString());
		} catch (Exception e) {
			return response(6);
		}
		Bundle b = response(0);
		b.putStringArrayList("DETAILS_LIST", details);
		return b;
	}

	public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) {
		if (!buyIntents) return response(1);
		Bundle b = response(0);
		b.putParcelable("BUY_INTENT", PendingIntent.getActivity(ctx, 0, new Intent("com.android.vending.billing.PURCHASE"), 0));
		return b;
	}

	public Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
		Bundle b = response(0);
		b.putStringArrayList("INAPP_PURCHASE_DATA_LIST", new ArrayList<String>());
		b.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", new ArrayList<String>());
		return b;
	}

	public int consumePurchase(int apiVersion, String packageName, String purchaseToken) {
		return 8;
	}

	private static Bundle response(int code) {
		Bundle b = new Bundle();
		b.putInt("RESPONSE_CODE", code);
		return b;
	}
}
