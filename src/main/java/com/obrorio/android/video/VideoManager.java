/*
 * Manages offer videos: it stores copies of the offer configs, asks VideoAssetsManager to download
 * the valid ones, opens VideoContainerActivity for a video that is downloaded, and fires tracking
 * pixels over HTTP. Public methods check they run on the ObrorioThread, and network calls run on
 * SafeThread workers. Endcap pixel responses are parsed as JSON and posted back to the
 * ObrorioThread before the caller's callback runs. open resets isCompletionFired, so the
 * completion pixel fires at most once per opening.
 */
package com.obrorio.android.video;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.obrorio.android.internal.SafeThread;
import com.obrorio.android.internal.ObrorioThread;
import com.obrorio.android.logger.Logger;
import com.obrorio.android.views.videocontainer.VideoContainerActivity;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.Charset;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public class VideoManager {

    public static final String VIDEO_URL_PREFIX = "tpvideo";

    Logger logger = Logger.getRootLogger().createChildLogger(this);
    /**
     * Holds the cloneConfig results from the last setConfig that changed something; open and
     * getLoadedVideoOfferIds read from it.
     */
    private Set<OfferVideoDataConfig> config = new HashSet<OfferVideoDataConfig>();
    private final VideoAssetsManager videoAssetsManager;

    private final Context context;
    /**
     * Set by the first completion pixel and reset in open.
     */
    private boolean isCompletionFired;

    public VideoManager(Context context, VideoAssetsManager videoAssetsManager) {
        getObrorioThread().check();

        this.context = context;
        this.videoAssetsManager = videoAssetsManager;
        // The font download is requested at construction so it can be ready before any video
        // opens.
        videoAssetsManager.downloadFontAwesome();
    }

    public void setConfig(Set<OfferVideoDataConfig> config) {
        getObrorioThread().check();
        logger.d("setConfig");

        // Treating null as an empty set lets a cleared config be compared and applied like any
        // other.
        if (config == null) {
            config = new HashSet<>();
        }
        if (areConfigsEqual(this.config, config)) {
            logger.d("nothing to do");
        } else {
            // setIsAvailable below acts on these clones, not on the caller's objects.
            this.config = cloneConfig(config);

            Map<String, Integer> videoDownloadUrls = new HashMap<>();
            for (OfferVideoDataConfig video : this.config) {
                // Invalid videos are marked unavailable, so open and getLoadedVideoOfferIds skip
                // them. Valid ones map URL to expiry, which is 604800 seconds (7 days) when "exp"
                // is absent; with duplicate URLs the last one iterated wins.
                if (!video.validate()) {
                    video.setIsAvailable(false);
                } else {
                    videoDownloadUrls.put(video.getVideoUrl(), video.getExpSecs());
                }
            }
            videoAssetsManager.requestVideoDownloads(videoDownloadUrls);
        }
    }

    /**
     * Compares overall sizes, then group counts by offer ID, then per-ID list sizes, then
     * containment using OfferVideoDataConfig equality. For example {A(oid1), B(oid1)} against
     * {A(oid1), C(oid2)} has 1 group against 2 and returns false.
     */
    private static boolean areConfigsEqual(Set<OfferVideoDataConfig> config1, Set<OfferVideoDataConfig> config2) {
        if (config1.size() != config2.size()) {
            return false;
        }
        Map<String, List<OfferVideoDataConfig>> oid2videos1 = groupVideosByOid(config1);
        Map<String, List<OfferVideoDataConfig>> oid2videos2 = groupVideosByOid(config2);
        if (oid2videos1.size() != oid2videos2.size()) {
            return false;
        }
        for (Map.Entry<String, List<OfferVideoDataConfig>> e : oid2videos1.entrySet()) {
            List<OfferVideoDataConfig> videos2 = oid2videos2.get(e.getKey());
            if (videos2 == null) {
                // key not found
                return false;
            }
            List<OfferVideoDataConfig> videos1 = e.getValue();
            if (videos1.size() != videos2.size()) {
                return false;
            }
            for (OfferVideoDataConfig v : videos1) {
                if (!videos2.contains(v)) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Videos without an "oid" all fall under the empty-string key, which getOid returns by
     * default.
     */
    private static Map<String, List<OfferVideoDataConfig>> groupVideosByOid(Set<OfferVideoDataConfig> videos) {
        Map<String, List<OfferVideoDataConfig>> ret = new HashMap<String, List<OfferVideoDataConfig>>();
        for (OfferVideoDataConfig v : videos) {
            String oid = v.getOid();
            List<OfferVideoDataConfig> lst = ret.get(oid);
            if (lst == null) {
                lst = new LinkedList<>();
                ret.put(oid, lst);
            }
            lst.add(v);
        }
        return ret;
    }

    private static Set<OfferVideoDataConfig> cloneConfig(Set<OfferVideoDataConfig> config) {
        Set<OfferVideoDataConfig> ret = new HashSet<>();
        for (OfferVideoDataConfig video : config) {
            ret.add(video.cloneConfig());
        }
        return ret;
    }

    public Set<String> getLoadedVideoOfferIds() {
        getObrorioThread().check();
        Set<String> ret = new HashSet<String>();
        for (OfferVideoDataConfig video : config) {
            // A missing availability flag counts as available, and the offer is listed only if the
            // asset manager also has a valid downloaded file.
            if (video.getIsAvailable(true) && videoAssetsManager.getVideoFilePath(video.getVideoUrl()) != null) {
                ret.add(video.getOid());
            }
        }
        return ret;
    }

    public boolean open(
            String videoUrl,
            String vic,
            boolean shouldFireImpressionOnStart
    ) {
        getObrorioThread().check();
        logger.d("open");
        logger.v("videoUrl", videoUrl);

        OfferVideoDataConfig videoDataConfig = null;
        for (OfferVideoDataConfig video : config) {
            // Picks the first available match in HashSet iteration order, which is unspecified
            // when several entries share a URL.
            if (video.getVideoUrl().equals(videoUrl) && video.getIsAvailable(true)) {
                videoDataConfig = video;
                break;
            }
        }
        if (videoDataConfig == null) {
            logger.e("video not found");
            return false;
        }
        // A video that is not downloaded or is marked invalid returns false without launching
        // anything.
        if (videoAssetsManager.getVideoFilePath(videoUrl) == null) {
            return false;
        }
        VideoContainerActivity.Config vcConfig = new VideoContainerActivity.Config();
        vcConfig.setVic(vic);
        vcConfig.setShouldFireImpressionOnStart(shouldFireImpressionOnStart);
        vcConfig.setFontAwesomeFilePath(videoAssetsManager.getFontAwesomeFile() == null ? ""
                : videoAssetsManager.getFontAwesomeFile().getAbsolutePath());
        vcConfig.setVideoFilePath(videoAssetsManager.getVideoFilePath(videoUrl).getAbsolutePath());
        vcConfig.setVideoMetaInfo(videoDataConfig);
        // Reset before launch so this playback's completion pixel can fire once.
        isCompletionFired = false;
        //constructing intent
        Bundle bundle = new Bundle();
        try {
            // If the config cannot be serialized, nothing is launched and the call returns false.
            vcConfig.saveToBundle(bundle);
        } catch (JSONException e) {
            logger.e(e);
            return false;
        }
        Intent videoContainerIntent = new Intent(context, VideoContainerActivity.class);
        videoContainerIntent.putExtras(bundle);
        // Android requires this flag when the context is not an Activity.
        videoContainerIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(videoContainerIntent);
        return true;
    }

    public void markVideoAsInvalid(String videoDownloadUrl) {
        getObrorioThread().check();
        videoAssetsManager.markVideoAsInvalid(videoDownloadUrl);
    }

    public void fireVideoPixel(String videoPixelUrl) {
        firePixel(videoPixelUrl, false);
    }

    public void fireCompletionPixel(String completionPixelUrl) {
        firePixel(completionPixelUrl, true);
    }

    private void firePixel(final String url,  boolean isCompletion) {
        getObrorioThread().check();
        logger.d("fireVideoPixel");
        logger.v("url", url);
        logger.v("isCompletion", isCompletion);

        // The flag is set before the request is sent, so a failed request still blocks later
        // completion pixels until the next open.
        if (isCompletion) {
            if (isCompletionFired) {
                logger.w("ignore completion pixel, fired before");
                return;
            }
            isCompletionFired = true;
        }

        // Only the status code is read: 2xx and 3xx are logged as success, other codes are neither
        // logged nor retried.
        new SafeThread(new Runnable() {
            @Override
            public void run() {
                try {
                    HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                    int responseCode = connection.getResponseCode();
                    connection.disconnect();
                    if (responseCode >= 200 && responseCode < 400) {
                        logger.d("Successfully fired pixel to " + url);
                    }
                } catch (Exception e) {
                    logger.d("Pixel firing failed (url: " + url + ")");
                    logger.e(e);
                }
            }
        }).start();
    }

    final ObrorioThread getObrorioThread() {
        return ObrorioThread.getInstance();
    }

    /**
     * Reads the whole response as UTF-8, one char at a time, and parses it as a JSON object. Any
     * network or parse failure is logged and the callback is not called. The callback runs on this
     * worker thread.
     */
    static class FirePixelTask implements Runnable {
        private String endcapPixelUrl;
        private FirePixelCallback callback;
        private Logger logger = Logger.getRootLogger().createChildLogger(VideoManager.class);

        public FirePixelTask(String url, FirePixelCallback callback) {
            this.endcapPixelUrl = url;
            this.callback = callback;
        }

        @Override
        public void run() {
            BufferedReader reader = null;
            try {
                InputStream inputStream = new URL(endcapPixelUrl).openStream();
                reader = new BufferedReader(new InputStreamReader(inputStream, Charset.forName("UTF-8")));

                StringBuilder result = new StringBuilder();
                int c;
                while ((c = reader.read()) != -1) {
                    result.append((char) c);
                }

                String response = result.toString();
                JSONObject endcapConfigJson = new JSONObject(response);

                callback.onPixelFired(endcapConfigJson);
            } catch (Exception e) {
                logger.e("Endcap click pixel firing failed");
                logger.e(e);
            } finally {
                // The reader is null if opening the URL failed, and then there is nothing to
                // close.
                if (reader != null) {
                    try {
                        reader.close();
                    } catch (IOException ex) {
                        ex.printStackTrace();
                    }
                }
            }
        }
    }

    public void fireEndcapPixel(String endcapPixelUrl, final FirePixelCallback callback) {
        getObrorioThread().check();
        logger.d("fireEndcapPixel");
        logger.v("endcapPixelUrl", endcapPixelUrl);

        // Wraps the caller's callback so it runs on the ObrorioThread via post, not on the worker.
        FirePixelTask task = new FirePixelTask(endcapPixelUrl, new FirePixelCallback() {
            @Override
            public void onPixelFired(final JSONObject json) {

                getObrorioThread().post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onPixelFired(json);
                    }
                });
            }
        });

        new SafeThread(task).start();
    }

    /**
     * Receives the parsed endcap response; through fireEndcapPixel it is called only on success.
     */
    public interface FirePixelCallback {
        void onPixelFired(JSONObject json);
    }
}
