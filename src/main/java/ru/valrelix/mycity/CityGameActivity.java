/*
 * Hosts the game: onCreate loads the services, sets up billing, adds a listener that mutes game
 * sound during phone calls, and builds a GLSurfaceView whose rendering and touch input go to
 * native code. onTouch runs raw MotionEvents through the touchState machine and passes clicks,
 * drags and pinch zoom to the native touch methods. The static self and ctx are set in onCreate
 * and read by static entry points such as getInstance, exitApp and onNativeCrashed, so those must
 * not run before onCreate. Lifecycle callbacks are forwarded to NativeInterface, and
 * onActivityResult sends results either to the Facebook session or to GoogleIAB.
 */
package ru.valrelix.mycity;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.StrictMode;
import android.os.SystemClock;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.amazon.inapp.purchasing.PurchasingManager;
import com.velteno.libterms.Terms;
import com.velteno.libterms.TermsFactory;
import com.velteno.libterms.TermsListener;
import com.facebook.Session;
import com.flurry.android.FlurryAgent;
import com.google.analytics.tracking.android.Analytics;
import com.google.analytics.tracking.android.GoogleAnalytics;
import com.google.analytics.tracking.android.Tracker;

import myandroid.opengl.GLSurfaceView;

import ru.valrelix.lib.AudioPlayer;
import ru.valrelix.lib.L;
import ru.valrelix.lib.SoundPlayer;
import ru.valrelix.lib.cgKeyboard;
import ru.valrelix.util.FaceBookWrapper;
import ru.valrelix.util.NativeInterface;

public class CityGameActivity extends Activity implements View.OnTouchListener, TermsListener	{

	/**
	 * Set in onCreate. getInstance ends the process if it is still null, but exitApp uses it with
	 * no check.
	 */
	private static CityGameActivity self = null;
	private static Context ctx    = null;
	/**
	 * Created at the start of onCreate. veltenoTerms reads it to build the intents for the
	 * licence, privacy policy and terms of service screens.
	 */
	public  static Terms terms;

	/**
	 * showKeyboard and veltenoTerms post through this handler, so their work runs on its thread
	 * rather than on the caller's.
	 */
	public static final Handler uiHandler = new Handler();
	/**
	 * Created in onCreate with the key from NativeInterface. It records one view, named Main
	 * activity, at startup.
	 */
	public static Tracker gaTracker;
	
	private static AudioPlayer apl = null;
	private static SoundPlayer spl = null;
	
	/**
	 * Created only when NativeInterface reports Google billing as enabled. onDestroy checks the
	 * same flag before it disposes of the instance.
	 */
	private GoogleIAB googleIAB;
	
	private static GLSurfaceView glview = null;
	
	/**
	 * FREE means no gesture. DOWN is a press that has not yet moved past click_sensitivity, MOVE
	 * is a drag and SIZE is a two-finger pinch. SIZE_WAIT means a finger left a pinch, and
	 * everything but the final ACTION_UP or ACTION_CANCEL is ignored until then.
	 */
	private enum touchState { FREE, DOWN, MOVE, SIZE, SIZE_WAIT };
	/**
	 * onActivityResult compares this only with the low 16 bits of requestCode.
	 */
	private final int FB_CODE 								= 0xface;
	
	private final String FACEBOOK_APP_ID 					= "YOUR_FACEBOOK_APP_ID";
	
	private int pointer_count 								= 0;
	private boolean move_started;
	private boolean click_failed;
	/**
	 * x0/y0 and x1/y1 hold the first two pointers of the current event. x0_current/y0_current hold
	 * the last drag position already reported, click_x/click_y the point where the press began,
	 * and distance_current the last pinch distance (-1 until a pinch starts).
	 */
	private float x0, y0, x1, y1, x0_current, y0_current, click_x, click_y, distance_current;
	/**
	 * The distance in pixels a press may move before it becomes a drag. onCreate scales it by the
	 * display density.
	 */
	private int click_sensitivity							= 15;
	private touchState touch_state							= touchState.FREE;
	
	
	static {
		// Loads the native library when the class is first used, so that it is present before any
		// native method below is called.
		System.loadLibrary("mycity");
	}
	
	public CityGameActivity() {
		super();
	}
	
	public String getAppName() {
		return getPackageName();
	}
	
	/**
	 * Returns the activity set in onCreate. If it is called earlier, it logs and ends the process
	 * instead of returning null.
	 */
	public static CityGameActivity getInstance() {
		if (self == null) {
			L.D("CityGameActivity.self not initialized");
			System.exit(-1);
		}
		return self;
	}
	
