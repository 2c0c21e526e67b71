/*
 * Wraps IabHelper for Google Play billing. The constructor starts setup, and if setup succeeds it
 * queries the inventory and consumes every purchase still owned. A purchase completed through
 * purchaseItem is consumed the same way, and only a successful consume reports it to native code
 * through nativePurchaseItem. getItemsList looks up prices for a fixed SKU list chosen by the
 * billing prefix and passes each price found to NativeInterface. getIAB exposes the last instance
 * built, and destroy releases the helper.
 */
package ru.valrelix.mycity;

import android.app.Activity;
import android.content.Intent;

import java.util.ArrayList;
import java.util.List;

import ru.valrelix.lib.L;
import ru.valrelix.util.IabHelper;
import ru.valrelix.util.IabResult;
import ru.valrelix.util.Inventory;
import ru.valrelix.util.NativeInterface;
import ru.valrelix.util.Purchase;
import ru.valrelix.util.SkuDetails;

public class GoogleIAB {

	private Activity act = null;
	private IabHelper iabHelper;
	/**
	 * Set at the end of the constructor, so getIAB returns the most recently built instance.
	 */
	private static GoogleIAB self;
	
	
	private IabHelper.OnGetItemsListListener getItemsListListener = new IabHelper.OnGetItemsListListener() {
		
		@Override
		public void onGetItemsListResult(Inventory inv) {
			if (inv != null) {
				// Sends a price for each listed SKU that has details and skips the others.
				// Completion is then signalled with true, even when inv is null.
				for (String s : getSkuList()) {
					if (inv.hasDetails(s)) {
						SkuDetails d = inv.getSkuDetails(s);
						NativeInterface.setOnlinePrice(s, d.getPrice());
					}
				}
			}
			NativeInterface.updateIapPricesComplete(true);
		}
	}; 
	
