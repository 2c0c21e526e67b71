package ru.valrelix.mycity;

import org.junit.After;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;

import ru.valrelix.util.NativeInterface;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** Launches the game as the host does and reads what reached the engine stand-in. */
@RunWith(RobolectricTestRunner.class)
public abstract class GameTest {
	ActivityController<CityGameActivity> game;

	CityGameActivity launch() {
		game = Robolectric.buildActivity(CityGameActivity.class).setup();
		return game.get();
	}

	/** The engine calls, a line each. */
	static List<String> engine() {
		List<String> calls = new ArrayList<String>();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("mycity")) calls.add(item.msg);
		return calls;
	}

	static String log(String tag) {
		StringBuilder s = new StringBuilder();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) s.append(item.msg).append('\n');
		return s.toString();
	}

	/** Asserts that the engine got calls starting so, in this order. */
	static void inOrder(String... calls) {
		int found = 0;
		for (String line : engine()) if (found < calls.length && line.startsWith(calls[found])) found++;
		assertEquals(engine().toString(), calls.length, found);
	}

	static void idle() {
		shadowOf(getMainLooper()).idle();
	}

	/** Lets background threads finish and runs what they posted to the main thread. */
	static void settle() throws InterruptedException {
		for (int i = 0; i < 10; i++) {
			Thread.sleep(20);
			idle();
		}
	}

	@After
	public void reset() {
		for (String key : new String[] {"isGoogleIABEnabled", "isAmazonIAPEnabled", "isGATrackerEnabled", "nativeMainMenuOpen"})
			NativeInterface.setConfigBool(key, false);
	}
}
