/*
 * Callback contract for an AdColony ad starting and finishing its attempt.
 */
package com.obrorio.android.adcolony;

interface AdColonyAdListenerWrapper {
	void onAdColonyAdStarted(AdColonyV4VAdWrapper ad);

	void onAdColonyAdAttemptFinished(AdColonyV4VAdWrapper ad);
}
