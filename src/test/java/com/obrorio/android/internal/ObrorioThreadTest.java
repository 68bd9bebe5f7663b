/*
 * Checks that ObrorioThread, the one worker handed out by getInstance and cleared by reset, holds
 * work posted before start and then runs plain posts in posting order, delayed posts after them,
 * and never runs a callback removed before it was due. It also expects check to pass on the worker
 * and to throw IllegalStateException on any other thread.
 */
package com.obrorio.android.internal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class ObrorioThreadTest {

    @Test
    public void runsPostsInOrderAndDelayedPostsLater() throws Exception {
        // Reset before and after so no worker left by another test is reused or leaks into the
        // next.
        ObrorioThread.reset();
        final ObrorioThread worker = ObrorioThread.getInstance();
        final List<String> ran = new CopyOnWriteArrayList<String>();
        final CountDownLatch done = new CountDownLatch(1);
        Runnable removed = new Runnable() {
            public void run() {
                ran.add("removed");
            }
        };
        worker.postDelayed(new Runnable() {
            public void run() {
                ran.add("delayed");
                done.countDown();
            }
        }, 200);
        // This 100 ms post is removed before start, so "removed" must not appear in the result.
        worker.postDelayed(removed, 100);
        for (int i = 0; i < 3; i++) {
            final String name = "p" + i;
            worker.post(new Runnable() {
                public void run() {
                    // Calling check inside each post asserts that these run on the worker; a throw
                    // there would leave the name out of ran.
                    worker.check();
                    ran.add(name);
                }
            });
        }
        worker.removeCallback(removed);
        worker.start();
        assertTrue(done.await(5, TimeUnit.SECONDS));
        // Only the delayed post counts down the latch, so once await returns it has run; the three
        // plain posts come first although they were posted after both delayed ones.
        assertEquals("[p0, p1, p2, delayed]", ran.toString());
        try {
            worker.check();
            throw new AssertionError("check passed off the worker");
        } catch (IllegalStateException expected) {
        }
        ObrorioThread.reset();
    }
}
