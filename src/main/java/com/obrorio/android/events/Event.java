/*
 * Represents a named trigger that decides, through a brain calculation and a flow runner, whether
 * a flow can be shown, and then runs it, optionally with a reward flow before it, after it or in
 * its place. init serializes the caller's info, links the brain, URL manager, runner and a
 * subordinate reward event, then setConfig stores a cloned config and clears the cached flow
 * config. isAvailable recomputes that cache when it is absent or past its TTL. fire posts its work
 * to the Obrorio thread and races it against a 750 ms main-thread timer, so the listener hears
 * onUnavailable at most once per call. touchpointInfo and the firing state are guarded by the
 * instance lock because the timer runs on the main looper.
 */
package com.obrorio.android.events;

import android.os.Handler;
import android.os.Looper;

import com.obrorio.android.TouchpointInfo;
import com.obrorio.android.brain.Brain;
import com.obrorio.android.configuration.DummyJson;
import com.obrorio.android.configuration.UrlConfig;
import com.obrorio.android.downloader.HttpClient;
import com.obrorio.android.downloader.HttpClientBase;
import com.obrorio.android.flows.Flow;
import com.obrorio.android.flows.FlowConfig;
import com.obrorio.android.flows.FlowRunner;
import com.obrorio.android.flows.FlowRunner.State;
import com.obrorio.android.internal.ObrorioThread;
import com.obrorio.android.internal.Utils;
import com.obrorio.android.logger.Logger;
import com.obrorio.android.rewards.RewardEvent;
import com.obrorio.android.rewards.RewardsManager;
import com.obrorio.android.services.UrlManager;

import java.lang.ref.WeakReference;
import java.util.Date;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Class which describes the current event and defines behavior
 */
public class Event {

    /**
     * TTL in seconds for the NOT_AVAILABLE sentinel; isAvailable multiplies TTL by 1000, so a
     * negative brain answer is asked again after 10 s.
     */
    private static final int NOT_AVAILABLE_TIMEOUT = 10;

    // Firing states
    private static final int firingStateBlockerFired = 1;
    /**
     * Started is the state each fire() call begins in; BlockerFired means onUnavailable was sent
     * or firing was abandoned, so neither the timer nor the worker reports again; Firing means the
     * worker went on to open flows, which stops the timer from reporting.
     */
    private static final int firingStateStarted = 2;
    private static final int firingStateFiring = 3;

    /**
     * Sentinel compared by identity: it marks "brain answered no" and is cached for its TTL, while
     * null means "not computed yet" and is recomputed on the next isAvailable.
     */
    private final static FlowConfig NOT_AVAILABLE = new FlowConfig(null);

    static {
        NOT_AVAILABLE.setTtl(NOT_AVAILABLE_TIMEOUT);
    }

    /**
     * shouldOpen can veto a fire, onClosed follows the end of the flow sequence, onUnavailable
     * reports a fire that cannot or did not open in time, and openFlow is reached through
     * notifyListenerOpenFlow.
     */
    public interface EventListener {
        boolean shouldOpen(Event event);
        void onClosed(Event event);
        void onUnavailable(Event event);
        void openFlow(Event event, String flowHash);
    }

    private String eventName;
    /**
     * Start point of the TTL window; reset on every setCurrentFlowConfig call, including null and
     * the sentinel.
     */
    private Date currentFlowLastUpdatedTs = new Date();
    private Brain brain;
    UrlManager urlManager;
    // Events launch flows
    FlowRunner flowRunner;
    protected EventConfig config;
    protected Logger logger;
    protected FlowConfig currentFlowConfig;
    /**
     * Serialized info passed to the brain; stays "{}" when init receives null info.
     */
    private String jsonStringInfo = "{}";
    EventListener eventListener;
    /**
     * Records whether a reward flow is already part of the running sequence, so the completion
     * callback does not append a second one.
     */
    boolean rewardFlowScheduled = false;
    Event rewardEvent;
    /**
     * Bound to the main looper; it runs the 750 ms blocker timer in fire.
     */
    private Handler handler = new Handler(Looper.getMainLooper());
    private TouchpointInfo touchpointInfo;
    private String fullName;
    /**
     * Held weakly so the event does not keep its parent alive; getParent returns null once it is
     * collected.
     */
    private WeakReference<Object> parent;

