/*
 * Logs the milliseconds between start and end through a logger named for the owner class. Calling
 * end without start measures from the epoch, because startMs begins at zero.
 */
package com.obrorio.android.internal;

import com.obrorio.android.logger.Logger;

import java.util.Date;

/**
 * Times a code section and logs its duration.
 */
public class Profiler {
    private final Logger logger;
    private final String section;
    private long startMs;

    public Profiler(Class<?> owner, String section) {
        this.logger = Logger.getRootLogger().createChildLogger(owner);
        this.section = section;
    }

    public void start() {
        startMs = new Date().getTime();
    }

    public void end() {
        logger.d(section + " took " + (new Date().getTime() - startMs) + " ms");
    }
}
