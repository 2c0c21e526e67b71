package ru.valrelix.mycity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receives the alarm that CityGameActivity.onNativeCrashed sets, and starts the game again.
 */
public class NativeCrashHandler extends BroadcastReceiver {
	@Override
	public void onReceive(Context ctx, Intent intent) {
		ctx.startActivity(new Intent(ctx, CityGameActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
	}
}
