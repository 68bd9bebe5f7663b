/*
 * Wraps a ComponentConfig JSON node for one event: it resolves the reward mode, counts fires in
 * the node and builds a FlowConfig for each key under "flows" through the given FlowFactory. The
 * constructor runs init at once, so the flow configs reflect the node at construction time;
 * cloneConfig builds a fresh instance from a cloned node with the same factory.
 */
package com.obrorio.android.events;

import com.obrorio.android.configuration.ComponentConfig;
import com.obrorio.android.configuration.JsonInterface;
import com.obrorio.android.flows.FlowConfig;
import com.obrorio.android.flows.FlowFactory;

import java.util.HashMap;
import java.util.Set;

import org.json.JSONObject;

public class EventConfig extends ComponentConfig {
    private static final String CONFIG_KEY_REWARD_MODE = "reward_mode";
    private static final String CONFIG_KEY_FLOWS = "flows";
    /**
     * Keyed by flow hash and filled once in init; later node changes do not refresh it.
     */
    private HashMap<String, FlowConfig> flowConfigs = new HashMap<String, FlowConfig>();
    private FlowFactory factory;

    @Override
    public JSONObject getPaths() {
        // No path filtering
        return null;
    }

    public void incrementFireCounter() {
        // Stored in the node under "fire_counter", starting from 0 when absent, so the first call
        // writes 1.
        int firesAmount = node.getInteger("fire_counter", 0);
        firesAmount++;
        node.setInteger("fire_counter", firesAmount);
    }

    public enum RewardMode {
        Unknown("unknown"),
        Before("before"),
        Replace("replace"),
        NoRewards("no_rewards"),
        After("after");

        String val;
        RewardMode(String r) { val = r; }
        /**
         * Case-sensitive exact match on val; any other string, or null, resolves to Unknown, e.g.
         * "AFTER" gives Unknown.
         */
        static public RewardMode resolve(String val) {
            for (RewardMode r : RewardMode.values()) {
                if (r.val.equals(val)) return r;
            }
            return RewardMode.Unknown;
        }

    }

    public EventConfig(JsonInterface node, FlowFactory factory) {
        super(node);
        this.factory = factory;
        init();
    }

    private void init() {
        // A missing "flows" key defaults to an empty object, leaving no flow configs.
        final JsonInterface cfgObj = node.getJson(CONFIG_KEY_FLOWS, "{}");
        for (String flowHash : cfgObj.getKeys()) {
            FlowConfig flowCfg = factory.createFlowConfig(cfgObj.getJson(flowHash, "{}"));
            flowConfigs.put(flowHash, flowCfg);
        }
    }

    public RewardMode getRewardMode() {
        // An absent key defaults to "unknown", which resolves to Unknown.
        return RewardMode.resolve(node.getString(CONFIG_KEY_REWARD_MODE, RewardMode.Unknown.val));
    }

    public void setRewardMode(RewardMode value) {
        node.setString(CONFIG_KEY_REWARD_MODE, value.val);
    }

    public EventConfig cloneConfig() {
        // The new instance reruns init, so its flow configs are built again by the same factory.
        return new EventConfig(
                node.cloneFiltered(getPaths()),
                factory
        );
    }

    public Set<String> getFlowNames() {
        // HashMap key set backed by the internal map, not a copy.
        return flowConfigs.keySet();
    }

    public FlowConfig getFlowConfig(String name) {
        return flowConfigs.get(name);
    }

    public FlowFactory getFlowFactory() {
        return factory;
    }
}
