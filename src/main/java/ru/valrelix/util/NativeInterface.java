/*
 * Connects the Java side of the game to its native library "mycity", loading it when the class is
 * first used and exposing its native methods as static entry points. init must run first: it
 * stores the Context, then passes density, storage paths and device details to native code, and
 * calls nativeInit last. The Java-side helpers use that stored Context to schedule and cancel
 * notification alarms, check connectivity, report purchases to Google Analytics and start price
 * refreshes. A price refresh ends either at a billing back end or straight away in showShopWindow.
 */
package ru.valrelix.util;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.SystemClock;

import com.google.analytics.tracking.android.Item;
import com.google.analytics.tracking.android.Transaction;

import java.util.HashMap;
import java.util.Map;

import ru.valrelix.lib.L;
import ru.valrelix.lib.NativeAssetLoader;
import ru.valrelix.mycity.AlarmListener;
import ru.valrelix.mycity.CityGameActivity;
import ru.valrelix.mycity.GoogleIAB;

public class NativeInterface {
	static {
		// Runs once, when the class is initialised, so every native method below is bound before
		// any caller can reach it.
		System.loadLibrary("mycity");
	}
	
	/**
	 * Set by init and read by the alarm helpers, so those helpers need init to have run first.
	 */
	private static Context ctx = null;
	private static Map<String, String> m_iapOnlinePrices = new HashMap< String, String >();
	private static boolean m_isPricesUpdated = false;
	
	public static void init(Context ctx) {
		NativeInterface.ctx = ctx;
		D("NativeInterface.init(" + NativeInterface.ctx + ")");
		NativeAssetLoader.setContext(NativeInterface.ctx);
		// Passes the class loader to native code before any of the other native calls below.
		CityGameActivity.nativeInitClassLoader(CityGameActivity.class.getClassLoader());
		D("setPixelDensity");
		NativeInterface.setPixelDensity(NativeInterface.ctx.getResources().getDisplayMetrics().density);
		D("setPaths");
		// getExternalCacheDir can return null, for example when shared storage is not mounted;
		// native code then gets an empty string instead of a path.
		NativeInterface.setPaths(
				NativeInterface.ctx.getFilesDir().getPath(),
				NativeInterface.ctx.getCacheDir().getPath(),
				(NativeInterface.ctx.getExternalCacheDir() != null) ? NativeInterface.ctx.getExternalCacheDir().getPath() : "");
		D("setDeviceInfo");
		// Sends newline-separated KEY=value lines with no trailing newline, one for each Build
		// field listed.
		NativeInterface.setDeviceInfo(
				"BOARD=" + android.os.Build.BOARD + "\n" +
				"BOOTLOADER=" + android.os.Build.BOOTLOADER + "\n" +
				"BRAND=" + android.os.Build.BRAND + "\n" +
				"CPU_ABI=" + android.os.Build.CPU_ABI + "\n" +
				"CPU_ABI2=" + android.os.Build.CPU_ABI2 + "\n" +
				"DEVICE=" + android.os.Build.DEVICE + "\n" +
				"DISPLAY=" + android.os.Build.DISPLAY + "\n" +
				"FINGERPRINT=" + android.os.Build.FINGERPRINT + "\n" +
				"HARDWARE=" + android.os.Build.HARDWARE + "\n" +
				"HOST=" + android.os.Build.HOST + "\n" +
				"ID=" + android.os.Build.ID + "\n" +
				"MANUFACTURER=" + android.os.Build.MANUFACTURER + "\n" +
				"MODEL=" + android.os.Build.MODEL + "\n" +
				"PRODUCT=" + android.os.Build.PRODUCT + "\n" +
				"TAGS=" + android.os.Build.TAGS + "\n" +
				"TIME=" + android.os.Build.TIME + "\n" +
				"TYPE=" + android.os.Build.TYPE + "\n" +
				"USER=" + android.os.Build.USER);
		D("nativeInit");
		// Called only after density, paths and device info are set, so native start-up can read
		// all of them.
		NativeInterface.nativeInit();
	}
	
	/**
	 * The action string includes the type, so intents for different types differ under
	 * Intent.filterEquals even though all share request code 0. Intents of the same type match,
	 * which lets a new alarm replace the old one and lets cancel find it.
	 */
	private static PendingIntent constructNotificationPendingIntent(int type)
	{
        Intent intent = new Intent(ctx, AlarmListener.class);
        intent.setAction("type=" + type);
        intent.putExtra("type", type);

        return PendingIntent.getBroadcast(ctx, 0, intent, 0);
    }	
	
	/**
	 * timeMillis is a delay from now on the elapsed-since-boot clock, so a value of 60000 fires
	 * about one minute later. ELAPSED_REALTIME does not wake a sleeping device, so a due alarm
	 * waits until the device wakes.
	 */
	public static void showNotificationIn(int type, long timeMillis)
	{
		AlarmManager alarmManager = (AlarmManager) ctx.getSystemService(Context.ALARM_SERVICE);
		D("showNotificationIn(" + type + ", " + timeMillis + ")");
		
		final PendingIntent pintent = constructNotificationPendingIntent(type);
		long notificationTime = SystemClock.elapsedRealtime() + timeMillis;
		alarmManager.set(AlarmManager.ELAPSED_REALTIME, notificationTime, pintent);
    }	
	
