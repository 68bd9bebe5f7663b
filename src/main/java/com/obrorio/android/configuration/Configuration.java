/*
 * Holds the four config scopes as JSON objects and merges them in enum order DEFAULT, APP, USER,
 * SDK, so a later scope overrides an earlier one key by key. The merge is recomputed after every
 * change. Changes arrive through update, save, or a downloaded asset whose id is the lowercase
 * scope name. Each path saves the scope to storage, re-merges, diffs the old and new merge, and
 * calls the listener only when something differs. Router messages for the default and user scopes
 * only force a download, whose completion comes back through onUpdated.
 */
package com.obrorio.android.configuration;

import com.obrorio.android.assets.AssetsManager;
import com.obrorio.android.internal.ObrorioThread;
import com.obrorio.android.logger.Logger;
import com.obrorio.android.services.Router;

import java.io.IOException;
import java.util.EnumMap;
import java.util.Iterator;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Keeps one JSON object per scope, loads and saves them through the storage, merges them (later scopes win),
 * takes the remote scopes from the assets named after them and tells its listener what changed.
 */
public class Configuration implements AssetsManager.OnAssetUpdatedListener {

    public enum Scope {
        DEFAULT_CONFIG, APP_CONFIG, USER_CONFIG, SDK_CONFIG;

        @Override
        public String toString() {
            // Gives the lowercase names used as asset ids: USER_CONFIG becomes user_config and its
            // ttl key becomes ttl_user_config.
            return name().toLowerCase(Locale.US);
        }

        public String getTtlKey() {
            return "ttl_" + this;
        }
    }

    public interface Storage {
        boolean hasConfigData();

        void saveConfigScope(Scope scope, JSONObject data) throws IOException;

        JSONObject readConfigScope(Scope scope) throws IOException, JSONException;
    }

    public interface Listener {
        /** diff holds the changed values and null for removed keys; removed holds only the removed keys. */
        void onConfigChanged(DummyJson merged, JSONObject diff, JSONObject removed);
    }

    private final Logger logger = Logger.getRootLogger().createChildLogger(this);
    /**
     * An EnumMap iterates in declaration order, which fixes the merge precedence.
     */
    private final EnumMap<Scope, JSONObject> scopes = new EnumMap<Scope, JSONObject>(Scope.class);
    private final AssetsManager assetsManager;
    private final Storage storage;
    private JSONObject merged;
    private Listener listener;

    public Configuration(Router router, AssetsManager assetsManager, Storage storage) {
        ObrorioThread.getInstance().check();
        this.assetsManager = assetsManager;
        this.storage = storage;
        for (Scope scope : Scope.values()) {
            JSONObject data = null;
            try {
                data = storage.readConfigScope(scope);
            } catch (IOException | JSONException e) {
                logger.e(e);
            }
            // A scope that fails to read or is absent starts as an empty object, so merge and
            // apply never see null.
            scopes.put(scope, data == null ? new JSONObject() : data);
            // SDK_CONFIG gets no asset subscription, so downloads do not replace it.
            if (scope != Scope.SDK_CONFIG) {
                assetsManager.subscribeOnAssetUpdated(scope.toString(), this);
            }
        }
        // The first merge is taken before any listener can be set, so startup itself reports no
        // change.
        merged = merge();
        registerForceDownload(router, "update_default_config", Scope.DEFAULT_CONFIG);
        registerForceDownload(router, "update_user_config", Scope.USER_CONFIG);
    }

