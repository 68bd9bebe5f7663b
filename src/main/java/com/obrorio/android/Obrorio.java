/*
 * Builds and links the SDK's components for one user and keeps them in step with the
 * configuration. init() replaces any running instance: it stops the old heartbeat, queues the old
 * bus shutdown, resets the worker thread and empties the event cache before it builds a new
 * instance and starts the worker. Events hands out one cached Event per name and leaves its setup
 * to the worker, where initEvent attaches the current RootConfig. Each configuration change
 * arrives at onConfigChanged, which rebuilds the RootConfig and passes the changed sections to
 * their managers and to events already set up.
 */
package com.obrorio.android;

import android.app.Activity;
import android.content.Context;

import com.obrorio.android.adcolony.AdColonyManager;
import com.obrorio.android.assets.AssetsConfig;
import com.obrorio.android.assets.AssetsManager;
import com.obrorio.android.brain.Brain;
import com.obrorio.android.combus.ComBus;
import com.obrorio.android.configuration.Configuration;
import com.obrorio.android.configuration.DummyJson;
import com.obrorio.android.configuration.IndexedJsonString;
import com.obrorio.android.configuration.RootConfig;
import com.obrorio.android.events.Event;
import com.obrorio.android.flows.FlowFactory;
import com.obrorio.android.flows.FlowRunner;
import com.obrorio.android.internal.ObrorioThread;
import com.obrorio.android.internal.SystemInfo;
import com.obrorio.android.logger.Logger;
import com.obrorio.android.offersapi.OffersApi;
import com.obrorio.android.rewards.RewardEventConfig;
import com.obrorio.android.rewards.RewardsManager;
import com.obrorio.android.services.ExternalFileStorage;
import com.obrorio.android.services.Preferences;
import com.obrorio.android.services.Router;
import com.obrorio.android.services.UrlManager;
import com.obrorio.android.state.HeartBeat;
import com.obrorio.android.state.StateExtendedParamsConfig;
import com.obrorio.android.video.VideoAssetsManager;
import com.obrorio.android.video.VideoManager;
import com.obrorio.android.views.UiControllerBufferedDecorator;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The SDK's entry point: {@link #init} creates and wires every part, {@link #event} makes the events.
 */
public final class Obrorio implements Configuration.Listener {
    private static final Logger logger = Logger.getRootLogger().createChildLogger(Obrorio.class);
    /**
     * Current instance; the worker Runnables posted by Events read it when they run, and each init
     * call replaces it.
     */
    private static volatile Obrorio sdk;

    public static final Events event = new Events();

    /**
     * Cache of Event objects keyed by event name plus the "name" info value; get() locks on the
     * shared event instance, which is the same lock init takes to clear the cache.
     */
    public static class Events {
        private final HashMap<String, Event> events = new HashMap<String, Event>();
        private final Event.EventListener listener = new Event.EventListener() {
            @Override
            public boolean shouldOpen(Event event) {
                return true;
            }

            @Override
            public void onClosed(Event event) {
                logger.i("closed " + event.getFullName());
            }

            @Override
            public void onUnavailable(Event event) {
                logger.w("unavailable " + event.getFullName());
            }

            @Override
            public void openFlow(Event event, String flowHash) {
                logger.i("open flow " + flowHash + " of " + event.getFullName());
            }
        };

        /**
         * Example: buttonClicked("play") uses the key "button_clicked_play", so repeated calls
         * with the same name return the same Event.
         */
        public Event buttonClicked(String name) {
            Map<String, Object> info = new HashMap<String, Object>();
            info.put("name", name);
            return get("button_clicked", info);
        }

        /**
         * Creates the Event at once and returns it, but its init runs later on the worker through
         * initEvent, so a caller can hold an Event before its config is attached. The posted
         * Runnable reads sdk when it runs, not when it is posted.
         */
        private synchronized Event get(String eventName, final Map<String, Object> info) {
            final String key = eventName + "_" + info.get("name");
            Event e = events.get(key);
            if (e == null) {
                final Event created = new Event(eventName, listener);
                events.put(key, created);
                ObrorioThread.getInstance().post(new Runnable() {
                    @Override
                    public void run() {
                        sdk.initEvent(created, key, info);
                    }
                });
                e = created;
            }
            return e;
        }
    }

