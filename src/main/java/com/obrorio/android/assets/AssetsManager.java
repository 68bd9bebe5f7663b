/*
 * Keeps downloaded assets current. It holds copies of the asset configs, downloads one asset at a
 * time through a Downloader, saves results in Storage and tells per-asset listeners. Work runs on
 * the shared ObrorioThread: entry points call check() on it, and download results are posted back
 * to it. setConfig replaces the configs and posts scheduleWorker, which picks the asset closest to
 * its refresh time; each successful download stamps the update time and schedules the next one. A
 * garbage-collection runnable deletes stored assets whose expiration time has passed, then reposts
 * itself.
 */
package com.obrorio.android.assets;

import com.obrorio.android.downloader.Downloader;
import com.obrorio.android.downloader.DownloaderConfig;
import com.obrorio.android.internal.ObrorioThread;
import com.obrorio.android.internal.Utils;
import com.obrorio.android.logger.Logger;
import com.obrorio.android.services.UrlManager;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.InputStream;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;
import java.util.Set;

public class AssetsManager implements Downloader.OnDownloaderResult {
    Logger logger = Logger.getRootLogger().createChildLogger(this);
    /**
     * Listeners per asset id, in subscription order; notifyListeners reads this map.
     */
    private HashMap<String, LinkedList<OnAssetUpdatedListener>> listeners = new HashMap<String, LinkedList<OnAssetUpdatedListener>>();
    /**
     * Null until the first setConfig; gcBlock, forceRewrite, forceDownload and
     * getAssetUpdatedOnTimestampSecs test for that.
     */
    Map<String, AssetConfig> config;
    UrlManager urlManager;
    AssetsManager.Storage storage;
    Downloader downloader;
    File tmpdir;
    /**
     * Used by scheduleWorker in place of an asset's own downloader config when that config reports
     * isDefault; it holds a clone made in setConfig.
     */
    private DownloaderConfig alternativeDownloaderConfig;

    private Runnable gcBlock = new Runnable() {
        public void run() {
            getObrorioThread().check();
            logger.d("gc");
            if (config == null || storage == null) {
                logger.d("skip");
            } else {
                for (Map.Entry<String, AssetConfig> e : config.entrySet()) {
                    AssetConfig assetConfig = e.getValue();
                    String key = e.getKey();
                    logger.v("assetId", key);
                    // Only assets with both an expiration interval and an update time can expire.
                    // Example: an asset updated at 1000 with expiration_ttl 600 is deleted from
                    // storage once the clock reaches 1600.
                    if (assetConfig.getExpirationTtlSecs() != null && assetConfig.getUpdatedOnTimestampSecs() != null) {
                        int exp = assetConfig.getExpirationTtlSecs();
                        long upd = assetConfig.getUpdatedOnTimestampSecs();
                        logger.v("exp", exp);
                        logger.v("upd", upd);
                        if (upd + exp <= Utils.getUnixTimestampSecs()) {
                            // Only the stored data is removed; the config entry and its updated_on
                            // stay as they are.
                            storage.deleteAsset(key);
                            logger.v("delete1", key);
                        }
                    }
                }
            }
            // Runs on every pass, including the skip path, so the cycle keeps going from the
            // constructor's first call onward.
            rescheduleGc();
        }
    };
    /**
     * Wraps scheduleWorker so the same instance can be removed from the thread queue before it is
     * posted again.
     */
    private Runnable scheduleWorkerCallback = new Runnable() {
        public void run() {
            scheduleWorker();
        };
    };

    /**
     * Must be created on the ObrorioThread. The direct gcBlock run at the end finds config null,
     * only logs skip, and starts the periodic cycle.
     */
    public AssetsManager(UrlManager urlManager, Storage storage) {
        getObrorioThread().check();
        this.urlManager = urlManager;
        this.storage = storage;
        if (urlManager == null || storage == null) {
            logger.e("no services were provided");
        } else {
            logger.d("created");
        }
        // start gc
        gcBlock.run();
    }

    /**
     * Removing first leaves at most one pending gc, since the constructor and setConfig also run
     * gcBlock directly.
     */
    final void rescheduleGc() {
        getObrorioThread().removeCallback(gcBlock);
        getObrorioThread().postDelayed(gcBlock, 30000);
    }

    protected ObrorioThread getObrorioThread() {
        return ObrorioThread.getInstance();
    }

    public void setPartialsTmpDir(File tmpdir) {
        logger.d("setPartialsTmpDir");
        logger.v("tmpdir", tmpdir.getAbsolutePath());
        this.tmpdir = tmpdir;
    }

