/*
 * Typed access to one flow's JSON node; getters fall back to an empty string, zero or null when a
 * key or block is absent, and the subflow methods rewrite the "subflows" child in place. Because
 * getPaths returns null, ComponentConfig's equality and hashing cover the whole node, including
 * subflows and any ttl set here.
 */
package com.obrorio.android.flows;

import com.obrorio.android.adcolony.FlowThirdPartyAdColonyConfig;
import com.obrorio.android.configuration.ComponentConfig;
import com.obrorio.android.configuration.JsonInterface;
import com.obrorio.android.configuration.UrlConfig;
import com.obrorio.android.hyprmx.FlowThirdPartyHyprMXConfig;
import com.obrorio.android.video.OfferVideoDataConfig;

import java.util.Collections;
import java.util.Set;

import org.json.JSONObject;

/**
 * One flow: {"container": "video"|"adcolony", "hash", "ttl", "touchpoint", "impression_url",
 * "subflows": {oid: {"video": {...}}, "updated_on": secs}, "adcolony", "hyprmx"}.
 */
public class FlowConfig extends ComponentConfig {
    private static final String CONFIG_KEY_CONTAINER = "container";
    private static final String CONFIG_KEY_HASH = "hash";
    private static final String CONFIG_KEY_TTL = "ttl";
    private static final String CONFIG_KEY_TOUCHPOINT = "touchpoint";
    private static final String CONFIG_KEY_IMPRESSION_URL = "impression_url";
    private static final String CONFIG_KEY_SUBFLOWS = "subflows";
    private static final String CONFIG_KEY_SUBFLOWS_UPDATED = "updated_on";
    private static final String CONFIG_KEY_VIDEO = "video";
    private static final String CONFIG_KEY_ADCOLONY = "adcolony";
    private static final String CONFIG_KEY_HYPRMX = "hyprmx";

    public FlowConfig(JsonInterface node) {
        super(node);
    }

    @Override
    public JSONObject getPaths() {
        return null;
    }

    public String getContainer() {
        return node.getString(CONFIG_KEY_CONTAINER, "");
    }

    public String getHash() {
        return node.getString(CONFIG_KEY_HASH, "");
    }

    public int getTtl() {
        return node.getInteger(CONFIG_KEY_TTL, 0);
    }

    public void setTtl(int secs) {
        node.setInteger(CONFIG_KEY_TTL, secs);
    }

    /**
     * A live child view, so writes through it change this flow's node; null when there is no
     * touchpoint.
     */
    public JsonInterface getTouchpointInfo() {
        return node.getJson(CONFIG_KEY_TOUCHPOINT, null);
    }

    /**
     * Null when the node has no "impression_url" block.
     */
    public UrlConfig getImpressionUrlConfig() {
        JsonInterface json = node.getJson(CONFIG_KEY_IMPRESSION_URL, null);
        return json == null ? null : new UrlConfig(json);
    }

    /**
     * Replaces any earlier subflows: with data {"o1":{"video":{...}}} and 120, the node ends up
     * holding "subflows": {"o1":{"video":{...}}, "updated_on":120}.
     */
    public void updateSubflows(JSONObject subflowData, long updatedOnSecs) {
        node.removeChild(CONFIG_KEY_SUBFLOWS);
        // the child starts from the given data and is attached by its first write
        node.getJson(CONFIG_KEY_SUBFLOWS, subflowData.toString()).setLong(CONFIG_KEY_SUBFLOWS_UPDATED, updatedOnSecs);
    }

    public void eraseSubflows() {
        node.removeChild(CONFIG_KEY_SUBFLOWS);
    }

    /**
     * Returns the subflow keys minus "updated_on"; for the node above that is {"o1"}, and an empty
     * set when there are no subflows.
     */
    public Set<String> getSubflowOids() {
        JsonInterface subflows = node.getJson(CONFIG_KEY_SUBFLOWS, null);
        Set<String> oids = subflows == null ? Collections.<String>emptySet() : subflows.getKeys();
        oids.remove(CONFIG_KEY_SUBFLOWS_UPDATED);
        return oids;
    }

    /**
     * Walks subflows, then the oid, then "video"; a missing level at any step gives null rather
     * than an exception.
     */
    public OfferVideoDataConfig getSubflowOfferVideoDataConfig(String oid) {
        JsonInterface subflows = node.getJson(CONFIG_KEY_SUBFLOWS, null);
        JsonInterface subflow = subflows == null ? null : subflows.getJson(oid, null);
        JsonInterface video = subflow == null ? null : subflow.getJson(CONFIG_KEY_VIDEO, null);
        return video == null ? null : new OfferVideoDataConfig(video);
    }

    /**
     * Null when the flow has no "adcolony" block, as getHyprMXConfig is for "hyprmx".
     */
    public FlowThirdPartyAdColonyConfig getAdColonyConfig() {
        JsonInterface json = node.getJson(CONFIG_KEY_ADCOLONY, null);
        return json == null ? null : new FlowThirdPartyAdColonyConfig(json);
    }

    public FlowThirdPartyHyprMXConfig getHyprMXConfig() {
        JsonInterface json = node.getJson(CONFIG_KEY_HYPRMX, null);
        return json == null ? null : new FlowThirdPartyHyprMXConfig(json);
    }
}
