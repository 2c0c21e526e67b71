/*
 * Runs the game once as a host would, for reading its printed log rather than asserting anything,
 * then prints whether the terms dialog is showing and pauses and stops the game.
 */
package ru.valrelix.mycity;

import android.content.ComponentName;

import com.android.vending.billing.BillingServiceStandIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import static org.robolectric.Shadows.shadowOf;

/** The start example: plays the host's part and launches the game (see README). */
@RunWith(RobolectricTestRunner.class)
public class Start {
	@Test
	public void start() throws Exception {
		// Robolectric log lines go to standard output.
		ShadowLog.stream = System.out;
		shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
			new ComponentName("com.android.vending", "BillingService"), new BillingServiceStandIn(RuntimeEnvironment.getApplication()));
		ActivityController<CityGameActivity> game = Robolectric.buildActivity(CityGameActivity.class).setup().windowFocusChanged(true);
		// The sleep lets background threads finish, and idling then runs the work they posted to
		// the main thread.
		Thread.sleep(500);
		shadowOf(android.os.Looper.getMainLooper()).idle();
		System.out.println("Terms screen showing: " + ShadowDialog.getLatestDialog().isShowing());
		game.pause().stop();
	}
}
