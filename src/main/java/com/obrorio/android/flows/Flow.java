package com.obrorio.android.flows;

import com.obrorio.android.events.Event;

/**
 * One step of a flow sequence: opens one SDK screen when the FlowRunner triggers it.
 */
public abstract class Flow {
    protected final FlowConfig config;
    protected final Event event;
    private Runnable beforeTrigger;

    protected Flow(FlowConfig config, Event event) {
        this.config = config;
        this.event = event;
    }

    public void setBeforeTriggerRunnable(Runnable beforeTrigger) {
        this.beforeTrigger = beforeTrigger;
    }

    /**
     * Runs on the worker. Returns false when no screen will report its closing.
     */
    boolean trigger() {
        if (beforeTrigger != null) {
            beforeTrigger.run();
        }
        return open();
    }

    protected abstract boolean open();

    protected void opened() {
        event.notifyListenerOpenFlow(config.getHash());
        event.fireImpression();
    }
}
