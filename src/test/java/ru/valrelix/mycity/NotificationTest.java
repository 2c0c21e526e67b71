/*
 * Checks that notifications requested through NativeInterface become elapsed-realtime alarms aimed
 * at AlarmListener, that firing one posts a notification titled "My City", and that cancelling
 * removes it. It also checks that a native crash schedules a relaunch of CityGameActivity one
 * second later.
 */
package ru.valrelix.mycity;

import android.app.AlarmManager;
import android.app.NotificationManager;
import android.content.Context;
import android.os.SystemClock;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlarmManager;

import ru.valrelix.util.NativeInterface;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class NotificationTest extends GameTest {
	@Test
	public void notificationsAreShownAndCancelled() {
		CityGameActivity a = launch();
		ShadowAlarmManager alarms = shadowOf((AlarmManager) a.getSystemService(Context.ALARM_SERVICE));
		NotificationManager notifications = (NotificationManager) a.getSystemService(Context.NOTIFICATION_SERVICE);
		NativeInterface.showNotificationIn(3, 60000);
		ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
		assertEquals(AlarmManager.ELAPSED_REALTIME, alarm.type);
		// The equality holds only because the clock does not move between scheduling and this
		// check: 60000 ms is added to the same elapsedRealtime.
		assertEquals(SystemClock.elapsedRealtime() + 60000, alarm.triggerAtTime);
		assertEquals(AlarmListener.class.getName(), shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());
		alarms.fireAlarm(alarm);
		// Firing only sends the saved intent, so the main looper must be idled before the
		// notification can be read.
		idle();
		assertEquals("My City", shadowOf(notifications).getNotification(3).extras.getString("android.title"));

		NativeInterface.showNotificationIn(4, 1000);
		NativeInterface.cancelPendingNotification(3);
		assertNull(shadowOf(notifications).getNotification(3));
		// The alarm for type 3 was used up by firing, so the single alarm left shows that
		// cancelling type 3 kept the alarm for type 4.
		assertEquals(1, alarms.getScheduledAlarms().size());
		// The notification type travels in the intent extra "type", which reads as 0 if it is
		// absent.
		assertEquals(4, shadowOf(alarms.peekNextScheduledAlarm().operation).getSavedIntent().getIntExtra("type", 0));
	}

	@Test
	public void nativeCrashRestartsGame() {
		CityGameActivity a = launch();
		CityGameActivity.onNativeCrashed();
		ShadowAlarmManager alarms = shadowOf((AlarmManager) a.getSystemService(Context.ALARM_SERVICE));
		ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
		// The restart alarm is set 1000 ms after the crash call.
		assertEquals(SystemClock.elapsedRealtime() + 1000, alarm.triggerAtTime);
		alarms.fireAlarm(alarm);
		idle();
		assertEquals(CityGameActivity.class.getName(),
			shadowOf(a.getApplication()).getNextStartedActivity().getComponent().getClassName());
	}
}
