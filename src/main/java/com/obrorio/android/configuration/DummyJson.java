/*
 * Implements JsonInterface over a plain JSONObject, with child views that store only their parent
 * and key. Reads resolve the child object afresh through the parent chain and fall back to a new
 * object parsed from the default text when it is missing. Writes go through writable(), which
 * creates and attaches missing objects up the chain so the value lands in the root. Static helpers
 * supply deep filtered copies, content equality with a matching hash, and a loose rendering for
 * logs; the configuration classes use these for cloning, diffing and equality.
 */
package com.obrorio.android.configuration;

import java.lang.reflect.Array;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * JSONObject-backed tree. A child view finds its object in its parent on every access and
 * attaches a missing one on its first write, so writes go through to the parent.
 */
public class DummyJson implements JsonInterface {
    /**
     * Set only on a root view; child views keep null here and reach their data through parent.
     */
    private final JSONObject root;
    private final DummyJson parent;
    private final String key;
    private final String defaultJson;

    public DummyJson() {
        this(new JSONObject());
    }

    public DummyJson(JSONObject o) {
        this(o, null, null, null);
    }

    private DummyJson(JSONObject root, DummyJson parent, String key, String defaultJson) {
        this.root = root;
        this.parent = parent;
        this.key = key;
        this.defaultJson = defaultJson;
    }

    private JSONObject obj() {
        if (parent == null) {
            return root;
        }
        JSONObject o = parent.obj().optJSONObject(key);
        // A missing child yields a fresh default object on each call that is not attached, so
        // reads see the default but changes made to it stay out of the parent.
        return o != null ? o : parse(defaultJson);
    }

    private JSONObject writable() {
        if (parent == null) {
            return root;
        }
        // Resolves the parent's writable object first, so setting x through child a.b on an empty
        // root leaves {"a":{"b":{"x":…}}}.
        JSONObject p = parent.writable();
        JSONObject o = p.optJSONObject(key);
        if (o == null) {
            o = parse(defaultJson);
            put(p, key, o);
        }
        return o;
    }

