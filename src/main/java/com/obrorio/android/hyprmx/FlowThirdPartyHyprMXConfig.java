/*
 * A component configuration built from a JSON node whose getPaths always returns null.
 */
package com.obrorio.android.hyprmx;

import com.obrorio.android.configuration.ComponentConfig;
import com.obrorio.android.configuration.JsonInterface;

import org.json.JSONObject;

public class FlowThirdPartyHyprMXConfig extends ComponentConfig {

    public FlowThirdPartyHyprMXConfig(JsonInterface node) {
        super(node);
    }

    @Override
    public JSONObject getPaths() {
        return null;
    }
}