    private void registerForceDownload(Router router, String msgType, final Scope scope) {
        router.registerForMessage(msgType, new Router.Delegate() {
            @Override
            public void gotMessage(String msgType, JSONObject body) {
                assetsManager.forceDownload(scope.toString());
            }
        });
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    /** A copy of the merged config: what its users write into it stays out of the scopes and the diffs. */
    public DummyJson getConfig() {
        return new DummyJson((JSONObject) DummyJson.filter(merged, null));
    }

    /** Merges changes into the scope (a null value removes the key), saves it and re-merges. */
    public void update(Scope scope, JSONObject changes) {
        ObrorioThread.getInstance().check();
        // Applies the changes to the stored scope object itself, so the in-memory scope changes
        // even if saving later fails.
        apply(scopes.get(scope), changes);
        saveAndMerge(scope);
    }

    /** A live view of one scope; save(scope) persists what was written through it. */
    public DummyJson getScope(Scope scope) {
        return new DummyJson(scopes.get(scope));
    }

    public void save(Scope scope) {
        ObrorioThread.getInstance().check();
        saveAndMerge(scope);
    }

    @Override
    public void onUpdated(String assetId) {
        ObrorioThread.getInstance().check();
        byte[] data = assetsManager.getDownloadedAsset(assetId);
        Scope scope = Scope.valueOf(assetId.toUpperCase(Locale.US));
        try {
            // The whole scope is replaced, not merged; missing or non-JSON data is logged and
            // leaves both the scope and the merge untouched.
            scopes.put(scope, new JSONObject(new String(data, "UTF-8")));
        } catch (IOException | JSONException | RuntimeException e) {
            logger.e("unable to read " + assetId);
            return;
        }
        saveAndMerge(scope);
    }

    private void saveAndMerge(Scope scope) {
        try {
            storage.saveConfigScope(scope, scopes.get(scope));
        } catch (IOException e) {
            logger.e(e);
        }
        JSONObject old = merged;
        merged = merge();
        JSONObject removed = new JSONObject();
        // The diff is taken against the previous merge, so a change hidden under a later scope's
        // value yields no diff and no callback.
        JSONObject diff = diff(old, merged, removed);
        if (diff.length() > 0 && listener != null) {
            listener.onConfigChanged(getConfig(), diff, removed);
        }
    }

    private JSONObject merge() {
        JSONObject result = new JSONObject();
        for (JSONObject scope : scopes.values()) {
            apply(result, scope);
        }
        return result;
    }

    /**
     * Example: target {"a":{"x":1}} with changes {"a":{"y":2},"b":null} becomes
     * {"a":{"x":1,"y":2}}. Nested objects merge, a JSON null removes the key, and anything else
     * replaces it with a deep copy.
     */
    private static void apply(JSONObject target, JSONObject changes) {
        for (Iterator<String> it = changes.keys(); it.hasNext(); ) {
            String key = it.next();
            Object value = changes.opt(key);
            Object old = target.opt(key);
            try {
                if (value == JSONObject.NULL) {
                    target.remove(key);
                } else if (value instanceof JSONObject && old instanceof JSONObject) {
                    apply((JSONObject) old, (JSONObject) value);
                } else {
                    // The copy keeps later nested merges in merge() from writing into the scope
                    // objects themselves.
                    target.put(key, DummyJson.filter(value, null));
                }
            } catch (JSONException e) {
                throw new IllegalArgumentException(e);
            }
        }
    }

    /**
     * Example: from {"a":1,"b":{"c":2,"d":3}} to {"b":{"c":5}} gives diff
     * {"a":null,"b":{"d":null,"c":5}} and removed {"a":null,"b":{"d":null}}.
     */
    private static JSONObject diff(JSONObject from, JSONObject to, JSONObject removed) {
        JSONObject diff = new JSONObject();
        try {
            for (Iterator<String> it = from.keys(); it.hasNext(); ) {
                String key = it.next();
                if (!to.has(key)) {
                    diff.put(key, JSONObject.NULL);
                    removed.put(key, JSONObject.NULL);
                }
            }
            for (Iterator<String> it = to.keys(); it.hasNext(); ) {
                String key = it.next();
                Object a = from.opt(key);
                Object b = to.opt(key);
                if (a instanceof JSONObject && b instanceof JSONObject) {
                    JSONObject subRemoved = new JSONObject();
                    JSONObject sub = diff((JSONObject) a, (JSONObject) b, subRemoved);
                    if (sub.length() > 0) {
                        diff.put(key, sub);
                    }
                    if (subRemoved.length() > 0) {
                        removed.put(key, subRemoved);
                    }
                } else if (!DummyJson.same(a, b)) {
                    diff.put(key, b);
                }
            }
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
        return diff;
    }
}
