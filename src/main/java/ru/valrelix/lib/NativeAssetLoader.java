package ru.valrelix.lib;

import android.content.Context;

/**
 * Keeps the context whose assets the engine reads.
 */
public class NativeAssetLoader {
	private static Context ctx = null;

	public static void setContext(Context ctx) {
		NativeAssetLoader.ctx = ctx;
	}
}
