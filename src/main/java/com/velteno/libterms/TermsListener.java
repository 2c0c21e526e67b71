package com.velteno.libterms;

/**
 * Told what the age check at first start comes to.
 */
public interface TermsListener {
	void ageVerificationPendingDialogDisplay();

	void ageVerificationCriteriaMet();

	void ageVerificationCriteriaNotMet();
}
