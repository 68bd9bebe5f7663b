/*
 * Callback contract reporting when an ad zone gains or loses availability.
 */
package com.obrorio.android.adcolony;

interface AdColonyAdAvailabilityListenerWrapper {
	void onAdColonyAdAvailabilityChange(boolean available, String zoneId);
}
