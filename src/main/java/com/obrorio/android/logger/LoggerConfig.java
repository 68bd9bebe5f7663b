/*
 * Reads and writes the logger's level in a configuration node under the "log_level" key. The value
 * may be stored as an integer priority or as a name such as "debug" or "warn". Anything missing or
 * unrecognised resolves to VERBOSE. Logger.setRootConfig consumes getLogLevel.
 */
package com.obrorio.android.logger;

import android.util.Log;

import com.obrorio.android.configuration.ComponentConfig;
import com.obrorio.android.configuration.JsonInterface;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class LoggerConfig extends ComponentConfig {
	private static final String CONFIG_KEY_LOG_LEVEL = "log_level";
	private HashMap<String, Integer> levelResolve = new HashMap<String, Integer>();
	/**
	 * Template naming the only key that cloneConfig keeps when copying the node.
	 */
	private static JSONObject PATHS = null;
	static {
		JSONObject paths = new JSONObject();
		try {
			paths.put(CONFIG_KEY_LOG_LEVEL, new JSONObject());
		}
		catch (JSONException e) {
			throw new RuntimeException(e);
		}
		PATHS = paths;
	}
	
	/**
	 * Reports whether a configuration change either set or removed the log_level key.
	 */
	public static boolean isAffected(JSONObject diff, JSONObject removed) {
		return diff.has(CONFIG_KEY_LOG_LEVEL)||removed.has(CONFIG_KEY_LOG_LEVEL);
	}
	
	public LoggerConfig(JsonInterface json) {
		super(json);
		// Names are matched exactly and are case-sensitive, so "WARN" is not found and falls back
		// to VERBOSE.
		levelResolve.put("v", Log.VERBOSE);
		levelResolve.put("verbose", Log.VERBOSE);
		levelResolve.put("d", Log.DEBUG);
		levelResolve.put("debug", Log.DEBUG);
		levelResolve.put("i", Log.INFO);
		levelResolve.put("info", Log.INFO);
		levelResolve.put("w", Log.WARN);
		levelResolve.put("warn", Log.WARN);
		levelResolve.put("warning", Log.WARN);
		levelResolve.put("e", Log.ERROR);
		levelResolve.put("err", Log.ERROR);
		levelResolve.put("error", Log.ERROR);
	}
	
	public int getLogLevel() {
		// A stored integer wins; the string lookup runs only when no integer is present.
		Integer level = node.getInteger(CONFIG_KEY_LOG_LEVEL, null);
		if (level==null) {
			String levelString = node.getString(CONFIG_KEY_LOG_LEVEL, "verbose");
			level = levelResolve.get(levelString);
			if (level==null) {
				level = Log.VERBOSE;
			}
		}
		return level;
	}
	
	public void setLogLevel(int level) {
		node.setInteger(CONFIG_KEY_LOG_LEVEL, level);
	}

	@Override
	public JSONObject getPaths() {
		return PATHS;
	}

	public LoggerConfig cloneConfig() {
		return new LoggerConfig(node.cloneFiltered(getPaths()));
	}
}
