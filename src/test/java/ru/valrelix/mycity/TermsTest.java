/*
 * Drives the first-start age and terms dialog through a CityGameActivity subclass that records the
 * three age-verification callbacks in order. The tests then check the callbacks, the dialog's
 * message and age label, and whether an answer is remembered on a later start.
 */
package ru.valrelix.mycity;

import android.app.Dialog;
import android.widget.SeekBar;
import android.widget.TextView;

import com.velteno.libterms.Terms;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class TermsTest extends GameTest {
	/** The game as its own terms listener, recording what it is told. */
	public static class Listening extends CityGameActivity {
		/**
		 * Static, so the record outlives each launched activity; answer clears it before every
		 * launch.
		 */
		static final List<String> told = new ArrayList<String>();

		public void ageVerificationPendingDialogDisplay() {
			told.add("pending");
		}

		public void ageVerificationCriteriaMet() {
			told.add("met");
		}

		public void ageVerificationCriteriaNotMet() {
			told.add("not met");
		}
	}

	/** Starts the game, and on the terms screen picks an age and taps a button. */
	static Dialog answer(int age, int button) {
		Listening.told.clear();
		Robolectric.buildActivity(Listening.class).setup();
		Dialog terms = ShadowDialog.getLatestDialog();
		((SeekBar) terms.findViewById(R.id.velteno_ageSeekBar)).setProgress(age);
		terms.findViewById(button).performClick();
		// Idling runs what the click posted to the main thread, so callbacks and message text are
		// in place before the caller reads them.
		idle();
		return terms;
	}

	static String info() {
		return ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.velteno_dialogMessage)).getText().toString();
	}

	@Test
	public void firstStartShowsTermsUntilAccepted() {
		Dialog terms = answer(Terms.MINIMUM_AGE, R.id.velteno_acceptButton);
		assertEquals("[pending, met]", Listening.told.toString());
		assertFalse(terms.isShowing());
		Listening.told.clear();
		// The second start shows no new dialog, since the latest is still the accepted one, and it
		// reports no callback, so acceptance was stored.
		Robolectric.buildActivity(Listening.class).setup();
		assertSame(terms, ShadowDialog.getLatestDialog());
		assertEquals("[]", Listening.told.toString());
	}

	@Test
	public void underAgeOrDeclineIsNotStored() {
		Dialog terms = answer(Terms.MINIMUM_AGE - 1, R.id.velteno_acceptButton);
		assertEquals("[pending, not met]", Listening.told.toString());
		assertEquals("Sorry, you are not old enough to play this game.", info());
		// The label shows the chosen age as a number, and shows "30+" for 30 below.
		assertEquals(String.valueOf(Terms.MINIMUM_AGE - 1), ((TextView) terms.findViewById(R.id.velteno_ageSeekBarText)).getText().toString());

		terms = answer(30, R.id.velteno_declineButton);
		// Declining reports nothing after pending and keeps the dialog up with a reminder.
		assertEquals("[pending]", Listening.told.toString());
		assertEquals("You need to accept the terms to play.", info());
		assertEquals("30+", ((TextView) terms.findViewById(R.id.velteno_ageSeekBarText)).getText().toString());
		assertTrue(terms.isShowing());
		// Because neither earlier answer was stored, this start shows the terms again and reports
		// pending once more.
		answer(0, R.id.velteno_declineButton);
		assertEquals("[pending]", Listening.told.toString());
	}
}
