/*
 * Holds free-form string parameters under caller-chosen names in its node. getPaths returns null,
 * and cloneConfig passes that null as its filter.
 */
package com.obrorio.android.state;

import com.obrorio.android.configuration.ComponentConfig;
import com.obrorio.android.configuration.JsonInterface;

import java.util.Set;

import org.json.JSONObject;

public class StateCustomParamsConfig extends ComponentConfig {

	public StateCustomParamsConfig(JsonInterface node) {
		super(node);
	}

	public Set<String> getCustomParamKeys() {
		return node.getKeys();
	}

	public synchronized String getCustomParam(String name) {
		// Returns null for a name that is absent, unlike the empty-string default in the basic
		// config.
		return node.getString(name, null);
	}

	public synchronized void setCustomParam(String name, String value) {
		node.setString(name, value);
	}
	
	@Override
	public JSONObject getPaths() {
		return null;
	}

	public StateCustomParamsConfig cloneConfig() {
		return new StateCustomParamsConfig(node.cloneFiltered(getPaths()));
	}

}
