package com.obrorio.android.services;

import com.obrorio.android.combus.ComBus$MessageListener;
import com.obrorio.android.logger.Logger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class Router implements ComBus$MessageListener {
	private Map<String, ArrayList<Router$Delegate>> delegateMap = new HashMap<String, ArrayList<Router$Delegate>>();

	public void registerForMessage(String msgType, Router$Delegate delegate) {
		ArrayList<Router$Delegate> delegates = delegateMap.get(msgType);
		if (delegates != null) {
			delegates.add(delegate);
		} else {
			delegates = new ArrayList<Router$Delegate>();
			delegates.add(delegate);
			delegateMap.put(msgType, delegates);
		}
	}

	@Override
	public void onMessage(JSONObject message) {
		try {
			JSONObject header = message.getJSONObject("header");
			String msgType = header.getString("type");
			JSONObject body;
			if (message.has("body")) body = message.getJSONObject("body");
			else body = null;
			ArrayList<Router$Delegate> delegates = delegateMap.get(msgType);
			if (delegates != null) {
				for (Router$Delegate delegate : delegates) {
					delegate.gotMessage(msgType, body);
				}
			}
		} catch (JSONException e) {
			Logger.getRootLogger().createChildLogger(this).e(e);
		}
	}
}