    /**
     * @param eventName - name of the event
     * @param eventListener - listener of the event calls
     */
    public Event(String eventName, EventListener eventListener) {
        this.eventName = eventName;
        this.fullName = eventName;
        this.eventListener = eventListener;
        // The logger tag includes fullName and this object's toString; init rebuilds it when
        // fullName gains a suffix.
        this.logger = Logger.getRootLogger().createChildLogger("Event[" + fullName + ":" + this + "]");

        logger.d("created event " + getFullName());
    }

    /**
     * Initialize event, set properties
     *
     * @param info
     * @param brain
     * @param urlManager
     * @param flowRunner
     * @param config
     * @param rewardsManager
     */
    @SuppressWarnings("unchecked")
    public void init(Map<String, Object> info, Brain brain, UrlManager urlManager, FlowRunner flowRunner,
                     EventConfig config, RewardsManager rewardsManager) {
        getObrorioThread().check();
        logger.v("init", eventName);
        // For these UI events the "name" entry becomes a suffix, e.g. "button_clicked" with name
        // "buy" gives "button_clicked_buy", and a missing name gives "button_clicked_UNDEFINED";
        // this happens only when info is non-null.
        boolean isUiEvent = "button_clicked".equals(eventName) || "show_ui".equals(eventName)
                || "hide_ui".equals(eventName);
        if (info != null) {
            JSONObject tmpInfo = new JSONObject();
            for (Map.Entry<String, Object> entry : info.entrySet()) {
                try {
                    logger.v("info[" + entry.getKey() + "]", entry.getValue());
                    // An entry that put rejects is logged and skipped; the other entries are still
                    // kept.
                    tmpInfo.put(entry.getKey(), entry.getValue());
                } catch (JSONException e) {
                    logger.e(e);
                }
            }
            if (isUiEvent) {
                Object subNameValue = info.get("name");
                if (subNameValue != null) {
                    fullName += "_" + subNameValue.toString();
                } else {
                    fullName += "_UNDEFINED";
                    logger.w("cannot define subname");
                }
            }
            logger.v("fullName", fullName);
            // Rebuilt so later log lines carry the suffixed full name.
            logger = Logger.getRootLogger().createChildLogger("Event[" + fullName + ":" + this + "]");
            jsonStringInfo = tmpInfo.toString();
        }

        this.brain = brain;
        this.urlManager = urlManager;
        this.flowRunner = flowRunner;

        if (rewardsManager != null) {
            // Without a rewards manager there is no subordinate event, and generateFlowsSequence
            // logs an error unless this is itself a RewardEvent.
            rewardEvent = rewardsManager.createSubordinateRewardEvent(eventName, info, brain, eventListener);
        }

        // Applied last; a changed config clears the cached flow config so the next isAvailable
        // consults the brain.
        setConfig(config);
    }

    public ObrorioThread getObrorioThread() {
        return ObrorioThread.getInstance();
    }

    /**
     * Set event config
     *
     * @param config
     */
    public void setConfig(EventConfig config) {
        getObrorioThread().check();

        logger.d("set config");
        if (config == null) {
            logger.d("nothing to do, keep " + this.config);
        } else if (!config.equals(this.config)) {
            this.config = config.cloneConfig();

            invalidate("setConfig");
        } else {
            logger.d("nothing to do(2), keep " + this.config);
        }
    }

    /**
     * Invalidate all current stored data in event
     * @param reason
     */
    public void invalidate(String reason) {
        logger.d("invalidate: " + reason);
        // Null means "not computed", so the next isAvailable call recalculates.
        setCurrentFlowConfig(null);
    }

