package com.obrorio.android.configuration;

import org.json.JSONObject;

/**
 * Base of every config: a typed view over a JsonInterface node. Equality and hash look only at getPaths().
 */
public abstract class ComponentConfig {
    protected JsonInterface node;

    public ComponentConfig(JsonInterface node) {
        this.node = node == null ? new DummyJson() : node;
    }

    /** The key tree this config owns; null means the whole node. */
    public abstract JSONObject getPaths();

    private JSONObject filtered() {
        return node.cloneFiltered(getPaths()).toJSONObject();
    }

    public String toJSONString() {
        return filtered().toString();
    }

    @Override
    public boolean equals(Object o) {
        return o != null && o.getClass() == getClass() && DummyJson.same(filtered(), ((ComponentConfig) o).filtered());
    }

    @Override
    public int hashCode() {
        return DummyJson.hash(filtered());
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + toJSONString();
    }
}
