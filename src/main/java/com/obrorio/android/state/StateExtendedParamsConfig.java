/*
 * Holds user profile values: age, gender, payer profile, level, per-currency balances and user
 * creation time. It also keeps two bounded visit histories that HeartBeat appends to when a
 * session closes. Getters read from the node with defaults, and the add methods append a value and
 * keep only the newest five. PATHS lists all eight keys for filtering by isAffected and
 * cloneConfig.
 */
package com.obrorio.android.state;

import com.obrorio.android.State.Gender;
import com.obrorio.android.State.PayerProfile;
import com.obrorio.android.configuration.ComponentConfig;
import com.obrorio.android.configuration.JsonInterface;

import java.util.Arrays;
import java.util.Iterator;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public class StateExtendedParamsConfig extends ComponentConfig {

	private static final String CONFIG_KEY_AGE = "age";
	private static final String CONFIG_KEY_GENDER = "gender";
	private static final String CONFIG_KEY_LEVEL = "level";
	private static final String CONFIG_KEY_BALANCE = "balance";
	private static final String CONFIG_KEY_PAYER_PROFILE = "payer_profile";
	private static final String CONFIG_VISIT_TIMESTAMPS = "visit_timestamps";
	private static final String CONFIG_VISIT_LENGTHS = "visit_lengths";
	private static final String CONFIG_USER_CREATION_TIME = "user_creation_time";

	/**
	 * Caps on the visit histories; older entries are dropped from the front.
	 */
	private static final int MAX_TIMESTAMPS = 5;
	private static final int MAX_LENGTHS = 5;
	
	public static final JSONObject PATHS;
	static {
		PATHS = new JSONObject();
		try {
			PATHS.put(CONFIG_KEY_AGE, new JSONObject());
			PATHS.put(CONFIG_KEY_GENDER, new JSONObject());
			PATHS.put(CONFIG_KEY_PAYER_PROFILE, new JSONObject());
			PATHS.put(CONFIG_KEY_LEVEL, new JSONObject());
			PATHS.put(CONFIG_KEY_BALANCE, new JSONObject());
			PATHS.put(CONFIG_USER_CREATION_TIME, new JSONObject());
			PATHS.put(CONFIG_VISIT_TIMESTAMPS, new JSONObject());
			PATHS.put(CONFIG_VISIT_LENGTHS, new JSONObject());
		} catch (JSONException e) {
			throw new RuntimeException(e);
		}
	}
	
	public static boolean isAffected(JSONObject jsonDiff, JSONObject jsonRemove) {
		// Returns true at the first PATHS key found in either object, and false if none is found.
		for (Iterator<String> it = PATHS.keys(); it.hasNext(); ) {
			String key = it.next();
			if (jsonDiff.has(key) || jsonRemove.has(key)) {
				return true;
			}
		}
		return false;
	}

	public StateExtendedParamsConfig(JsonInterface node) {
		super(node);
	}

	public synchronized Integer getAge() {
		// Null when no age is stored, which keeps "unset" apart from zero.
		return node.getInteger(CONFIG_KEY_AGE, null);
	}

	public synchronized void setAge(int age) {
		node.setInteger(CONFIG_KEY_AGE, age);
	}

	public synchronized Gender getGender() {
		char defaultValue = Gender.UNKNOWN.getConfigChar();
		// Gender is stored as a one-character string and only its first character is read; when
		// the key is absent, UNKNOWN's character is used.
		char value = node.getString(CONFIG_KEY_GENDER, String.valueOf(defaultValue)).charAt(0);
		return Gender.resolve(value);
	}

	public synchronized void setGender(Gender gender) {
		node.setString(CONFIG_KEY_GENDER, String.valueOf(gender.getConfigChar()));
	}

	public synchronized PayerProfile getPayerProfile() {
		String defaultValue = PayerProfile.UNKNOWN.getValue();
		String value = node.getString(CONFIG_KEY_PAYER_PROFILE, defaultValue);
		return PayerProfile.resolveByValue(value);
	}

	public synchronized void setPayerProfile(PayerProfile payerProfile) {
		node.setString(CONFIG_KEY_PAYER_PROFILE, payerProfile.getValue());
	}

	public synchronized Integer getLevel() {
		return node.getInteger(CONFIG_KEY_LEVEL, null);
	}

	public synchronized void setLevel(int level) {
		node.setInteger(CONFIG_KEY_LEVEL, level);
	}

	public synchronized Set<String> getBalanceCurrencies() {
		// Balances live in a nested JSON object keyed by currency, read with "{}" as the default.
		return node.getJson(CONFIG_KEY_BALANCE, "{}").getKeys();
	}

	public synchronized String getBalancesAsJsonString() {
		return node.getJson(CONFIG_KEY_BALANCE, "{}").toJSONObject().toString();
	}

	public synchronized int getBalance(String currency) {
		// A currency with no stored balance reads as 0.
		return node.getJson(CONFIG_KEY_BALANCE, "{}").getInteger(currency, 0);
	}

	public synchronized void setBalance(String currency, int balance) {
		node.getJson(CONFIG_KEY_BALANCE, "{}").setInteger(currency, balance);
	}

	public Long getUserCreationTime() {
		// Null until HeartBeat's queued session-start command sets it.
		return node.getLong(CONFIG_USER_CREATION_TIME, null);
	}

	public void setUserCreationTime(long timestamp) {
		node.setLong(CONFIG_USER_CREATION_TIME, timestamp);
	}

	public Long[] getVisitTimestamps() {
		return node.getArray(CONFIG_VISIT_TIMESTAMPS, new Long[0], Long.class);
	}

	/**
	 * Example: stored [t1..t5], add t6; the copy becomes length 6 with t6 last, then
	 * copyOfRange(1, 6) keeps [t2..t6].
	 */
	public void addVisitTimestamp(long timestamp) {
		Long[] timestamps = getVisitTimestamps();
		timestamps = Arrays.copyOf(timestamps, timestamps.length + 1);
		timestamps[timestamps.length - 1] = timestamp;
		if (timestamps.length > MAX_TIMESTAMPS) {
			timestamps = Arrays.copyOfRange(timestamps, timestamps.length - MAX_TIMESTAMPS, timestamps.length);
		}
		node.setArray(CONFIG_VISIT_TIMESTAMPS, timestamps);
	}

	public Integer[] getVisitLengths() {
		return node.getArray(CONFIG_VISIT_LENGTHS, new Integer[0], Integer.class);
	}

	public void addVisitLength(int length) {
		// Trimmed like the timestamps. HeartBeat adds a length right after each timestamp, and
		// with equal caps this keeps the two arrays index-aligned when they start out aligned.
		Integer[] lengths = getVisitLengths();
		lengths = Arrays.copyOf(lengths, lengths.length + 1);
		lengths[lengths.length - 1] = length;
		if (lengths.length > MAX_LENGTHS) {
			lengths = Arrays.copyOfRange(lengths, lengths.length - MAX_LENGTHS, lengths.length);
		}
		node.setArray(CONFIG_VISIT_LENGTHS, lengths);
	}
	
	@Override
	public JSONObject getPaths() {
		return PATHS;
	}

	public StateExtendedParamsConfig cloneConfig() {
		// Copies only the keys in PATHS into a new node.
		return new StateExtendedParamsConfig(node.cloneFiltered(getPaths()));
	}
}