    public void setConfig(Map<String, AssetConfig> newConfig, DownloaderConfig downloaderConfig) {
        getObrorioThread().check();
        // Does nothing when both asset maps match entry by entry and the downloader configs are
        // both null or equal.
        if (areConfigsEqual(config, newConfig)
                && (downloaderConfig == null && alternativeDownloaderConfig == null || (downloaderConfig != null && downloaderConfig.equals(alternativeDownloaderConfig)))) {
            logger.d("nothing to do");
        } else {
            logger.d("init");
            // Stops any running download before the config changes under it.
            release();
            // if new asset is missing in the config -> delete its persistent data
            if (config != null) {
                Set<String> oldSet = config.keySet();
                Set<String> newSet = newConfig.keySet();
                for (String key : oldSet) {
                    if (!newSet.contains(key)) {
                        logger.v("delete2", key);
                        storage.deleteAsset(key);
                    }
                }
            }
            // delete all expired assets before using config
            gcBlock.run();
            // The gc run above still used the old config. The new one is stored as a new map of
            // AssetConfig objects built by cloneConfig, not the caller's instances.
            config = cloneConfig(newConfig);
            alternativeDownloaderConfig = downloaderConfig == null ? null : downloaderConfig.cloneConfig();
            if (newConfig.size() == 0) {
                logger.d("nothing to do (2)");
            } else {
                // Removing before posting keeps at most one scheduleWorker queued when setConfig
                // is called repeatedly.
                getObrorioThread().removeCallback(scheduleWorkerCallback);
                getObrorioThread().post(scheduleWorkerCallback);
            }
        }
    }

    /**
     * Two null maps count as equal, and one null map never equals a non-null one. Otherwise the
     * sizes must match and every key of c1 must map in c2 to a value that is equal by
     * AssetConfig.equals.
     */
    private boolean areConfigsEqual(Map<String, AssetConfig> c1, Map<String, AssetConfig> c2) {
        if (c1 == null && c2 != null || c2 == null && c1 != null) {
            return false;
        } else if (c1 == null && c2 == null) {
            return true;
        }
        if (c1.size() == c2.size()) {
            Set<Map.Entry<String, AssetConfig>> entrySet = c1.entrySet();
            for (Map.Entry<String, AssetConfig> entry : entrySet) {
                AssetConfig assetConfig = c2.get(entry.getKey());
                if (assetConfig == null) {
                    return false;
                } else if (!assetConfig.equals(entry.getValue())) {
                    return false;
                }
            }
            return true;
        }
        return false;
    }

    private Map<String, AssetConfig> cloneConfig(Map<String, AssetConfig> source) {
        HashMap<String, AssetConfig> newMap = new HashMap<String, AssetConfig>();
        Set<Map.Entry<String, AssetConfig>> entrySet = source.entrySet();
        for (Map.Entry<String, AssetConfig> e : entrySet) {
            newMap.put(e.getKey(), e.getValue().cloneConfig());
        }
        return newMap;
    }

    /**
     * Checks all pending assets and schedules downloader
     */
    final void scheduleWorker() {
        getObrorioThread().check();
        // Stops any current download first, so only one downloader is active after this call.
        release();
        logger.d("schedule worker");
        // Finds the asset with the smallest remaining time, where delta is ttl minus the seconds
        // since its last update. An asset never downloaded wins at once with delta 0. Example: ttl
        // 3600 updated 1000 s ago gives 2600, and ttl 600 updated 900 s ago gives -300, so the
        // second is chosen.
        AssetConfig minAssetConfig = null;
        Integer minDelta = null;
        String minKey = null;
        Set<String> keys = config.keySet();
        for (String key : keys) {
            logger.v("key", key);
            AssetConfig assetConfig = config.get(key);
            if (assetConfig.getUpdatedOnTimestampSecs() == null) {
                minDelta = 0;
                minAssetConfig = assetConfig;
                minKey = key;
                break;
            } else if (assetConfig.getTtlSecs() == null) {
                logger.v("ttl", assetConfig.getTtlSecs());
                continue;
            }
            int passedSecs = (int) (Utils.getUnixTimestampSecs() - assetConfig.getUpdatedOnTimestampSecs());
            int delta = assetConfig.getTtlSecs() - passedSecs;
            if (minDelta == null || delta < minDelta) {
                minDelta = delta;
                minAssetConfig = assetConfig;
                minKey = key;
            }
        }
        // If no asset qualified, no downloader is created and this pass ends without a download.
        if (minDelta != null) {
            DownloaderConfig configToUse = config.get(minKey).getDownloaderConfig();
            // An asset whose own downloader config reports isDefault is fetched with the
            // alternative config passed to setConfig.
            if (configToUse.isDefault()) {
                configToUse = alternativeDownloaderConfig;
                logger.d("use alternative downloader config");
            }
            downloader = new Downloader(configToUse);
            downloader.setPartialsTmpDir(tmpdir);
            downloader.subscribeOnResultListener(this);
            String url = urlManager.buildUrl(minAssetConfig.getUrl());
            logger.v("assetId", minKey);
            logger.v("url", url);
            logger.v("minDelta", minDelta);
            // The chosen delta goes to download with the asset id; it can be negative for an
            // overdue asset.
            downloader.download(minKey, url, minDelta);
        }
    }

