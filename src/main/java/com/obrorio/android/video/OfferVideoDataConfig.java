package com.obrorio.android.video;

import com.obrorio.android.configuration.ComponentConfig;
import com.obrorio.android.configuration.JsonInterface;
import com.obrorio.android.internal.Utils;

import org.json.JSONObject;

public class OfferVideoDataConfig extends ComponentConfig {

    private static final String CONFIG_KEY_OPT_IS_AVAILABLE = "is_available";
    private static final String CONFIG_KEY_REQ_DL_URL = "dl_url";
    private static final String CONFIG_KEY_OPT_TOI_URL = "toi_url";
    private static final String CONFIG_KEY_REQ_CK_URL = "ck_url";
    private static final String CONFIG_KEY_REQ_CN_URL = "cn_url";
    private static final String CONFIG_KEY_REQ_EC_SLCB = "ec_slcb";
    private static final String CONFIG_KEY_REQ_EC_TO = "ec_to";
    // ec pixel url
    private static final String CONFIG_KEY_REQ_EC_URL = "ec_url";
    private static final String CONFIG_KEY_REQ_EC_CK_URL = "ec_ck_url";
    private static final String CONFIG_KEY_REQ_APP_ID = "app_id";
    private static final String CONFIG_KEY_REQ_COMPL_TIME_SECS = "completion_time";
    private static final String CONFIG_KEY_REQ_EXIT_DELAY_SECS = "exit_delay";
    private static final String CONFIG_KEY_REQ_USE_CD = "use_cd";
    private static final String CONFIG_KEY_REQ_CD_TEXT = "cd_text";
    private static final String CONFIG_KEY_REQ_TC = "tc";
    private static final String CONFIG_KEY_REQ_EXP_SECS = "exp";
    private static final String CONFIG_KEY_REQ_OID = "oid";
    // Duration of the video.
    private static final String CONFIG_KEY_OPT_DURATION_SECS = "duration";

    private static final String[] REQUIRED_PARAMS = new String[] {
            CONFIG_KEY_REQ_DL_URL,
            CONFIG_KEY_REQ_CK_URL,
            CONFIG_KEY_REQ_CN_URL,
            CONFIG_KEY_REQ_EC_SLCB,
            CONFIG_KEY_REQ_EC_TO,
            CONFIG_KEY_REQ_EC_URL,
            CONFIG_KEY_REQ_EC_CK_URL,
            CONFIG_KEY_REQ_APP_ID,
            CONFIG_KEY_REQ_COMPL_TIME_SECS,
            CONFIG_KEY_REQ_EXIT_DELAY_SECS,
            CONFIG_KEY_REQ_USE_CD,
            CONFIG_KEY_REQ_CD_TEXT,
            CONFIG_KEY_REQ_TC,
            CONFIG_KEY_REQ_EXP_SECS,
            CONFIG_KEY_REQ_OID,
    };

    private static final String[] OPTIONAL_PARAMS = new String[] {
            CONFIG_KEY_OPT_IS_AVAILABLE,
            CONFIG_KEY_OPT_TOI_URL,
            CONFIG_KEY_OPT_DURATION_SECS
    };

    public OfferVideoDataConfig(JsonInterface node) {
        super(node);
    }

    /**
     * Every required key must be present, except cd_text, which may be missing only while use_cd
     * reads false. Optional keys are never checked, so a config without duration or toi_url still
     * passes.
     */
    public boolean validate() {
        boolean isValid = false;
        // validate all required params present
        for (String field : REQUIRED_PARAMS) {
            // may not have countdown text
            if (!node.contains(field) && (!CONFIG_KEY_REQ_CD_TEXT.equals(field) ||
                    getUseCountdownFlag())) {
                return isValid;
            }
        }
        isValid = true;
        return isValid;
    }

    /**
     * Accepts either a JSON integer or a numeric string, for example "30" gives 30. A non-numeric
     * string makes Integer.parseInt throw NumberFormatException.
     */
    private Integer getInt(String key, Integer defaultValue) {
        Integer ret = node.getInteger(key, null);
        if (ret == null) {
            String str = node.getString(key, null);
            if (str == null) {
                return defaultValue;
            }
            ret = Integer.parseInt(str);
        }
        return ret != null ? ret : defaultValue;
    }

    private Boolean getBoolean(String key, Boolean defaultValue) {
        return Utils.parseBooleanKey(node, key, defaultValue);
    }