	public static void exitApp() {
		self.finish();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is always consumed, so the system never finishes the activity on it. Only while the
		// native main menu is open does it show a yes/no dialog, and yes calls exitApp.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (nativeMainMenuOpen()) {
				AlertDialog.Builder bld = new AlertDialog.Builder(L.getContext());
				bld.setMessage(L.r("@string/mm_msg_exit_dlg"))
					.setPositiveButton(L.r("@string/mm_msg_yes"), new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							exitApp();
						}
					})
					.setNegativeButton(L.r("@string/mm_msg_no"), new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							// Do nothing
						}
					})
					.show();
			}
			return true;
		}
	    return super.onKeyDown(keyCode, event);
	}
	
	public static void glStop() {
		nativeGLstop();
	}
	
	public static void glResume() {
		nativeGLstart();
	}
	
	/**
	 * Logs how the new configuration differs from the current resources configuration, then
	 * reapplies the saved language and recomputes the screen resolution.
	 */
	public void onConfigurationChanged(Configuration new_config) {
		Configuration old_config = getResources().getConfiguration();
		super.onConfigurationChanged(new_config);
		L.D("CityLang", "onConfigurationChanged(" + new_config + "): " + new_config.describeContents() + ", diff=" + new_config.diff(old_config));
		L.restoreLang();
		L.updateScreenResolution();
	}
	
	public void onCreate(Bundle savedInstanceState) {
		D("onCreate()");
		super.onCreate(savedInstanceState);
		
		//init terms
		terms = TermsFactory.getInstance(this, this, true, Terms.TermsComplianceLevel.TERMS_COMPLIANCE_LEVEL_FULLY_COMPLIANT, null, "ru.valrelix.mycity");
		
		// These must be set before L.init and the rest of setup, because the static helpers of
		// this class read them.
		self = this;
		ctx  = this;
		
		L.init(ctx);
		
        float density = getResources().getDisplayMetrics().density;
        // Multiplying an int by a float truncates: at density 2, 15 becomes 30, and at density
        // 1.5, 15*1.5=22.5 becomes 22.
        click_sensitivity *= density;

		// Google analytics init
		Analytics analytics = GoogleAnalytics.getInstance(ctx);
		analytics.setDebug(false);
		gaTracker = analytics.getTracker(NativeInterface.getGATrackerKey());
		gaTracker.trackView("Main activity");
		
		// On releases after Gingerbread, the thread policy for this thread is set to permit
		// everything, so disk or network work done here is not flagged.
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD) {
			StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
			StrictMode.setThreadPolicy(policy);
		}
		
        D("getWindow().addFlags()");
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		
		if (NativeInterface.isGoogleIABEnabled())  googleIAB = new GoogleIAB(this, NativeInterface.getGoogleCheckoutKey());
		
		if (NativeInterface.isSamsungIAPEnabled()) {
		}

		//phone call state listener
		PhoneStateListener psl = new PhoneStateListener() {
			public void onCallStateChanged(int state, String incomingNumber) {
				switch (state) {
				case TelephonyManager.CALL_STATE_IDLE:
					NativeInterface.soundExtraMute(false);
					break;

				case TelephonyManager.CALL_STATE_OFFHOOK:
					NativeInterface.soundExtraMute(true);
					break;

				case TelephonyManager.CALL_STATE_RINGING:
					NativeInterface.soundExtraMute(true);
					break;
				default:
					break;
				}
			}
		};

		TelephonyManager tm = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
		tm.listen(psl, PhoneStateListener.LISTEN_CALL_STATE);

		D("social inits");
		FaceBookWrapper.init();
		
		setContentView(R.layout.game_demo);

		D("Sound system init");
		apl = new AudioPlayer(ctx, 1.0f, 1.0f);
		spl = new SoundPlayer(ctx, 5, 1, 1.0f, 1.0f, "sounds");

		D("nativeCrashHandlerInit()");
		nativeCrashHandlerInit();
		
		glview = new GLSurfaceView(ctx);

		// The GL view goes into gl_container, which exists only after the setContentView call
		// above.
		FrameLayout container = self.findViewById(R.id.gl_container);
		container.addView(glview);
		
	    glview.setEGLContextClientVersion(2);
		glview.setDebugFlags(GLSurfaceView.DEBUG_CHECK_GL_ERROR);
		// Touches on the GL view are handled by onTouch below.
		glview.setOnTouchListener(self);
		glview.setRenderer(new NativeGLRenderer());
	}
	
	public static void showKeyboard(final String hint, final String initial_text) {
		D("JAVA showKeyboard()");
		uiHandler.post(new Runnable() {
			public void run() {
				// A new cgKeyboard is created for each call. hint and initial_text are final so
				// that the posted Runnable can capture them.
				cgKeyboard keyboard = new cgKeyboard();
				keyboard.open(hint, initial_text);
			}
		});
	}
	
	public static void hideKeyboard() {
		D("JAVA hideKeyboard()");
	}

	/**
	 * Disposes of billing and unbinds the drawables under layout_view, then ends the whole process
	 * with System.exit(0).
	 */
	public void onDestroy() {
		D("onDestroy()");
		super.onDestroy();
		if (NativeInterface.isGoogleIABEnabled()) {
			googleIAB.destroy();
			googleIAB = null;
		}
        L.unbindDrawables(findViewById(R.id.layout_view));
        
        System.gc();
        System.exit(0);
	}
	
	/**
	 * Each start reapplies the language and opens a Flurry session, which onStop closes. It also
	 * registers an Amazon purchase observer when that store is enabled, then notifies native code.
	 */
	public void onStart() {	
		D("onStart()");
		super.onStart();
		L.restoreLang();
		FlurryAgent.onStartSession(this, NativeInterface.getFlurryApiKey());
		if (NativeInterface.isAmazonIAPEnabled())  {
			D("PurchasingManager.registerObserver(new AmazonIAPObserver(this));");
			PurchasingManager.registerObserver(new AmazonIAPObserver(this));
		}
		NativeInterface.onStart();
	}
	
	public void onStop() {
		D("onStop()");
		super.onStop();
		FlurryAgent.onEndSession(this);
		NativeInterface.onStop();
	}
	
	public void onPause() {
		D("onPause()");
		super.onPause();
		NativeInterface.onPause();
	}

	public void onWindowFocusChanged (boolean hasFocus) {
		D("Activity.onWindowFocusChanged(" + hasFocus + ")");
		super.onWindowFocusChanged(hasFocus);
		NativeInterface.onWindowFocusChanged(hasFocus);
	}
	
	public void onResume() {
		D("onResume()");
		super.onResume();
		L.restoreLang();
		NativeInterface.onResume();
		// On every resume with Amazon purchasing enabled, it asks again for the user id.
		if (NativeInterface.isAmazonIAPEnabled()) PurchasingManager.initiateGetUserIdRequest();
	}
	
	/**
	 * Always returns true, so the view keeps receiving the rest of each gesture. Pointer 0 is
	 * copied into x0/y0, and pointer 1 into x1/y1 when present; with one pointer, x1/y1 keep their
	 * previous values.
	 */
	public boolean onTouch(View v, MotionEvent event) {
		int action_code = event.getAction();
		
		int action_type = action_code & MotionEvent.ACTION_MASK;
		int point_count = event.getPointerCount();
		
		x0 = event.getX(0);
		y0 = event.getY(0);
		if (point_count > 1) {
			x1 = event.getX(1);
			y1 = event.getY(1);
		} 
		
		// ACTION_UP is checked first and ends any gesture through onActionUp.
		if (action_type == MotionEvent.ACTION_UP) {
			onActionUp();
		} else switch (action_type) {
			// Lifting one finger of a pinch parks the gesture in SIZE_WAIT, so later moves of the
			// remaining finger neither drag nor zoom.
			case MotionEvent.ACTION_POINTER_UP : 
				touch_state = touchState.SIZE_WAIT;
				break;
			case MotionEvent.ACTION_DOWN       : 
				// A new press is accepted only from FREE. Its start point is both the click
				// position and the origin of the drag.
				if (touch_state == touchState.FREE) {
					touch_state      = touchState.DOWN;
					distance_current = -1;
					click_x          = x0_current = event.getX();
					click_y          = y0_current = event.getY();
					nativeTouchDown(click_x, click_y);
				}
				break;
			case MotionEvent.ACTION_POINTER_DOWN : 
				// A second finger ends the pending press as no click (false) and starts a pinch at
				// the current finger distance. For example, pointers at (0,0) and (30,40) give 50.
				nativeTouchUp(click_x, click_y, false);
				touch_state = touchState.SIZE; 
				distance_current = (float)Math.sqrt(Math.pow(x0 - x1, 2.0) + Math.pow(y0 - y1, 2.0));
				break;
			case MotionEvent.ACTION_MOVE:
				onActionMove(event);
				break;
			case MotionEvent.ACTION_CANCEL :
				// The system took the gesture over. It ends as an up does, but a press is no click.
				if (touch_state == touchState.DOWN) touch_state = touchState.MOVE;
				onActionUp();
		}
		
		return true;
	}
	
	private void onActionMove(MotionEvent event) {
		// FREE and SIZE_WAIT ignore moves.
		switch (touch_state) {
			case DOWN : 
				float down_dx = x0 - x0_current;
				float down_dy = y0 - y0_current;
				
				// Once either axis is click_sensitivity or more from the press point, the state
				// becomes MOVE and falls into that case, so the same event is already reported as
				// a drag. Smaller moves are ignored.
				if ((Math.abs(down_dx) >= this.click_sensitivity) || (Math.abs(down_dy) >= this.click_sensitivity)) {
					touch_state = touchState.MOVE;
				} else {
					break;
				}
			case MOVE : 
				float dx = x0 - x0_current;
				float dy = y0 - y0_current;
				
				// Reports the start point, the step since the last report and the previous
				// position. With x0_current at 100 and x0 at 112, dx is 12, and 112 then becomes
				// the base for the next step.
				nativeTouchMove(click_x, click_y, dx, dy, x0_current, y0_current);
				
				x0_current = x0; 
				y0_current = y0;
				break;
			case SIZE : 
				float distance_new = (float)Math.sqrt(Math.pow(x0 - x1, 2.0) + Math.pow(y0 - y1, 2.0));
				// Zoom is the ratio of the new finger distance to the previous one: going from 50
				// to 60 gives 1.2, and a value below 1 means the fingers closed.
				float zoom = distance_new / distance_current;
				
				distance_current = distance_new;

				nativeTouchZoom(zoom);
				break;
		}
	}

	/**
	 * A press that never became a drag is reported at its start point with true. Drags and pinches
	 * report (-1,-1) with false. The state always returns to FREE, and an up event while in FREE
	 * does nothing.
	 */
	private void onActionUp() {
		if (touch_state != touchState.FREE) {
			switch (touch_state) {
				case DOWN : nativeTouchUp(click_x, click_y, true ); break;
				case MOVE : nativeTouchUp(-1  , -1, 	    false); break;

				case SIZE :
				case SIZE_WAIT : 		nativeTouchUp(-1  , -1  , 	    false);
			}
			
			touch_state = touchState.FREE;
		}
	}

	private static void D(String s) {
		L.D("CityGameActivity", s);
	}
	
	// Alarm cb stuff
	public static void onNativeCrashed() {
		// Schedules a broadcast to NativeCrashHandler one second from now on the elapsed-realtime
		// clock, which does not wake the device. It uses the static ctx set in onCreate.
		D("########################################### onNativeCrashed() in");
		Intent intent = new Intent(ctx, NativeCrashHandler.class);
		PendingIntent pintent = PendingIntent.getBroadcast(ctx, 0, intent, 0);
		AlarmManager alarm_manager = (AlarmManager) ctx.getSystemService(ALARM_SERVICE);
		alarm_manager.set(AlarmManager.ELAPSED_REALTIME, SystemClock.elapsedRealtime() + 1000, pintent);
		D("########################################### onNativeCrashed() out");
	}

	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		D("onActivityResult(" + requestCode + "," + resultCode + "," + data);
		super.onActivityResult(requestCode, resultCode, data);
		
		// A matching result goes to the active Facebook session; a missing session raises a
		// NullPointerException that is caught and only logged. Every other request code goes to
		// googleIAB.
		if ((requestCode & 0xFFFF) == FB_CODE) try {
			Session.getActiveSession().onActivityResult(this, requestCode, resultCode, data);
		} catch (NullPointerException e) {
			D("onActivityResult: Facebook fails NullPointer");
		} else {
			googleIAB.handleActivityResult(requestCode, resultCode, data);
		}
	}
	
	
	/**
	 * These are TermsListener callbacks, and the age-verification outcomes are not acted on here.
	 */
	public void ageVerificationPendingDialogDisplay() {
	}
	
	public void ageVerificationCriteriaMet() {
	}
	
	public void ageVerificationCriteriaNotMet() {
	}
	
	
	/**
	 * Maps eula, policy or service to the matching terms intent and starts it from L's activity;
	 * any other code does nothing. code must not be null, because equals is called on it.
	 */
	public static void veltenoTerms(final String code) {
		uiHandler.post(new Runnable() {
			public void run() {
				Intent intent;
				if (code.equals("eula")) {
					intent = terms.intentForEndUserLicenseAgreement();
			    } else if (code.equals("policy")) {
			    	intent = terms.intentForPrivacyPolicy();
			    } else if (code.equals("service")) {
			    	intent = terms.intentForTermsOfService();
			    } else
			    	return;
				L.getActivity().startActivity(intent);
			}
		});
	}
	
	
	// Native methods
	public static 	   native void nativeInitClassLoader(Object obj);
	public  native void nativeCrashHandlerInit();
	public  static 	   native boolean nativeMainMenuOpen();
	public  static 	   native void nativeGLstart();
	public  static 	   native void nativeGLstop ();
	
	public  static 	native void nativeTouchClick(float x, float y);
	public  native void nativeTouchMove (float x, float y, float dx, float dy, float p0x, float p0y);
	public  native void nativeTouchZoom (float zoom);
	/**
	 * Called with true only from the DOWN case of onActionUp. Every other caller passes false.
	 */
	public  native void nativeTouchUp   (float x, float y, boolean going_to_call_click);
	public  native void nativeTouchDown (float x, float y);
	
	public static native void nativeGameObjectClick(int obj_id);
	

}
