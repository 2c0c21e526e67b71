/*
 * Wraps the Play billing service. startSetup binds to it and checks support, and the inventory,
 * SKU detail, consume and purchase calls then each run their service work through async. A
 * purchase takes two steps: launchPurchaseFlow gets a buy intent and starts it, then the activity
 * must pass its result to handleActivityResult, which checks the signature and ends the flow. Only
 * one purchase flow runs at a time, held in purchaseListener.
 */
package ru.valrelix.util;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.util.Base64;

import com.android.vending.billing.IInAppBillingService;

import java.security.KeyFactory;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import ru.valrelix.lib.L;

/**
 * Play billing (version 3) helper. Service calls run off the main thread, and every listener is
 * called on the main thread. Each purchase must carry a valid signature under the public key.
 */
public class IabHelper {
	public interface OnIabSetupFinishedListener {
		void onIabSetupFinished(IabResult result);
	}

	public interface QueryInventoryFinishedListener {
		void onQueryInventoryFinished(IabResult result, Inventory inv);
	}

	public interface OnConsumeFinishedListener {
		void onConsumeFinished(Purchase purchase, IabResult result);
	}

	public interface OnIabPurchaseFinishedListener {
		void onIabPurchaseFinished(IabResult result, Purchase purchase);
	}

	public interface OnGetItemsListListener {
		void onGetItemsListResult(Inventory inv);
	}

	/**
	 * Main-thread continuation that async hands the work's result to.
	 */
	private interface Done {
		void with(IabResult result);
	}

	// The helper's own result codes, beside the billing service's response codes.
	private static final int ERROR = -1001, VERIFICATION_FAILED = -1003, USER_CANCELLED = -1005;
	private static final String INAPP = "inapp";

	private final Context ctx;
	private final String key;
	private final Handler main = new Handler(Looper.getMainLooper());
	/**
	 * Set on connect and cleared on disconnect or dispose; a call made while it is null throws
	 * inside async and ends as an ERROR result.
	 */
	private IInAppBillingService service;
	private ServiceConnection connection;
	private boolean debug, setupDone;
	/**
	 * The running flow's request code; handleActivityResult ignores any other.
	 */
	private int requestCode;
	/** Set while a purchase flow runs. */
	private OnIabPurchaseFinishedListener purchaseListener;

	public IabHelper(Context ctx, String base64PublicKey) {
		this.ctx = ctx.getApplicationContext();
		key = base64PublicKey;
	}

	public void enableDebugLogging(boolean enable) {
		debug = enable;
	}

	public void startSetup(final OnIabSetupFinishedListener listener) {
		connection = new ServiceConnection() {
			public void onServiceConnected(ComponentName name, IBinder binder) {
				service = IInAppBillingService.Stub.asInterface(binder);
				// The support check runs on a worker thread; setup counts as done only when it
				// answers 0.
				async(() -> new IabResult(service.isBillingSupported(3, pkg(), INAPP), "Billing setup"), r -> {
					setupDone = r.isSuccess();
					listener.onIabSetupFinished(r);
				});
			}

			public void onServiceDisconnected(ComponentName name) {
				service = null;
			}
		};
		Intent intent = new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending");
		// When binding fails, the listener is called at once, on the caller's thread, with code 3.
		if (!ctx.bindService(intent, connection, Context.BIND_AUTO_CREATE)) {
			connection = null;
			listener.onIabSetupFinished(new IabResult(3, "Billing service unavailable"));
		}
	}

	public void dispose() {
		// After dispose, setupDone is false, so launchPurchaseFlow throws until setup runs again.
		if (connection != null) ctx.unbindService(connection);
		connection = null;
		service = null;
		setupDone = false;
	}

	public void queryInventoryAsync(final QueryInventoryFinishedListener listener) {
		final Inventory inv = new Inventory();
		async(() -> {
			Bundle b = service.getPurchases(3, pkg(), INAPP, null);
			int code = b.getInt("RESPONSE_CODE");
			if (code != 0) return new IabResult(code, "Query purchases");
			List<String> data = b.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
			List<String> signatures = b.getStringArrayList("INAPP_DATA_SIGNATURE_LIST");
			// The two lists are read by the same index: each signature belongs to the purchase at
			// that position.
			for (int i = 0; i < data.size(); i++) {
				// The first bad signature stops the loop; the listener still gets inv, holding
				// only the purchases verified before it.
				if (!verify(data.get(i), signatures.get(i)))
					return new IabResult(VERIFICATION_FAILED, "Signature verification failed: " + data.get(i));
				inv.purchases.add(new Purchase(data.get(i), signatures.get(i)));
			}
			return new IabResult(0, "Inventory");
		}, r -> listener.onQueryInventoryFinished(r, inv));
	}

	/** Hands the listener the details of the SKUs that the store has, or null on failure. */
	public void getItemsList(final List<String> skus, final OnGetItemsListListener listener) {
		final Inventory inv = new Inventory();
		async(() -> {
			Bundle query = new Bundle();
			query.putStringArrayList("ITEM_ID_LIST", new ArrayList<String>(skus));
			Bundle b = service.getSkuDetails(3, pkg(), INAPP, query);
			int code = b.getInt("RESPONSE_CODE");
			// Details are stored only on response 0, keyed by product id; a repeated id keeps the
			// last entry.
			if (code == 0) for (String json : b.getStringArrayList("DETAILS_LIST")) {
				SkuDetails d = new SkuDetails(json);
				inv.details.put(d.sku, d);
			}
			// The listener then gets inv on 0, and null on any other code or thrown error.
			return new IabResult(code, "SKU details");
		}, r -> listener.onGetItemsListResult(r.isSuccess() ? inv : null));
	}

