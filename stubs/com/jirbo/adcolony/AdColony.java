// Stand-in for the AdColony SDK 2.x static API that com.obrorio.android.adcolony loads by reflection.
// It shows no ad: zone availability and the reward an ad gives are what a test sets through
// setZoneAvailable and setReward.
package com.jirbo.adcolony;

import android.app.Activity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AdColony {
    static final List<AdColonyV4VCListener> v4vcListeners = new ArrayList<AdColonyV4VCListener>();
    static final List<AdColonyAdAvailabilityListener> availabilityListeners = new ArrayList<AdColonyAdAvailabilityListener>();
    static final Map<String, Boolean> zones = new HashMap<String, Boolean>();
    static final Map<String, AdColonyV4VCReward> rewards = new HashMap<String, AdColonyV4VCReward>();

    /**
     * Ignores the app id and options and adds each new zone as unavailable, whereas the AdColony
     * SDK contacts its server for the zones' ads.
     */
    public static synchronized void configure(Activity activity, String clientOptions, String appId, String... zoneIds) {
        for (String zoneId : zoneIds) {
            if (!zones.containsKey(zoneId)) zones.put(zoneId, false);
        }
    }

    /**
     * Empty here, whereas the AdColony SDK uses pause and resume to learn when the app's activity
     * leaves and returns.
     */
    public static void pause() {
    }

    public static void resume(Activity activity) {
    }

    public static synchronized void addV4VCListener(AdColonyV4VCListener listener) {
        v4vcListeners.add(listener);
    }

    public static synchronized void addAdAvailabilityListener(AdColonyAdAvailabilityListener listener) {
        availabilityListeners.add(listener);
    }

    public static synchronized String statusForZone(String zoneId) {
        Boolean available = zones.get(zoneId);
        return available == null ? "unknown" : available ? "active" : "off";
    }

    public static void setCustomID(String id) {
    }

    public static void setZoneAvailable(String zoneId, boolean available) {
        List<AdColonyAdAvailabilityListener> listeners;
        synchronized (AdColony.class) {
            zones.put(zoneId, available);
            listeners = new ArrayList<AdColonyAdAvailabilityListener>(availabilityListeners);
        }
        for (AdColonyAdAvailabilityListener l : listeners) {
            l.onAdColonyAdAvailabilityChange(available, zoneId);
        }
    }

    public static synchronized void setReward(String zoneId, String name, int amount) {
        rewards.put(zoneId, new AdColonyV4VCReward(name, amount));
    }

    static synchronized boolean isAvailable(String zoneId) {
        return Boolean.TRUE.equals(zones.get(zoneId));
    }

    static void reward(String zoneId) {
        List<AdColonyV4VCListener> listeners;
        AdColonyV4VCReward reward;
        synchronized (AdColony.class) {
            reward = rewards.get(zoneId);
            listeners = new ArrayList<AdColonyV4VCListener>(v4vcListeners);
        }
        if (reward == null) return;
        for (AdColonyV4VCListener l : listeners) {
            l.onAdColonyV4VCReward(reward);
        }
    }
}
