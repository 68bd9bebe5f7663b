/*
 * Runs a queue of flows one at a time on the SDK worker thread. fire appends a batch and stores a
 * completion callback, then next opens queued flows until one's trigger returns true, and
 * onScreenClosed moves on to the following flow. When the queue runs dry, the runner goes back to
 * Available and runs the stored callback.
 */
package com.obrorio.android.flows;

import com.obrorio.android.events.Event;
import com.obrorio.android.internal.ObrorioThread;
import com.obrorio.android.logger.Logger;

import java.util.Arrays;
import java.util.LinkedList;

/**
 * Runs the flows of one fire in turn on the worker; a flow ends when its screen closes
 * (UiControllerBufferedDecorator tells it).
 */
public class FlowRunner {

    public enum State {
        Available,
        Running
    }

    private final Logger logger = Logger.getRootLogger().createChildLogger(this);
    private final LinkedList<Flow> queue = new LinkedList<Flow>();
    private State state = State.Available;
    private Flow current;
    private Runnable onFinished;

    public State getState() {
        return state;
    }

    public void fire(Event event, Flow[] flows, Runnable onFinished) {
        ObrorioThread.getInstance().check();
        logger.d("fire " + event.getFullName() + ", flows " + flows.length);
        state = State.Running;
        this.onFinished = onFinished;
        queue.addAll(Arrays.asList(flows));
        next();
    }

    public void addFlow(Flow flow) {
        ObrorioThread.getInstance().check();
        queue.add(flow);
        if (state == State.Available) {
            state = State.Running;
            next();
        }
    }

    public void onScreenClosed() {
        ObrorioThread.getInstance().check();
        // A close with no current flow is ignored, so an extra close cannot skip a queued flow.
        if (current != null) {
            current = null;
            next();
        }
    }

    /**
     * Flows whose trigger returns false are dropped without waiting: with queue [A, B], A false
     * and B true, B becomes current. On an empty queue the stored callback runs at once.
     */
    private void next() {
        while (!queue.isEmpty()) {
            current = queue.poll();
            if (current.trigger()) {
                return;
            }
            logger.d("flow not opened, skip");
        }
        current = null;
        state = State.Available;
        onFinished.run();
    }
}
