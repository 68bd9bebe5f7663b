/*
 * Wraps the root JSON configuration node and builds each component's config object lazily. Each
 * one is cached in a field or map on first request, and later calls return that same instance
 * whatever arguments they pass. The isXAffected methods take a diff object and a removed object
 * and check which top-level keys each component reads, so callers can tell which components a
 * configuration change touches. Event configs are cached per event name. The video, AdColony and
 * HyprMX collectors walk every event's flows to gather their settings. getAssetsConfig also merges
 * entries from "urls" and "offers_api" into the asset set.
 */
package com.obrorio.android.configuration;

import com.obrorio.android.adcolony.FlowThirdPartyAdColonyConfig;
import com.obrorio.android.assets.AssetConfig;
import com.obrorio.android.assets.AssetsConfig;
import com.obrorio.android.brain.BrainConfig;
import com.obrorio.android.combus.ComBusConfig;
import com.obrorio.android.configuration.Configuration.Scope;
import com.obrorio.android.downloader.DownloaderConfig;
import com.obrorio.android.events.EventConfig;
import com.obrorio.android.flows.FlowConfig;
import com.obrorio.android.flows.FlowFactory;
import com.obrorio.android.hyprmx.FlowThirdPartyHyprMXConfig;
import com.obrorio.android.logger.LoggerConfig;
import com.obrorio.android.rewards.RewardEventConfig;
import com.obrorio.android.state.StateBasicConfig;
import com.obrorio.android.state.StateCustomParamsConfig;
import com.obrorio.android.state.StateExtendedParamsConfig;
import com.obrorio.android.video.OfferVideoDataConfig;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public class RootConfig extends ComponentConfig
{
    private static final JSONObject eventsFilter = new JSONObject();

    /**
     * JSONObject.put declares a checked JSONException, so it is rethrown unchecked and class
     * initialisation fails instead of leaving the filter half built.
     */
    static
    {
        try
        {
            eventsFilter.put("events", new JSONObject());
        }
        catch (JSONException e)
        {
            throw new RuntimeException(e);
        }
    }

    private LoggerConfig loggerConfig;
    private StateBasicConfig stateBasicConfig;
    private StateCustomParamsConfig stateCustomParamsConfig;
    private StateExtendedParamsConfig stateExtendedParamsConfig;
    private ComBusConfig comBusConfig;
    private BrainConfig brainConfig;
    private AssetsConfig assetsConfig;
    private DownloaderConfig rootDownloaderConfig;
    /**
     * Cache of event configs keyed by event name, filled only by getEventConfig.
     */
    private HashMap<String, EventConfig> eventConfigs = new HashMap<String, EventConfig>();

    public RootConfig(JsonInterface jsonNode)
    {
        super(jsonNode);
    }

    @Override
    public JSONObject getPaths()
    {
        // The root node defines no path filter, unlike UrlConfig, which lists its keys.
        return null;
    }

    ///////////////////
    // Audit Changes //
    ///////////////////

    public boolean isLogConfigAffected(JSONObject diff, JSONObject removed)
    {
        // The key check is delegated to LoggerConfig, which knows which keys it reads.
        return LoggerConfig.isAffected(diff, removed);
    }

    public boolean isStateBasicConfigAffected(JSONObject diff, JSONObject removed)
    {
        return StateBasicConfig.isAffected(diff, removed);
    }

    public boolean isStateCustomParamsConfigAffected(JSONObject diff, JSONObject removed)
    {
        // True when "custom_params" was changed or removed, the only subtree
        // getStateCustomParamsConfig reads.
        return diff.has("custom_params") || removed.has("custom_params");
    }

    public boolean isStateExtendedApiConfigAffected(JSONObject diff, JSONObject removed)
    {
        return StateExtendedParamsConfig.isAffected(diff, removed);
    }

    public boolean isComBusConfigAffected(JSONObject diff, JSONObject removed)
    {
        return diff.has("combus_config") || removed.has("combus_config");
    }

    public boolean isBrainConfigAffected(JSONObject diff, JSONObject removed)
    {
        // Always true, so every configuration change counts as affecting the brain config.
        return true;
    }

    public boolean isAssetsConfigAffected(JSONObject diff, JSONObject removed)
    {
        // These three keys match what getAssetsConfig reads: "assets" for the base set, and "urls"
        // and "offers_api" for the merged URL assets.
        return diff.has("assets") || diff.has("urls") || diff.has("offers_api")
                || removed.has("assets") || removed.has("urls") || removed.has("offers_api");
    }

    public boolean isRootDownloaderConfigAffected(JSONObject diff, JSONObject removed)
    {
        // "download" is the subtree that getRootDownloaderConfig wraps.
        return diff.has("download") || removed.has("download");
    }

    public boolean isEventsConfigAffected(JSONObject diff, JSONObject removed)
    {
        return diff.has("events") || removed.has("events");
    }

    public boolean isEventConfigAffected(JSONObject diff, JSONObject removed, String event)
    {
        try
        {
            // Only diff is checked and removed is ignored. A null diff gives false, and a diff
            // with no "events" key makes get throw JSONException, which is caught below and also
            // gives false. For example, diff {"events":{"rewards":{}}} with event "rewards"
            // returns true.
            return diff != null && ((JSONObject)diff.get("events")).has(event);
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }
        return false;
    }

    public boolean isVideoManagerConfigAffected(JSONObject diff, JSONObject removed)
    {
        // Video settings come from the events' flows, so any change to "events" counts; the
        // AdColony and HyprMX checks below rely on the same reasoning.
        return isEventsConfigAffected(diff, removed);
    }

    public boolean isAdColonyAffected(JSONObject diff, JSONObject removed)
    {
        return isEventsConfigAffected(diff, removed);
    }

    public boolean isHyprMXAffected(JSONObject diff, JSONObject removed)
    {
        return isEventsConfigAffected(diff, removed);
    }


    /////////////////
    // Get configs //
    /////////////////

    public LoggerConfig getLoggerConfig()
    {
        if (loggerConfig == null)
        {
            // Built from the whole root node rather than a subtree.
            loggerConfig = new LoggerConfig(node);
        }
        return loggerConfig;
    }

    public StateBasicConfig getStateBasicConfig()
    {
        if (stateBasicConfig == null)
        {
            stateBasicConfig = new StateBasicConfig(node);
        }
        return stateBasicConfig;
    }

    public StateCustomParamsConfig getStateCustomParamsConfig()
    {
        if (stateCustomParamsConfig == null)
        {
            // An absent "custom_params" is read as an empty object, so the config is never built
            // over null.
            stateCustomParamsConfig = new StateCustomParamsConfig(node.getJson("custom_params", "{}"));
        }
        return stateCustomParamsConfig;
    }

    public StateExtendedParamsConfig getStateExtendedApiConfig()
    {
        if (stateExtendedParamsConfig == null)
        {
            stateExtendedParamsConfig = new StateExtendedParamsConfig(node);
        }
        return stateExtendedParamsConfig;
    }

    public ComBusConfig getComBusConfig()
    {
        if (comBusConfig == null)
        {
            comBusConfig = new ComBusConfig(node.getJson("combus_config", "{}"));
        }
        return comBusConfig;
    }

    /**
     * mergedConfig is used only on the first call; later calls return the cached instance and
     * ignore the argument.
     */
    public BrainConfig getBrainConfig(String mergedConfig)
    {
        if (brainConfig == null)
        {
            brainConfig = new BrainConfig(mergedConfig);
        }
        return brainConfig;
    }

    public AssetsConfig getAssetsConfig(boolean forceLoadUrls)
    {
        // forceLoadUrls only has an effect on the first call, because the cached set is returned
        // unchanged afterwards.
        if (assetsConfig == null)
        {
            assetsConfig = new AssetsConfig(node.getJson("assets", "{}"));
            // Create or update an asset for each scope that has an entry under "urls"
            if (forceLoadUrls)
            {
                Scope[] orderedScopes = new Scope[]
                        {
                                Scope.APP_CONFIG,
                                Scope.DEFAULT_CONFIG,
                                Scope.USER_CONFIG
                        };
                for (Scope scope : orderedScopes)
                {
                    JsonInterface urlsJson = node.getJson("urls", "{}");
                    // Each scope's string form is the key under "urls"; a scope with no entry is
                    // skipped and gets no asset.
                    JsonInterface configJson = urlsJson.getJson(scope.toString(), null);
                    if (configJson != null)
                    {
                        UrlConfig urlConfig = new UrlConfig(configJson);
                        // The TTL is read from the root node under the scope's own key, and null
                        // is passed on when that key is absent.
                        Integer ttlSecs = node.getInteger(scope.getTtlKey(), null);
                        AssetConfig assetConfig = assetsConfig.getAssetConfig(scope.toString());
                        if (assetConfig == null)
                        {
                            // A blank asset is registered and then fetched back, so the URL and
                            // TTL updates land on the instance held by assetsConfig.
                            assetsConfig.updateAsset(scope.toString(), new AssetConfig(null));
                            assetConfig = assetsConfig.getAssetConfig(scope.toString());
                        }
                        assetConfig.updateUrl(urlConfig);
                        assetConfig.setTtlSecs(ttlSecs);
                    }
                }

                // offers_api takes its url from "urls" and its ttl and download settings from "offers_api"
                JsonInterface urlOffersApi = node.getJson("urls", "{}").getJson("offers_api", null);
                JsonInterface jsonOffersApi = node.getJson("offers_api", null);
                // Both parts are needed; if either "urls.offers_api" or "offers_api" is missing,
                // no offers_api asset is created or updated.
                if (urlOffersApi != null && jsonOffersApi != null)
                {
                    UrlConfig urlConfig = new UrlConfig(urlOffersApi);
                    Integer ttlSecs = jsonOffersApi.getInteger("ttl", null);
                    DownloaderConfig downloaderConfig = new DownloaderConfig(
                        jsonOffersApi.getJson("download", "{}"));
                    AssetConfig assetConfig = assetsConfig.getAssetConfig("offers_api");
                    if (assetConfig == null)
                    {
                        assetsConfig.updateAsset("offers_api", new AssetConfig(null));
                        assetConfig = assetsConfig.getAssetConfig("offers_api");
                    }
                    assetConfig.setTtlSecs(ttlSecs);
                    assetConfig.updateUrl(urlConfig);
                    assetConfig.updateDownloaderConfig(downloaderConfig);
                }
            }
        }
        return assetsConfig;
    }


    public DownloaderConfig getRootDownloaderConfig()
    {
        if (rootDownloaderConfig == null)
        {
            // Cached like the other getters; an absent "download" yields an empty object.
            rootDownloaderConfig = new DownloaderConfig(node.getJson("download", "{}"));
        }
        return rootDownloaderConfig;
    }

    public EventConfig getEventConfig(String event, FlowFactory factory)
    {
        EventConfig config = eventConfigs.get(event);

        if (config == null)
        {
            // Only "rewards" gets the RewardEventConfig subclass. Any name missing from "events"
            // still gets a config over an empty object, and that config is cached too.
            if (event.equals("rewards"))
            {
                config = new RewardEventConfig(
                        node.getJson("events", "{}")
                                .getJson(event, "{}")
                , factory);
            }
            else
            {
                config = new EventConfig(
                        node.getJson("events", "{}")
                                .getJson(event, "{}")
                , factory);
            }

            // Later calls for this name return this instance, so the factory is only used when an
            // event is first requested.
            eventConfigs.put(event, config);
        }

        return config;
    }

    public HashMap<String, EventConfig> getEventConfigs(FlowFactory factory)
    {
        // Event names are the keys of the "events" object, or none when it is absent.
        Set<String> eventNames = getEventNames();
        HashMap<String, EventConfig> eventConfigMap = new HashMap<String, EventConfig>();

        for (String eventName : eventNames)
        {
            // The map is new on each call, but its values are the cached instances shared with
            // eventConfigs.
            eventConfigMap.put(eventName, getEventConfig(eventName, factory));
        }

        return eventConfigMap;
    }

    public Set<String> getEventNames()
    {
        JsonInterface eventsJson = node.getJson("events", "{}");
        return eventsJson.getKeys();
    }

    public Set<OfferVideoDataConfig> getVideoManagerConfig(FlowFactory flowFactory)
    {
        Set<OfferVideoDataConfig> configs = new HashSet<OfferVideoDataConfig>();

        HashMap<String, EventConfig> eventConfigMap = getEventConfigs(flowFactory);

        for (EventConfig eventConfig : eventConfigMap.values())
        {
            for (String flowName : eventConfig.getFlowNames())
            {
                FlowConfig flowConfig = eventConfig.getFlowConfig(flowName);
                // One flow can hold several subflows; those without video data return null and are
                // skipped, and the set drops entries that compare equal.
                for (String subflowOid : flowConfig.getSubflowOids())
                {
                    OfferVideoDataConfig videoConfig = flowConfig.getSubflowOfferVideoDataConfig(
                        subflowOid);
                    if (videoConfig != null)
                    {
                        configs.add(videoConfig);
                    }
                }
            }
        }

        return configs;
    }

    public Map<String, FlowThirdPartyAdColonyConfig> getAdColonyConfig(FlowFactory flowFactory)
    {
        Map<String, FlowThirdPartyAdColonyConfig> configs = new HashMap<String, FlowThirdPartyAdColonyConfig>();
        HashMap<String, EventConfig> eventConfigMap = getEventConfigs(flowFactory);

        for (EventConfig eventConfig : eventConfigMap.values())
        {
            for (String flowName : eventConfig.getFlowNames())
            {
                FlowConfig flowConfig = eventConfig.getFlowConfig(flowName);
                FlowThirdPartyAdColonyConfig adColonyConfig = flowConfig.getAdColonyConfig();
                if (adColonyConfig != null)
                {
                    // Results are keyed by flow name alone, so when flows in different events
                    // share a name, the one seen last in HashMap iteration wins.
                    configs.put(flowName, adColonyConfig);
                }
            }
        }

        return configs;
    }

    public Map<String, FlowThirdPartyHyprMXConfig> getHyprMXConfig(FlowFactory flowFactory)
    {
        Map<String, FlowThirdPartyHyprMXConfig> configs = new HashMap<String, FlowThirdPartyHyprMXConfig>();
        HashMap<String, EventConfig> eventConfigMap = getEventConfigs(flowFactory);

        for (EventConfig eventConfig : eventConfigMap.values())
        {
            for (String flowName : eventConfig.getFlowNames())
            {
                FlowConfig flowConfig = eventConfig.getFlowConfig(flowName);
                FlowThirdPartyHyprMXConfig hyprMXConfig = flowConfig.getHyprMXConfig();
                if (hyprMXConfig != null)
                {
                    // Same keying as the AdColony map: a repeated flow name keeps only the last
                    // value seen.
                    configs.put(flowName, hyprMXConfig);
                }
            }
        }

        return configs;
    }
}