	// Callback for when a purchase is finished
	private IabHelper.OnIabPurchaseFinishedListener purchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() {
	    public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
	        D("purchaseFinishedListener");
	        
	        if (result.isFailure()) {
	        	D("Error purchasing: " + result);
	        } else {
	        	D("SKU:" + purchase.getSku());
	        	// Successful purchases are consumed at once, so native code is credited only from
	        	// consumeFinishedListener.
	        	iabHelper.consumeAsync(purchase, consumeFinishedListener);
	        }
	    }
	};
	
	private IabHelper.OnConsumeFinishedListener consumeFinishedListener = new IabHelper.OnConsumeFinishedListener() {
	    public void onConsumeFinished(Purchase purchase, IabResult result) {
	        D("Consumption finished. Purchase: " + purchase + ", result: " + result);

			// A failed consume returns without crediting. gotInventoryListener consumes any
			// purchase still owned the next time setup succeeds.
			if (!result.isSuccess()) {
				D("Error while consuming: " + result);
				return;
			}

	        NativeInterface.nativePurchaseItem(purchase.getSku(), purchase.getOrderId(), purchase.getSignature(), purchase.getOriginalJson());
	        D("End consumption flow.");
	    }
	};
	
	
	// Listener that's called when we finish querying the items and subscriptions we own
	private IabHelper.QueryInventoryFinishedListener gotInventoryListener = new IabHelper.QueryInventoryFinishedListener() {
	    public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
			
	    	D("Query inventory finished.");

	        // Is it a failure?
	        if (result.isFailure()) {
	            // On failure, nothing is consumed or reported.
	            return;
	        }

        	D("Query inventory was successful.");
	        // Consume every purchase still owned
	        for (Purchase p : inventory.getAllPurchases()) {
		        
		        D("consumeAsync(" + p + ")");		        
		        // Every owned purchase goes through the same consume listener, so purchases left
		        // over from an earlier run are credited here.
		        iabHelper.consumeAsync(p, consumeFinishedListener);
			}
	        
	        D("Initial inventory query finished!!!");
	    }
	};
	
	
	
	public GoogleIAB(Activity _act, String b64_key_pub) {
		act = _act;
		
		iabHelper = new IabHelper(act, b64_key_pub);
		iabHelper.enableDebugLogging(true);
		
		D("Starting setup Google IAB v3.0");
		// Setup is asynchronous: the constructor returns before billing is ready, and the
		// inventory query runs only if setup succeeds.
		iabHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
		    public void onIabSetupFinished(IabResult result) {
		        D("Google IAB v3.0 setup finished");
		        
		        if (!result.isSuccess()) {
		            // Oh noes, there was a problem.
		            D("Google IAB v3.0: Problem setting up in-app billing: " + result);
		            return;
		        }

		        D("Google IAB v3.0: Setup successful. Querying inventory.");
		        iabHelper.queryInventoryAsync(gotInventoryListener);
		    }
		});
		
		self= this;
	}
	
	public void destroy() {
		D("GoogleIAB destroy");		
		if (iabHelper != null) { 
			iabHelper.dispose(); 
			// Nulling the helper after dispose makes a second call to destroy do nothing.
			iabHelper = null; 
		} 
	}
	
	
	public void purchaseItem(String sku) {
		D("public void purchaseItem()");
		
		try {
			// 10001 is the request code of the purchase flow, and its result comes back through
			// CityGameActivity.onActivityResult to handleActivityResult. An IllegalStateException,
			// taken to mean a flow is already running, is only logged.
			iabHelper.launchPurchaseFlow(act, sku, 10001, purchaseFinishedListener, "");  
		} catch (IllegalStateException e) {
			D("Already launched");
		}
	}
	
	private List<String> getSkuList() {
	    // Builds twelve SKUs, six coin tiers and six ingot tiers, under the row prefix when the
	    // billing prefix is row and under the other prefix for any other value.
	    List<String> sku = new ArrayList<String>();
	    
	    if (NativeInterface.getBillingPrefix().equals("row")) {
		    sku.add("com.velteno.tinycity.android.rowgplay.1coinstier2_v3b");
		    sku.add("com.velteno.tinycity.android.rowgplay.1coinstier3_v3b");
		    sku.add("com.velteno.tinycity.android.rowgplay.1coinstier6_v3b");
		    sku.add("com.velteno.tinycity.android.rowgplay.1coinstier10_v3b");
		    sku.add("com.velteno.tinycity.android.rowgplay.1coinstier20_v3b");
		    sku.add("com.velteno.tinycity.android.rowgplay.1coinstier50_v3b");
		    
		    sku.add("com.velteno.tinycity.android.rowgplay.1ingotstier2_v3b");
		    sku.add("com.velteno.tinycity.android.rowgplay.1ingotstier3_v3b");
		    sku.add("com.velteno.tinycity.android.rowgplay.1ingotstier6_v3b");
		    sku.add("com.velteno.tinycity.android.rowgplay.1ingotstier10_v3b");
		    sku.add("com.velteno.tinycity.android.rowgplay.1ingotstier20_v3b");
		    sku.add("com.velteno.tinycity.android.rowgplay.1ingotstier50_v3b");
	    } else {
		    sku.add("com.velteno.tinycity.android.ajagplay.1coinstier2_v3b");
		    sku.add("com.velteno.tinycity.android.ajagplay.1coinstier3_v3b");
		    sku.add("com.velteno.tinycity.android.ajagplay.1coinstier6_v3b");
		    sku.add("com.velteno.tinycity.android.ajagplay.1coinstier10_v3b");
		    sku.add("com.velteno.tinycity.android.ajagplay.1coinstier20_v3b");
		    sku.add("com.velteno.tinycity.android.ajagplay.1coinstier50_v3b");

		    sku.add("com.velteno.tinycity.android.ajagplay.1ingotstier2_v3b");
		    sku.add("com.velteno.tinycity.android.ajagplay.1ingotstier3_v3b");
		    sku.add("com.velteno.tinycity.android.ajagplay.1ingotstier6_v3b");
		    sku.add("com.velteno.tinycity.android.ajagplay.1ingotstier10_v3b");
		    sku.add("com.velteno.tinycity.android.ajagplay.1ingotstier20_v3b");
		    sku.add("com.velteno.tinycity.android.ajagplay.1ingotstier50_v3b");
	    }
	    
	    return sku;
	}
	
	public void getItemsList() {
		// Runs asynchronously, and the results arrive in getItemsListListener.
		iabHelper.getItemsList(getSkuList(), getItemsListListener);
	}
	
	public static GoogleIAB getIAB() { return self; }
	
	public static void D(String msg) {
		L.D("GoogleIAB", msg);
	}
	
	public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
		D("handleActivityResult");
		// Returns whether the helper handled the result.
		return iabHelper.handleActivityResult(requestCode, resultCode, data);
	}
}
