/*
 * Creates reward events and keeps the rewards completion-id sets, stored in the SDK config scope,
 * in step with bus announcements. gotMessage records announced ids and, for forced ones, clears
 * their issued and ignored marks. Each reward event runs issueAnnounced just before its flow
 * triggers, turning announced ids into issued ones. Events are held weakly so setConfig can push a
 * new config to those still alive, and every change is followed by a save of the SDK scope.
 */
package com.obrorio.android.rewards;

import com.obrorio.android.brain.Brain;
import com.obrorio.android.configuration.Configuration;
import com.obrorio.android.events.Event;
import com.obrorio.android.flows.FlowRunner;
import com.obrorio.android.internal.ObrorioThread;
import com.obrorio.android.logger.Logger;
import com.obrorio.android.services.Router;
import com.obrorio.android.services.UrlManager;

import java.lang.ref.WeakReference;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Map;
import java.util.Set;

/**
 * Owns the "rewards" event and each event's subordinate reward event. Follows the rewards_available
 * announcements from the bus and keeps the completion ids in the SDK scope: announced ones become
 * issued when a reward flow is about to be shown; a forced announcement enqueues an id again.
 */
public class RewardsManager implements ComBusRewardAnnouncementMsg.Delegate {
    private final Logger logger = Logger.getRootLogger().createChildLogger(this);
    private final LinkedList<WeakReference<Event>> events = new LinkedList<WeakReference<Event>>();
    private final Configuration configuration;
    private final RewardEventConfig completionIds;
    private final UrlManager urlManager;
    private final FlowRunner flowRunner;
    private final Event rewardsEvent;
    private RewardEventConfig config;

    /**
     * Example: announced {1, 2, 3}, issued {1}, ignored {2}; only 3 is added to issued.
     */
    private final Runnable issueAnnounced = new Runnable() {
        @Override
        public void run() {
            Set<Long> issued = completionIds.getIssuedCompletionIds();
            Set<Long> ignored = completionIds.getIgnoredCompletionIds();
            for (Long id : completionIds.getAnnouncedCompletionIds()) {
                if (!issued.contains(id) && !ignored.contains(id)) {
                    logger.d("issue " + id);
                    completionIds.addIssuedCompletionId(id);
                }
            }
            configuration.save(Configuration.Scope.SDK_CONFIG);
        }
    };

    public RewardsManager(Router router, Configuration configuration, UrlManager urlManager, Brain brain,
                          FlowRunner flowRunner, Event.EventListener listener) {
        ObrorioThread.getInstance().check();
        this.configuration = configuration;
        this.urlManager = urlManager;
        this.flowRunner = flowRunner;
        // The ids are read from the rewards event's entry under "events" in the SDK scope, with
        // "{}" used when either level is missing. This is separate from the config later passed to
        // setConfig.
        this.completionIds = new RewardEventConfig(configuration.getScope(Configuration.Scope.SDK_CONFIG)
                .getJson("events", "{}").getJson(RewardEvent.EVENT_REWARDS_NAME, "{}"), null);
        // Built before any setConfig call, so it starts with a null config until setConfig reaches
        // it. The field's strong reference keeps its weak list entry from being cleared while the
        // manager lives.
        rewardsEvent = createSubordinateRewardEvent(RewardEvent.EVENT_REWARDS_NAME, null, brain, listener);
        ComBusRewardAnnouncementMsg.subscribe(router, this);
    }

    public Event createSubordinateRewardEvent(String eventName, Map<String, Object> info, Brain brain,
                                              Event.EventListener listener) {
        RewardEvent event = new RewardEvent(listener);
        // Takes whatever config is current, so events created after setConfig need no later
        // update.
        event.init(info, brain, urlManager, flowRunner, config, null);
        event.setFlowBeforeTriggerRunnable(issueAnnounced);
        events.add(new WeakReference<Event>(event));
        return event;
    }

    public void setConfig(RewardEventConfig config) {
        ObrorioThread.getInstance().check();
        this.config = config;
        // Entries whose events were collected are pruned, and each remaining event gets the new
        // config.
        for (Iterator<WeakReference<Event>> it = events.iterator(); it.hasNext(); ) {
            Event event = it.next().get();
            if (event == null) {
                it.remove();
            } else {
                event.setConfig(config);
            }
        }
    }

    @Override
    public void gotMessage(ComBusRewardAnnouncementMsg rewardMessage) {
        ObrorioThread.getInstance().check();
        Set<Long> announced = completionIds.getAnnouncedCompletionIds();
        for (Map.Entry<Long, ComBusRewardAnnouncementMsg.CompletionType> e : rewardMessage.getCompletionIds().entrySet()) {
            long id = e.getKey();
            // A forced id loses its issued and ignored marks, so the next issueAnnounced issues it
            // again even if it was issued before.
            if (e.getValue() == ComBusRewardAnnouncementMsg.CompletionType.ForceEnqueued) {
                completionIds.removeIssuedCompletionId(id);
                completionIds.removeIgnoredCompletionId(id);
            }
            if (!announced.contains(id)) {
                completionIds.addAnnouncedCompletionId(id);
            }
        }
        configuration.save(Configuration.Scope.SDK_CONFIG);
    }
}
