/*
 * Keeps the heartbeat start and last timestamps in a private SharedPreferences file. Absent values
 * are null in the API and -1 in storage.
 */
package com.obrorio.android.services;

import android.content.Context;
import android.content.SharedPreferences;

import com.obrorio.android.state.HeartBeat;

public class Preferences implements HeartBeat.Storage {
	private static final String KEY_HEARTBEAT_START_TS = "heartbeat_start_ts";
	private static final String KEY_HEARTBEAT_LAST_TS = "heartbeat_last_ts";

	private final SharedPreferences preferences;

	public Preferences(Context context) {
		preferences = context.getSharedPreferences("android_sdk3",
				Context.MODE_PRIVATE);
	}

	@Override
	public Long getHeartbeatStartTimestamp() {
		Long result = preferences.getLong(KEY_HEARTBEAT_START_TS, -1);
		// -1 is the default for a missing key, so a stored timestamp of -1 would also read back as
		// null.
		if (result == -1) result = null;
		return result;
	}

	@Override
	public void setHeartbeatStartTimestamp(Long ts) {
		SharedPreferences.Editor editor = preferences.edit();
		if (ts == null) {
			editor.remove(KEY_HEARTBEAT_START_TS);
		} else {
			editor.putLong(KEY_HEARTBEAT_START_TS, ts);
		}
		// commit writes synchronously, so the value is persisted when the setter returns. Passing
		// null removes the key instead of storing a value.
		editor.commit();
	}

	@Override
	public Long getHeartbeatTimestamp() {
		Long result = preferences.getLong(KEY_HEARTBEAT_LAST_TS, -1);
		if (result == -1) result = null;
		return result;
	}

	@Override
	public void setHeartbeatTimestamp(Long ts) {
		SharedPreferences.Editor editor = preferences.edit();
		if (ts == null) {
			editor.remove(KEY_HEARTBEAT_LAST_TS);
		} else {
			editor.putLong(KEY_HEARTBEAT_LAST_TS, ts);
		}
		editor.commit();
	}
}
