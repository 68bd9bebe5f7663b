/*
 * Wraps a JSON node that holds a "url" string and a "url_info" array of string ids, and exposes
 * those ids as UrlInfo enum values. The parsed array is cached in urlInfo, and each method that
 * changes "url_info" resets it to null so the next getUrlInfo parses it again. The path filter
 * lists only the two keys, and cloneConfig uses it to copy just those keys into a new node.
 */
package com.obrorio.android.configuration;

import com.obrorio.android.logger.Logger;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class UrlConfig extends ComponentConfig
{
    private static final String CONFIG_KEY_URL = "url";
    private static final String CONFIG_KEY_URL_INFO = "url_info";

    /**
     * Built lazily on first use and shared by all instances; the access is not synchronized.
     */
    private static JSONObject PATHS;

    private UrlInfo[] urlInfo;


    public static JSONObject getPathsStatic()
    {
        if (PATHS == null)
        {
            JSONObject paths = new JSONObject();
            try
            {
                paths.put(CONFIG_KEY_URL, new JSONObject());
                paths.put(CONFIG_KEY_URL_INFO, new JSONObject());
            }
            catch (JSONException e)
            {
                throw new RuntimeException(e);
            }
            PATHS = paths;
        }
        return PATHS;
    }

    @Override
    public JSONObject getPaths()
    {
        return getPathsStatic();
    }

    public UrlConfig(JsonInterface jsonNode)
    {
        super(jsonNode);
    }

    ///////////////////
    // Get controls //
    //////////////////

    public void setUrl(String str)
    {
        // The urlInfo cache is left alone because it covers only "url_info".
        node.setString(CONFIG_KEY_URL, str);
    }

    public String getUrl()
    {
        // Returns an empty string when "url" is absent.
        return node.getString(CONFIG_KEY_URL, "");
    }

    public UrlInfo[] getUrlInfo()
    {
        if (urlInfo == null)
        {
            resolveUrlInfos();
        }

        return urlInfo;
    }

    public void addUrlInfo(UrlInfo info)
    {
        // The cache is cleared before the append so the next getUrlInfo includes the new id.
        this.urlInfo = null;
        node.appendArray(CONFIG_KEY_URL_INFO, info.str);
    }

    private void resolveUrlInfos()
    {
        ArrayList<UrlInfo> list = new ArrayList<UrlInfo>();

        // When the key is absent, the result is an empty array rather than null, so later calls do
        // not parse again. Ids that do not resolve are dropped; for example, ["app","foo","ua"]
        // gives [App, UserAgent].
        if (node.contains(CONFIG_KEY_URL_INFO))
        {
            String[] urlInfoKeys = node.getArray(CONFIG_KEY_URL_INFO, new String[0], String.class);
            for (String str : urlInfoKeys)
            {
                UrlInfo info = UrlInfo.resolve(str);
                if (info != null)
                {
                    list.add(info);
                }
            }
        }

        urlInfo = new UrlInfo[list.size()];
        list.toArray(urlInfo);
    }


    public void update(UrlConfig config)
    {
        setUrl(config.getUrl());
        // The source's array replaces this node's array instead of merging with it; a source with
        // no "url_info" leaves an empty array here.
        String[] urlInfoKeys = config.node.getArray(CONFIG_KEY_URL_INFO, new String[0], String.class);
        node.setArray(CONFIG_KEY_URL_INFO, urlInfoKeys);
        this.urlInfo = null;
    }

    public UrlConfig cloneConfig()
    {
        // Only "url" and "url_info" are copied, per getPaths.
        return new UrlConfig(node.cloneFiltered(getPaths()));
    }

    public enum UrlInfo
    {
        App("app"),
        Base("base"),
        Completions("completions"),
        CustomParams("custom_params"),
        DeviceIds("device_ids"),
        Display("display"),
        ExtendedApi("extended_api"),
        System("system"),
        Timestamp("timestamp"),
        User("user"),
        Video("video"),

        SdkVersion("sdkver"),
        UserAgent("ua"),
        Os("os"),
        OsVersion("os_version"),
        AppVersion("appver"),
        AppId("app_id"),
        Sid("sid")
        ;

        /**
         * The id string used in the "url_info" JSON array.
         */
        String str;

        UrlInfo(String str)
        {
            this.str = str;
        }

        /**
         * Reverse lookup from id to constant, built on the first resolve call under the class
         * lock.
         */
        static HashMap<String, UrlInfo> resolve;

        public static synchronized UrlInfo resolve(String id)
        {
            if (resolve == null)
            {
                resolve = new HashMap<String, UrlInfo>();
                for(UrlInfo info : values())
                {
                    resolve.put(info.str, info);
                }
            }
            UrlInfo info = resolve.get(id);

            if (info == null)
            {
                // An unknown id is logged as an error and null is returned, which resolveUrlInfos
                // then skips.
                Logger logger = Logger.getRootLogger().createChildLogger(App);
                logger.e("Unable to resolve " + id +" to UrlInfo");
            }

            return info;
        }
    }
}
