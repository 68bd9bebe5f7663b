/*
 * Reads and writes typed values in one private SharedPreferences file. Each setter commits
 * synchronously, so the value is written to storage before the setter returns. Each getter returns
 * the given default when the key is absent.
 */
package com.zenvovik.android.util;

import android.content.Context;
import android.content.SharedPreferences;

public class PrefHelper {
	private static final String PREF_NAME = "ZenvoVikPref";
	private static final String KEY_REGISTER = "register";

	private SharedPreferences prefs;

	public PrefHelper(Context context) {
		prefs = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
	}

	public void setString(String key, String value) {
		prefs.edit().putString(key, value).commit();
	}

	public String getString(String key, String def) {
		return prefs.getString(key, def);
	}

	public void setBoolean(String key, boolean value) {
		prefs.edit().putBoolean(key, value).commit();
	}

	/**
	 * As with SharedPreferences itself, reading a key that was stored with another type throws
	 * ClassCastException.
	 */
	public boolean getBoolean(String key, boolean def) {
		return prefs.getBoolean(key, def);
	}

	public void setInt(String key, int value) {
		prefs.edit().putInt(key, value).commit();
	}

	public int getInt(String key, int def) {
		return prefs.getInt(key, def);
	}

	public void setLong(String key, long value) {
		prefs.edit().putLong(key, value).commit();
	}

	public long getLong(String key, long def) {
		return prefs.getLong(key, def);
	}

	public void setRegister(boolean register) {
		setBoolean(KEY_REGISTER, register);
	}

	public boolean getRegister() {
		// This stays false, meaning unregistered, until setRegister(true) has run.
		return getBoolean(KEY_REGISTER, false);
	}
}