    /**
     * Return name of the event
     * @return The event type eventName.
     */
    public String getName() {
        return eventName;
    }

    /**
     * Set config about current flow to be used in plugins (brain)
     *
     * @param flowConfig
     */
    protected void setCurrentFlowConfig(FlowConfig flowConfig) {
        getObrorioThread().check();

        currentFlowConfig = flowConfig;
        currentFlowLastUpdatedTs = new Date();

        synchronized (this) {
            // Null for a null config, the sentinel, or a flow config without touchpoint data;
            // otherwise a new TouchpointInfo is built. Written under the lock that
            // getTouchpointInfo also takes.
            touchpointInfo = (flowConfig == null || flowConfig == NOT_AVAILABLE) ? null : ((flowConfig.getTouchpointInfo() == null) ? null
                            : new TouchpointInfo(flowConfig.getTouchpointInfo()));
            if (touchpointInfo != null) {
                logger.d("updating touchpointInfo " + touchpointInfo.getMap());
            }
        }
    }

    /**
     * Ask brain to calculate the current flow
     */
    private void updateCurrentFlow() {
        getObrorioThread().check();

        logger.d("updating current flow");
        // A missing config or a brain that is not ready leaves the cache null so it is retried on
        // the next isAvailable; a ready brain yields either the sentinel or a factory-built flow
        // config.
        if (config == null) {
            logger.d("no config provided, no flow factory, skip");
            setCurrentFlowConfig(null);
        } else if (brain.isReady()) {
            JSONObject flowsDescription = brain.calculateCurrentFlow(eventName, jsonStringInfo);
            logger.d("the brain returned the result");

            // A result with an "error" key is treated like null, e.g. {"error":"x"} caches
            // NOT_AVAILABLE for 10 s.
            if (flowsDescription != null && flowsDescription.has("error")) {
                logger.d("error: " + flowsDescription.optString("error"));
                flowsDescription = null;
            }
            if (flowsDescription == null) {
                logger.d("some error, no current flow, not available");
                setCurrentFlowConfig(NOT_AVAILABLE);
            } else {
                setCurrentFlowConfig(config.getFlowFactory().createFlowConfig(new DummyJson(flowsDescription)));
                logger.d("current flow is updated");
            }
        } else {
            logger.d("brain is not ready yet, calculate later");
            setCurrentFlowConfig(null);
        }
    }

    /**
     * Check the event behavior I.e. if brain answered that the flow is available and the current flow is
     * downloaded and available, then return true otherwise - false
     */
    public boolean isAvailable() {
        getObrorioThread().check();

        if (currentFlowConfig == null) {
            logger.d("isAvailable - recalculate");
            updateCurrentFlow();
        } else {
            int ttl = currentFlowConfig.getTtl();
            // Strict comparison with TTL in seconds: with ttl 10 and an update at 1000 ms, a check
            // at 11001 ms recalculates and one at 11000 ms does not.
            if (new Date().getTime() > ttl * 1000L + currentFlowLastUpdatedTs.getTime()) {
                logger.d("isAvailable - expired, recalculate");
                updateCurrentFlow();
            }
        }
        // All three must hold: the runner is Available, a flow config was computed, and it is not
        // the sentinel; a brain that is not ready therefore gives false.
        boolean flowRunnerCheck = flowRunner.getState() == State.Available;
        boolean currentFlowCheck = currentFlowConfig != null;
        boolean flowAvailableCheck = currentFlowConfig != NOT_AVAILABLE;

        boolean isAvailable = flowRunnerCheck && currentFlowCheck && flowAvailableCheck;

        logger.d("isAvailable " + (isAvailable ? "YES" : "NO"));
        if (!isAvailable) {
            logger.v("flowRunnerCheck", flowRunnerCheck);
            logger.v("currentFlowCheck", currentFlowCheck);
            logger.v("flowAvailableCheck", flowAvailableCheck);
        }
        return (flowRunnerCheck && currentFlowCheck && flowAvailableCheck);
    }

