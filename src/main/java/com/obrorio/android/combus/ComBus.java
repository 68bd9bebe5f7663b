/*
 * Delivers messages by switching between a beacon client, which reports whether new messages
 * exist, and a message-store client, which downloads them. setConfig stores the configs and starts
 * polling. Each beacon or store reply is handled in a task posted to the ObrorioThread: it updates
 * the last message id in the config, forwards payloads to message listeners and schedules the next
 * beacon ping or store download. Every scheduled step first shuts down both current clients before
 * creating a new one. Public entry points other than the listener callbacks call check() on that
 * thread first.
 */
package com.obrorio.android.combus;

import com.obrorio.android.downloader.DownloaderConfig;
import com.obrorio.android.internal.ObrorioThread;
import com.obrorio.android.logger.Logger;
import com.obrorio.android.state.StateBasicConfig;

import java.util.ArrayList;
import java.util.List;
import java.util.zip.Adler32;

import org.json.JSONException;
import org.json.JSONObject;

public class ComBus implements BeaconClient.EventListener, MsgstoreClient.EventListener {

    Logger logger = Logger.getRootLogger().createChildLogger(this);

    ComBusConfig config;
    BeaconClient beaconClient;
    MsgstoreClient msgstoreClient;
    /**
     * The message id from the beacon signal that started the current download; it is passed again
     * to each follow-up download that carries acks.
     */
    Long lastSignalMessageId;


    public interface MessageListener {
        void onMessage(JSONObject msg);
    }

    List<MessageListener> newMessageListeners = new ArrayList<MessageListener>();


    private ObrorioThread getObrorioThread() {
        return ObrorioThread.getInstance();
    }

    public ComBus() {
        getObrorioThread().check();
        logger.d("create");
    }

    /**
     * Asks both clients to stop when this object is collected.
     */
    @Override
    protected void finalize() throws Throwable {
        shutdown();
        super.finalize();
    }

    private StateBasicConfig userConfig;
    private DownloaderConfig alternativeDownloaderConfig;

    /**
     * Null configs or configs with no beacon or store hosts are ignored, since roundRobin would
     * divide by zero. Polling restarts from a beacon ping only when one of the three configs
     * differs by equals; a null alternative config keeps the stored one.
     */
    public void setConfig(StateBasicConfig userConfig, ComBusConfig config,
                          DownloaderConfig alternativeDownloaderConfig) {
        getObrorioThread().check();
        logger.v("initComBusConfig", config == null ? null : config.toJSONString());
        if (userConfig == null || config == null) {
            return;
        }
        if (config.getBeaconsConfig().getHosts().length == 0
                || config.getMsgStoresConfig().getHosts().length == 0) {
            return;
        }
        boolean changed = false;
        if (!userConfig.equals(this.userConfig)) {
            this.userConfig = userConfig.cloneConfig();
            changed = true;
        }
        if (!config.equals(this.config)) {
            this.config = config.cloneConfig();
            changed = true;
        }
        if (alternativeDownloaderConfig != null && !alternativeDownloaderConfig.equals(this.alternativeDownloaderConfig)) {
            this.alternativeDownloaderConfig = alternativeDownloaderConfig.cloneConfig();
            changed = true;
        }
        if (!changed) {
            logger.d("nothing to do");
            return;
        }
        // Stops the running clients at once; the scheduled task shuts them down again before
        // creating the new beacon client.
        shutdown();
        schedulePingBeacon(false);
    }

    /**
     * The ping frequency is the beacon's reply timeout and retry wait; waitFirst delays the first
     * ping by it.
     */
    final void schedulePingBeacon(final boolean waitFirst) {
        logger.d("schedule beacon");
        logger.v("skipFirstPing", waitFirst);
        getObrorioThread().post(new Runnable() {
            @Override
            public void run() {
                shutdown();
                beaconClient = createBeaconClient();
                beaconClient.addEventListener(ComBus.this);
                beaconClient.ping(config.getCombusLastMsgId(), config.getBeaconsConfig().getBeaconPingFreqSecs(), waitFirst);
            }
        });
    }

    /**
     * ackIds is null for a download started by a beacon signal and holds the ids to acknowledge
     * for a follow-up download.
     */
    final void schedulePingMsgstore(final ArrayList<Long> ackIds, final double initialDelaySecs, final Long signalMessageId) {
        logger.d("schedule msgstore");
        logger.v("ackIds", ackIds);
        logger.v("initialDelaySecs", initialDelaySecs);
        logger.v("signalMessageId", signalMessageId);
        this.lastSignalMessageId = signalMessageId;
        getObrorioThread().post(new Runnable() {
            @Override
            public void run() {
                shutdown();
                msgstoreClient = createMsgstoreClient();
                msgstoreClient.addEventListener(ComBus.this);
                msgstoreClient.downloadMsgs(ackIds, initialDelaySecs, config.getCombusLastMsgId(), lastSignalMessageId);
            }
        });
    }

