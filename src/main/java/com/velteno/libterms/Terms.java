/*
 * Shows a non-cancelable terms and age dialog over the activity at each start until an acceptance
 * flag is stored in per-app preferences. The constructor builds and wires the dialog and reports
 * through the listener: accepting with age 13 or more stores the flag and dismisses it, while a
 * lower age or a decline only shows a message. The intent methods open the document addresses from
 * urls, or from string resources when urls is null.
 */
package com.velteno.libterms;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.widget.Button;
import android.widget.SeekBar;
import android.widget.TextView;

/**
 * The terms and age check screen. Until it is accepted, each start shows it over the activity.
 */
public class Terms {
	public enum TermsComplianceLevel { TERMS_COMPLIANCE_LEVEL_FULLY_COMPLIANT }

	/** The youngest age that may accept. */
	public static final int MINIMUM_AGE = 13;
	/** The top of the age seek bar, shown as velteno_ageOver30. */
	private static final int TOP_AGE = 30;

	private final Activity activity;
	private final String[] urls;

	Terms(final Activity activity, final TermsListener listener, final boolean withTerms, String[] urls, String appId) {
		this.activity = activity;
		this.urls = urls;
		// Keyed by appId, so each app id keeps its own acceptance.
		final SharedPreferences prefs = activity.getSharedPreferences("velteno_terms_" + appId, Context.MODE_PRIVATE);
		// Already accepted: no dialog and no listener call at all.
		if (prefs.getBoolean("accepted", false)) return;
		listener.ageVerificationPendingDialogDisplay();
		final Dialog dialog = new Dialog(activity, R.style.termstheme);
		dialog.setContentView(R.layout.terms);
		// Back cannot dismiss it; only a successful accept does.
		dialog.setCancelable(false);
		final SeekBar age = (SeekBar) dialog.findViewById(R.id.velteno_ageSeekBar);
		final TextView ageText = (TextView) dialog.findViewById(R.id.velteno_ageSeekBarText);
		age.setMax(TOP_AGE);
		age.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
				// Progress 30 shows the over-30 label and any lower value its number, e.g. 29
				// shows 29.
				ageText.setText(progress == TOP_AGE ? activity.getString(R.string.velteno_ageOver30) : String.valueOf(progress));
			}

			public void onStartTrackingTouch(SeekBar bar) {
			}

			public void onStopTrackingTouch(SeekBar bar) {
			}
		});
		Button accept = (Button) dialog.findViewById(R.id.velteno_acceptButton);
		Button decline = (Button) dialog.findViewById(R.id.velteno_declineButton);
		accept.setText(withTerms ? R.string.velteno_acceptButton : R.string.velteno_acceptButtonNoTerms);
		decline.setText(withTerms ? R.string.velteno_declineButton : R.string.velteno_declineButtonNoTerms);
		accept.setOnClickListener(v -> {
			// E.g. 12 shows the not-met message and keeps the dialog up; 13, or 30 meaning over
			// 30, accepts.
			if (age.getProgress() >= MINIMUM_AGE) {
				prefs.edit().putBoolean("accepted", true).apply();
				dialog.dismiss();
				listener.ageVerificationCriteriaMet();
			} else {
				info(R.string.velteno_criteriaNotMetDescription);
				listener.ageVerificationCriteriaNotMet();
			}
		});
		// Decline never dismisses, so the user stays on the dialog.
		decline.setOnClickListener(v -> info(withTerms ? R.string.velteno_declineErrorDescription : R.string.velteno_declineErrorDescriptionNoTerms));
		dialog.show();
	}

	private void info(int message) {
		final Dialog info = new Dialog(activity);
		info.setContentView(R.layout.info_dialog);
		((TextView) info.findViewById(R.id.velteno_dialogMessage)).setText(message);
		info.findViewById(R.id.velteno_dialogAcceptButton).setOnClickListener(v -> info.dismiss());
		info.show();
	}

	public Intent intentForTermsOfService() {
		return view(0, R.string.velteno_defaultTermsOfServiceUrl);
	}

	public Intent intentForPrivacyPolicy() {
		return view(1, R.string.velteno_defaultPrivacyPolicyUrl);
	}

	public Intent intentForEndUserLicenseAgreement() {
		return view(2, R.string.velteno_defaultEulaUrl);
	}

	private Intent view(int index, int defaultUrl) {
		// A non-null urls must hold at least three entries, in the order the intent methods use:
		// terms of service, privacy policy, EULA.
		return new Intent(Intent.ACTION_VIEW, Uri.parse(urls != null ? urls[index] : activity.getString(defaultUrl)));
	}
}