    private static JSONObject parse(String json) {
        try {
            return new JSONObject(json);
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }

    private static void put(JSONObject o, String key, Object value) {
        try {
            o.put(key, value);
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }

    private void set(String key, Object value) {
        // A null value deletes the key instead of storing a JSON null.
        if (value == null) {
            removeChild(key);
        } else {
            put(writable(), key, value);
        }
    }

    private Object get(String key) {
        Object v = obj().opt(key);
        // A JSON null reads as absent, so getters return their default for it.
        return v == JSONObject.NULL ? null : v;
    }

    private Double number(String key) {
        Object v = get(key);
        if (v instanceof Number) {
            return ((Number) v).doubleValue();
        }
        try {
            // Strings are parsed too: "12" gives 12.0, while "abc" or a non-numeric type such as a
            // boolean gives null and so the caller's default.
            return v == null ? null : Double.valueOf(v.toString());
        } catch (NumberFormatException e) {
            return null;
        }
    }

    @Override
    public JsonInterface cloneFiltered(JSONObject paths) {
        // The copy is detached and shares no JSON objects or arrays with this view.
        return new DummyJson((JSONObject) filter(obj(), paths));
    }

    /**
     * Example: paths {"a":{},"b":{"c":{}}} on {"a":{"x":1},"b":{"c":1,"d":2},"e":3} gives
     * {"a":{"x":1},"b":{"c":1}}. A null or empty paths object keeps every key below it, and arrays
     * are always copied whole.
     */
    static Object filter(Object value, JSONObject paths) {
        if (value instanceof JSONArray) {
            JSONArray a = (JSONArray) value;
            JSONArray copy = new JSONArray();
            for (int i = 0; i < a.length(); i++) {
                copy.put(filter(a.opt(i), null));
            }
            return copy;
        }
        if (!(value instanceof JSONObject)) {
            return value;
        }
        JSONObject o = (JSONObject) value;
        JSONObject copy = new JSONObject();
        for (Iterator<String> it = o.keys(); it.hasNext(); ) {
            String k = it.next();
            if (paths == null || paths.length() == 0) {
                put(copy, k, filter(o.opt(k), null));
            } else if (paths.has(k)) {
                put(copy, k, filter(o.opt(k), paths.optJSONObject(k)));
            }
        }
        return copy;
    }

    @Override
    public String getString(String key, String defaultValue) {
        Object v = get(key);
        return v == null ? defaultValue : v.toString();
    }

    @Override
    public void setString(String key, String value) {
        set(key, value);
    }

    @Override
    public Integer getInteger(String key, Integer defaultValue) {
        Double v = number(key);
        // intValue truncates, so 3.9 reads as 3.
        return v == null ? defaultValue : Integer.valueOf(v.intValue());
    }

    @Override
    public void setInteger(String key, Integer value) {
        set(key, value);
    }

    @Override
    public Long getLong(String key, Long defaultValue) {
        Object v = get(key);
        // Integral numbers keep their exact long value; going through double would lose precision
        // above 2^53.
        if (v instanceof Number && !(v instanceof Double)) {
            return ((Number) v).longValue();
        }
        Double d = number(key);
        return d == null ? defaultValue : Long.valueOf(d.longValue());
    }

    @Override
    public void setLong(String key, Long value) {
        set(key, value);
    }

    @Override
    public Double getDouble(String key, Double defaultValue) {
        Double v = number(key);
        return v == null ? defaultValue : v;
    }

    @Override
    public void setDouble(String key, Double value) {
        set(key, value);
    }

    @Override
    public Boolean getBoolean(String key, Boolean defaultValue) {
        Object v = get(key);
        // Only a real Boolean counts; the string "true" returns the default.
        return v instanceof Boolean ? (Boolean) v : defaultValue;
    }

    @Override
    public void setBoolean(String key, Boolean value) {
        set(key, value);
    }

    @Override
    public JsonInterface getJson(String key, String defaultJson) {
        // With a null default, only an existing object gives a view; otherwise the view falls back
        // to {} for reads.
        if (defaultJson == null && !isJson(key)) {
            return null;
        }
        return new DummyJson(null, this, key, defaultJson == null ? "{}" : defaultJson);
    }

    @Override
    public boolean isJson(String key) {
        return obj().opt(key) instanceof JSONObject;
    }

    @Override
    public boolean contains(String key) {
        return obj().has(key);
    }

    @Override
    public Set<String> getKeys() {
        // A new set is built on each call, so callers may change it without touching the tree.
        Set<String> keys = new HashSet<String>();
        for (Iterator<String> it = obj().keys(); it.hasNext(); ) {
            keys.add(it.next());
        }
        return keys;
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T> T[] getArray(String key, T[] defaultValue, Class<T> type) {
        JSONArray a = obj().optJSONArray(key);
        if (a == null) {
            return defaultValue;
        }
        T[] result = (T[]) Array.newInstance(type, a.length());
        for (int i = 0; i < a.length(); i++) {
            Object v = a.opt(i);
            // Example: [1,"x"] read as Long gives [1, null]. Numbers are not parsed from strings
            // here, and elements of the wrong type become null.
            if (v instanceof Number && type == Long.class) {
                v = ((Number) v).longValue();
            } else if (v instanceof Number && type == Integer.class) {
                v = ((Number) v).intValue();
            } else if (v != null && type == String.class) {
                v = v.toString();
            }
            result[i] = type.isInstance(v) ? (T) v : null;
        }
        return result;
    }

    @Override
    public <T> void setArray(String key, T[] values) {
        set(key, values == null ? null : new JSONArray(java.util.Arrays.asList(values)));
    }

    @Override
    public void appendArray(String key, Object value) {
        JSONArray a = writable().optJSONArray(key);
        // A missing key or a non-array value is replaced by a new array.
        if (a == null) {
            a = new JSONArray();
            put(writable(), key, a);
        }
        a.put(value);
    }

    @Override
    public void removeChild(String key) {
        // Works on the resolved object, so on a missing child it removes from a detached default
        // and changes nothing.
        obj().remove(key);
    }

    @Override
    public JSONObject toJSONObject() {
        // Returns the backing object itself, so changes to it reach this tree whenever the child
        // exists.
        return obj();
    }

    @Override
    public String toJSONString() {
        return obj().toString();
    }

    @Override
    public String toString() {
        return toJSONString();
    }

    public String toDebugString() {
        return convertJSONObjectToDirtyString(obj());
    }

    /** Lenient, non-escaping rendering of a JSONObject or JSONArray for logs. */
    public static String convertJSONObjectToDirtyString(Object json) {
        StringBuilder sb = new StringBuilder();
        if (json instanceof JSONObject) {
            JSONObject o = (JSONObject) json;
            sb.append('{');
            for (Iterator<String> it = o.keys(); it.hasNext(); ) {
                String k = it.next();
                // Keys and strings are written unquoted: {"a":"b"} renders as {a:b}.
                sb.append(k).append(':').append(convertJSONObjectToDirtyString(o.opt(k))).append(it.hasNext() ? "," : "");
            }
            sb.append('}');
        } else if (json instanceof JSONArray) {
            JSONArray a = (JSONArray) json;
            sb.append('[');
            for (int i = 0; i < a.length(); i++) {
                sb.append(i > 0 ? "," : "").append(convertJSONObjectToDirtyString(a.opt(i)));
            }
            sb.append(']');
        } else {
            sb.append(json);
        }
        return sb.toString();
    }

    /** Content equality of two JSON values: key order is ignored, numbers compare by value. */
    static boolean same(Object a, Object b) {
        if (a instanceof JSONObject && b instanceof JSONObject) {
            JSONObject x = (JSONObject) a;
            JSONObject y = (JSONObject) b;
            // Objects must have equal key counts and every key equal in value; key order does not
            // matter.
            if (x.length() != y.length()) {
                return false;
            }
            for (Iterator<String> it = x.keys(); it.hasNext(); ) {
                String k = it.next();
                if (!y.has(k) || !same(x.opt(k), y.opt(k))) {
                    return false;
                }
            }
            return true;
        }
        if (a instanceof JSONArray && b instanceof JSONArray) {
            JSONArray x = (JSONArray) a;
            JSONArray y = (JSONArray) b;
            if (x.length() != y.length()) {
                return false;
            }
            for (int i = 0; i < x.length(); i++) {
                if (!same(x.opt(i), y.opt(i))) {
                    return false;
                }
            }
            return true;
        }
        if (a instanceof Number && b instanceof Number) {
            // Comparing as double makes 1 and 1.0 equal.
            return ((Number) a).doubleValue() == ((Number) b).doubleValue();
        }
        return a == null ? b == null : a.equals(b);
    }

    /** A hash consistent with {@link #same}. */
    static int hash(Object a) {
        int h = 0;
        if (a instanceof JSONObject) {
            JSONObject o = (JSONObject) a;
            for (Iterator<String> it = o.keys(); it.hasNext(); ) {
                String k = it.next();
                // Summing makes the object hash independent of key order, as same() is.
                h += k.hashCode() ^ hash(o.opt(k));
            }
        } else if (a instanceof JSONArray) {
            for (int i = 0; i < ((JSONArray) a).length(); i++) {
                h = 31 * h + hash(((JSONArray) a).opt(i));
            }
        } else if (a instanceof Number) {
            // Numbers hash through their double value, so 1 and 1.0 hash alike.
            h = Double.valueOf(((Number) a).doubleValue()).hashCode();
        } else if (a != null) {
            h = a.hashCode();
        }
        return h;
    }
}
