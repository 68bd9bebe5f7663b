// Stand-in for Fyber 8.x's SDK start (Fyber.with(appId, activity).withUserId(id).start()): no Fyber
// server; keeps the user the SDK was started for.
package com.fyber;

import android.app.Activity;

public class Fyber {
    public static String startedUserId;
    private String userId;

    public static Fyber with(String appId, Activity activity) {
        return new Fyber();
    }

    public Fyber withUserId(String userId) {
        this.userId = userId;
        return this;
    }

    public void start() {
        startedUserId = userId;
    }
}
