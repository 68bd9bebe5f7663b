/*
 * A single daemon worker thread that runs posted Runnables in order of due time. Posts go into a
 * list kept sorted under the object's lock. run waits on that lock until the first task is due,
 * then runs it outside the lock so the task can post more. check lets callers insist they are on
 * the worker once it has started, and reset stops the old worker by queuing a quit task.
 */
package com.obrorio.android.internal;

import com.obrorio.android.logger.Logger;

import java.util.Date;
import java.util.Iterator;
import java.util.LinkedList;

/**
 * The SDK's single worker thread. Posts made before it starts are kept and run once it starts.
 */
public final class ObrorioThread implements Runnable {
    private static ObrorioThread instance;

    private final LinkedList<Object[]> tasks = new LinkedList<Object[]>(); // {Runnable, Long dueMs}, sorted by due time
    private final Logger logger = Logger.getRootLogger().createChildLogger(this);
    private Thread thread;
    private boolean quit;

    public static synchronized ObrorioThread getInstance() {
        if (instance == null) {
            instance = new ObrorioThread();
        }
        return instance;
    }

    /**
     * Drops the instance; a running worker stops after the tasks posted so far.
     */
    public static void reset() {
        ObrorioThread old;
        synchronized (ObrorioThread.class) {
            old = instance;
            instance = null;
        }
        if (old != null) {
            old.quit();
        }
    }

    public synchronized void start() {
        if (thread == null) {
            thread = new Thread(this, "ObrorioThread");
            thread.setDaemon(true);
            thread.start();
        }
    }

    private void quit() {
        // The quit task is due now, so tasks already due still run before it, and tasks with later
        // due times are never run.
        post(new Runnable() {
            @Override
            public void run() {
                quit = true;
            }
        });
        Thread t;
        synchronized (this) {
            t = thread;
        }
        // The join is skipped when reset runs on the worker itself, which would otherwise wait for
        // its own end, and the wait is capped at five seconds. If the thread never started, the
        // quit task never runs.
        if (t != null && t != Thread.currentThread()) {
            try {
                t.join(5000);
            } catch (InterruptedException e) {
                logger.e(e);
            }
        }
    }

    /**
     * Before start there is no thread, so check passes on any thread.
     */
    public void check() {
        Thread t = thread;
        if (t != null && t != Thread.currentThread()) {
            throw new IllegalStateException("called on " + Thread.currentThread().getName() + ", not on " + t.getName());
        }
    }

    public void post(Runnable r) {
        postDelayed(r, 0);
    }

    public synchronized void postDelayed(Runnable r, long delayMs) {
        long due = new Date().getTime() + delayMs;
        // The new task goes after every task due at or before it, so equal due times run in
        // posting order. For example, dues [100, 200] plus a new 200 give index 2.
        int i = 0;
        for (Object[] task : tasks) {
            if ((Long) task[1] > due) {
                break;
            }
            i++;
        }
        tasks.add(i, new Object[]{r, due});
        // notifyAll wakes the worker so it recomputes its wait in case the new task is now first.
        notifyAll();
    }

    public synchronized void removeCallback(Runnable r) {
        for (Iterator<Object[]> it = tasks.iterator(); it.hasNext(); ) {
            // Tasks are matched by identity, and every queued copy of the Runnable is removed.
            if (it.next()[0] == r) {
                it.remove();
            }
        }
    }

    @Override
    public void run() {
        while (true) {
            Runnable r;
            synchronized (this) {
                if (quit) {
                    return;
                }
                long wait = tasks.isEmpty() ? 0 : (Long) tasks.getFirst()[1] - new Date().getTime();
                if (tasks.isEmpty() || wait > 0) {
                    try {
                        // wait(0) blocks until a post notifies.
                        wait(tasks.isEmpty() ? 0 : wait);
                    } catch (InterruptedException e) {
                        return;
                    }
                    continue;
                }
                r = (Runnable) tasks.removeFirst()[0];
            }
            try {
                r.run();
            } catch (Throwable t) {
                logger.e(t);
            }
        }
    }
}
