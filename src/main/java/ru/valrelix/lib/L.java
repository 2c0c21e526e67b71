package ru.valrelix.lib;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import java.util.Locale;

import ru.valrelix.mycity.CityGameActivity;
import ru.valrelix.util.NativeInterface;

/**
 * Shared context, logging and resource helpers of the Java side.
 */
public class L {
	private static Context ctx = null;
	/** The language the game started with, put back by restoreLang. */
	private static Locale lang = null;

	public static void init(Context ctx) {
		L.ctx = ctx;
		lang = ctx.getResources().getConfiguration().locale;
		NativeInterface.init(ctx);
	}

	public static void D(String msg) {
		D("mycity-java", msg);
	}

	public static void D(String tag, String msg) {
		Log.d(tag, msg);
	}

	/** Returns the string that a reference such as "@string/name" names. */
	public static String r(String ref) {
		return ctx.getString(ctx.getResources().getIdentifier(ref.replace("@", ""), "string", ctx.getPackageName()));
	}

	public static Context getContext() {
		return ctx;
	}

	public static CityGameActivity getActivity() {
		return CityGameActivity.getInstance();
	}

	public static void restoreLang() {
		Resources res = ctx.getResources();
		Configuration config = res.getConfiguration();
		if (!lang.equals(config.locale)) {
			config.locale = lang;
			res.updateConfiguration(config, res.getDisplayMetrics());
		}
	}

	public static void updateScreenResolution() {
		NativeInterface.setPixelDensity(ctx.getResources().getDisplayMetrics().density);
	}

	/** Clears drawable callbacks and child views, recursively, so that they can be collected. */
	public static void unbindDrawables(View view) {
		if (view.getBackground() != null) view.getBackground().setCallback(null);
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) unbindDrawables(group.getChildAt(i));
			group.removeAllViews();
		}
	}
}
