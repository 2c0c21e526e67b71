/*
 * Robolectric tests that drive CityGameActivity through launch, lifecycle changes, touches, keys
 * and dialogs. They check, through the captured log, the calls made to the engine and to the
 * analytics, Amazon and Facebook libraries. Most tests launch the activity, clear the log, act,
 * and then compare the recorded engine calls with an expected list.
 */
package ru.valrelix.mycity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.FrameLayout;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.util.Arrays;

import myandroid.opengl.GLSurfaceView;
import ru.valrelix.util.NativeInterface;

import static android.telephony.TelephonyManager.*;
import static android.view.MotionEvent.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class ActivityTest extends GameTest {
	@Test
	public void startWiresEngineViewsAndAnalytics() {
		CityGameActivity a = launch();
		// The engine must get the density, paths and device info before nativeInit, and the crash
		// handler after it, ahead of onStart and onResume.
		inOrder("setPixelDensity 1.0", "setPaths " + a.getFilesDir() + " " + a.getCacheDir(), "setDeviceInfo BOARD=", "nativeInit",
			"nativeCrashHandlerInit", "onStart", "onResume");
		assertTrue(((FrameLayout) a.findViewById(R.id.gl_container)).getChildAt(0) instanceof GLSurfaceView);
		assertNotEquals(0, a.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		assertTrue(log("GoogleAnalytics").contains("view Main activity"));
		assertTrue(log("Flurry").contains("onStartSession"));
		// Stopping ends the Flurry session that starting opened.
		game.pause().stop();
		assertTrue(log("Flurry").contains("onEndSession"));
	}

	@Test
	public void lifecycleReachesEngine() {
		CityGameActivity a = launch();
		ShadowLog.clear();
		Configuration config = new Configuration(a.getResources().getConfiguration());
		config.orientation = Configuration.ORIENTATION_LANDSCAPE;
		// Losing focus and rotating reach the engine as a focus call and a fresh pixel density,
		// before pause and stop.
		game.windowFocusChanged(false).configurationChange(config);
		game.pause().stop();
		inOrder("onWindowFocusChanged false", "setPixelDensity 1.0", "onPause", "onStop");
	}

	@Test
	public void phoneCallsMuteSound() {
		CityGameActivity a = launch();
		ShadowLog.clear();
		// Ringing and off-hook both mute the extra sound; only going idle unmutes it.
		for (int state : new int[] {CALL_STATE_RINGING, CALL_STATE_OFFHOOK, CALL_STATE_IDLE})
			shadowOf((TelephonyManager) a.getSystemService(Context.TELEPHONY_SERVICE)).setCallState(state);
		assertEquals(Arrays.asList("soundExtraMute true", "soundExtraMute true", "soundExtraMute false"), engine());
	}

	@Test
	public void gaTrackerTracksPurchasesWhenEnabled() {
		NativeInterface.setConfigBool("isGATrackerEnabled", true);
		launch();
		// The third or fourth argument picks coins or money; the fifth argument 199 is expected as
		// 1990000 and 99 as 990000, a factor of 10000.
		NativeInterface.gaTracker("o1", "sku1", 5, 0, 199);
		NativeInterface.gaTracker("o2", "sku2", 0, 5, 99);
		// With tracking disabled nothing is sent, so o3 must not appear.
		NativeInterface.setConfigBool("isGATrackerEnabled", false);
		NativeInterface.gaTracker("o3", "sku3", 5, 0, 99);
		String hits = log("GoogleAnalytics");
		assertTrue(hits, hits.contains("transaction o1 1990000 item sku1 Buy coins row 1990000 1 Game currency"));
		assertTrue(hits, hits.contains("transaction o2 990000 item sku2 Buy money row 990000 1"));
		assertFalse(hits.contains("o3"));
	}

	@Test
	public void hasNetworkNeedsConnectedNetwork() {
		CityGameActivity a = launch();
		ConnectivityManager cm = (ConnectivityManager) a.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
			ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
		assertTrue(NativeInterface.hasNetwork());
		// With no active network, hasNetwork is false.
		shadowOf(cm).setActiveNetworkInfo(null);
		assertFalse(NativeInterface.hasNetwork());
	}

	@Test
	public void amazonObserverAndUserIdOnlyWhenEnabled() {
		// Without the config flag nothing is registered; with it, the observer is registered and a
		// user id is requested.
		launch();
		assertEquals("", log("Amazon"));
		NativeInterface.setConfigBool("isAmazonIAPEnabled", true);
		launch();
		assertEquals("registerObserver " + AmazonIAPObserver.class.getName() + "\ninitiateGetUserIdRequest\n", log("Amazon"));
	}

	@Test
	public void facebookResultWithoutSessionIsLogged() {
		// A result with null data and no Facebook session must be logged rather than thrown.
		launch().onActivityResult(0x1face, Activity.RESULT_OK, null);
		assertTrue(log("CityGameActivity").contains("Facebook fails NullPointer"));
	}

	/** Sends one touch event with the given pointers (x, y pairs) to the GL view. */
	private static void touch(View gl, int action, float... xy) {
		// xy holds x, y pairs, so there are n pointers with ids 0 to n-1; an odd trailing value is
		// ignored.
		int n = xy.length / 2;
		PointerProperties[] props = new PointerProperties[n];
		PointerCoords[] coords = new PointerCoords[n];
		for (int i = 0; i < n; i++) {
			props[i] = new PointerProperties();
			props[i].id = i;
			coords[i] = new PointerCoords();
			coords[i].x = xy[2 * i];
			coords[i].y = xy[2 * i + 1];
		}
		// The view must consume each event.
		assertTrue(gl.dispatchTouchEvent(obtain(0, 0, action, n, props, coords, 0, 0, 1, 1, 0, 0, 0, 0)));
	}

	@Test
	public void touchTapDragAndPinch() {
		View gl = ((FrameLayout) launch().findViewById(R.id.gl_container)).getChildAt(0);
		ShadowLog.clear();
		touch(gl, ACTION_DOWN, 10, 20);
		touch(gl, ACTION_UP, 10, 20);
		assertEquals(Arrays.asList("nativeTouchDown 10.0 20.0", "nativeTouchUp 10.0 20.0 true"), engine());

		ShadowLog.clear();
		touch(gl, ACTION_DOWN, 10, 20);
		// The 14-pixel move yields no engine call; the 40 position does, and the expected call
		// carries the down point 10, 20 and the 30-pixel offset.
		touch(gl, ACTION_MOVE, 24, 20);
		touch(gl, ACTION_MOVE, 40, 20);
		// After a drag, the up is reported at -1, -1 with false, so it does not count as a tap.
		touch(gl, ACTION_UP, 40, 20);
		assertEquals(Arrays.asList("nativeTouchDown 10.0 20.0", "nativeTouchMove 10.0 20.0 30.0 0.0 10.0 20.0",
			"nativeTouchUp -1.0 -1.0 false"), engine());

		ShadowLog.clear();
		touch(gl, ACTION_DOWN, 0, 0);
		// 0x100 puts pointer index 1 in the action's index bits; the second finger's arrival ends
		// the first touch with an up at 0, 0.
		touch(gl, ACTION_POINTER_DOWN | 0x100, 0, 0, 30, 40);
		// The pointers' distance goes from 50 (0,0 to 30,40) to 60 (0,0 to 36,48), so the expected
		// zoom is 60 / 50 = 1.2.
		touch(gl, ACTION_MOVE, 0, 0, 36, 48);
		touch(gl, ACTION_POINTER_UP | 0x100, 0, 0, 36, 48);
		// After the pinch, a one-finger move gives no drag call, and the up comes as -1, -1.
		touch(gl, ACTION_MOVE, 50, 50);
		touch(gl, ACTION_UP, 50, 50);
		assertEquals(Arrays.asList("nativeTouchDown 0.0 0.0", "nativeTouchUp 0.0 0.0 false", "nativeTouchZoom 1.2",
			"nativeTouchUp -1.0 -1.0 false"), engine());
	}

	@Test
	public void backShowsExitDialogOnlyInMainMenu() {
		CityGameActivity a = launch();
		KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
		// Back is consumed even outside the main menu, without any dialog.
		assertTrue(a.onKeyDown(KeyEvent.KEYCODE_BACK, back));
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		NativeInterface.setConfigBool("nativeMainMenuOpen", true);
		// Cancel keeps the activity running; OK then finishes it.
		for (int button : new int[] {AlertDialog.BUTTON_NEGATIVE, AlertDialog.BUTTON_POSITIVE}) {
			assertFalse(a.isFinishing());
			assertTrue(a.onKeyDown(KeyEvent.KEYCODE_BACK, back));
			AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
			assertEquals("Exit the game?", shadowOf(dialog).getMessage().toString());
			dialog.getButton(button).performClick();
			idle();
		}
		assertTrue(a.isFinishing());
	}

	@Test
	public void keyboardHandsTextToEngine() {
		launch();
		// An empty text must also reach the engine, as the call name with a trailing space.
		for (String text : new String[] {"Tiny town", ""}) {
			CityGameActivity.showKeyboard("City name", text);
			idle();
			AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
			EditText edit = (EditText) shadowOf(dialog).getView();
			assertEquals("City name", edit.getHint().toString());
			assertEquals(text, edit.getText().toString());
			dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
			idle();
			assertEquals("nativeKeyboardDone " + text, engine().get(engine().size() - 1));
		}
	}

	@Test
	public void termsDocumentsOpenTheirUrls() {
		CityGameActivity a = launch();
		String[][] docs = {{"eula", "https://example.com/eula"}, {"policy", "https://example.com/privacy"}, {"service", "https://example.com/terms"}};
		for (String[] doc : docs) {
			// Each document name opens its address with ACTION_VIEW.
			CityGameActivity.veltenoTerms(doc[0]);
			idle();
			Intent intent = shadowOf(a).getNextStartedActivity();
			assertEquals(Intent.ACTION_VIEW, intent.getAction());
			assertEquals(doc[1], intent.getDataString());
		}
		// An unknown name starts nothing.
		CityGameActivity.veltenoTerms("other");
		idle();
		assertNull(shadowOf(a).getNextStartedActivity());
	}
}
