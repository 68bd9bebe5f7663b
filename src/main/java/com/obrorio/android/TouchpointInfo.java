/*
 * Takes a snapshot of the top-level keys of a touchpoint JSON block as a read-only map; values are
 * kept just as opt returns them, so nested JSON is not copied.
 */
package com.obrorio.android;

import com.obrorio.android.configuration.JsonInterface;

import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONObject;

/**
 * Immutable copy of a flow's touchpoint block (what the app shows for it).
 */
public class TouchpointInfo {
    private final Map<String, Object> map;

    public TouchpointInfo(JsonInterface json) {
        Map<String, Object> copy = new HashMap<String, Object>();
        JSONObject jsonObject = json.toJSONObject();
        for (Iterator<String> it = jsonObject.keys(); it.hasNext(); ) {
            String key = it.next();
            copy.put(key, jsonObject.opt(key));
        }
        // Wrapped so that callers of getMap cannot add or remove keys.
        map = Collections.unmodifiableMap(copy);
    }

    public Map<String, Object> getMap() {
        return map;
    }
}
