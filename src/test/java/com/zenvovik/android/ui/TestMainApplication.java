package com.zenvovik.android.ui;

import java.lang.reflect.Method;

/** MainApplication as the tests' host: Robolectric makes one per test in one JVM, and Parse starts only once. */
public class TestMainApplication extends MainApplication {

    @Override
    public void onCreate() {
        try {
            // Resets Parse's static plugins left by the previous test's application, so
            // super.onCreate() may start Parse again.
            Method reset = Class.forName("com.parse.ParsePlugins").getDeclaredMethod("reset");
            reset.setAccessible(true);
            reset.invoke(null);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        super.onCreate();
    }
}
