/*
 * Gives typed access to a JSON-backed component config node that holds the AdColony settings: app
 * id, zone id, client options and four boolean flags. The string getters supply a fallback value
 * when a key is absent. Each boolean setter writes true or removes the key, and its getter passes
 * its own fallback to Utils.parseBooleanKey.
 */
package com.obrorio.android.adcolony;

import com.obrorio.android.configuration.ComponentConfig;
import com.obrorio.android.configuration.JsonInterface;
import com.obrorio.android.internal.Utils;

import org.json.JSONObject;

public class FlowThirdPartyAdColonyConfig extends ComponentConfig{
    private final static String CONFIG_KEY_APP_ID = "app_id";
    private final static String CONFIG_KEY_ZONE_ID = "zone_id";
    private final static String CONFIG_KEY_CLIENT_OPTIONS = "client_options";
    private final static String CONFIG_KEY_IS_SHOW_PREPOPUP = "is_show_v4vc_prepopup";
    private final static String CONFIG_KEY_IS_SHOW_POSTPOPUP = "is_show_v4vc_postpopup";
    private final static String CONFIG_KEY_IS_NOTIFY_REWARDS = "is_notify_rewards_delegate";
    private final static String CONFIG_KEY_IS_AVAILABLE = "is_available";
    
	public FlowThirdPartyAdColonyConfig(JsonInterface node) {
		super(node);
	}


	@Override
	public JSONObject getPaths() {
		// Returns null for this config.
		return null;
	}

	public String getAppId() {
		// A missing key reads as the empty string rather than null.
		return node.getString(CONFIG_KEY_APP_ID, "");
	}

	public void setAppId(String appId) {
		node.setString(CONFIG_KEY_APP_ID, appId);
	}
	
	public String getZoneId() {
		return node.getString(CONFIG_KEY_ZONE_ID, "");
	}

	public void setZoneId(String zoneId) {
		node.setString(CONFIG_KEY_ZONE_ID, zoneId);
	}
	
	public String getClientOptions() {
		// This default options string is returned whenever none is stored.
		return node.getString(CONFIG_KEY_CLIENT_OPTIONS, "version:2.1,store:google");
	}
	public void setClientOptions(String clientOptions) {
		node.setString(CONFIG_KEY_CLIENT_OPTIONS, clientOptions);
	}

	public boolean isShowPrePopup() {
		// Passes false as the fallback for an absent key.
		return Utils.parseBooleanKey(node, CONFIG_KEY_IS_SHOW_PREPOPUP, false);
	}
	public void setIsShowPrePopup(boolean newValue) {
		// Only true is ever stored; false removes the key, leaving the result to the getter's
		// fallback.
		if (newValue)
			node.setBoolean(CONFIG_KEY_IS_SHOW_PREPOPUP, true);
		else node.removeChild(CONFIG_KEY_IS_SHOW_PREPOPUP);
	}
	
	public boolean isShowPostPopup() {
		return Utils.parseBooleanKey(node, CONFIG_KEY_IS_SHOW_POSTPOPUP, false);
	}
	public void setIsShowPostPopup(boolean newValue) {
		if (newValue)
			node.setBoolean(CONFIG_KEY_IS_SHOW_POSTPOPUP, true);
		else node.removeChild(CONFIG_KEY_IS_SHOW_POSTPOPUP);
	}
	
	public boolean isNotifyRewards() {
		// Unlike the other three flags, this one passes true as the fallback.
		return Utils.parseBooleanKey(node, CONFIG_KEY_IS_NOTIFY_REWARDS, true);
	}
	public void setIsNotifyRewards(boolean newValue) {
		if (newValue)
			node.setBoolean(CONFIG_KEY_IS_NOTIFY_REWARDS, true);
		else node.removeChild(CONFIG_KEY_IS_NOTIFY_REWARDS);
	}
	
	public boolean isAvailable() {
		// Passes false as the fallback, like the two popup flags.
		return Utils.parseBooleanKey(node, CONFIG_KEY_IS_AVAILABLE, false);
	}
	public void setIsAvailable(boolean newValue) {
		if (newValue)
			node.setBoolean(CONFIG_KEY_IS_AVAILABLE, true);
		else node.removeChild(CONFIG_KEY_IS_AVAILABLE);
	}
	
	public FlowThirdPartyAdColonyConfig cloneConfig() {
		return new FlowThirdPartyAdColonyConfig(node.cloneFiltered(null));
	}
	
	
}