    /**
     * Fire event if it requires something. Prepare flowsList with flows to be launched. Here we process rewards scheme
     */
    public void fire() {
        logger.d("Event.fire! - " + fullName + (touchpointInfo != null ? " touchpointInfo " + touchpointInfo.getMap() : "no tpinfo"));

        // Shared between the timer and the worker; each check-then-set runs under the Event.this
        // lock so only one side claims the report.
        final AtomicInteger firingState = new AtomicInteger(firingStateStarted);
        // If the worker has not left Started within 750 ms, e.g. because the Obrorio thread is
        // busy, the listener gets onUnavailable and the worker later returns early.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                synchronized (Event.this) {
                    // Still haven't picked up due to busy event
                    if (firingState.get() == firingStateStarted) {
                        firingState.set(firingStateBlockerFired);
                        eventListener.onUnavailable(Event.this);
                    }
                }
            }
        }, 750);
        getObrorioThread().post(new Runnable() {
            @Override
            public void run() {
                if (config != null) {
                    // Counted for every processed fire, including unavailable ones.
                    config.incrementFireCounter();
                }

                if (!isAvailable()) {
                    logger.d("not available");
                    synchronized (Event.this) {
                        // The timer has already reported, so a second onUnavailable is skipped.
                        if (firingState.get() == firingStateBlockerFired) {
                            return;
                        }
                        firingState.set(firingStateBlockerFired);
                    }
                    eventListener.onUnavailable(Event.this);
                } else {
                    synchronized (Event.this) {
                        if (firingState.get() == firingStateBlockerFired) {
                            return;
                        }
                        // Moving to Firing stops the timer from reporting.
                        firingState.set(firingStateFiring);
                    }

                    if (!eventListener.shouldOpen(Event.this)) {
                        logger.d("cancelled");
                        // Set outside the lock; the timer already does nothing because the state
                        // is no longer Started.
                        firingState.set(firingStateBlockerFired);
                    } else {
                        rewardFlowScheduled = false;
                        Flow currentFlow = createCurrentFlow();
                        if (currentFlow == null) {
                            logger.d("unable to instantiate the flow");
                            firingState.set(firingStateBlockerFired);
                        } else {
                            Flow[] flows = generateFlowsSequence(currentFlow);
                            // True when two flows are queued (Before or After with an available
                            // reward) or one flow that is not currentFlow (Replace), e.g. Replace
                            // gives [rewardFlow] and sets it true.
                            rewardFlowScheduled = flows.length == 2;

                            if (flows.length == 1 && currentFlow != flows[0]) {
                                rewardFlowScheduled = true;
                            }
                            // On completion, After mode with no reward queued appends the reward
                            // flow if the reward event is available now and marks it scheduled, so
                            // the next completion reaches onClosed.
                            flowRunner.fire(Event.this, flows, new Runnable() {
                                @Override
                                public void run() {
                                    getObrorioThread().check();
                                    if (config.getRewardMode() == EventConfig.RewardMode.After && !rewardFlowScheduled && rewardEvent != null && rewardEvent.isAvailable()) {
                                        flowRunner.addFlow(rewardEvent.createCurrentFlow());
                                        rewardFlowScheduled = true;
                                    } else {
                                        eventListener.onClosed(Event.this);
                                    }
                                }
                            });
                        }
                    }
                }
            }
        });
    }

    /**
     * @brief Instantiate flow based on current flow configuration
     * @return
     */
    protected Flow createCurrentFlow() {
        getObrorioThread().check();

        Flow currentFlow = null;
        logger.d("createCurrentFlow");
        if (config == null) {
            logger.d("no config");
        } else if (currentFlowConfig == null) {
            logger.d("no current flow");
        } else {
            // Uses the cached config without recalculating, so callers run isAvailable first, as
            // fire does.
            currentFlow = config.getFlowFactory().createFlow(currentFlowConfig, flowRunner, this);
        }
        return currentFlow;
    }

    /**
     * Generate array of flows to be granted. Take into account reward mode and rewards event
     *
     * @param currentFlow
     */
    final Flow[] generateFlowsSequence(Flow currentFlow) {
        getObrorioThread().check();

        Flow[] flowsList;
        // Each branch asks the reward event's isAvailable, which may recalculate its own flow.
        // Before gives [reward, current], After gives [current, reward], Replace gives [reward];
        // without an available reward each gives [current].
        if (rewardEvent != null) {
            logger.v("rewardMode", config.getRewardMode());
            switch (config.getRewardMode()) {
                case Before:
                    flowsList = rewardEvent.isAvailable() ? new Flow[]{rewardEvent.createCurrentFlow(), currentFlow}
                            : new Flow[]{currentFlow};
                    break;
                case Replace:
                    flowsList = rewardEvent.isAvailable() ? new Flow[]{rewardEvent.createCurrentFlow()}
                            : new Flow[]{currentFlow};
                    break;
                case NoRewards:
                case Unknown:
                    flowsList = new Flow[]{currentFlow};
                    break;
                case After:
                    flowsList = rewardEvent.isAvailable() ?
                            new Flow[]{currentFlow, rewardEvent.createCurrentFlow()}
                            : new Flow[]{currentFlow};
                    break;
                default:
                    logger.e("unknown reward mode " + config.getRewardMode());
                    flowsList = new Flow[]{currentFlow};
                    break;
            }
        } else {
            // A RewardEvent has no subordinate reward event, so a single flow is expected and no
            // error is logged.
            if (this instanceof RewardEvent) {
                flowsList = new Flow[]{currentFlow};
            } else {
                logger.e("unexpected behavior: no reward event");
                flowsList = new Flow[]{currentFlow};
            }
        }
        return flowsList;
    }

    /**
     * Synchronized to pair with the write in setCurrentFlowConfig.
     */
    public synchronized TouchpointInfo getTouchpointInfo() {
        logger.d("touchpointInfo " + (touchpointInfo != null ? " touchpointInfo " + touchpointInfo.getMap() : "no tpinfo"));
        return touchpointInfo;
    }

    /**
     * Reads the cache on the Obrorio thread, then sends the GET on a new thread so neither that
     * thread nor the caller blocks; it returns quietly with no cached config or impression URL.
     */
    public void fireImpression() {
        getObrorioThread().post(new Runnable() {
            @Override
            public void run() {
                if (currentFlowConfig == null) {
                    return;
                }
                final UrlConfig impressionUrlConfig = currentFlowConfig.getImpressionUrlConfig();
                if (impressionUrlConfig == null) {
                    return;
                }
                final String impressionUrlStr = urlManager.buildUrl(impressionUrlConfig);
                if (!impressionUrlStr.isEmpty()) {
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                HttpClient client = new HttpClientBase();
                                // The response stream is closed at once; only the status code is
                                // used, and a 2xx or 3xx is logged as success while other codes
                                // stay silent.
                                Utils.safeClose(client.get(impressionUrlStr));
                                int responseCode = client.getResponseCode();

                                if (responseCode >= 200 && responseCode < 400) {
                                    logger.d("Successfully fired impression to " + impressionUrlStr);
                                }
                            } catch (Exception ex) {
                                // Failures are logged once and not retried.
                                logger.d("Impression firing failed (url: " + impressionUrlStr + ")");
                                logger.e(ex);
                            }
                        }
                    }).start();
                } else {
                    logger.d("Impression firing failed: no impression url found");
                }
            }
        });
    }

    public void notifyListenerOpenFlow(String responseFlowHash) {
        eventListener.openFlow(this, responseFlowHash);
    }

    public String getFullName() {
        return fullName;
    }

    public void setParent(Object parent) {
        this.parent = new WeakReference<Object>(parent);
    }

    public Object getParent() {
        return (parent == null) ? null : parent.get();
    }
}
