package com.obrorio.android.services;

import org.json.JSONObject;

public interface Router$Delegate {
	void gotMessage(String msgType, JSONObject body);
}