	public void consumeAsync(final Purchase purchase, final OnConsumeFinishedListener listener) {
		// The result is the service's response code for the purchase token, so 0 means consumed.
		async(() -> new IabResult(service.consumePurchase(3, pkg(), purchase.token), "Consume " + purchase.getSku()),
			r -> listener.onConsumeFinished(purchase, r));
	}

	/**
	 * Starts the store's buy screen; its result comes back through handleActivityResult. Throws
	 * IllegalStateException when billing is not set up or another purchase flow runs.
	 */
	public void launchPurchaseFlow(final Activity act, final String sku, final int requestCode,
			OnIabPurchaseFinishedListener listener, final String extraData) {
		// A second call before the first flow finishes throws, since purchaseListener is cleared
		// only in finishPurchase.
		if (!setupDone || purchaseListener != null) throw new IllegalStateException("Cannot start a purchase flow");
		this.requestCode = requestCode;
		purchaseListener = listener;
		// One-slot holder: the lambdas need a final variable, and the main-thread step reads the
		// bundle that the worker stored.
		final Bundle[] buy = new Bundle[1];
		async(() -> {
			buy[0] = service.getBuyIntent(3, pkg(), sku, INAPP, extraData);
			return new IabResult(buy[0].getInt("RESPONSE_CODE"), "Buy intent for " + sku);
		}, r -> {
			// On success the buy screen starts and the flow stays open for handleActivityResult; a
			// send failure or a non-zero code ends it here with a null purchase.
			if (r.isSuccess()) try {
				PendingIntent intent = buy[0].getParcelable("BUY_INTENT");
				act.startIntentSenderForResult(intent.getIntentSender(), requestCode, new Intent(), 0, 0, 0);
				return;
			} catch (IntentSender.SendIntentException e) {
				r = new IabResult(ERROR, e.toString());
			}
			finishPurchase(r, null);
		});
	}

	/** Ends the running purchase flow with the store's answer. False for another request code. */
	public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
		// Also false when no flow runs, e.g. a result arriving after the flow already ended.
		if (requestCode != this.requestCode || purchaseListener == null) return false;
		IabResult r;
		Purchase p = null;
		// No data, or any result but RESULT_OK, including a cancel, becomes USER_CANCELLED
		// (-1005).
		if (data == null || resultCode != Activity.RESULT_OK) {
			r = new IabResult(USER_CANCELLED, "Purchase canceled, result " + resultCode);
		} else try {
			String json = data.getStringExtra("INAPP_PURCHASE_DATA");
			String signature = data.getStringExtra("INAPP_DATA_SIGNATURE");
			r = new IabResult(data.getIntExtra("RESPONSE_CODE", 0), "Purchase");
			if (r.isSuccess()) {
				// Malformed JSON throws here, leaving p null, and becomes an ERROR result.
				p = new Purchase(json, signature);
				// A failed check keeps p, so the listener gets the purchase together with a
				// failure result.
				if (!verify(json, signature)) r = new IabResult(VERIFICATION_FAILED, "Signature verification failed for " + p.getSku());
			}
		} catch (Exception e) {
			r = new IabResult(ERROR, e.toString());
		}
		log(r.toString());
		finishPurchase(r, p);
		return true;
	}

	private void finishPurchase(IabResult result, Purchase purchase) {
		// Cleared before the callback, so the listener may start a new flow from within it.
		OnIabPurchaseFinishedListener listener = purchaseListener;
		purchaseListener = null;
		listener.onIabPurchaseFinished(result, purchase);
	}

	/** True when signature is a valid SHA1withRSA signature of data under the key. An empty key verifies nothing. */
	private boolean verify(String data, String signature) {
		try {
			Signature s = Signature.getInstance("SHA1withRSA");
			// The key is decoded on every check; a bad key, signature or encoding lands in the
			// catch and yields false.
			s.initVerify(KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(Base64.decode(key, Base64.DEFAULT))));
			s.update(data.getBytes("UTF-8"));
			return s.verify(Base64.decode(signature, Base64.DEFAULT));
		} catch (Exception e) {
			log("Signature check failed: " + e);
			return false;
		}
	}

	/** Runs work off the main thread and hands its result, or the error it threw, to done on the main thread. */
	private void async(final Callable<IabResult> work, final Done done) {
		new Thread(() -> {
			IabResult r;
			try {
				r = work.call();
			} catch (Exception e) {
				// Any exception, including a RemoteException from the service, becomes an ERROR
				// (-1001) result instead of escaping the thread.
				r = new IabResult(ERROR, e.toString());
			}
			final IabResult result = r;
			main.post(() -> {
				log(result.toString());
				done.with(result);
			});
		}).start();
	}

	private String pkg() {
		return ctx.getPackageName();
	}

	private void log(String msg) {
		if (debug) L.D("IabHelper", msg);
	}
}