    private final Configuration configuration;
    private final UrlManager urlManager = new UrlManager();
    private final AssetsManager assetsManager;
    private final VideoAssetsManager videoAssetsManager;
    private final VideoManager videoManager;
    private final FlowFactory flowFactory;
    private final OffersApi offersApi;
    private final Brain brain;
    private final FlowRunner flowRunner;
    private final RewardsManager rewardsManager;
    private final HeartBeat heartBeat;
    private final ComBus comBus;
    private AdColonyManager adColonyManager;
    /**
     * Events already set up on the worker, under the same keys as the Events cache;
     * onConfigChanged and the Brain listener look events up here to push new config or invalidate
     * them.
     */
    private final HashMap<String, Event> events = new HashMap<String, Event>();
    private IndexedJsonString indexedJsonString;
    private RootConfig rootConfig;

    /**
     * Starts the SDK for one user; a second call starts it anew.
     *
     * @param appKey    the app's Obrorio key (app_id)
     * @param sid       the user id
     * @param serverUrl the Obrorio server's base url (a setting); the config starts from serverUrl + "/default_config"
     */
    public static synchronized void init(Activity activity, String appKey, String sid, String serverUrl) {
        // On re-init the old instance is wound down: its heartbeat stops now, and the bus shutdown
        // is queued on the worker that getInstance() returns before reset() is called.
        if (sdk != null) {
            final Obrorio old = sdk;
            old.heartBeat.shutdown();
            ObrorioThread.getInstance().post(new Runnable() {
                @Override
                public void run() {
                    old.comBus.shutdown();
                }
            });
            ObrorioThread.reset();
            // Cleared under the lock that Events.get holds, so later lookups create new Events,
            // which the new instance then sets up.
            synchronized (event) {
                event.events.clear();
            }
        }
        // sdk is assigned before the worker starts, so Runnables queued by Events.get find the new
        // instance when they run.
        sdk = new Obrorio(activity, appKey, sid, serverUrl);
        ObrorioThread.getInstance().start();
    }

