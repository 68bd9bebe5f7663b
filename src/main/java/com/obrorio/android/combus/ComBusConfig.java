/*
 * Typed view over the combus node of the configuration, with nested views for the beacon and
 * msgstore sections. Each getter reads the shared JsonInterface node at call time, so values
 * reflect its current content, and the setter writes straight into it. The nested views are live
 * child nodes created with an empty-object default, so they are never null and read defaults when
 * their section is missing.
 */
package com.obrorio.android.combus;

import com.obrorio.android.configuration.ComponentConfig;
import com.obrorio.android.configuration.JsonInterface;
import com.obrorio.android.downloader.DownloaderConfig;

import org.json.JSONObject;

/**
 * The "combus_config" node: beacon and msgstore hosts, ping frequency, delayed downloads, last message id.
 */
public class ComBusConfig extends ComponentConfig {
    private static final String CONFIG_KEY_LAST_MSG_ID = "last_msg_id";

    public ComBusConfig(JsonInterface node) {
        super(node);
    }

    @Override
    public JSONObject getPaths() {
        // Null paths make cloneConfig and the inherited equality and hash cover the whole node.
        return null;
    }

    public ComBusConfig cloneConfig() {
        return new ComBusConfig(node.cloneFiltered(getPaths()));
    }

    public long getCombusLastMsgId() {
        // A missing or non-numeric id reads as 0.
        return node.getLong(CONFIG_KEY_LAST_MSG_ID, 0L);
    }

    public void setCombusLastMsgId(long id) {
        node.setLong(CONFIG_KEY_LAST_MSG_ID, id);
    }

    public BeaconsConfig getBeaconsConfig() {
        return new BeaconsConfig(node.getJson("beacons", "{}"));
    }

    public MsgStoresConfig getMsgStoresConfig() {
        return new MsgStoresConfig(node.getJson("msgstores", "{}"));
    }

    static String[] getHosts(JsonInterface node) {
        // A missing key gives an empty array; non-string entries become their toString form.
        return node.getArray("hosts", new String[0], String.class);
    }

    public static class BeaconsConfig {
        private final JsonInterface node;

        BeaconsConfig(JsonInterface node) {
            this.node = node;
        }

        /** "host:port" strings */
        public String[] getHosts() {
            return ComBusConfig.getHosts(node);
        }

        public double getBeaconPingFreqSecs() {
            return node.getDouble("ping_freq", 60.0);
        }
    }

    public static class MsgStoresConfig {
        private final JsonInterface node;

        MsgStoresConfig(JsonInterface node) {
            this.node = node;
        }

        /** "host:port" strings */
        public String[] getHosts() {
            return ComBusConfig.getHosts(node);
        }

        public DownloaderConfig getDownloadConfig() {
            return new DownloaderConfig(node.getJson("download", "{}"));
        }

        /** Upper bound of the random delay before a download signalled with the given code. */
        public double getDelayedDownloadSecs(String code) {
            // Example: with delayed_download {"x":30}, code x gives 30.0 and an absent code gives
            // 0.0.
            return node.getJson("delayed_download", "{}").getDouble(code, 0.0);
        }
    }
}
