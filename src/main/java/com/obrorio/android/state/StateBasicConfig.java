/*
 * Reads and writes the app id and sid as strings in a JSON node, giving an empty string when
 * either is absent. PATHS names those two keys. isAffected reports whether a diff or a removal
 * touches either key, and cloneConfig copies the node filtered to those paths.
 */
package com.obrorio.android.state;

import com.obrorio.android.configuration.ComponentConfig;
import com.obrorio.android.configuration.JsonInterface;

import org.json.JSONException;
import org.json.JSONObject;

public class StateBasicConfig extends ComponentConfig {

	private static final String CONFIG_KEY_APP_ID = "app_id";
	private static final String CONFIG_KEY_SID = "sid";

	/**
	 * Filter passed to cloneFiltered; each listed key maps to an empty object.
	 */
	public static final JSONObject PATHS;
	static {
		PATHS = new JSONObject();
		try {
			PATHS.put(CONFIG_KEY_SID, new JSONObject());
			PATHS.put(CONFIG_KEY_APP_ID, new JSONObject());
		} catch (JSONException e) {
			throw new RuntimeException(e);
		}
	}
	
	public static boolean isAffected(JSONObject jsonDiff, JSONObject jsonRemove) {
		// True if either key appears in the changed set or the removed set.
		return jsonDiff.has(CONFIG_KEY_SID)
				|| jsonDiff.has(CONFIG_KEY_APP_ID)
				|| jsonRemove.has(CONFIG_KEY_SID)
				|| jsonRemove.has(CONFIG_KEY_APP_ID);
	}

	public StateBasicConfig(JsonInterface node) {
		super(node);
	}

	public synchronized String getAppKey() {
		// Stored under "app_id", although the accessor is named for an app key.
		return node.getString(CONFIG_KEY_APP_ID, "");
	}

	public synchronized void setAppKey(String appKey) {
		node.setString(CONFIG_KEY_APP_ID, appKey);
	}

	public synchronized String getSid() {
		return node.getString(CONFIG_KEY_SID, "");
	}

	public synchronized void setSid(String sid) {
		node.setString(CONFIG_KEY_SID, sid);
	}

	@Override
	public JSONObject getPaths() {
		return PATHS;
	}

	public StateBasicConfig cloneConfig() {
		return new StateBasicConfig(node.cloneFiltered(getPaths()));
	}
}
