// Stand-in for Fyber 8.x's SDK start (Fyber.with(appId, activity).withUserId(id).start()): no Fyber
// server; keeps the app and user the SDK was started for.
package com.fyber;

import android.app.Activity;

public class Fyber {
    public static String startedAppId, startedUserId;
    private final String appId;
    private String userId;

    private Fyber(String appId) {
        this.appId = appId;
    }

    public static Fyber with(String appId, Activity activity) {
        return new Fyber(appId);
    }

    public Fyber withUserId(String userId) {
        this.userId = userId;
        return this;
    }

    public void start() {
        startedAppId = appId;
        startedUserId = userId;
    }
}
