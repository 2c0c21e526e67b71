/*
 * Turns the alarm's type extra into a local notification of that type; an intent without the extra
 * gives type 0.
 */
package ru.valrelix.mycity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import ru.valrelix.util.Notificator;

/**
 * Receives the alarm that NativeInterface.showNotificationIn sets.
 */
public class AlarmListener extends BroadcastReceiver {
	@Override
	public void onReceive(Context ctx, Intent intent) {
		Notificator.show(ctx, intent.getIntExtra("type", 0));
	}
}
