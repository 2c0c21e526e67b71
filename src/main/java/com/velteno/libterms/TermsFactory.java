package com.velteno.libterms;

import android.app.Activity;

public class TermsFactory {
	/**
	 * withTerms picks the screen's wording with or without terms documents. urls are the terms of
	 * service, privacy policy and EULA addresses; null means the defaults in libterms' strings.
	 * appId names where the acceptance is stored.
	 */
	public static Terms getInstance(Activity activity, TermsListener listener, boolean withTerms,
			Terms.TermsComplianceLevel level, String[] urls, String appId) {
		return new Terms(activity, listener, withTerms, urls, appId);
	}
}