    @Override
    public void onMsgstoreResponse(final JSONObject[] msgs, final long lastId) {
        getObrorioThread().post(new Runnable() {
            @Override
            public void run() {
                logger.d("msgstore response");
                for (JSONObject msg: msgs) {
                    logger.v("msg[]", msg);
                }
                logger.v("lastId", lastId);
                // The stored last id advances before the messages are parsed, so later pings and
                // downloads start after this batch.
                config.setCombusLastMsgId(lastId);
                ArrayList<Long> ackIds = new ArrayList<Long>();
                for (JSONObject msg: msgs) {
                    JSONObject payload = null;
                    Long ackId = null;
                    try {
                        // A message is acked only when should_ack is present and true, and its id
                        // is kept only if its data object also parses, so a malformed message is
                        // neither delivered nor acked.
                        if (msg.has("should_ack") && msg.getBoolean("should_ack") != false) {
                            ackId = msg.getLong("id");
                        }
                        payload = msg.getJSONObject("data");
                    } catch (JSONException e) {
                        logger.e("unable to parse message");
                        logger.e(e);
                    }
                    if (payload != null) {
                        if (ackId != null) {
                            ackIds.add(ackId);
                            logger.v("to ack: "+ackId);
                        }
                        onMessage(payload);
                    }
                }
                // With nothing to ack, polling returns to the beacon. Otherwise another download
                // is made at once carrying the acks, and its reply passes through here again until
                // a batch needs no acks.
                if (ackIds.size() == 0) {
                    schedulePingBeacon(false);
                } else {
                    schedulePingMsgstore(ackIds, 0, lastSignalMessageId);
                }
            }
        });
    }

    /**
     * A failed download falls back to a beacon ping with no initial wait.
     */
    @Override
    public void onMsgstoreError () {
        schedulePingBeacon(false);
    }

    @Override
    public void onBeaconResponse(final Long lastId, final Long messageId, final String s) {
        getObrorioThread().post(new Runnable() {
            @Override
            public void run() {
                logger.v("beacon response lastId", lastId);
                logger.v("messageId", messageId);
                logger.v("s", s);
                // A last_id reply means there is no new message, so the id is stored and the
                // beacon is pinged again after the ping interval.
                if (lastId != null) {
                    config.setCombusLastMsgId(lastId);
                    schedulePingBeacon(true);
                } else if (s != null) {
                    // A signalled id at or below the stored last id is already downloaded; stored
                    // 120 and signal 118 only pings the beacon again. A null messageId, as with s
                    // equal to n, takes the download branch.
                    if (messageId != null && messageId <= config.getCombusLastMsgId()) {
                        schedulePingBeacon(true);
                    } else {
                        // A positive delay for this signal is scaled by a random factor in [0, 1)
                        // so downloads are spread out: 10 s becomes anything from 0 to just under
                        // 10 s. A missing, zero or negative delay downloads at once.
                        Double delay = config.getMsgStoresConfig().getDelayedDownloadSecs(s);
                        if (delay  != null && delay > 0) {
                            delay *= Math.random();
                            logger.d("delayed download schedule");
                            logger.v("delaySecs="+delay);
                        } else {
                            delay = 0.0;
                        }
                        schedulePingMsgstore(null, delay, messageId);
                    }
                } else {
                    logger.w("unexpected result is received from beacon, reschedule");
                    schedulePingBeacon(true);
                }
            }
        });
    }

    /**
     * The client fields stay set after this; the next scheduled task replaces them with new
     * clients.
     */
    public void shutdown() {
        getObrorioThread().check();
        if (beaconClient != null) {
            beaconClient.shutdown();
        }
        if (msgstoreClient != null) {
            msgstoreClient.shutdown();
        }
    }

    protected BeaconClient createBeaconClient() {
        // The host is picked from the app key and sid, so one user keeps the same beacon host
        // while the host list is unchanged.
        ConnectionStringParser cp = new ConnectionStringParser(roundRobin(userConfig.getAppKey()+":"+userConfig.getSid(), config.getBeaconsConfig().getHosts()));
        return new BeaconUdpClient(userConfig, cp.getHost(), cp.getPort());
    }

    protected MsgstoreClient createMsgstoreClient() {
        ConnectionStringParser cp = new ConnectionStringParser(roundRobin(userConfig.getAppKey()+":"+userConfig.getSid(), config.getMsgStoresConfig().getHosts()));
        DownloaderConfig downloadConfig = config.getMsgStoresConfig().getDownloadConfig();
        // A download config marked default is replaced by the alternative one from setConfig,
        // which is still null if none was ever given.
        if (downloadConfig.isDefault()) {
            downloadConfig = alternativeDownloaderConfig;
            logger.d("use alternative downloader config");
        }
        return new MsgstoreHttpClient(cp.getHost(), cp.getPort(), userConfig, downloadConfig);
    }

    // picks an element consistently for the same key, using its Adler32 checksum
    static protected <T> T roundRobin(String consistent, T[] array) {
        Adler32 a32 = new Adler32();
        a32.update(consistent.getBytes());
        // getValue is an unsigned 32-bit checksum held in a long, so the remainder is never
        // negative; checksum 10 with 3 hosts picks index 1.
        return array[(int)(a32.getValue()% array.length)];
    }

    public void addMessageListener(MessageListener l) {
        getObrorioThread().check();
        newMessageListeners.add(l);
    }

    /**
     * Delivery happens in a later task on the ObrorioThread, not inside the loop that parsed the
     * batch.
     */
    final void onMessage(final JSONObject msg) {
        getObrorioThread().post(new Runnable() {
            @Override
            public void run () {
                logger.d("new message");
                logger.v("data", msg);
                synchronized (ComBus.this) {
                    for (MessageListener l : newMessageListeners) {
                        l.onMessage(msg);
                    }
                }
            }
        });
    }

    public static class ConnectionStringParser {
        private String host;
        private int port;

        /**
         * Splits at the first colon: "h:8080" gives host h and port 8080. A string with no colon
         * makes substring throw, and a non-numeric port throws NumberFormatException.
         */
        ConnectionStringParser(String connectionString) {
            int pos = connectionString.indexOf(':');
            this.host = connectionString.substring(0, pos);
            this.port = Integer.parseInt(connectionString.substring(pos+1));
        }

        public String getHost() {
            return host;
        }

        public int getPort() {
            return port;
        }
    }
}
