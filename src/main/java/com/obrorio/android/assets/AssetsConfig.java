/*
 * Turns a JSON object keyed by asset id into a map of AssetConfig views, one per top-level key,
 * built once in init. Edits go through both the map and the underlying node. toFilteredMap selects
 * the assets bound to one download queue.
 */
package com.obrorio.android.assets;

import com.obrorio.android.configuration.ComponentConfig;
import com.obrorio.android.configuration.JsonInterface;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.json.JSONObject;

/**
 * Assets config - wrapper around other json
 */
public class AssetsConfig extends ComponentConfig {
    public final static String ASSETS_DOWNLOAD_STRATEGY_DEFAULT = "default";
    /**
     * Keyed by the same ids as the node's top-level keys; updateAsset, deleteAsset and remove keep
     * the two in step.
     */
    private HashMap<String, AssetConfig> assets = new HashMap<String, AssetConfig>();

    public AssetsConfig(JsonInterface node) {
        super(node);
        init();
    }

    private void init() {
        for (String assetKey : node.getKeys()) {
            AssetConfig assetConfig = new AssetConfig(node.getJson(assetKey, "{}"));
            assets.put(assetKey, assetConfig);
        }
    }

    /**
     * Returns the map's live key set, so it changes when assets are added or removed.
     */
    public Set<String> getKeys() {
        return assets.keySet();
    }

    public AssetConfig getAssetConfig(String assetId) {
        return assets.get(assetId);
    }

    public AssetsConfig cloneConfig() {
        JsonInterface json = node.cloneFiltered(getPaths());
        return new AssetsConfig(json);
    }

    /**
     * An existing entry is merged in place. An unknown id first gets a new view over
     * node.getJson(assetId, "{}"), which is then merged and added to the map.
     */
    public void updateAsset(String assetId, AssetConfig config) {
        AssetConfig assetConfig = assets.get(assetId);
        if (assetConfig != null) {
            assetConfig.update(config);
        } else {
            assetConfig = new AssetConfig(node.getJson(assetId, "{}"));
            assetConfig.update(config);
            assets.put(assetId, assetConfig);
        }
    }

    /**
     * Drops the id from both the map and the node; remove does the same.
     */
    public void deleteAsset(String assetId) {
        assets.remove(assetId);
        node.removeChild(assetId);
    }

    public Map<String, AssetConfig> toFilteredMap(String filterQueueName) {
        HashMap<String, AssetConfig> map = new HashMap<String, AssetConfig>();
        for (Map.Entry<String, AssetConfig> e : assets.entrySet()) {
            AssetConfig assetConfig = e.getValue();
            // A null filter means the default queue. Example: with filter null, an asset whose
            // queue is "default" matches through the second test, while an asset on "bulk" matches
            // only the filter "bulk".
            if ((assetConfig.getQueueName() == null && (filterQueueName == null || filterQueueName.equals(ASSETS_DOWNLOAD_STRATEGY_DEFAULT)))
                    || (assetConfig.getQueueName() != null && assetConfig.getQueueName().equals(filterQueueName == null ? ASSETS_DOWNLOAD_STRATEGY_DEFAULT : filterQueueName))) {
                map.put(e.getKey(), e.getValue());
            }
        }
        return map;
    }

    public void remove(String assetId) {
        assets.remove(assetId);
        node.removeChild(assetId);
    }

    @Override
    public JSONObject getPaths() {
        return null;
    }

}