    @Override
    public boolean onDownloaderResult(final String assetId, final InputStream data) {
        // Saving is posted to the ObrorioThread rather than done in this call. A null stream marks
        // a failed download: nothing is saved and no new worker is scheduled from here. True is
        // returned in both cases.
        if (data == null) {
            // it was a fail
            logger.v("data", data);
        } else {
            getObrorioThread().post(new Runnable() {
                public void run() {
                    try {
                        logger.d("on worker result");
                        logger.v("assetId", assetId);
                        // Order matters: save, then stamp updated_on with the current time so the
                        // next delta counts from a full ttl, then notify, then schedule the next
                        // asset.
                        storage.saveAsset(assetId, data);
                        if (config.get(assetId) != null) {
                            config.get(assetId).setUpdatedOnTimestampSecs(Utils.getUnixTimestampSecs());
                        }
                        notifyListeners(assetId);
                        scheduleWorker();
                    } finally {
                        // The stream is closed even if saving or a listener throws.
                        Utils.safeClose(data);
                    }
                }
            });
        }
        return true;
    }

    /**
     * Overwrites the persistently stored asset with the given data.
     * 
     * @param assetId asset id
     * @param data new asset content
     */
    public void forceRewrite(final String assetId, final byte[] data) {
        // Saves on the ObrorioThread. The bytes are saved for any id, but the timestamp is updated
        // and listeners are notified only for an asset present in the config.
        getObrorioThread().post(new Runnable() {
            public void run() {
                logger.d("force asset rewrite");
                logger.v("assetId", assetId);
                logger.v("data", data);
                storage.saveAsset(assetId, new ByteArrayInputStream(data));
                if (config != null && config.get(assetId) != null) {
                    config.get(assetId).setUpdatedOnTimestampSecs(Utils.getUnixTimestampSecs());
                    notifyListeners(assetId);
                }
            }
        });
    }

    /**
     * Force asset to be downloaded. Calls release first.
     * 
     * @param assetId asset id
     */
    public void forceDownload(final String assetId) {
        getObrorioThread().post(new Runnable() {
            public void run() {
                logger.d("force download");
                logger.v("assetId", assetId);
                // Unknown ids and a missing config are ignored. Otherwise the running download is
                // stopped and this asset is fetched with delta 0 through a Downloader built with a
                // null config.
                AssetConfig assetConfig = config == null ? null : config.get(assetId);
                if (assetConfig != null) {
                    release();
                    downloader = new Downloader(null);
                    downloader.setPartialsTmpDir(tmpdir);
                    downloader.subscribeOnResultListener(AssetsManager.this);
                    String url = urlManager.buildUrl(assetConfig.getUrl());
                    downloader.download(assetId, url, 0);
                }
            }
        });
    }

    protected void notifyListeners(String assetId) {
        getObrorioThread().check();
        logger.d("notifyListeners " + assetId);
        LinkedList<OnAssetUpdatedListener> assetListeners = listeners.get(assetId);
        if (assetListeners != null) {
            // Listeners run in subscription order on the ObrorioThread.
            for (OnAssetUpdatedListener l : assetListeners) {
                l.onUpdated(assetId);
            }
        }
    }

    public byte[] getDownloadedAsset(String id) {
        getObrorioThread().check();
        return storage.getAsset(id);
    }

    public File getDownloadedAssetFilePath(String id) {
        getObrorioThread().check();
        File file = storage.getAssetFile(id);
        // Returns null rather than a path to a file that does not exist.
        return file.exists() ? file : null;
    }

    public boolean hasDownloadedAsset(String id) {
        getObrorioThread().check();
        return storage.hasAsset(id);
    }

    public void subscribeOnAssetUpdated(String id, OnAssetUpdatedListener l) {
        getObrorioThread().check();
        logger.d("subscribeOnAssetUpdated " + id + " " + l);
        LinkedList<OnAssetUpdatedListener> assetListeners = listeners.get(id);
        if (assetListeners == null) {
            assetListeners = new LinkedList<OnAssetUpdatedListener>();
            listeners.put(id, assetListeners);
        }
        // Adding the same listener twice makes it run twice per update.
        assetListeners.add(l);
    }

    /**
     * Stops current worker
     */
    public void release() {
        getObrorioThread().check();
        // Unsubscribes before dropping the reference; with no downloader this call does nothing.
        if (downloader != null) {
            downloader.shutdown();
            downloader.unsubscribeOnResultListener(this);
            downloader = null;
        }
    }

    /**
     * Null when no config is set, when the id is unknown, or when the asset was never downloaded.
     */
    public Long getAssetUpdatedOnTimestampSecs(String assetId) {
        if (config == null) {
            return null;
        } else {
            AssetConfig assetConfig = config.get(assetId);
            return assetConfig == null ? null : assetConfig.getUpdatedOnTimestampSecs();
        }
    }

    public interface OnAssetUpdatedListener {
        void onUpdated(String id);
    }

    /**
     * Persistence used by this class, keyed by asset id.
     */
    public interface Storage {
        void deleteAsset(String key);

        void saveAsset(String assetId, InputStream stream);

        byte[] getAsset(String assetId);

        File getAssetFile(String assetId);

        boolean hasAsset(String assetId);

        long getAssetLastModifiedTime(String assetId);
    }
}
