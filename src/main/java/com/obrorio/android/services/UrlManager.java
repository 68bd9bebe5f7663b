/*
 * Turns a UrlConfig into a request URL by walking its url_info flags in order and adding a query
 * parameter for each value a flag maps to. Values come from the state configs, SystemInfo and
 * VideoManager given through the setters, which must be called before any flag needing them is
 * built. add percent-encodes names and values and skips nulls, and buildUrl joins the result onto
 * the configured base.
 */
package com.obrorio.android.services;

import android.net.Uri;
import android.text.TextUtils;

import com.obrorio.android.configuration.UrlConfig;
import com.obrorio.android.internal.SystemInfo;
import com.obrorio.android.internal.Utils;
import com.obrorio.android.state.StateBasicConfig;
import com.obrorio.android.state.StateCustomParamsConfig;
import com.obrorio.android.state.StateExtendedParamsConfig;
import com.obrorio.android.video.VideoManager;

/**
 * Builds request URLs: the configured URL plus the query parameters its url_info flags ask for.
 * Flags with no source here (device_ids, display, appver, completions) add nothing.
 */
public class UrlManager {
    private StateBasicConfig basicConfig;
    private StateCustomParamsConfig customParamsConfig;
    private StateExtendedParamsConfig extendedParamsConfig;
    private SystemInfo systemInfo;
    private VideoManager videoManager;

    /**
     * Keeps the results of each cloneConfig call rather than the passed objects.
     */
    public void setConfig(StateBasicConfig basicConfig, StateCustomParamsConfig customParamsConfig,
                          StateExtendedParamsConfig extendedParamsConfig) {
        this.basicConfig = basicConfig.cloneConfig();
        this.customParamsConfig = customParamsConfig.cloneConfig();
        this.extendedParamsConfig = extendedParamsConfig.cloneConfig();
    }

    public void setSystemInfo(SystemInfo systemInfo) {
        this.systemInfo = systemInfo;
    }

    public void setVideoManager(VideoManager videoManager) {
        this.videoManager = videoManager;
    }

    public String buildUrl(UrlConfig url) {
        StringBuilder query = new StringBuilder();
        for (UrlConfig.UrlInfo info : url.getUrlInfo()) {
            switch (info) {
                // Flags can overlap: Base together with AppId adds app_id twice, since nothing
                // removes repeated keys.
                case Base:
                    add(query, "app_id", basicConfig.getAppKey());
                    add(query, "sid", basicConfig.getSid());
                    break;
                case App:
                case AppId:
                    add(query, "app_id", basicConfig.getAppKey());
                    break;
                case User:
                case Sid:
                    add(query, "sid", basicConfig.getSid());
                    break;
                case CustomParams:
                    // Each custom key becomes "cp_" plus the key, so key k with value v adds
                    // cp_k=v.
                    for (String name : customParamsConfig.getCustomParamKeys()) {
                        add(query, "cp_" + name, customParamsConfig.getCustomParam(name));
                    }
                    break;
                case ExtendedApi:
                    add(query, "age", extendedParamsConfig.getAge());
                    add(query, "gender", extendedParamsConfig.getGender().getConfigChar());
                    add(query, "level", extendedParamsConfig.getLevel());
                    add(query, "payer_profile", extendedParamsConfig.getPayerProfile().getValue());
                    add(query, "balance", extendedParamsConfig.getBalancesAsJsonString());
                    add(query, "user_creation_time", extendedParamsConfig.getUserCreationTime());
                    // Joining an empty list gives "", which is not null, so the key is still added
                    // with an empty value.
                    add(query, "visit_timestamps", TextUtils.join(",", extendedParamsConfig.getVisitTimestamps()));
                    add(query, "visit_lengths", TextUtils.join(",", extendedParamsConfig.getVisitLengths()));
                    break;
                case System:
                    add(query, "os", systemInfo.getOsType());
                    add(query, "os_version", systemInfo.getOsVersion());
                    add(query, "sdkver", systemInfo.getSdkVersion());
                    break;
                case Os:
                    add(query, "os", systemInfo.getOsType());
                    break;
                case OsVersion:
                    add(query, "os_version", systemInfo.getOsVersion());
                    break;
                case SdkVersion:
                    add(query, "sdkver", systemInfo.getSdkVersion());
                    break;
                case UserAgent:
                    // The http.agent system property may be unset, and then add skips ua.
                    add(query, "ua", java.lang.System.getProperty("http.agent"));
                    break;
                case Timestamp:
                    // The timestamp is in seconds, not milliseconds.
                    add(query, "ts", Utils.getUnixTimestampSecs());
                    break;
                case Video:
                    add(query, "video", TextUtils.join(",", videoManager.getLoadedVideoOfferIds()));
                    break;
                default:
                    break;
            }
        }
        String base = url.getUrl();
        // With no parameters, the base comes back unchanged.
        if (query.length() == 0) {
            return base;
        }
        // Every add starts with '&', so substring(1) drops the first one, and the rest is attached
        // with '&' when the base already has a '?'. For example, base "/offers?x=1" with AppId and
        // Os gives "/offers?x=1&app_id=K&os=android" for app key K.
        return base + (base.contains("?") ? "&" : "?") + query.substring(1);
    }

    private static void add(StringBuilder query, String key, Object value) {
        if (value != null) {
            query.append('&').append(Uri.encode(key)).append('=').append(Uri.encode(value.toString()));
        }
    }
}
