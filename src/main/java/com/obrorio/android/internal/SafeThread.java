package com.obrorio.android.internal;

import com.obrorio.android.logger.Logger;

/**
 * A daemon thread that logs whatever its Runnable throws, so SDK background work never crashes the app.
 */
public class SafeThread extends Thread {
    public SafeThread(final Runnable r) {
        super(new Runnable() {
            @Override
            public void run() {
                try {
                    r.run();
                } catch (Throwable t) {
                    Logger.getRootLogger().createChildLogger(SafeThread.class).e(t);
                }
            }
        }, "ObrorioSafeThread");
        setDaemon(true);
    }
}
