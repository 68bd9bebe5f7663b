// Stand-in for the Google Analytics v3 Tracker: sends no hit anywhere.
package com.google.analytics.tracking.android;

import java.util.Map;

public class Tracker {
    public void send(Map<String, String> params) {
    }
}
