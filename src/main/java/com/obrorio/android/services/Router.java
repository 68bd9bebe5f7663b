/*
 * Acts as a ComBus message listener that dispatches JSON messages to delegates registered per
 * message type. The type is read from header.type, and the optional body is passed to every
 * matching delegate.
 */
package com.obrorio.android.services;

import com.obrorio.android.combus.ComBus;
import com.obrorio.android.logger.Logger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class Router implements ComBus.MessageListener {
	public interface Delegate {
		void gotMessage(String msgType, JSONObject body);
	}

	private Map<String, ArrayList<Delegate>> delegateMap = new HashMap<String, ArrayList<Delegate>>();

	/**
	 * Delegates are kept in registration order, and registering the same delegate twice makes it
	 * called twice per message.
	 */
	public void registerForMessage(String msgType, Delegate delegate) {
		ArrayList<Delegate> delegates = delegateMap.get(msgType);
		if (delegates != null) {
			delegates.add(delegate);
		} else {
			delegates = new ArrayList<Delegate>();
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
			// A message without a body reaches delegates with a null body.
			if (message.has("body")) body = message.getJSONObject("body");
			else body = null;
			ArrayList<Delegate> delegates = delegateMap.get(msgType);
			if (delegates != null) {
				for (Delegate delegate : delegates) {
					delegate.gotMessage(msgType, body);
				}
			}
		} catch (JSONException e) {
			// A missing header or type, or a body that is not an object, is logged, and the
			// message is dropped before any delegate is called.
			Logger.getRootLogger().createChildLogger(this).e(e);
		}
	}
}
