package com.obrorio.android.configuration;

import java.util.Set;

import org.json.JSONObject;

/**
 * Mutable JSON view behind every config. A null value given to a setter removes the key.
 */
public interface JsonInterface {
    /** Deep copy restricted to the key tree paths ({"k":{}} keeps k whole; null copies everything). */
    JsonInterface cloneFiltered(JSONObject paths);

    String getString(String key, String defaultValue);

    void setString(String key, String value);

    Integer getInteger(String key, Integer defaultValue);

    void setInteger(String key, Integer value);

    Long getLong(String key, Long defaultValue);

    void setLong(String key, Long value);

    Double getDouble(String key, Double defaultValue);

    void setDouble(String key, Double value);

    Boolean getBoolean(String key, Boolean defaultValue);

    void setBoolean(String key, Boolean value);

    /** A live child view; null when the key is missing and defaultJson is null. */
    JsonInterface getJson(String key, String defaultJson);

    boolean isJson(String key);

    boolean contains(String key);

    Set<String> getKeys();

    <T> T[] getArray(String key, T[] defaultValue, Class<T> type);

    <T> void setArray(String key, T[] values);

    void appendArray(String key, Object value);

    void removeChild(String key);

    JSONObject toJSONObject();

    String toJSONString();
}
