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
    private HashMap<String, AssetConfig> assets = new HashMap<String, AssetConfig>();

    public AssetsConfig(JsonInterface n) {
        super(n);
        init();
    }

    private void init() {
        for (String assetKey : node.getKeys()) {
            AssetConfig ac = new AssetConfig(node.getJson(assetKey, "{}"));
            assets.put(assetKey, ac);
        }
    }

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

    public void updateAsset(String assetId, AssetConfig config) {
        AssetConfig ac = assets.get(assetId);
        if (ac != null) {
            ac.update(config);
        } else {
            ac = new AssetConfig(node.getJson(assetId, "{}"));
            ac.update(config);
            assets.put(assetId, ac);
        }
    }

    public void deleteAsset(String assetId) {
        assets.remove(assetId);
        node.removeChild(assetId);
    }

    public Map<String, AssetConfig> toFilteredMap(String filterQueueName) {
        HashMap<String, AssetConfig> map = new HashMap<String, AssetConfig>();
        for (Map.Entry<String, AssetConfig> e : assets.entrySet()) {
            AssetConfig ac = e.getValue();
            if ((ac.getQueueName() == null && (filterQueueName == null || filterQueueName.equals(ASSETS_DOWNLOAD_STRATEGY_DEFAULT)))
                    || (ac.getQueueName() != null && ac.getQueueName().equals(filterQueueName == null ? ASSETS_DOWNLOAD_STRATEGY_DEFAULT : filterQueueName))) {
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
