/*
 * Robolectric tests of the Google billing path. The store object is bound as the billing service
 * and billing is switched on by config, and each test then checks the GoogleIAB log and the engine
 * calls. Unpaid or badly signed purchases must credit nothing: no consume and no
 * nativePurchaseItem call.
 */
package ru.valrelix.mycity;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;

import com.android.vending.billing.BillingServiceStandIn;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import ru.valrelix.util.NativeInterface;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class BillingTest extends GameTest {
	final BillingServiceStandIn store = new BillingServiceStandIn(RuntimeEnvironment.getApplication());

	/** Binds the store as the host does and starts the game with billing on. */
	CityGameActivity startWithBilling() throws Exception {
		// Binds the store under the package that IabHelper's bind intent names, so setup reaches
		// it.
		shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
			new ComponentName("com.android.vending", "Billing"), store);
		NativeInterface.setConfigBool("isGoogleIABEnabled", true);
		CityGameActivity a = launch();
		settle();
		return a;
	}

	static void assertNothingCredited() {
		assertFalse(log("GoogleIAB").contains("Consum"));
		for (String call : engine()) assertFalse(call.startsWith("nativePurchaseItem"));
	}

	@Test
	public void setupQueriesInventory() throws Exception {
		startWithBilling();
		assertTrue(log("GoogleIAB").contains("Setup successful"));
		assertTrue(log("GoogleIAB").contains("Query inventory was successful"));
		assertNothingCredited();
	}

	@Test
	public void unpaidPurchaseFails() throws Exception {
		CityGameActivity a = startWithBilling();
		// With buyIntents not set, the expected buy intent answer is response 1, and no buy screen
		// starts.
		GoogleIAB.getIAB().purchaseItem("coins");
		settle();
		assertTrue(log("GoogleIAB").contains("Error purchasing: IabResult: Buy intent for coins (response: 1)"));
		assertNull(shadowOf(a).getLastIntentSenderRequest());
		assertNothingCredited();
	}

	@Test
	public void purchaseWithBadSignatureIsRefused() throws Exception {
		store.buyIntents = true;
		CityGameActivity a = startWithBilling();
		GoogleIAB.getIAB().purchaseItem("coins");
		settle();
		// The buy screen is started with request code 10001, which the result must carry back.
		assertEquals(10001, shadowOf(a).getLastIntentSenderRequest().requestCode);
		// The signature does not verify under the app's key, so the purchase is refused.
		a.onActivityResult(10001, Activity.RESULT_OK, new Intent().putExtra("RESPONSE_CODE", 0)
			.putExtra("INAPP_PURCHASE_DATA", "{\"productId\":\"coins\",\"orderId\":\"o1\",\"purchaseToken\":\"t1\"}")
			.putExtra("INAPP_DATA_SIGNATURE", "c2lnbmF0dXJl"));
		settle();
		assertTrue(log("GoogleIAB").contains("Error purchasing: IabResult: Signature verification failed for coins"));
		assertNothingCredited();
	}

	@Test
	public void pricesForTheBillingPrefix() throws Exception {
		// Both prefix sets are put in the catalog, so the expected prices hold whichever prefix
		// the build reports.
		String set = "row".equals(NativeInterface.getBillingPrefix()) ? "rowgplay" : "ajagplay";
		for (String s : new String[] {"rowgplay", "ajagplay"}) {
			store.catalog.put("com.velteno.tinycity.android." + s + ".1coinstier2_v3b", "$1.99");
			store.catalog.put("com.velteno.tinycity.android." + s + ".1ingotstier50_v3b", "$49.99");
		}
		startWithBilling();
		NativeInterface.updateIapPrices();
		settle();
		List<String> calls = new ArrayList<String>();
		for (String call : engine()) if (call.startsWith("setOnlinePrice") || call.startsWith("showShopWindow")) calls.add(call);
		assertEquals("[setOnlinePrice com.velteno.tinycity.android." + set + ".1coinstier2_v3b $1.99, setOnlinePrice com.velteno.tinycity.android."
			+ set + ".1ingotstier50_v3b $49.99, showShopWindow true]", calls.toString());

		// With billing off, updateIapPrices still opens the shop window.
		NativeInterface.setConfigBool("isGoogleIABEnabled", false);
		NativeInterface.updateIapPrices();
		assertEquals("showShopWindow true", engine().get(engine().size() - 1));
	}
}
