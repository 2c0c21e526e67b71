/*
 * Posts and cancels the game's local notifications, using the type as both the notification id and
 * the pending intent request code.
 */
package ru.valrelix.util;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import ru.valrelix.mycity.CityGameActivity;
import ru.valrelix.mycity.R;

/**
 * Local notifications, one for each type, with the type as the notification id.
 */
public class Notificator {
	public static void show(Context ctx, int type) {
		// Using the type as the request code keeps one pending intent per type; tapping the
		// notification opens the game activity.
		PendingIntent open = PendingIntent.getActivity(ctx, type, new Intent(ctx, CityGameActivity.class), 0);
		Notification n = new Notification.Builder(ctx)
			.setSmallIcon(android.R.drawable.ic_dialog_info)
			.setContentTitle(ctx.getString(R.string.app_name))
			.setContentText(ctx.getString(R.string.notification_text))
			.setContentIntent(open)
			.setAutoCancel(true)
			.build();
		// Showing the same type again replaces the earlier notification; rm_notification removes
		// it by that same id.
		manager(ctx).notify(type, n);
	}

	public static void rm_notification(Context ctx, int type) {
		manager(ctx).cancel(type);
	}

	private static NotificationManager manager(Context ctx) {
		return (NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);
	}
}
