// Stand-in for the AdColony SDK 2.x ad availability listener (see AdColony.java).
package com.jirbo.adcolony;

public interface AdColonyAdAvailabilityListener {
    void onAdColonyAdAvailabilityChange(boolean available, String zoneId);
}
