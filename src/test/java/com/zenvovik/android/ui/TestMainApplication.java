package com.zenvovik.android.ui;

import java.lang.reflect.Method;

// Robolectric runs this in place of MainApplication: a new Application per test in one process, while Parse
// allows one set-up per process, so its plugins are reset first.
public class TestMainApplication extends MainApplication {
    @Override
    public void onCreate() {
        try {
            Method reset = Class.forName("com.parse.ParsePlugins").getDeclaredMethod("reset");
            reset.setAccessible(true);
            reset.invoke(null);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
        super.onCreate();
    }
}
