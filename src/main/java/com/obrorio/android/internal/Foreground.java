/*
 * Tracks whether any of the app's activities is started by counting start and stop callbacks, and
 * notifies listeners when the count leaves or returns to zero. The constructor registers the
 * object on the Application, so it only counts activities started after it is built.
 */
package com.obrorio.android.internal;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Reports app foreground/background transitions from the activity lifecycle callbacks (main thread).
 */
public class Foreground implements Application.ActivityLifecycleCallbacks {
    public interface Listener {
        void onBecameForeground();

        void onBecameBackground();
    }

    /**
     * A copy-on-write list lets listeners be added while a callback loop is iterating.
     */
    private final List<Listener> listeners = new CopyOnWriteArrayList<Listener>();
    private int started;

    public Foreground(Context ctx) {
        ((Application) ctx.getApplicationContext()).registerActivityLifecycleCallbacks(this);
    }

    public void addListener(Listener l) {
        listeners.add(l);
    }

    @Override
    public void onActivityStarted(Activity activity) {
        // Example: A starts (0 to 1, foreground), B starts (2), A stops (1), B stops (0,
        // background).
        if (started++ == 0) {
            for (Listener l : listeners) {
                l.onBecameForeground();
            }
        }
    }

    @Override
    public void onActivityStopped(Activity activity) {
        // A stop with no counted start, such as one for an activity started before registration,
        // leaves the count at zero and notifies no one.
        if (started > 0 && --started == 0) {
            for (Listener l : listeners) {
                l.onBecameBackground();
            }
        }
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }
}
