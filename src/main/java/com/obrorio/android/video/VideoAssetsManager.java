/*
 * Keeps a bounded queue of assets filed under the "video" download strategy and hands that queue
 * to an AssetsManager, which does the downloading and reports where each downloaded file is. Every
 * public method except getObrorioThread first checks that it runs on the ObrorioThread. setConfig
 * swaps in a new AssetsConfig but carries over every entry already queued. requestVideoDownloads
 * refreshes the expiry data of queued URLs, adds new ones, and evicts expired entries when the
 * queue is full. getVideoFilePath returns a file only while its asset is still marked valid, and
 * markVideoAsInvalid clears that mark.
 */
package com.obrorio.android.video;

import com.obrorio.android.assets.AssetConfig;
import com.obrorio.android.assets.AssetsConfig;
import com.obrorio.android.assets.AssetsManager;
import com.obrorio.android.configuration.UrlConfig;
import com.obrorio.android.downloader.DownloaderConfig;
import com.obrorio.android.internal.ObrorioThread;
import com.obrorio.android.internal.Utils;
import com.obrorio.android.logger.Logger;
import com.obrorio.android.services.UrlManager;

import java.io.File;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public class VideoAssetsManager {

    public static final String ASSETS_DOWNLOAD_STRATEGY_VIDEO = "video";

    public static String FONT_AWESOME_ASSET_URL = "https://static.example/static3/css/fonts/font-awesome/fontawesome-webfont.ttf";
    /**
     * Cap on downloadQueue entries: once it is reached, a new video URL is queued only if freeRoom
     * can evict something.
     */
    private static final int STORAGE_CAPACITY = 10;

    private AssetsConfig config = new AssetsConfig(null);
    private AssetsManager assetsManager;
    /**
     * URL-keyed entries passed whole to assetsManager.setConfig on every change; each value is the
     * instance that config returns for the same key.
     */
    private Map<String, AssetConfig> downloadQueue = new HashMap<String, AssetConfig>();
    private DownloaderConfig alternativeDownloaderConfig;
    private Logger logger = Logger.getRootLogger().createChildLogger(this);

    public VideoAssetsManager(
            UrlManager urlManager,
            AssetsManager.Storage storage,
            File partialsTmpDir) {
        getObrorioThread().check();
        assetsManager = new AssetsManager(urlManager, storage);
        assetsManager.setPartialsTmpDir(partialsTmpDir);
    }

    public void setConfig(AssetsConfig config, DownloaderConfig alternativeDownloaderConfig) {
        getObrorioThread().check();
        logger.d("setConfig");

        // A null config, or an equal config with a null or equal alternative downloader, leaves
        // all state as is; a null alternative on its own never triggers a reload.
        if (config == null) {
            logger.v("nothing to do (1)");
        } else if (config.equals(this.config) &&
                (alternativeDownloaderConfig == null || alternativeDownloaderConfig.equals(this.alternativeDownloaderConfig))) {
            logger.v("nothing to do (2)");
        } else {
            // The old queue is kept so assets queued earlier (the font, requested videos) survive
            // the swap: each one is written back into the new config, replacing any asset with the
            // same key, and queued again.
            Map<String, AssetConfig> oldDownloadQueue = downloadQueue;
            this.config = config == null ? null : config.cloneConfig();
            this.alternativeDownloaderConfig = alternativeDownloaderConfig == null ? null : alternativeDownloaderConfig.cloneConfig();
            downloadQueue = filterVideoAssets(this.config);
            for (Map.Entry<String, AssetConfig> entry : oldDownloadQueue.entrySet()) {
                String key = entry.getKey();
                AssetConfig value = entry.getValue();
                this.config.updateAsset(key, value);
                downloadQueue.put(key, this.config.getAssetConfig(key));
            }
            // Passes the caller's alternative downloader, not the clone stored in the field.
            assetsManager.setConfig(downloadQueue, alternativeDownloaderConfig);
        }
    }

    /**
     * Keeps only assets whose queue name is "video", the name putUrlToDownloadQueue gives its own
     * entries, so those pass through this filter on the next setConfig.
     */
    private static Map<String, AssetConfig> filterVideoAssets(AssetsConfig config) {
        Map<String, AssetConfig> ret = new HashMap<String, AssetConfig>();
        for (String key : config.getKeys()) {
            AssetConfig asset = config.getAssetConfig(key);
            if (asset.getQueueName().equals(ASSETS_DOWNLOAD_STRATEGY_VIDEO)) {
                ret.put(key, asset);
            }
        }
        return ret;
    }

    public File getVideoFilePath(String videoDownloadUrl) {
        getObrorioThread().check();
        AssetConfig assetConfig = config.getAssetConfig(videoDownloadUrl);
        // Yields null for an unknown URL or one marked invalid, even if a downloaded file exists.
        return assetConfig != null && assetConfig.getIsValid() ? assetsManager.getDownloadedAssetFilePath(videoDownloadUrl) : null;
    }

    public void downloadFontAwesome() {
        getObrorioThread().check();
        logger.d("downloadFontAwesome");
        if (getFontAwesomeFile() != null) {
            logger.d("already downloaded");
        } else {
            putUrlToDownloadQueue(FONT_AWESOME_ASSET_URL, null);
            assetsManager.setConfig(downloadQueue, alternativeDownloaderConfig);
        }
    }

    public File getFontAwesomeFile() {
        getObrorioThread().check();
        return assetsManager.getDownloadedAssetFilePath(FONT_AWESOME_ASSET_URL);
    }

    /**
     * Maps each video URL to its expiry in seconds. The first pass updates URLs already queued;
     * the second pass queues the rest while there is room.
     */
    public void requestVideoDownloads(Map<String, Integer> videoUrls) {
        getObrorioThread().check();
        logger.d("downloadVideo");
        logger.v("videoUrls", videoUrls);
        int nChecked = 0;
        for (Map.Entry<String, Integer> entry : videoUrls.entrySet()) {
            String url = entry.getKey();
            Integer expSecs = entry.getValue();
            AssetConfig asset = downloadQueue.get(entry.getKey());
            if (asset != null) {
                // Counts URLs already queued. The second loop runs only if some requested URL is
                // still missing from the queue, for example 3 requested with 2 queued.
                nChecked++;
                asset.setExpirationTtlSecs(expSecs);
                if (assetsManager.getDownloadedAssetFilePath(url) != null) {
                    // A downloaded file gets the current time, so its expiry is counted from now.
                    // A missing file gets a null timestamp, which freeRoom never evicts.
                    asset.setUpdatedOnTimestampSecs(Utils.getUnixTimestampSecs());
                } else {
                    asset.setUpdatedOnTimestampSecs(null);
                }
            }
        }

        Iterator<Map.Entry<String, Integer>> iter = videoUrls.entrySet().iterator();
        while (nChecked < videoUrls.size() && iter.hasNext()) {
            Map.Entry<String, Integer> entry = iter.next();
            String url = entry.getKey();
            if (downloadQueue.containsKey(url)) {
                continue;
            }
            Integer expSecs = entry.getValue();
            // When the queue is full and nothing expired can be evicted, the remaining new URLs
            // are not queued this round.
            if (downloadQueue.size() >= STORAGE_CAPACITY && !freeRoom(videoUrls.keySet())) {
                break;
            }
            putUrlToDownloadQueue(url, expSecs);
        }

        assetsManager.setConfig(downloadQueue, alternativeDownloaderConfig);
    }

    private boolean freeRoom(Set<String> ignoreTheseUrls) {
        Iterator<Map.Entry<String, AssetConfig>> iter = downloadQueue.entrySet().iterator();
        // Stops as soon as the size drops below the cap. It skips URLs in the current request and
        // evicts only entries whose timestamp and TTL are both set and have passed, e.g. updated
        // 1000 with TTL 600 is evicted at now 1700 because 1600 < 1700. Removal goes through the
        // iterator to keep the iteration valid.
        while (downloadQueue.size() >= STORAGE_CAPACITY && iter.hasNext()) {
            Map.Entry<String, AssetConfig> entry = iter.next();
            String url = entry.getKey();
            if (ignoreTheseUrls.contains(url)) {
                continue;
            }
            AssetConfig assetConfig = entry.getValue();
            if (assetConfig.getUpdatedOnTimestampSecs() != null &&
                    assetConfig.getExpirationTtlSecs() != null &&
                    assetConfig.getUpdatedOnTimestampSecs() + assetConfig.getExpirationTtlSecs() <
                            Utils.getUnixTimestampSecs()) {
                config.remove(url);
                iter.remove();
            }
        }
        return downloadQueue.size() < STORAGE_CAPACITY;
    }

    private void putUrlToDownloadQueue(String url, Integer expSecs) {
        // A new entry starts valid with the given TTL. The font is queued with a null TTL, so
        // freeRoom never evicts it.
        UrlConfig urlConfig = new UrlConfig(null);
        urlConfig.setUrl(url);
        AssetConfig assetConfig = new AssetConfig(null);
        assetConfig.setIsValid(true);
        assetConfig.setExpirationTtlSecs(expSecs);
        assetConfig.updateUrl(urlConfig);
        assetConfig.setQueueName(ASSETS_DOWNLOAD_STRATEGY_VIDEO);
        config.updateAsset(url, assetConfig);
        downloadQueue.put(url, config.getAssetConfig(url));
    }

    public void markVideoAsInvalid(String videoDownloadUrl) {
        getObrorioThread().check();
        logger.d("set video is valid");
        logger.v("videoDownloadUrl", videoDownloadUrl);
        // Clears the flag that getVideoFilePath checks, so later lookups of this URL return null.
        AssetConfig asset = config.getAssetConfig(videoDownloadUrl);
        if (asset == null) {
            logger.e("cannot find asset for the video, should never happen");
        } else {
            asset.setIsValid(false);
        }
    }

    public ObrorioThread getObrorioThread() {
        return ObrorioThread.getInstance();
    }

}