    private String getString(String key, String defaultValue) {
        return node.getString(key, defaultValue);
    }

    @Override
    public JSONObject getPaths() {
        return null;
    }

    /**
     * "%25vic%25" is the percent-encoded form of "%vic%". Every occurrence is replaced. A null url
     * or vic returns url as it is.
     */
    private static String replaceVicPlaceholder(String url, String vic) {
        if (url != null && vic != null) {
            return url.replace("%25vic%25", vic);
        } else {
            return url;
        }
    }

    /**
     * Get Url of video
     * @return video url
     */
    public String getVideoUrl() {
        return getString(CONFIG_KEY_REQ_DL_URL, "");
    }

    /**
     * Get app ID
     * @return app ID
     */
    public String getAppId() {
        return getString(CONFIG_KEY_REQ_APP_ID, "");
    }

    /**
     * Get the url of endcap pixel
     */
    public String getEcUrl(String vic) {
        return replaceVicPlaceholder(getString(CONFIG_KEY_REQ_EC_URL, ""), vic);
    }

    /**
     * Get exit delay time in seconds
     * @return number of secords
     */
    public int getExitDelaySecs() {
        // -1 means the key is missing. The same holds for the completion time and the duration.
        return getInt(CONFIG_KEY_REQ_EXIT_DELAY_SECS, -1);
    }

    /**
     * Get what text should be shown on CTA button
     * @return CTA text
     */
    public String getTc() {
        return getString(CONFIG_KEY_REQ_TC, "");
    }

    /**
     * Get the url of endcap pixel to be fired when CTA clicked
     */
    public String getEcCkUrl(String vic) {
        return replaceVicPlaceholder(getString(CONFIG_KEY_REQ_EC_CK_URL, ""), vic);
    }

    /**
     * Get url of time of impression pixel
     */
    public String getToiUrl(String vic) {
        return replaceVicPlaceholder(getString(CONFIG_KEY_OPT_TOI_URL, ""), vic);
    }

    /**
     * Get url where to go on CTA clicked
     */
    public String getCkUrl(String vic) {
        return replaceVicPlaceholder(getString(CONFIG_KEY_REQ_CK_URL, ""), vic);
    }

    /**
     * Get time threshold for completion pixel
     */
    public int getCompletionTimeSecs() {
        return getInt(CONFIG_KEY_REQ_COMPL_TIME_SECS, -1);
    }

    /**
     * Defaults to true, so a missing use_cd makes validate require cd_text.
     */
    public boolean getUseCountdownFlag() {
        return getBoolean(CONFIG_KEY_REQ_USE_CD, true);
    }

    /**
     * Get the url where to go after watching the video
     */
    public String getCnUrl(String vic) {
        return replaceVicPlaceholder(getString(CONFIG_KEY_REQ_CN_URL, ""), vic);
    }

    public String getCdText() {
        return getString(CONFIG_KEY_REQ_CD_TEXT, "");
    }

    public int getDurationSecs() {
        return getInt(CONFIG_KEY_OPT_DURATION_SECS, -1);
    }

    /**
     * Check if the video is available for playing
     * @return true if it's available, false if not
     */
    public Boolean getIsAvailable(Boolean defaultValue) {
        return node.getBoolean(CONFIG_KEY_OPT_IS_AVAILABLE, defaultValue);
    }

    /**
     * Mark that the video is available or not, null clears the mark
     */
    public void setIsAvailable(Boolean value) {
        if (value == null) {
            node.removeChild(CONFIG_KEY_OPT_IS_AVAILABLE);
        } else {
            node.setBoolean(CONFIG_KEY_OPT_IS_AVAILABLE, value);
        }
    }

    /**
     * Offer ID
     * @return oid
     */
    public String getOid() {
        return getString(CONFIG_KEY_REQ_OID, "");
    }


    public OfferVideoDataConfig cloneConfig() {
        return new OfferVideoDataConfig(node.cloneFiltered(getPaths()));
    }

    @Override
    public String toJSONString() {
        return node.toJSONString();
    }

    /**
     * Get time period since generation when the config must be valid (no reload needed)
     */
    public Integer getExpSecs() {
        // The default of 7 * 24 * 3600 = 604800 seconds is one week. VideoManager passes this
        // value on as the download TTL.
        return getInt(CONFIG_KEY_REQ_EXP_SECS, 7 * 24 * 3600);
    }
}
