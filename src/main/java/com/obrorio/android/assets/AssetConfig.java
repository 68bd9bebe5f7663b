/*
 * Gives typed access to one asset's settings kept in a JSON node: refresh and expiration intervals
 * in seconds, the last update time, the download queue name and a validity flag. Getters and
 * setters read and write the shared node directly. The url and downloader settings are views that
 * init builds once and keeps in fields. update merges another asset's settings into this one, key
 * by key.
 */
package com.obrorio.android.assets;

import com.obrorio.android.configuration.ComponentConfig;
import com.obrorio.android.configuration.JsonInterface;
import com.obrorio.android.configuration.UrlConfig;
import com.obrorio.android.downloader.DownloaderConfig;

import org.json.JSONObject;

/**
 * Asset config - wrapper around JsonInterface
 */
public class AssetConfig extends ComponentConfig {
    private final static String CONFIG_KEY_TTL_SECS = "ttl";
    private final static String CONFIG_KEY_EXPIRATION_TTL_SECS = "expiration_ttl";
    private final static String CONFIG_KEY_QUEUE_NAME = "download_strategy";
    private final static String CONFIG_KEY_UPDATED_ON = "updated_on";
    private final static String CONFIG_KEY_DOWNLOAD = "download";
    private final static String CONFIG_KEY_IS_VALID = "is_valid";
    private DownloaderConfig downloaderConfig;
    private UrlConfig url;

    public AssetConfig(JsonInterface node) {
        super(node);
        init();
    }

    /**
     * Runs from the constructor so both views exist before any getter is called; the url view
     * wraps the "url" child only when that key holds an object.
     */
    private void init(){
        if (node.isJson("url")){
            url = new UrlConfig(node.getJson("url", "{}"));
        } else {
            // otherwise the node itself holds the url config
            url = new UrlConfig(node);
        }
        // A missing "download" key falls back to an empty object, so downloaderConfig is built in
        // every case.
        downloaderConfig = new DownloaderConfig(node.getJson(CONFIG_KEY_DOWNLOAD, "{}"));
    }

    /**
     * Null when no ttl is stored; scheduleWorker in AssetsManager skips an asset that has an
     * update time but no ttl.
     */
    public Integer getTtlSecs() {
        return node.getInteger(CONFIG_KEY_TTL_SECS, null);
    }

    public void setTtlSecs(Integer ttlSecs) {
        node.setInteger(CONFIG_KEY_TTL_SECS, ttlSecs);
    }

    public Long getUpdatedOnTimestampSecs() {
        return node.getLong(CONFIG_KEY_UPDATED_ON, null);
    }

    public void setUpdatedOnTimestampSecs(Long timestampSecs) {
        node.setLong(CONFIG_KEY_UPDATED_ON, timestampSecs);
    }

    public String getQueueName() {
        // Falls back to ASSETS_DOWNLOAD_STRATEGY_DEFAULT when the key is absent.
        return node.getString(CONFIG_KEY_QUEUE_NAME, AssetsConfig.ASSETS_DOWNLOAD_STRATEGY_DEFAULT);
    }

    public void setQueueName(String queueName) {
        node.setString(CONFIG_KEY_QUEUE_NAME, queueName);
    }

    public Integer getExpirationTtlSecs() {
        return node.getInteger(CONFIG_KEY_EXPIRATION_TTL_SECS, null);
    }

    public void setExpirationTtlSecs(Integer ttlSecs) {
        node.setInteger(CONFIG_KEY_EXPIRATION_TTL_SECS, ttlSecs);
    }

    public UrlConfig getUrl() {
        return url;
    }

    /**
     * Copies values from other url config via update
     * @param other other url config to be copied
     */
    public void updateUrl(UrlConfig other) {
        url.update(other);
    }

    /**
     * Builds a fresh AssetConfig from node.cloneFiltered, so init runs again and the new url and
     * downloader views wrap the cloned node.
     */
    public AssetConfig cloneConfig() {
        JsonInterface json = node.cloneFiltered(getPaths());
        return new AssetConfig(json);
    }

    /**
     * Updates this config from other asset config. Downloader config view also will be updated.
     * @param other other asset config to be copied
     */
    public void update(AssetConfig other){
        // Copies every setting except updated_on, so the time of the last download survives a
        // config refresh.
        node.setInteger(CONFIG_KEY_TTL_SECS, other.node.getInteger(CONFIG_KEY_TTL_SECS, null));
        node.setInteger(CONFIG_KEY_EXPIRATION_TTL_SECS, other.node.getInteger(CONFIG_KEY_EXPIRATION_TTL_SECS, null));
        url.update(other.getUrl());
        downloaderConfig.update(other.getDownloaderConfig());
        setIsValid(other.getIsValid());
        node.setString(CONFIG_KEY_QUEUE_NAME, other.node.getString(CONFIG_KEY_QUEUE_NAME, null));
    }

    public DownloaderConfig getDownloaderConfig() {
        return downloaderConfig;
    }

    public void updateDownloaderConfig(DownloaderConfig config){
        downloaderConfig.update(config);
    }

    /**
     * Validity is stored inverted: true removes the key and false writes 0, so a node that never
     * went invalid carries no is_valid entry.
     */
    public void setIsValid(boolean isActive) {
        if (isActive) {
            node.removeChild(CONFIG_KEY_IS_VALID);
        } else {
            node.setInteger(CONFIG_KEY_IS_VALID, 0);
        }
    }

    public boolean getIsValid() {
        // An absent key reads as 1, so valid; any nonzero stored value also counts as valid.
        int isValid = node.getInteger(CONFIG_KEY_IS_VALID, 1);
        return isValid != 0;
    }

    @Override
    public JSONObject getPaths() {
        return null;
    }
}
