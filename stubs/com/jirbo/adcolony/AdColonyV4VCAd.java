// Stand-in for the AdColony SDK 2.x V4VC ad (see AdColony.java): show() plays nothing; an available zone
// starts and finishes at once and gives the reward a test set for it.
package com.jirbo.adcolony;

public class AdColonyV4VCAd {
    private final String zoneId;
    private AdColonyAdListener listener;

    public AdColonyV4VCAd(String zoneId) {
        this.zoneId = zoneId;
    }

    public AdColonyV4VCAd withConfirmationDialog() {
        return this;
    }

    public AdColonyV4VCAd withResultsDialog() {
        return this;
    }

    public AdColonyV4VCAd withListener(AdColonyAdListener listener) {
        this.listener = listener;
        return this;
    }

    public void show() {
        boolean available = AdColony.isAvailable(zoneId);
        if (available && listener != null) listener.onAdColonyAdStarted(this);
        if (available) AdColony.reward(zoneId);
        if (listener != null) listener.onAdColonyAdAttemptFinished(this);
    }
}
