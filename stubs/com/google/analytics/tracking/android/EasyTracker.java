// Stand-in for Google Analytics v3 EasyTracker: one tracker per process; activity starts and
// stops are kept in memory ("start Name" / "stop Name").
package com.google.analytics.tracking.android;

import android.app.Activity;
import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class EasyTracker extends Tracker {
    private static EasyTracker instance;

    public final List<String> activities = new ArrayList<>();

    public static synchronized EasyTracker getInstance(Context context) {
        if (instance == null) {
            instance = new EasyTracker();
        }
        return instance;
    }

    public void activityStart(Activity activity) {
        activities.add("start " + activity.getClass().getSimpleName());
    }

    public void activityStop(Activity activity) {
        activities.add("stop " + activity.getClass().getSimpleName());
    }
}