	/**
	 * Cancels the scheduled alarm for this type and also removes any notification of that type
	 * that is already shown.
	 */
	public static void cancelPendingNotification(int type)
	{
		AlarmManager alarmManager = (AlarmManager) ctx.getSystemService(Context.ALARM_SERVICE);
		
		final PendingIntent pintent = constructNotificationPendingIntent(type);
		alarmManager.cancel(pintent);        
        Notificator.rm_notification(ctx, type);
    }	
	
	/**
	 * Does nothing unless native config enables GA tracking. Prices go to Analytics in micros, and
	 * one cent is 10000 micros, so 199 cents becomes 1990000. The product name is "Buy coins "
	 * when coins_amount is positive and "Buy money " otherwise, followed by the native billing
	 * prefix.
	 */
	public static void gaTracker(	String order_id, 
            				String sku, 
            				int coins_amount,
            				int money_amount,
            				int price_cents)
	{
		if(isGATrackerEnabled()) {			
			String product_name = "Buy " + ((coins_amount > 0)? "coins ": "money ") + getBillingPrefix();
		
			Transaction myTrans = new Transaction.Builder(order_id, price_cents * 10000)
				.setAffiliation("In-App Store")
				.setTotalTaxInMicros(0)
				.setShippingCostInMicros(0)
				.build();
	
			myTrans.addItem(new Item.Builder(sku, product_name, price_cents * 10000, 1)
				.setProductCategory("Game currency")
				.build()
			);

			CityGameActivity.gaTracker.trackTransaction(myTrans);
		}		
	}
		
	public static native String getFlurryApiKey();	
	public static native String getGATrackerKey();
	public static native void nativeInit();
	public static native void nativeLog(int level, String tag, String msg);
	public static native void onStart();
	public static native void onStop();
	public static native void onPause();
	public static native void onResume();
	public static native void setPixelDensity(float val);
	public static native void onWindowFocusChanged(boolean hasFocus);
	public static native void onTimeChanged();
	public static native void setPaths(String filesPath, String cachePath, String externalCachePath);
	public static native void setDeviceInfo(String infoStr);
	public static native String getBuildVersion();
	public static native String getStoragePath();
	public static native void soundExtraMute(boolean on_off);
	public static native boolean getConfigBool(String key);
	public static native void setConfigBool(String key, boolean value);
	public static native boolean hasFinishedCustomCampaign(String campaign);
	public static native void finishCustomCampaign(String campaign);
	public static native String getNetInfo();
	public static native boolean isGoogleIABEnabled();
	public static native void nativePurchaseItem(String sku, String orderId, String signature, String originalJson);
	public static native void setOnlinePrice(String sku, String price);
	public static native void showShopWindow(boolean isSuccess);
	public static native String getBillingPrefix();
	public static native void shutdownStorageGracefully();
	public static native boolean isGATrackerEnabled();
	public static native boolean isFlurryEnabled();
	public static native boolean isSamsungIAPEnabled();
	public static native boolean isSamsungIAPTestMode();
	public static native String getSamsungItemGroupId();
	public static native boolean isAmazonIAPEnabled();
	public static native boolean skipAmazonTestModeCheck();
	
	public static native String getGoogleCheckoutKey();
	
	/**
	 * Returns true only when an active network exists and reports both connected and available. A
	 * missing ConnectivityManager or no active network gives false.
	 */
	public static boolean hasNetwork()
	{
		boolean ret = false;
		// Gets its Context from L rather than from the field set by init.
		ConnectivityManager con_mgr = (ConnectivityManager)L.getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
		if(con_mgr != null){
	        NetworkInfo net_info = con_mgr.getActiveNetworkInfo();        
	        if ((net_info != null) &&
	        	(net_info.isConnected()) &&
	        	(net_info.isAvailable()))
	        ret = true; 
		}		
		return ret;
	}
	
	private static void D(String msg) {
		L.D("CityGameLog-NativeInterface", msg);
	}
	
	/**
	 * With Google IAB enabled, it only requests the item list here. When Samsung IAP is enabled
	 * and Google is not, nothing is triggered in this method.
	 */
	public static void updateIapPrices()
	{
		if(isGoogleIABEnabled()) {
			GoogleIAB.getIAB().getItemsList();		
		} else if(!isSamsungIAPEnabled()) {
			// Другие подключенные IAP отсутствуют
			updateIapPricesComplete(true);
		}
	}
	
	/**
	 * Sends the outcome of the price refresh to native code, which opens the shop window.
	 */
	public static void updateIapPricesComplete(boolean isSuccess)
	{
		NativeInterface.showShopWindow(isSuccess);
	}	
}