    private Obrorio(Activity activity, String appKey, String sid, String serverUrl) {
        Context context = activity.getApplicationContext();
        Router router = new Router();
        ExternalFileStorage storage = new ExternalFileStorage(context);
        // Static, so it holds the URL built from the last serverUrl given; with serverUrl "S" it
        // becomes "S/fontawesome-webfont.ttf".
        VideoAssetsManager.FONT_AWESOME_ASSET_URL = serverUrl + "/fontawesome-webfont.ttf";
        videoAssetsManager = new VideoAssetsManager(urlManager, storage, storage.getPartialsTmpDir());
        videoManager = new VideoManager(context, videoAssetsManager);
        flowFactory = new FlowFactory(videoManager);
        assetsManager = new AssetsManager(urlManager, storage);
        configuration = new Configuration(router, assetsManager, storage);
        offersApi = new OffersApi(assetsManager);
        brain = new Brain(context, assetsManager);
        flowRunner = new FlowRunner();
        UiControllerBufferedDecorator.getInstance().setFlowRunner(flowRunner);
        UiControllerBufferedDecorator.getInstance().setVideoManager(videoManager);
        rewardsManager = new RewardsManager(router, configuration, urlManager, brain, flowRunner, event.listener);
        heartBeat = new HeartBeat(new Preferences(context), context);
        // the visit and user-creation data HeartBeat writes stay in the SDK scope
        heartBeat.setConfig(new StateExtendedParamsConfig(configuration.getScope(Configuration.Scope.SDK_CONFIG)));
        comBus = new ComBus();
        comBus.addMessageListener(router);
        // Seeds the SDK scope with {"app_id": appKey, "sid": sid, "urls": {"default_config":
        // {"url": serverUrl + "/default_config"}}}; a JSONException here leaves init as an
        // IllegalArgumentException.
        try {
            configuration.update(Configuration.Scope.SDK_CONFIG, new JSONObject().put("app_id", appKey).put("sid", sid)
                    .put("urls", new JSONObject().put("default_config", new JSONObject().put("url", serverUrl + "/default_config"))));
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
        SystemInfo systemInfo = new SystemInfo();
        urlManager.setSystemInfo(systemInfo);
        urlManager.setVideoManager(videoManager);
        brain.setSystemInfo(systemInfo);
        // AdColony is wired only when its SDK is present; otherwise adColonyManager stays null,
        // and onConfigChanged checks for that before configuring it.
        AdColonyManager adColony = new AdColonyManager(activity);
        if (adColony.isSdkInstalled()) {
            adColonyManager = adColony;
            adColonyManager.setAdColonyUserCustomId(sid);
            adColonyManager.setListener(new AdColonyManager.AdColonyListener() {
                @Override
                public void onReward(String name, int amount) {
                    logger.i("reward " + name + " " + amount);
                }
            });
            flowFactory.setAdColonyManager(adColonyManager);
        }
        // A non-null config from the Brain is merged into the SDK scope; each dirty event name
        // that matches an event already set up is invalidated with reason "brain", and other names
        // are skipped.
        brain.setBrainUpdatedListener(new Brain.BrainUpdatedListener() {
            @Override
            public void onUpdated(JSONObject config, List<String> dirtyEvents) {
                if (config != null) {
                    configuration.update(Configuration.Scope.SDK_CONFIG, config);
                }
                for (String name : dirtyEvents) {
                    Event e = events.get(name);
                    if (e != null) {
                        e.invalidate("brain");
                    }
                }
            }
        });
        // The listener is set first, then the current merged config is pushed by hand, with the
        // whole config as the diff and nothing removed, so that when parsing succeeds rootConfig
        // exists before the worker runs any initEvent.
        configuration.setListener(this);
        DummyJson merged = configuration.getConfig();
        onConfigChanged(merged, merged.toJSONObject(), new JSONObject());
    }

    /**
     * Runs on the worker; it registers the Event under its cache key so later config changes reach
     * it, and takes its EventConfig from the RootConfig current at that moment, under a key such
     * as "button_clicked_play".
     */
    void initEvent(Event e, String key, Map<String, Object> info) {
        events.put(key, e);
        e.init(info, brain, urlManager, flowRunner, rootConfig.getEventConfig(key, flowFactory), rewardsManager);
    }

    @Override
    public void onConfigChanged(DummyJson merged, JSONObject diff, JSONObject removed) {
        // indexedJsonString is built from the full config the first time and patched with each
        // diff afterwards; if that fails, the change is logged and dropped, which leaves
        // rootConfig and every component on the previous config.
        try {
            if (indexedJsonString == null) {
                indexedJsonString = new IndexedJsonString(merged.toJSONObject());
            } else {
                indexedJsonString.applyChange(diff);
            }
        } catch (JSONException e) {
            logger.e(e);
            return;
        }
        RootConfig config = new RootConfig(merged);
        rootConfig = config;
        boolean basic = config.isStateBasicConfigAffected(diff, removed);
        boolean extended = config.isStateExtendedApiConfigAffected(diff, removed);
        boolean downloader = config.isRootDownloaderConfigAffected(diff, removed);
        boolean assets = config.isAssetsConfigAffected(diff, removed);
        boolean events = config.isEventsConfigAffected(diff, removed);
        if (config.isLogConfigAffected(diff, removed)) {
            Logger.setRootConfig(config.getLoggerConfig());
        }
        // Each component is reconfigured only when a section it reads changed; for example, a
        // change to the downloader alone updates the bus and both asset managers but not the url
        // manager.
        if (basic || extended || config.isStateCustomParamsConfigAffected(diff, removed)) {
            urlManager.setConfig(config.getStateBasicConfig(), config.getStateCustomParamsConfig(), config.getStateExtendedApiConfig());
        }
        if (basic || downloader || config.isComBusConfigAffected(diff, removed)) {
            comBus.setConfig(config.getStateBasicConfig(), config.getComBusConfig(), config.getRootDownloaderConfig());
        }
        // The Brain is reconfigured on every change and given the full indexed config text.
        brain.setConfig(config.getBrainConfig(indexedJsonString.toString()), config.getStateExtendedApiConfig());
        if (assets || downloader) {
            assetsManager.setConfig(config.getAssetsConfig(true).toFilteredMap(AssetsConfig.ASSETS_DOWNLOAD_STRATEGY_DEFAULT), config.getRootDownloaderConfig());
        }
        if (events) {
            offersApi.setConfig(config.getEventConfigs(flowFactory));
        }
        // The "rewards" event config is cast to RewardEventConfig for the RewardsManager.
        if (events && config.isEventConfigAffected(diff, removed, "rewards")) {
            rewardsManager.setConfig((RewardEventConfig) config.getEventConfig("rewards", flowFactory));
        }
        if (assets || downloader) {
            videoAssetsManager.setConfig(config.getAssetsConfig(false), config.getRootDownloaderConfig());
        }
        if (config.isVideoManagerConfigAffected(diff, removed)) {
            videoManager.setConfig(config.getVideoManagerConfig(flowFactory));
        }
        if (adColonyManager != null && config.isAdColonyAffected(diff, removed)) {
            adColonyManager.setConfig(config.getAdColonyConfig(flowFactory));
        }
        if (events) {
            // Iterates over a copy of the entries, not the live map, while each affected event
            // gets its new config and is invalidated with reason "config".
            for (Map.Entry<String, Event> e : new ArrayList<Map.Entry<String, Event>>(this.events.entrySet())) {
                if (config.isEventConfigAffected(diff, removed, e.getKey())) {
                    e.getValue().setConfig(config.getEventConfig(e.getKey(), flowFactory));
                    e.getValue().invalidate("config");
                }
            }
        }
    }
}
